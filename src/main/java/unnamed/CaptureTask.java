package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Image;

// Runs a capture or image processing step in the background for MainController.
public final class CaptureTask implements Runnable {
	
	private final int step;
	private final MainController controller;

	public CaptureTask(MainController controller, int step){
		this.controller = controller;
		this.step = step;
	}
	
	/**
	 * Step 0 captures the source frame. Step 1 captures the mask, stops the camera and processes
	 * both frames.
	 */
	public final void run(){
		try {
			this.controller.getProgressScreen().setTitle(StringTable.getString(174));

			if(this.step == 0){
				// Get the source frame
				this.controller.setSourceBytes(this.controller.getPlayer().getSnapshot(this.controller.getSettings().options));
				this.controller.getProgressScreen().addCommand(this.controller.getCancelCommand());
				this.controller.getProgressScreen().setTitle(StringTable.getString(175));
			}
			else if(this.step == 1){
				// Get the mask frame
				this.controller.setMaskBytes(this.controller.getPlayer().getSnapshot(this.controller.getSettings().options));
				
				// Stop the camera now that both frames are captured
				this.controller.getPlayer().stop();
				this.controller.getPlayer().close();
				
				// Update progress indicator
				this.controller.getProgressScreen().setTitle(StringTable.getString(34));
				this.controller.getProgressScreen().setMessage(StringTable.getString(176));

				// Load the source image in original resolution
				Image src = Image.createImage(this.controller.getSourceBytes(), 0, this.controller.getSourceBytes().length);
				this.controller.setFrameWidth(src.getWidth());
				this.controller.setFrameHeight(src.getHeight());
				
				// Scale down by the configured shift
				Image scaleSrc = ImageProcessor.scaleByShift(src, this.controller.getScale());
				this.controller.setImageWidth(scaleSrc.getWidth());
				this.controller.setImageHeight(scaleSrc.getHeight());
				
				// Get the RGB data from the shifted source image
				scaleSrc.getRGB(this.controller.getPixels(), 0, this.controller.getImageWidth(), 0, 0, this.controller.getImageWidth(), this.controller.getImageHeight());
					
				// Apply the color filter
				this.controller.getProgressScreen().setMessage(StringTable.getString(177));
				// Channel argument 1 marks the source. The mask below uses 2.
				ImageProcessor.applyChannelFilter(this.controller.getPixels(), this.controller.getImageWidth(), this.controller.getImageHeight(), 1, this.controller.getSettings().filter);

				// Release the source image before loading the mask
				src = null;
				scaleSrc  = null;
				System.gc();
				
				// Load the mask image in original resolution
				this.controller.getProgressScreen().setMessage(StringTable.getString(178));
				src = Image.createImage(this.controller.getMaskBytes(), 0, this.controller.getMaskBytes().length);
					
				// Rescale the mask with the same scale as the source frame
				scaleSrc = ImageProcessor.scaleByShift(src, this.controller.getScale());
				// The mask is scaled with the same shift and read with the source's dimensions, so
				// its pixels line up with the source.
				scaleSrc.getRGB(this.controller.getResults(), 0, this.controller.getImageWidth(), 0, 0, this.controller.getImageWidth(), this.controller.getImageHeight());
					
				// Apply the color channel filter to the mask
				this.controller.getProgressScreen().setMessage(StringTable.getString(179));
				ImageProcessor.applyChannelFilter(this.controller.getResults(), this.controller.getImageWidth(), this.controller.getImageHeight(), 2, this.controller.getSettings().filter);
				
				// Reset preview offsets and start the repaint process for the secondary thread
				this.controller.setOffsetX(this.controller.resetOffsetY(0));
				this.controller.refreshPreview();
				
				// Show the alert over the preview canvas
				this.controller.getMidlet().getDisplay().setCurrent(this.controller.getAlert(), this.controller.getPreviewCanvas());
				this.controller.setCurrentScreen(this.controller.getPreviewCanvas());
			}
			
			// Reached only when the step succeeds. Both handlers below skip it.
			this.controller.clearProcessing(false);
			
		} catch (Exception e){
			// Exception handler
			Alert error = new Alert(StringTable.getString(43), StringTable.getString(180) + e.getClass() + StringTable.getString(181) + e.getMessage() + StringTable.getString(181) + MemoryReport.memoryInfo(), null, AlertType.ERROR);
			error.setTimeout(Alert.FOREVER);
			this.controller.getMidlet().getDisplay().setCurrent(error);
		} catch (Throwable e){
			// Error handler
			Alert error = new Alert(StringTable.getString(45), StringTable.getString(182) + MemoryReport.memoryInfo(), null, AlertType.ERROR);
			error.setTimeout(Alert.FOREVER);
			error.addCommand(this.controller.getExitCommand());
			error.setCommandListener(this.controller);
			this.controller.getMidlet().getDisplay().setCurrent(error);
		}
	}
	
}
