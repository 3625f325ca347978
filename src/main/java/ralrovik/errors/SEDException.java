package ralrovik.errors;

/**
 * A checked exception that carries a short title and an origin besides the message. ErrorsLog
 * lists, reports and logs errors of this type.
 */
public class SEDException extends Exception {

	/** A long value for serialization. */
	private static final long serialVersionUID = 1L;
	
	/** Title of the error. The title will be shown in the list of errors.
	 * It is the name of the error/exception.
	 * Alone the title must be explicit enough to permit to the user to understand almost what happened.
	 * <b>It is empty by default.</b> */
	protected String title = "";
	
	/** The origin of the error. It is used to inform the user in some details in which context the exception occurred.
	 * <b>The origin can be null.</b> */
	protected String origin = "";
	
	
	
	/** Build an exception with the given informations:
	 * @param errorTitle 		Title of the error.
	 * @param errorOrigin 		The origin of the error. The origin can be null or empty.
	 * @param errorDescription 	The main description of the exception. */
	public SEDException(String errorTitle, String errorOrigin, String errorDescription) {
		super(errorDescription);
		this.title = errorTitle;
		this.origin = errorOrigin;
	}
	
	/** Build an exception from the given exception:
	 * @param ex			An error/exception from which informations must be extracted. It can not be null.
	 * @param errorOrigin	The origin of the error. The origin can be null or empty. */
	public SEDException(Throwable ex, String errorOrigin) {
		// Exception(Throwable) sets the message to the cause's toString, and the title becomes the
		// cause's class name. getClass is called on ex, so ex must not be null.
		super(ex);
		this.title = ex.getClass().getName();
		this.origin = errorOrigin;
	}
	
	
	public final String getTitle() { return this.title; }
	
	public final String getOrigin() { return this.origin; }
	
	/** Gives a HTML formatted string with the complete description of the error.
	 * 
	 * For example:
	 *  <p align="center">Conversion problem</b></p>
	 *  <ul>
	 *  	<li><u>Origin:</u> Web unit DB loading</li>
	 *  	<li><u>Message:</u> Conversion impossible !</li>
	 *  </ul>
	 */
	public String toHTMLString() {
		String txt = new StringBuilder("<p align=\"center\">").append(this.title).append("</b></p><ul><li><u>Origin:</u> ").append(this.origin).append("</li>").toString();
		// When there is a cause, its message follows the main message after "\n=>".
		txt += new StringBuilder("<li><u>Message:</u> ").append(this.getMessage()).append((this.getCause() != null?new StringBuilder("\n=>").append(this.getCause().getMessage()).toString():"")).append("</li></ul>").toString();
		return txt;
	}
	
	@Override
	public String toString() {
		// With a cause, the cause itself (class name and message) is printed as the message
		// instead of getMessage().
		if (this.getCause() != null)
			return new StringBuilder("## SEDException[").append(this.getCause().getClass().getName()).append("] ##\n\t- Title: ").append(title).append("\n\t- Origin: ").append(this.origin).append("\n\t- Message: ").append(this.getCause()).toString();
		else
			return new StringBuilder("## SEDException ##\n\t- Title: ").append(this.title).append("\n\t- Origin: ").append(this.origin).append("\n\t- Message: ").append(this.getMessage()).toString();
	}

}
