/*
 * Stand-in for JSR-135's VideoControl, which MicroEmulator does not ship: only the members that
 * VideoPlayer uses. The camera stand-in in javax.microedition.media.Manager implements it.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control {

	public static final int USE_DIRECT_VIDEO = 1;

	public Object initDisplayMode(int mode, Object arg);

	public byte[] getSnapshot(String imageType) throws MediaException;

	public void setDisplayFullScreen(boolean fullScreenMode) throws MediaException;

	public void setVisible(boolean visible);
}
