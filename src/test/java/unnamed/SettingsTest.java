/*
 * Opens the settings form from the splash, changes its groups and checks what Save, Reset and
 * Cancel leave in the record store, in form.options and on screen. The cases run in name order on
 * one MIDlet, so a later case sees the records that an earlier one saved or reset. Each command
 * closes the form back to the splash, and the closed form is left empty.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.StringTable.getString;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The Settings command of the splash, on one running MIDlet with a new record store.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsTest {

  private static m3DcamMidlet midlet;
  private static Displayable splash;

  @BeforeClass
  public static void start() throws Exception {
    midlet = Emulator.start();
    // Kept so that each case can check by identity that a command returned to it.
    splash = Emulator.current();
  }

  private static SettingsForm open() throws Exception {
    Emulator.fire(getString(100));
    Emulator.await(() -> Emulator.current() instanceof SettingsForm);
    return (SettingsForm) Emulator.current();
  }

  // Items 2, 4, 6 ... are the groups for mode, size, quality, platform, zoom, preview scale
  // and filter.
  private static ChoiceGroup group(SettingsForm form, int index) {
    // Index 6, the filter, gives item 2 + 12 = 14, the last of the form's 15 items.
    return (ChoiceGroup) form.get(2 + 2 * index);
  }

  /**
   * The cases read record 2 back as the mode choice and record 3 as the size choice.
   */
  private static byte stored(int record) throws Exception {
    // Left open, as the form's store is the same one.
    return RecordStore.openRecordStore(getString(101), false).getRecord(record)[0];
  }

  // Shows the alert that the command brings, with this title, then dismisses it.
  private static void confirm(String command, String title) throws Exception {
    Emulator.fire(command);
    Emulator.await(() -> Emulator.current() instanceof Alert);
    assertEquals(title, Emulator.current().getTitle());
    Emulator.fire(null);
    Emulator.await(() -> Emulator.current() == splash);
  }

  @Test
  public void a_saveStoresTheChoiceAndResetBringsTheDefaults() throws Exception {
    SettingsForm form = open();
    // A fresh store gives size index 2, and options shows 320 by 240 for it.
    assertEquals(15, form.size());
    assertEquals(2, group(form, 1).getSelectedIndex());
    assertEquals(getString(122) + 320 + getString(123) + 240, form.options);

    // Mode 1 swaps the width and the height.
    group(form, 0).setSelectedIndex(1, true);
    confirm(getString(28), getString(113));
    // The form is emptied when it closes, so open rebuilds it from the store, as the next open
    // shows by keeping mode 1.
    assertEquals(0, form.size());
    assertEquals(1, stored(2));
    assertEquals(getString(122) + 240 + getString(123) + 320, form.options);

    form = open();
    assertEquals(1, group(form, 0).getSelectedIndex());
    // Reset writes the defaults back: mode 0, and 320 by 240 again.
    confirm(getString(99), getString(117));
    assertEquals(0, stored(2));
    assertEquals(getString(122) + 320 + getString(123) + 240, form.options);
  }

  @Test
  public void b_cancelReturnsWithoutSaving() throws Exception {
    SettingsForm form = open();
    // Size 0 is picked, but Cancel leaves record 3 at the default 2 that Reset wrote in the case
    // before.
    group(form, 1).setSelectedIndex(0, true);
    Emulator.fire(getString(24));
    Emulator.await(() -> Emulator.current() == splash);
    assertEquals(0, form.size());
    assertEquals(2, stored(3));
  }

  @Test
  public void c_aNameWithNoFolderIsReadBackAtTheNextStart() throws Exception {
    SettingsForm form = open();
    // A name with no slash; the new form, built as at a start, reads back an empty folder for it.
    form.setFolder("shot.png");
    Emulator.fire(getString(24));
    Emulator.await(() -> Emulator.current() == splash);
    assertEquals("", new SettingsForm(midlet.getDisplay()).folder);
  }

  @Test
  public void d_aFailedSaveOrResetShowsItsError() throws Exception {
    SettingsForm form = open();
    // With the store closed, both Save and Reset fail, and their error alert returns to the form,
    // not to the splash.
    form.closeStore();
    for (String command : new String[] {getString(28), getString(99)}) {
      Emulator.fire(command);
      Emulator.await(() -> Emulator.current() instanceof Alert);
      assertEquals(getString(115), Emulator.current().getTitle());
      Emulator.fire(null);
      Emulator.await(() -> Emulator.current() == form);
    }
  }
}
