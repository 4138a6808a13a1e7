package unnamed;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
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
    // The splash is ready once its four commands are on it, unless an alert tells of a failure.
    await(() -> current() instanceof Alert || current() != null && labels().split(" ").length == 4);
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

  // The command of the current screen that has this label, or its only command for null.
  static Command command(String label) {
    for (Enumeration e = display().getCurrentUI().getCommandsUI().elements(); e.hasMoreElements();) {
      Command command = ((CommandUI) e.nextElement()).getCommand();
      if (label == null || label.equals(command.getLabel())) {
        return command;
      }
    }
    fail("no command " + label + " on " + current().getTitle());
    return null;
  }

  static void fire(String label) throws Exception {
    display().commandAction(command(label), current());
  }

  static Object field(Class type, Object owner, String name) throws Exception {
    Field field = type.getDeclaredField(name);
    field.setAccessible(true);
    return field.get(owner);
  }

  static void await(BooleanSupplier condition) throws InterruptedException {
    // The condition is asked once a turn, until it holds, so it may act as well.
    for (int i = 0; !condition.getAsBoolean(); i++) {
      if (i == 200) {
        fail("timed out");
      }
      Thread.sleep(50);
    }
  }
}
