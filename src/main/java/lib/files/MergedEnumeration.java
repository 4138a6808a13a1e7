package lib.files;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

// Enumerates the elements of every added enumeration, one after the other, in the order added.
public final class MergedEnumeration implements Enumeration {

	private Vector parts = new Vector();
	private int current = 0;

	public final void add(Enumeration part){
		this.parts.addElement(part);
	}

	public final boolean hasMoreElements(){
		// Skips the parts that are used up
		while(this.current < this.parts.size()){
			if(((Enumeration)this.parts.elementAt(this.current)).hasMoreElements()){
				return true;
			}
			this.current++;
		}
		return false;
	}

	public final Object nextElement(){
		if(!this.hasMoreElements()){
			throw new NoSuchElementException();
		}
		return ((Enumeration)this.parts.elementAt(this.current)).nextElement();
	}
}
