/*
 * Carries an optional cause, and getMessage appends the cause's text between two table strings.
 * With no cause, the message is returned unchanged.
 */
package unnamed;

// Application-level exception that can carry an underlying cause.
public final class AppException extends Exception {
	
	private Throwable cause = null;
	
	public AppException(String message){
		super(message);
	}
	
	public AppException(String message, Throwable base){
		super(message);
		this.cause = base;
	}
	
	public final String getMessage(){
		if(this.cause == null){
			return super.getMessage();
		}
		else {
			return super.getMessage() + StringTable.getString(17) + this.cause + StringTable.getString(18);
		}
	}
	
}
