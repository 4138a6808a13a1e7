/*
 * Builds the splash, help, preview, progress and save screens with their commands, answers the
 * commands of all but the save form, and holds the state of a capture. The capture command opens
 * and starts the video player on the progress screen. The cancel command or a FIRE key there calls
 * startProcessing, which runs a CaptureTask thread in mode 0 the first time and in mode 1
 * afterwards. Public setters and getters expose frame sizes, image bytes and buffers to other
 * classes. Panning keys on the preview move the offsets, and refreshPreview blends the buffers and
 * repaints. The save command passes the bytes and full-size offsets to SaveScreen.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;

public final class MainController implements CommandListener {

    private m3DcamMidlet midlet = null;
    private Form splashForm = null;
    private Form helpForm = null;
    private SettingsForm settings = null;
    private PreviewCanvas previewCanvas = null;
    private SaveScreen saveScreen = null;
    private Alert infoAlert = null;
    private VideoPlayer player = null;
    private ProgressScreen progressScreen = null;
    private Font font = null;
    private Image logoImage = null;
    private Displayable previousScreen = null;
    /**
     * Encoded image bytes of the source and mask; cleared on each new capture and in release, and
     * handed to SaveScreen as they are.
     */
    private byte[] sourceBytes = null;
    private byte[] maskBytes = null;
    /**
     * Lazily allocated buffers of (frameWidth * frameHeight) >> scale ints; 640 x 480 with scale 2
     * gives 307200 >> 2 = 76800. They are set back to null when scale is reread, so the next
     * access reallocates them.
     */
    private int[] pixels = null;
    private int[] results = null;
    private int[] preview = null;
    private int frameWidth = 0;
    private int frameHeight = 0;
    private int imageWidth = 0;
    private int imageHeight = 0;
    /**
     * Pan offset in preview pixels, kept within plus or minus imageWidth and imageHeight by
     * panView; shifted left by scale when handed to SaveScreen.
     */
    private int offsetX = 0;
    private int offsetY = 0;
    /**
     * Pan speed that grows by 2 on each key event along an axis and is reset to 0 by stopPan.
     */
    private int velocityX = 0;
    private int velocityY = 0;
    /**
     * Shift applied to the frame size for the preview; it also indexes MemoryReport.labels, so it
     * must stay within 0 to 5.
     */
    private int scale = 0;
    private Command captureCommand = null;
    private Command helpCommand = null;
    private Command settingsCommand = null;
    private Command backCommand = null;
    private Command cancelCommand = null;
    private Command saveCommand = null;
    private Command exitCommand = null;
    /**
     * captured picks mode 0 or 1 in startProcessing; busy blocks startProcessing until
     * clearProcessing runs.
     */
    private boolean captured = false;
    private boolean busy = false;

    /**
     * Shows the splash form first, then builds the other screens. The commands, final title and
     * text go on the splash only at the end, so it offers no commands until construction finishes.
     */
    public MainController(m3DcamMidlet midlet) {
      font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
      frameWidth = frameHeight = imageWidth = imageHeight = 0;
      captureCommand = new Command( StringTable.getString(133), Command.SCREEN, 1);
      helpCommand = new Command( StringTable.getString(134), Command.HELP, 3);
      settingsCommand = new Command( StringTable.getString(100), Command.SCREEN, 4);
      backCommand = new Command( StringTable.getString(23), Command.BACK, 0);
      cancelCommand = new Command( StringTable.getString(135), Command.SCREEN, 1);
      saveCommand = new Command( StringTable.getString(28), Command.SCREEN, 2);
      exitCommand = new Command( StringTable.getString(29), Command.EXIT, 0);
      busy = false;

      this.midlet = midlet;
      captured = false;
      velocityX = velocityY = 0;

      splashForm = new Form( StringTable.getString(136) );

      StringItem title = new StringItem(null, StringTable.getString(137));
      title.setLayout(ImageItem.LAYOUT_NEWLINE_AFTER | ImageItem.LAYOUT_DEFAULT | ImageItem.LAYOUT_CENTER);

      // If the logo fails to load, logoImage stays null, and the same null is used again for the
      // last help image.
      try {
        logoImage = Image.createImage( StringTable.getString(138) );
      }
      catch (IOException e) {
      }
      ImageItem logo = new ImageItem(null, logoImage, ImageItem.LAYOUT_NEWLINE_AFTER | ImageItem.LAYOUT_DEFAULT | ImageItem.LAYOUT_CENTER,
                                       StringTable.getString(139));
      StringItem info = new StringItem(null, 
                                       StringTable.getString(140));
      info.setLayout(ImageItem.LAYOUT_NEWLINE_AFTER | ImageItem.LAYOUT_DEFAULT
                     | ImageItem.LAYOUT_CENTER);

      addSpacer(splashForm, 10);
      splashForm.append(logo);
      addSpacer(splashForm, 10);
      splashForm.append(info);
      addSpacer(splashForm, 10);
      splashForm.append(title);

      midlet.getDisplay().setCurrent(splashForm);
      previousScreen = splashForm;

      // An IOException from either help image ends this block, so the back command and listener
      // are added only when both images load.
      try {

        helpForm = new Form( StringTable.getString(134) );
        helpForm.append( StringTable.getString(141) );
        addSpacer(helpForm, 5);
        ImageItem help1 = new ImageItem(null,  
                                          Image.createImage( StringTable.getString(142) ),
                                          ImageItem.LAYOUT_NEWLINE_AFTER | ImageItem.LAYOUT_DEFAULT | ImageItem.LAYOUT_CENTER,
                                          StringTable.getString(143));
        helpForm.append(help1);
        addSpacer(helpForm, 5);
        StringItem help2 = new StringItem( StringTable.getString(144), 
                                           StringTable.getString(145));
        helpForm.append(help2);
        addSpacer(helpForm, 5);
        StringItem help3 = new StringItem( StringTable.getString(146), 
                                           StringTable.getString(147));
        helpForm.append(help3);
        addSpacer(helpForm, 5);
        StringItem help4 = new StringItem( StringTable.getString(148), 
                                           StringTable.getString(149));
        helpForm.append(help4);
        addSpacer(helpForm, 5);
        StringItem help5 = new StringItem( StringTable.getString(150), 
                                           StringTable.getString(151));
        helpForm.append(help5);
        addSpacer(helpForm, 5);
        ImageItem help6 = new ImageItem(null,
                                          Image.createImage( StringTable.getString(152) ),
                                          ImageItem.LAYOUT_NEWLINE_AFTER | ImageItem.LAYOUT_DEFAULT | ImageItem.LAYOUT_CENTER,
                                          StringTable.getString(153));
        helpForm.append(help6);
        addSpacer(helpForm, 5);
        StringItem help7 = new StringItem( StringTable.getString(148), 
                                           StringTable.getString(154));
        helpForm.append(help7);
        addSpacer(helpForm, 5);
        ImageItem help8 = new ImageItem(null, logoImage,
                                          ImageItem.LAYOUT_NEWLINE_AFTER | ImageItem.LAYOUT_DEFAULT | ImageItem.LAYOUT_CENTER,
                                          StringTable.getString(155));
        helpForm.append(help8);
        addSpacer(helpForm, 5);
        StringItem help9 = new StringItem( StringTable.getString(156), 
                                           StringTable.getString(157));
        helpForm.append(help9);
        addSpacer(helpForm, 5);
        StringItem help10 = new StringItem( StringTable.getString(148), 
                                            StringTable.getString(158));
        helpForm.append(help10);
        helpForm.addCommand(backCommand);
        helpForm.setCommandListener(this);
      }
      catch (IOException e) {
      }

      // On failure settings stays null, and the error alert replaces the splash as the current
      // screen.
      try {
        settings = new SettingsForm(midlet.getDisplay());
      }
      catch (Exception e) {
        Alert alert = new Alert( StringTable.getString(159), e.getMessage(), null, AlertType.ERROR);
        midlet.getDisplay().setCurrent(alert);
      }

      previewCanvas = new PreviewCanvas(this);
      previewCanvas.addCommand(captureCommand);
      previewCanvas.addCommand(saveCommand);
      previewCanvas.addCommand(helpCommand);
      previewCanvas.addCommand(settingsCommand);
      previewCanvas.addCommand(exitCommand);
      previewCanvas.setCommandListener(this);
      // SaveScreen returns to the preview canvas after a save or back.
      saveScreen = new SaveScreen(midlet, previewCanvas, this, settings);
      infoAlert = new Alert( StringTable.getString(160), 
                    StringTable.getString(161), null, AlertType.INFO);
      // An infinite timeout keeps the alert up until the user dismisses it; it is reached only
      // through getAlert.
      infoAlert.setTimeout(Alert.FOREVER);

      progressScreen = new ProgressScreen(this);
      progressScreen.addCommand(cancelCommand);
      progressScreen.setCommandListener(this);

      try {
        player = new VideoPlayer(progressScreen);
        // Gives the progress screen the player so that sizeChanged can call setFullScreen on it.
        progressScreen.player = player;
      }
      catch (Exception e) {

        Alert alert = new Alert( StringTable.getString(159), 
                                 StringTable.getString(162), null, AlertType.ERROR);
        midlet.getDisplay().setCurrent(alert);
      }

      // The title is a string joined with an application property; the info text replaces what the
      // splash showed during construction.
      splashForm.setTitle( StringTable.getString(163) + midlet.getAppProperty( StringTable.getString(164) ) );
      info.setText( StringTable.getString(165) );
      splashForm.addCommand(captureCommand);
      splashForm.addCommand(settingsCommand);
      splashForm.addCommand(helpCommand);
      splashForm.addCommand(exitCommand);
      splashForm.setCommandListener(this);
    }

    public static void addSpacer(Form form) {
      addSpacer(form, 5);
    }

    /**
     * Appends a Spacer with minimum width 1000 and the given minimum height; the public overload
     * uses height 5.
     */
    private static void addSpacer(Form form, int height) {
      form.append( new Spacer(1000, height) );
    }

    /**
     * Drops the image bytes and closes the settings store and the player, each only if it was
     * built.
     */
    public final void release() {

      clearSources();

      if (settings != null) {
        settings.closeStore();
      }

      if (player != null) {
        player.close();
      }
    }

    /**
     * Allocates on first use from the current frame size and scale. frameWidth and frameHeight
     * must be set first; otherwise the array has length 0 and keeps it until the buffers are
     * reset.
     */
    private int[] previewBuffer() {
      if (preview == null) {
        preview = new int[(frameWidth * frameHeight) >> scale];
      }
      return preview;
    }

    private int[] pixelBuffer() {
      if (pixels == null) {
        pixels = new int[(frameWidth * frameHeight) >> scale];
      }
      return pixels;
    }

    private int[] resultBuffer() {
      if (results == null) {
        results = new int[(frameWidth * frameHeight) >> scale];
      }
      return results;
    }

    private void clearSources() {
      sourceBytes = null;
      maskBytes = null;
    }

    /**
     * Runs the capture task on a new thread so commandAction returns at once; modes 0 and 1 come
     * from startProcessing.
     */
    private void startCapture(int mode) {

          CaptureTask ct = new CaptureTask(this, mode);
          Thread t = new Thread(ct);
          t.start();
    }

    public final void commandAction(Command command, Displayable displayable) {

        if (command == captureCommand) {

          try {
            // A new capture forgets earlier bytes. Clearing captured makes the next
            // startProcessing take the mode 0 path with a fresh scale.
            clearSources();

            captured = false;
            progressScreen.setTitle( StringTable.getString(166) );
            progressScreen.setMessage( StringTable.getString(167) );
            // Re-adds the cancel command that startProcessing removed.
            progressScreen.addCommand(cancelCommand);
            player.open(settings.getFormatName());
            player.start();

            midlet.getDisplay().setCurrent(progressScreen);
            progressScreen.addCommand(exitCommand);
          }
          // Also taken when the player or the settings failed to build and stayed null.
          catch (Exception e) {
            Alert alert = new Alert( StringTable.getString(159), 
                                    StringTable.getString(168), null, AlertType.ERROR);
            midlet.getDisplay().setCurrent(alert);
            progressScreen.setTitle( StringTable.getString(115) );
            return;
          }
        }
        else if (command == helpCommand) {
          midlet.getDisplay().setCurrent(helpForm);
        }
        else if (command == settingsCommand) {
          if (settings != null) {
            settings.show(displayable);
          }
        }
        else if (command == cancelCommand) {
          // The cancel command starts processing, just as FIRE does through fireIfSelect.
          startProcessing();
        }
        else if (command == exitCommand) {
          midlet.destroyApp(true);
          midlet.notifyDestroyed();
        }
        else if (command == saveCommand) {

          // Offsets convert from preview to full-size pixels: offsetX 7 with scale 2 becomes 28.
          // setImages also shows the save form.
          saveScreen.setImages(sourceBytes, maskBytes, offsetX << scale, offsetY << scale);
        }
        else if (command == backCommand) {
          midlet.getDisplay().setCurrent(previousScreen);
        }
    }

    /**
     * Proceeds only while busy is false. Removing the cancel command keeps it from being chosen
     * again until capture re-adds it.
     */
    private void startProcessing() {

      if (busy == false) {

        busy = true;
        progressScreen.removeCommand(cancelCommand);

        if (captured == false) {
          captured = true;

          // The offsets and buffers are reset because scale is reread from
          // settings.getPreviewScale() and the buffer sizes depend on it.
          offsetX = offsetY = 0;
          preview = pixels = results = null;
          scale = settings.getPreviewScale();

          // The first call after a capture uses mode 0; later calls, with captured still true, use
          // mode 1.
          startCapture(0);
        }
        else {
          startCapture(1);
        }
      }
    }

    /**
     * Only the FIRE game action starts processing; other keys do nothing.
     */
    public final void fireIfSelect(int keyCode) {

      if (previewCanvas.getGameAction(keyCode) == Canvas.FIRE) {
        startProcessing();
      }
    }

    public final void refreshPreview() {
      // Passes the preview buffer first, then the pixel and result buffers, at the scaled frame
      // size with the current offsets, then requests a repaint.
      ImageProcessor.blendOffsetArrays(previewBuffer(), pixelBuffer(), resultBuffer(), 
                                       frameWidth >> scale, frameHeight >> scale, offsetX, offsetY);
      previewCanvas.repaint();
    }

    public final void paintPreview(Canvas canvas, Graphics g) {

      if (canvas == previewCanvas) {

        g.setColor(0);
        g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());

        // Size of the overlap left after shifting; imageWidth 160 with offsetX -10 gives 150.
        // panView's clamping keeps these between 0 and the image size.
        int w1 = imageWidth - Math.abs(offsetX);
        int h1 = imageHeight - Math.abs(offsetY);

        int prevWidth = canvas.getWidth();
        int prevHeight = canvas.getHeight();

        // Centres the overlap on the canvas: a 240-wide canvas with w1 150 gives x1 = 120 - 75 =
        // 45 and x2 = 195.
        int x1 = (prevWidth / 2) - (w1 / 2);
        int y1 = (prevHeight / 2) - (h1 / 2);

        int x2 = (prevWidth / 2) + (w1 / 2);
        int y2 = (prevHeight / 2) + (h1 / 2);

        // Rows are read with stride imageWidth, so the preview buffer is taken as imageWidth ints
        // per row.
        g.drawRGB(previewBuffer(), 0, imageWidth, x1, y1, w1, h1, false);

        // The corners are clamped only after the image is drawn, so the clamping moves just the
        // two strings.
        if (x1 < 0) {
          x1 = 0;
        }

        if (x2 > prevWidth) {
          x2 = prevWidth;
        }

        if (y1 < 0) {
          y1 = 0;
        }

        if (y2 > prevHeight) {
          y2 = prevHeight;
        }

        g.setFont(font);

        String crosshair = StringTable.getString(169);
        g.setColor(0);
        // Each string is drawn in black one pixel down and right, then in white on top, which
        // gives it a shadow.
        g.drawString(crosshair, x1 + 4 + 1, y1 + 4 + 1, Graphics.TOP | Graphics.LEFT);
        g.setColor(0xffffff);
        g.drawString(crosshair, x1 + 4, y1 + 4, Graphics.TOP | Graphics.LEFT);

        // Shows the scale label and the overlap scaled back to full size; w1 150 with scale 2
        // gives 600.
        String label = StringTable.getString(170) + MemoryReport.labels[scale] + StringTable.getString(171) + (w1 << scale) + 
                   StringTable.getString(172) + (h1 << scale) + StringTable.getString(173);

        g.setColor(0);
        g.drawString(label, x2 - 4 + 1, y2 - 4 + 1,
        Graphics.BOTTOM | Graphics.RIGHT);
        g.setColor(0xffffff);
        g.drawString(label, x2 - 4, y2 - 4, Graphics.BOTTOM | Graphics.RIGHT);
      }
    }

    // holding a direction key accelerates the pan until the key is released
    public final void panView(int keyCode) {

      // keyCode is a game action here, since PreviewCanvas converts keys first. Starting from
      // velocity 0, four RIGHT events give velocity 2, 4, 6, 8 and move offsetX by 0+1, 1+1, 1+1,
      // 2+1. The fixed step of 1 makes the first press move even though velocity / 4 is still 0.
      if (keyCode == Canvas.LEFT) {
        velocityX -= 2;
        offsetX += velocityX / 4;
        --offsetX;
        if (offsetX < -imageWidth) {
          offsetX = -imageWidth;
        }
      }
      else if (keyCode == Canvas.RIGHT) {
        velocityX += 2;
        offsetX += velocityX / 4;
        ++offsetX;
        if (offsetX > imageWidth) {
          offsetX = imageWidth;
        }
      }
      else if (keyCode == Canvas.UP) {
        velocityY -= 2;
        offsetY += velocityY / 4;
        --offsetY;
        if (offsetY < -imageHeight) {
          offsetY = -imageHeight;
        }
      }
      else if (keyCode == Canvas.DOWN) {
        velocityY += 2;
        offsetY += velocityY / 4;
        ++offsetY;
        if (offsetY > imageHeight) {
          offsetY = imageHeight;
        }
      }
      else {
        // Non-direction actions change nothing and skip the refresh.
        return;
      }

      refreshPreview();
    }

    /**
     * Resets the speed only on the released key's axis, so the other axis keeps its speed.
     */
    public final void stopPan(int keyCode) {

      if (keyCode == Canvas.LEFT || keyCode == Canvas.RIGHT) {
        velocityX = 0;
      }
      else if (keyCode == Canvas.UP || keyCode == Canvas.DOWN) {
        velocityY = 0;
      }
    }

    public final ProgressScreen getProgressScreen() {
      return progressScreen;
    }

    /**
     * These setters return the value they store.
     */
    public final byte[] setSourceBytes(byte[] b) {
      sourceBytes = b;
      return b;
    }

    public final SettingsForm getSettings() {
      return settings;
    }

    public final VideoPlayer getPlayer() {
      return player;
    }

    public final Command getCancelCommand() {
      return cancelCommand;
    }

    public final byte[] setMaskBytes(byte[] b) {
      maskBytes = b;
      return b;
    }

    public final byte[] getSourceBytes() {
      return sourceBytes;
    }

    public final int setFrameWidth(int width) {
      frameWidth = width;
      return width;
    }

    public final int setFrameHeight(int height) {
      frameHeight = height;
      return height;
    }

    public final int getScale() {
      return scale;
    }

    public final int setImageWidth(int width) {
      imageWidth = width;
      return width;
    }

    public final int setImageHeight(int height) {
      imageHeight = height;
      return height;
    }

    /**
     * getPixels and getResults allocate their buffer on first access from the current frame size
     * and scale.
     */
    public final int[] getPixels() {
      return pixelBuffer();
    }

    public final int getImageWidth() {
      return imageWidth;
    }

    public final int getImageHeight() {
      return imageHeight;
    }

    public final byte[] getMaskBytes() {
      return maskBytes;
    }

    public final int[] getResults() {
      return resultBuffer();
    }

    public final int setOffsetX(int x) {
      offsetX = x;
      return x;
    }

    /**
     * Ignores its argument, sets offsetY to 0 and returns 0.
     */
    public final int resetOffsetY(int i1) {
      return (offsetY = 0);
    }

    public final Alert getAlert() {
      return infoAlert;
    }

    public final PreviewCanvas getPreviewCanvas() {
      return previewCanvas;
    }

    public final m3DcamMidlet getMidlet() {
      return midlet;
    }

    /**
     * Changes only where the back command goes, not the screen shown.
     */
    public final Displayable setCurrentScreen(Displayable displayable) {
      return (previousScreen = displayable);
    }

    /**
     * Ignores its argument, clears busy and returns false; within this class it is the only place
     * busy is cleared.
     */
    public final boolean clearProcessing(boolean b) {
      return (busy = false);
    }

    public final Command getExitCommand() {
      return exitCommand;
    }

  }
