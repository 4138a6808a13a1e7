/*
 * Checks FileBrowser's listing, navigation, choosing and cancelling against a temporary folder
 * that MicroEmulator serves as its file roots, and that a SaveScreen as listener takes in the
 * chosen folder. The test class is itself the BrowserListener and records the last folder in
 * chosen, which starts as "none" so that a null from cancelling can be told apart from no call at
 * all. Each case shows the browser with a listener and a start folder, and waits until it is
 * current before reading its title and entries.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.StringTable.getString;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.cldc.file.FileSystem;

public class FileBrowserTest implements BrowserListener {

  private static m3DcamMidlet midlet;
  private final FileBrowser browser = new FileBrowser();
  private String chosen = "none";

  // A file root c/ that holds the folders b/ and a/, a/x/ in a/, and the files z.png and m.png.
  @BeforeClass
  public static void start() throws Exception {
    midlet = Emulator.start();
    File root = Files.createTempDirectory("roots").toFile();
    new File(root, "c/a/x").mkdirs();
    new File(root, "c/b").mkdirs();
    // e is an empty second root, so the level of the roots lists c/ and e/.
    new File(root, "e").mkdirs();
    new File(root, "c/z.png").createNewFile();
    new File(root, "c/m.png").createNewFile();
    // Points the emulator's file connections at the temporary folder, whose subfolders become the
    // roots.
    new FileSystem().registerImplementation(Collections.singletonMap("fsRoot", root.getPath()));
  }

  public void onChosen(String folder) {
    chosen = folder;
  }

  private String entries() {
    // Joins the title and every entry, so one assert checks both the folder shown and the order of
    // its entries.
    String entries = browser.getTitle() + ":";
    for (int i = 0; i < browser.size(); i++) {
      entries += " " + browser.getString(i);
    }
    return entries;
  }

  private void show(BrowserListener listener, String folder) throws Exception {
    browser.show(listener, folder);
    midlet.getDisplay().setCurrent(browser);
    // setCurrent takes effect later, so the entries are read only once the browser is current.
    Emulator.await(() -> Emulator.current() == browser);
  }

  @Test
  public void listsFoldersFirstEachSorted() throws Exception {
    show(this, "c/");
    // Folders come before files and each group is sorted, though z.png was created before m.png.
    assertEquals("c/: a/ b/ m.png z.png", entries());
  }

  @Test
  public void opensGoesUpChoosesAndCancels() throws Exception {
    // A folder that can't be listed climbs to its parent.
    show(this, "c/a/gone/");
    assertEquals("c/a/: x/", entries());
    Emulator.fire(getString(23));
    assertEquals("c/: a/ b/ m.png z.png", entries());
    Emulator.fire(getString(23));
    assertEquals(getString(25) + ": c/ e/", entries());

    show(this, "c/");
    // Index 3 is z.png in the listing "a/ b/ m.png z.png"; choosing a file reports the current
    // folder, c/.
    browser.setSelectedIndex(3, true);
    Emulator.display().commandAction(List.SELECT_COMMAND, browser);
    assertEquals("c/", chosen);
    // Cancelling reports null, overwriting the c/ recorded just before.
    Emulator.fire(getString(24));
    assertEquals(null, chosen);
    show(this, "c/b/");
    Emulator.fire(getString(22));
    assertEquals("c/b/", chosen);
  }

  @Test
  public void saveScreenPutsTheTypedNameUnderTheChosenFolder() throws Exception {
    // Item 1 of the save screen holds the path; it gets a folder here that the choice must
    // replace.
    SaveScreen save = new SaveScreen(midlet, null, null, null);
    ((TextField) save.get(1)).setString("e/old/shot.png");
    show(save, "c/a/");
    Emulator.fire(getString(22));
    Emulator.await(() -> Emulator.current() == save);
    // Only the name part, shot.png, is kept and put under the chosen c/a/.
    assertEquals("c/a/shot.png", ((TextField) save.get(1)).getString());
  }
}
