/*
 * Receives callbacks from an error log: a count refresh, then the new exception.
 */
package ralrovik.errors;

public interface ErrorsNotifier {
	
	public void updateCount();
	
	public void notifyUser(final SEDException ex);

}
