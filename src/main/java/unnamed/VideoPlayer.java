package unnamed;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

public final class VideoPlayer {
	
	private ProgressScreen owner = null;
	
	private Player player = null;
	private VideoControl videoControl = null;
	private boolean running = false;
	private byte[] snapshot = null;
	
	public VideoPlayer(ProgressScreen owner){
		this.owner = owner;
		this.running = false;
	}
	
	// Tries to open the player using the passed options string.
	// If this fails, opens the player using two different default locators
	public final int open(String options) throws AppException {
		int result = 0;
		boolean success = false;
		
		if(options != null){
			// Try to open the player using the custom options string
			try {
				this.player = Manager.createPlayer(StringTable.getString(0) + options);
				success = true;
				result = 0;
			} catch (Exception e) {
				// Do nothing, we'll pick this up below.
			}
		}
		
		if(!success){
			// Custom options failed, try the default set
			try {
				this.player = Manager.createPlayer(StringTable.getString(1));
				result = 1;
			} catch (Exception ex) {
				try {
					this.player = Manager.createPlayer(StringTable.getString(2));
					result = 2;
				} catch (Exception e) {
					throw new AppException(StringTable.getString(3), e);
				}
			}
		}
		
		if(options == null && this.player != null){
			result = 0;
		}
		
		try {
			// The player must be realized before its video control can be obtained.
			this.player.realize();
			// Grab the video control
			this.videoControl = (VideoControl)this.player.getControl(StringTable.getString(4));
			if (this.videoControl == null) {
				this.close();
				throw new IOException(StringTable.getString(5));
			}
			
			// Associate the control with the screen
			this.videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this.owner);
		} catch (IOException e) {
			// Every failure path closes the player, so a failed open holds no player.
			this.close();
			throw new AppException(StringTable.getString(6), e);
		} catch (MediaException e) {
			this.close();
			throw new AppException(StringTable.getString(7), e);
		} catch (SecurityException e){
			this.close();
			throw new AppException(StringTable.getString(8), e);
		}
		
		return result;
	}

	public final void close(){
		if(this.player != null){
			this.player.close();
			this.player = null;
		}
		this.videoControl = null;
	}
	
	// Get a snapshot of the current video frame
	public final byte[] getSnapshot(String format) throws AppException {
		if(this.player != null){
			try {
				this.snapshot = this.videoControl.getSnapshot(format);
			} catch (MediaException e){
				// Platform doesn't like parameters, so try again with null.
				try {
					// A null format asks for the platform's default encoding.
					this.snapshot = this.videoControl.getSnapshot(null);
					
					// We add a note to the title bar informing the user that a platform error occured
					this.owner.setTitle(this.owner.getTitle() + StringTable.getString(9));
				} catch (MediaException ex) {
					throw new AppException(StringTable.getString(10) + ex);
				}
			} catch (SecurityException e){
				throw new AppException(StringTable.getString(11));				
			} catch (Exception e){
				// Any other platform failure is reported as an AppException
				throw new AppException(StringTable.getString(12));				
			}
		}
		else {
			throw new AppException(StringTable.getString(13));				
		}
		
		return this.snapshot;
	}
	
	// Move the video to fullscreen; failures are ignored.
	public final void setFullScreen(){
		try {
			// Enable full screen mode
			this.videoControl.setDisplayFullScreen(true);
		} catch (Exception e){
			// The platform doesn't support fullscreen
		}
	}
	
	/**
	 * Throws if there is no player or capture is already running. The running flag is set only
	 * after a successful start.
	 */
	public final synchronized void start() throws AppException {
		if(this.player != null && !this.running){

			// Start capturing
			try {
				this.player.start();
				this.setFullScreen();
			
				// Show the video
				if(videoControl != null){
					this.videoControl.setVisible(true);
				}
			
			} catch (MediaException e){
				throw new AppException(StringTable.getString(14), e);
			} catch (SecurityException e){
				throw new AppException(StringTable.getString(14), e);
			}

			this.running = true;
		}
		else {
			throw new AppException(StringTable.getString(15));
		}
	}
	
	/**
	 * Does nothing when capture is not running. The video is hidden before the player stops.
	 */
	public final synchronized void stop() throws AppException {
		if(this.player != null && this.running){

			// Stop capturing
			try {
				this.videoControl.setVisible(false);
				this.player.stop();
			} catch (MediaException e){
				throw new AppException(StringTable.getString(16), e);
			}

			this.running = false;
		}
	}
	
}
