package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import lib.files.FileListing;
import lib.files.MergedEnumeration;

// Class that renders the file browser as a List for the user.
public final class FileBrowser extends List implements CommandListener {
	
	private FileListing browserModel = new FileListing();
	private BrowserListener listener;
	
	// Commands
	private static final Command
	openCommand = new Command(StringTable.getString(22), Command.OK, 1),
	upCommand = new Command(StringTable.getString(23), Command.BACK, 2),
	cancelCommand = new Command(StringTable.getString(24), Command.CANCEL, 3);

	public FileBrowser(){
		super(StringTable.getString(25), Choice.IMPLICIT);
		this.addCommand(openCommand);
		this.addCommand(upCommand);
		this.addCommand(cancelCommand);
		this.setCommandListener(this);
	}
	
	// Shows a file browser starting at the specified folder.
	public final void show(BrowserListener listener, String startFolder){
		this.listener = listener;
		
		// Set the start path
		this.browserModel.reset();
		this.browserModel.open(startFolder);
		this.refresh();
	}
	
	public final void commandAction(Command c, Displayable d){
		if(c == List.SELECT_COMMAND){
			// Entries ending with string 26 are treated as folders. Any other entry reports the
			// current folder.
			String item = this.getString(this.getSelectedIndex());
			if(!item.endsWith(StringTable.getString(26))){
				// A file was selected, listen back with the current folder
				this.listener.onChosen(this.browserModel.getFolder());
			}
			else {
				// What we've selected is another folder choice, open that folder
				this.browserModel.open(item);
				this.refresh();
			}
		}
		else if(c == openCommand){
			// Listen back with the current folder location
			this.listener.onChosen(this.browserModel.getFolder());
		}
		else if(c == upCommand){
			// Open the parent folder
			this.browserModel.open(null);
			this.refresh();
		}
		else if(c == cancelCommand){
			// Close the dialog, returning null
			this.listener.onChosen(null);
		}
	}
	
	private void refresh(){
		// Purge the view
		this.deleteAll();
		// While the current folder cannot be listed, this climbs one level at a time. It stops at
		// the root, where the folder is null.
		while(true){
			// Fetch the entries of the current folder
			Enumeration enumeration = this.browserModel.list();
			Enumeration sorted = null;
			
			if(enumeration != null){
				Vector directories = new Vector();
				Vector files = new Vector();
				
				// Sort out files from directories
				while(enumeration.hasMoreElements()){
					String item = (String)enumeration.nextElement();
					if(item.endsWith("/")){
						directories.addElement(item);
					}
					else {
						files.addElement(item);
					}
				}
				
				// Sort files and directories
				if(directories.size() > 0){
					FileListing.sort(directories, 0, directories.size() - 1);
				}
				if(files.size() > 0){
					FileListing.sort(files, 0, files.size() - 1);
				}

				// Enumerate over results as a merged enumeration
				MergedEnumeration merged = new MergedEnumeration();
				merged.add(directories.elements());
				merged.add(files.elements());
				sorted = merged;
			}
			
			if(sorted != null){
				// Append the new list
				if(this.browserModel.getFolder() != null){
					this.setTitle(this.browserModel.getFolder());
				}
				else {
					this.setTitle(StringTable.getString(25));
				}
			
				while(sorted.hasMoreElements()){
					this.append((String)sorted.nextElement(), null);
				}
				
				return;
			}
			else {
				// Nothing at current level, switch upward one
				if(this.browserModel.getFolder() != null){
					this.browserModel.open(null);
				}
				else {
					// Nothing at this level, get out.
					return;
				}
			}
		}
	}

}
