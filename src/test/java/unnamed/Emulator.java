package unnamed;

import static org.junit.Assert.fail;

import java.util.Enumeration;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

// Starts the MIDlet in MicroEmulator's headless device and presses its commands as the keys do.
final class Emulator {

  static m3DcamMidlet start() throws Exception {
    Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "unnamed.m3DcamMidlet"});
    await(() -> current() instanceof Alert);
    return (m3DcamMidlet) MIDletBridge.getCurrentMIDlet();
  }

  static DisplayAccess display() {
    return MIDletBridge.getMIDletAccess().getDisplayAccess();
  }

  static Displayable current() {
    return MIDletBridge.getMIDletAccess() == null ? null : display().getCurrent();
  }

  static String labels() {
    String labels = "";
    for (Enumeration e = display().getCurrentUI().getCommandsUI().elements(); e.hasMoreElements();) {
      labels += " " + ((CommandUI) e.nextElement()).getCommand().getLabel();
    }
    return labels.trim();
  }

  // Fires the command of the current screen that has this label, or its only command for null.
  static void fire(String label) throws Exception {
    Displayable screen = current();
    for (Enumeration e = display().getCurrentUI().getCommandsUI().elements(); e.hasMoreElements();) {
      Command command = ((CommandUI) e.nextElement()).getCommand();
      if (label == null || label.equals(command.getLabel())) {
        display().commandAction(command, screen);
        return;
      }
    }
    fail("no command " + label + " on " + screen.getTitle());
  }

  static void await(BooleanSupplier condition) throws InterruptedException {
    for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
      Thread.sleep(50);
    }
    if (!condition.getAsBoolean()) {
      fail("timed out");
    }
  }
}
