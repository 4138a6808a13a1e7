/*
 * Canvas that shows a centred status message and, while the maximum is positive, a percentage at
 * the top right. It takes progress through ProgressListener, tells the player about size changes,
 * and passes key presses to the controller, which starts processing on FIRE.
 */
package unnamed;

import app.progress.ProgressListener;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ProgressScreen extends Canvas implements ProgressListener {

  private MainController controller = null;
  public VideoPlayer player = null;
  private int w = 0;
  private int h = 0;
  private String message = StringTable.getString(19);
  private int max;
  private int progress;
  private long lastRepaint;

  public ProgressScreen(MainController controller) {
    this.controller = controller;
    setFullScreenMode(false);
    w = getWidth();
    h = getHeight();
  }

  public final void sizeChanged(int w, int h) {
    this.w = w;
    this.h = h;

    if (player != null) {
      player.setFullScreen();
    }
    repaint();
  }

  // forces a repaint at most every 100 ms
  private void repaintThrottled() {

    // Every call still requests a repaint; only the blocking serviceRepaints is skipped within 100
    // ms of the last forced one.
    repaint();

    if ((System.currentTimeMillis() - lastRepaint) > 100) {

      serviceRepaints();
      lastRepaint = System.currentTimeMillis();
    }
  }

  public final void setMessage(String message) {

    this.message = message;
    repaint();
    // Message changes are painted at once, without the throttle.
    serviceRepaints();
  }

  public final void setMax(int m) {

    max = m;
    repaintThrottled();
  }

  public final void setProgress(int p) {

    progress = p;
    repaintThrottled();
  }

  public final void advance(int steps) {
    // Always adds 1, whatever steps is.
    setProgress(progress + 1);
  }

  public final void paint(Graphics g) {

    g.setColor(0);
    g.fillRect(0, 0, w, h);
    g.setColor(0xffffff);
    g.drawString(message, w / 2, (h / 2) - (Font.getDefaultFont().getHeight() / 2), 
                 Graphics.HCENTER | Graphics.TOP);

    if (max > 0) {
      // Integer percentage; progress 30 of max 120 gives 25.
      g.drawString(Integer.toString((100 * progress) / max) + StringTable.getString(20), w, 0, 
                   Graphics.TOP | Graphics.RIGHT);
    }
  }

  public final void keyPressed(int keyCode) {
    controller.fireIfSelect(keyCode);
  }
}
