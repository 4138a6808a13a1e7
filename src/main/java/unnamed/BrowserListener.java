package unnamed;

// Receives the folder chosen in a FileBrowser.
public interface BrowserListener {

	// Called with the chosen folder, or null when the browser was cancelled.
	public void onChosen(String folder);
}
