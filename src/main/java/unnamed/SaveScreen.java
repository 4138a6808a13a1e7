/*
 * Form that picks the output file name and writes the blended image there. setImages stores the
 * source and mask bytes with full-size offsets, fills in a timestamp-based name and shows the
 * form. The save command records the name, shows the progress screen and queues run. run decodes
 * both images, filters and blends them, crops the overlap and writes it through ImageWriter,
 * reporting each stage on the progress screen. Browse opens a FileBrowser whose onChosen callback
 * swaps the folder part of the name.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

import app.image.ImageWriter;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.TextField;

public final class SaveScreen extends Form
        implements BrowserListener, Runnable, CommandListener, ItemCommandListener {

    private m3DcamMidlet midlet = null;
    private Displayable previous = null;
    private MainController controller = null;
    private SettingsForm settings = null;
    private TextField nameField = null;
    private byte[] sourceBytes = null;
    private byte[] maskBytes = null;
    private int offsetX = 0;
    private int offsetY = 0;
    private String fileName = null;
    private Command saveCommand = null;
    private Command backCommand = null;
    private Command exitCommand = null;
    private Command browseCommand = null;
    private FileBrowser browser = null;

      /**
       * previous is where back and a successful save return; the name field takes up to 0x1000
       * characters.
       */
      public SaveScreen(m3DcamMidlet midlet, Displayable previous, MainController controller, SettingsForm settings) {
        super( StringTable.getString(27) );
        saveCommand = new Command( StringTable.getString(28), Command.SCREEN, 0 );
        backCommand = new Command( StringTable.getString(23), Command.BACK, 0 );
        exitCommand = new Command( StringTable.getString(29), Command.EXIT, 0 );
        browseCommand = new Command( StringTable.getString(30), Command.ITEM, 0 );
        browser = new FileBrowser();

        this.midlet = midlet;
        this.previous = previous;
        this.controller = controller;
        this.settings = settings;

        nameField = new TextField(StringTable.getString(31), null, 0x1000, TextField.ANY);

        append( StringTable.getString(32) );
        append(nameField);
        addCommand(exitCommand);
        addCommand(backCommand);
        addCommand(browseCommand);
        addCommand(saveCommand);
        setCommandListener(this);
      }

      public final void setImages(byte[] sourceBytes, byte[] maskBytes, int offsetX, int offsetY) {
        this.sourceBytes = sourceBytes;
        this.maskBytes = maskBytes;
        this.offsetX = offsetX;
        this.offsetY = offsetY;

        // The name is the settings folder, the current time in base 36 upper-cased, then a fixed
        // suffix; 1000 ms would give RS.
        nameField.setString(settings.folder + Long.toString(System.currentTimeMillis(), Character.MAX_RADIX).toUpperCase() + StringTable.getString(33));

        midlet.getDisplay().setCurrent(this);
      }

      /**
       * Executed through callSerially, so it runs on the UI event thread, serialized with input
       * events.
       */
      public final void run() {

        FileConnection fc = null;
        DataOutputStream os = null;
        try
        {
          controller.getProgressScreen().setTitle( StringTable.getString(34) );
          controller.getProgressScreen().setMessage( StringTable.getString(35) );

          // Width and height come from the source and are reused for the mask, so both images must
          // have the same size.
          Image img1 = Image.createImage(sourceBytes, 0, sourceBytes.length);
          int w = img1.getWidth();
          int h = img1.getHeight();
          int a1[] = new int[w * h];
          img1.getRGB(a1, 0, w, 0, 0, w, h);

          ImageProcessor.applyChannelFilter(a1, w, h, 1, settings.filter);

          controller.getProgressScreen().setMessage( StringTable.getString(36) );
          Image img2 = Image.createImage(maskBytes, 0, maskBytes.length);
          int a2[] = new int[w * h];
          img2.getRGB(a2, 0, w, 0, 0, w, h);

          ImageProcessor.applyChannelFilter(a2, w, h, 2, settings.filter);

          controller.getProgressScreen().setMessage( StringTable.getString(37) );
          // a1 is both the destination and the first input, so the blend overwrites the filtered
          // source.
          ImageProcessor.blendOffsetArrays(a1, a1, a2, w, h, offsetX, offsetY);

          System.gc();

          // Keeps only the overlap: a 640-wide source with offsetX -28 gives 612 columns, copied
          // from the top-left of a1 with stride w.
          Image output = Image.createImage(w - Math.abs(offsetX), h - Math.abs(offsetY));
          Graphics g = output.getGraphics();
          g.drawRGB(a1, 0, w, 0, 0, output.getWidth(), output.getHeight(), false);

          controller.getProgressScreen().setMessage( StringTable.getString(38) );
          fc = (FileConnection)Connector.open( StringTable.getString(39) + fileName );

          // Truncating an existing file drops its old bytes, so a shorter image leaves no tail.
          if (fc.exists()) {
            fc.truncate(0);
          }
          else {
            fc.create();
          }

          os = fc.openDataOutputStream();
          // The progress screen serves as the ProgressListener for the write.
          ImageWriter.write(output, os, 2, 0, controller.getProgressScreen());
          os.close();

          fc.close();

          // A maximum of -1 hides the percentage again, since paint shows it only for a positive
          // maximum.
          controller.getProgressScreen().setProgress(0);
          controller.getProgressScreen().setMax(-1);

          Alert alert = new Alert(  StringTable.getString(40), 
                                  StringTable.getString(41) + fileName + StringTable.getString(42), null, AlertType.CONFIRMATION);
          alert.setTimeout(Alert.FOREVER);
          // Once the alert is dismissed, the display returns to previous.
          midlet.getDisplay().setCurrent(alert, previous);

          clearBuffers();
          System.gc();
        }
        catch (Exception e) {
          Alert alert = new Alert(StringTable.getString(43), StringTable.getString(44) + e,
                                  null, AlertType.ERROR);
          alert.setTimeout(Alert.FOREVER);
          midlet.getDisplay().setCurrent(alert);
        }
        catch (Throwable t) {
          // Reached for errors rather than exceptions, such as OutOfMemoryError; the alert
          // includes the free and total heap.
          Alert alert = new Alert( StringTable.getString(45), 
                                 StringTable.getString(46) + MemoryReport.memoryInfo(), 
                                   null, AlertType.ERROR);
          alert.setTimeout(Alert.FOREVER);
          midlet.getDisplay().setCurrent(alert);
        }
        finally {
          // Closes what a failed write left open.
          try {
            if (os != null) {
              os.close();
            }
            if (fc != null) {
              fc.close();
            }
          }
          catch (IOException e) {
          }
        }
      }

      public final void commandAction(Command command, Displayable displayable) {

        if (command == saveCommand) {
          // The trimmed name is kept for run and also passed to settings.setFolder.
          fileName = nameField.getString().trim();

          settings.setFolder(fileName);
          midlet.getDisplay().setCurrent(controller.getProgressScreen());
          // Queues run after pending repaints, so the progress screen appears before the work
          // starts.
          midlet.getDisplay().callSerially(this);
        }
        else if (command == backCommand) {
          // Leaving without saving drops the image bytes.
          clearBuffers();
          midlet.getDisplay().setCurrent(previous);
        }
        else if (command == exitCommand) {
          midlet.destroyApp(true);
          midlet.notifyDestroyed();
        }
        else if (command == browseCommand) {
          showBrowser();
        }
      }

      /**
       * Any item command opens the browser.
       */
      public final void commandAction(Command command, Item item) {
        showBrowser();
      }

      private void showBrowser() {

        browser.show(this, settings.folder);
        midlet.getDisplay().setCurrent(browser);
      }

      /**
       * Releases the image byte arrays after a save or back.
       */
      private void clearBuffers() {
        sourceBytes = null;
        maskBytes = null;
        System.gc();
      }

      public final void onChosen(String folder) {

          // A null folder leaves the name as it is. Otherwise the part after the last '/' goes
          // behind the chosen folder: "dir/shot" with "new/" becomes "new/shot", and a name
          // without '/' is kept whole.
          if (folder != null) {
              fileName = nameField.getString().trim();
              nameField.setString(folder + fileName.substring(fileName.lastIndexOf('/') + 1));
          }

          midlet.getDisplay().setCurrent(this);
      }
    }
