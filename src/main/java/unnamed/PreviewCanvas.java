/*
 * Full-screen canvas whose painting the controller does. Key 7 turns full-screen mode on and key 9
 * turns it off. Other presses and all repeats pan by game action, and releases reset the pan
 * speed.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class PreviewCanvas extends Canvas {

  private MainController controller = null;

  public PreviewCanvas(MainController controller) {
    this.controller = controller;
    setTitle( StringTable.getString(21) );
    setFullScreenMode(true);
  }

  public final void paint(Graphics g) {
    controller.paintPreview(this, g);
  }

  public final void keyPressed(int keyCode) {
    if (keyCode == '7') {
      setFullScreenMode(true);
    }
    else if (keyCode == '9') {
      setFullScreenMode(false);
    }
    else {
      controller.panView( getGameAction(keyCode) );
    }
  }

  public final void keyRepeated(int keyCode) {
    controller.panView( getGameAction(keyCode) );
  }

  public final void keyReleased(int keyCode) {
    controller.stopPan( getGameAction(keyCode) );
  }
}
