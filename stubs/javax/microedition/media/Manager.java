/*
 * Stand-in for the phone's camera, in place of MicroEmulator's Manager, which has no video
 * capture. createPlayer opens the one camera of this stand-in, whatever the locator. Its
 * snapshots are the bytes of the image files in the folder that the system property
 * camera.frames names, in name order, starting again after the last. Where the property is not
 * set or the folder holds no image, there is no camera and createPlayer throws MediaException.
 * The Player methods that VideoPlayer does not call stay empty.
 */
package javax.microedition.media;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import javax.microedition.media.control.VideoControl;

public final class Manager {

	private Manager(){
	}

	public static Player createPlayer(String locator) throws IOException, MediaException {
		String folder = System.getProperty("camera.frames");
		File[] frames = (folder == null) ? null : new File(folder).listFiles(
				(dir, name) -> name.toLowerCase().matches(".*\\.(png|jpe?g|gif|bmp)"));
		if(frames == null || frames.length == 0){
			throw new MediaException("No camera: camera.frames names no folder of images");
		}
		Arrays.sort(frames);
		return new Camera(frames);
	}

	private static final class Camera implements Player, VideoControl {

		private final File[] frames;
		private int next = 0;

		Camera(File[] frames){
			this.frames = frames;
		}

		public Control getControl(String type){
			return this;
		}

		public byte[] getSnapshot(String imageType) throws MediaException {
			try {
				return Files.readAllBytes(this.frames[this.next++ % this.frames.length].toPath());
			} catch (IOException e) {
				throw new MediaException(e.toString());
			}
		}

		public Object initDisplayMode(int mode, Object arg){ return null; }
		public void setDisplayFullScreen(boolean fullScreenMode){}
		public void setVisible(boolean visible){}
		public void realize(){}
		public void prefetch(){}
		public void start(){}
		public void stop(){}
		public void deallocate(){}
		public void close(){}
		public long setMediaTime(long now){ return 0; }
		public long getMediaTime(){ return 0; }
		public int getState(){ return 0; }
		public long getDuration(){ return 0; }
		public String getContentType(){ return null; }
		public void setLoopCount(int count){}
		public void addPlayerListener(PlayerListener listener){}
		public void removePlayerListener(PlayerListener listener){}
		public Control[] getControls(){ return null; }
	}
}
