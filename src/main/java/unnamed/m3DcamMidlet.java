/*
 * Serves as the MIDlet lifecycle entry: it builds one MainController on first start and releases
 * it on destroy.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class m3DcamMidlet extends MIDlet {

    private Display display = null;
    private MainController controller = null;

    public void startApp() {
        display = Display.getDisplay(this);
        // A resume after pauseApp keeps the controller and its screens.
        if (controller == null) {
            controller = new MainController(this);
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        controller.release();
    }

    /**
     * Returns null until startApp has run.
     */
    public final Display getDisplay() {
        return display;
    }
}
