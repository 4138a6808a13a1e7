package lib.files;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

// Model of a file browser: the current folder of the file system and its entries.
public final class FileListing {

	// The current folder, ending in "/", or null at the level of the roots.
	private String folder = null;

	// Goes back to the level of the roots.
	public final void reset(){
		this.folder = null;
	}

	/**
	 * Null goes up one folder, and from a root up to the level of the roots. A name goes into it:
	 * at the level of the roots it is a whole folder path, such as "e/photos/", else an entry of
	 * the current folder, such as "photos/".
	 */
	public final void open(String name){
		if(name != null){
			this.folder = (this.folder == null ? name : this.folder + name);
		}
		else if(this.folder != null){
			// Cuts the last folder name, e.g. "e/photos/" gives "e/" and "e/" gives null.
			int cut = this.folder.lastIndexOf('/', this.folder.length() - 2);
			this.folder = (cut < 0 ? null : this.folder.substring(0, cut + 1));
		}
	}

	public final String getFolder(){
		return this.folder;
	}

	// The entries of the current folder, folders ending in "/", or null where it can't be listed.
	public final Enumeration list(){
		if(this.folder == null){
			return FileSystemRegistry.listRoots();
		}
		try {
			FileConnection connection = (FileConnection)Connector.open("file:///" + this.folder, Connector.READ);
			try {
				return connection.list();
			} finally {
				connection.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	// Sorts the strings from index from to index to, both included, in place.
	public static void sort(Vector items, int from, int to){
		for(int i = from + 1; i <= to; i++){
			String item = (String)items.elementAt(i);
			int j = i - 1;
			while(j >= from && ((String)items.elementAt(j)).compareTo(item) > 0){
				items.setElementAt(items.elementAt(j), j + 1);
				j--;
			}
			items.setElementAt(item, j + 1);
		}
	}
}
