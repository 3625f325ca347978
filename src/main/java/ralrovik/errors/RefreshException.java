package ralrovik.errors;

/**
 * An error raised while synchronizing the plugin with Aladin. It wraps the original error, whose
 * title, origin and message it takes.
 */
public class RefreshException extends SEDException {

	/** A long value for serialization. */
	private static final long serialVersionUID = 1L;

	/** The wrapped error. It is never null. */
	protected final SEDException error;

	/** Wraps the given error raised during a synchronization.
	 * @param error	The error to wrap. It can not be null. */
	public RefreshException(SEDException error) {
		super(error.getTitle(), error.getOrigin(), error.getMessage());
		this.error = error;
	}

	/** Gives the wrapped error. */
	public final SEDException getError() { return this.error; }

}
