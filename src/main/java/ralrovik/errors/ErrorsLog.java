package ralrovik.errors;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JFrame;

/**
 * Keeps errors newest first in two lists: exceptions holds every error ever added, lastExceptions
 * holds the same entries but can be emptied by clearLastExceptions.
 */
public class ErrorsLog {

	private static ErrorsLog currentInstance = null;
	
	private Vector<SEDException> exceptions;
	private Vector<SEDException> lastExceptions;
	private ErrorsNotifier notifier;
	private ErrorReport fraErrorsReport = null;
	
	public ErrorsLog() { this(null); }
	
	public ErrorsLog(ErrorsNotifier n) {
		this.exceptions = new Vector<SEDException>();
		this.lastExceptions = new Vector<SEDException>();
		this.notifier = n;
	}
	
	/** Assign the currently used ErrorsLog instance. */
	public final static void setCurrentInstance(ErrorsLog newLog) {
		currentInstance = newLog;
	}
	
	/** Gives the currently used ErrorsLog instance. */
	public final static ErrorsLog getCurrentInstance() {
		// Creates a log without a notifier on first request, so callers never receive null.
		if (currentInstance == null)
			currentInstance = new ErrorsLog(null);
		return currentInstance;
	}
	
	public final void setNotifier(ErrorsNotifier n) {
		this.notifier = n;
	}
	
	public final int getNbLastErrors() {
		return this.lastExceptions.size();
	}
	
	public final int getNbErrors() {
		return this.exceptions.size();
	}
	
	/** Adds the given error wrapped in a RefreshException. */
	public final void addRefreshException(SEDException ex) {
		this.addException(new RefreshException(ex));
	}

	/** Adds the given exceptions in the list of exceptions.
	 *  If some exceptions are given previously, it is not removed from the list. */
	public final void addException(SEDException ex) {
		if (ex != null) {
			// Inserting at index 0 puts the newest error first, so iterators, the report and the
			// log file list the most recent error first.
			this.exceptions.add(0, ex);
			this.lastExceptions.add(0, ex);
			// The count is refreshed before notifyUser, so the notifier already sees the new size.
			// A null error is ignored entirely.
			if (this.notifier != null) {
				this.notifier.updateCount();
				this.notifier.notifyUser(ex);
			}
		}
	}
	
	public final Iterator<SEDException> getLastErrors() {
		return this.lastExceptions.iterator();
	}
	
	public final Iterator<SEDException> getErrors() {
		return this.exceptions.iterator();
	}
	
	/** Removes the last exceptions and updates the notifier count. */
	public final void clearLastExceptions() {
		this.lastExceptions.clear();
		if (this.notifier != null)
			this.notifier.updateCount();
	}
	
	/** Removes the last exceptions and detaches the notifier. */
	public final void clear() {
		// The full list keeps its entries; only the recent list and the notifier are dropped.
		this.clearLastExceptions();
		this.notifier = null;
	}
	
	public final void displayErrors() {
		this.displayErrors(false);
	}
	
	protected final void displayErrors(boolean withStackTrace) {
		// Display all caught exceptions/errors:
		if (this.fraErrorsReport == null)
			this.fraErrorsReport = new ErrorReport(notifier != null && notifier instanceof JFrame?((JFrame) notifier):null, this, withStackTrace);
		// The report window is built once and then reused, so withStackTrace and the owner frame
		// take effect only on the first call. The owner is the notifier only when it is a JFrame.
		this.fraErrorsReport.setVisible(true);
	}
	
	/** Write successively all errors in a log file created in the given directory. */
	public final void writeLog(File parentDir) {
		// If there is no error/exception to report, do nothing:
		if (exceptions.isEmpty())
			return;
		
		// Create the file with the current date-time as log file:
		SimpleDateFormat sdf = new SimpleDateFormat("ddMMyy-HHmm");
		// The name has minute resolution, so two logs written in the same minute get the same
		// name, and FileWriter overwrites the earlier file.
		String logFile = new StringBuilder("RalroVikErrors_").append(sdf.format(new Date())).append(".log").toString();
		// The file is closed on every path, a failed write included.
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(new File(parentDir, logFile)))) {
			
			// Write each exception in a dedicated part of the log file:
			boolean refreshError = false;
			for(int i=0; i<this.exceptions.size(); i++) {
				SEDException ex = this.exceptions.get(i);
				// This assignment resets refreshError for each entry. A RefreshException is
				// unwrapped, so the wrapped error's title, origin and trace are written under a
				// [REFRESH ERROR] tag.
				if (refreshError = (ex instanceof RefreshException))
					ex = ((RefreshException)ex).getError();
				writer.write(new StringBuilder("##### ").append((refreshError ? "[REFRESH ERROR]":"")).append(" ").append(ex.getTitle()).append(" #####\n").toString());
				writer.write(new StringBuilder("Origin: ").append(ex.getOrigin()).append("\n").toString());
				writer.write(new StringBuilder("Description: ").append(ex.getMessage()).append("\n").toString());
				writer.write("Stack trace: \n");
				writer.write(ErrorsLog.getStackTraceString(ex));
				writer.write("\n\n");
			}
			
		}catch(IOException ioEx) {
			// A write failure is added as a new error at the head of the list instead of being
			// thrown. The failure itself is not written to any file.
			this.addException(new SEDException(ioEx, "Serialization of all exceptions"));
		}
	}
	
	/** Writes the stack trace of the given exception into a String.
	 * If a cause exists, its stack trace is written too.
	 * @param ex	The exception for which its stack trace must be written into a String.
	 * @return		The stack trace of the given exception as a String. */
	public final static String getStackTraceString(Throwable ex) {
		StringBuffer stackTrace = new StringBuffer();
		StackTraceElement[] elements = ex.getStackTrace();
		stackTrace.append("### ").append(ex.getClass().getName()).append(" ###\n");
		for(int i=0; i<elements.length; i++) {
			stackTrace.append(elements[i].toString()).append("\n");
		}
		// Only the direct cause is added; deeper causes in the chain are left out.
		if (ex.getCause() != null) {
			elements = ex.getCause().getStackTrace();
			stackTrace.append("### CAUSED BY ").append(ex.getCause().getClass().getName()).append(" ###\n");
			for(int i=0; i<elements.length; i++) {
				stackTrace.append(elements[i].toString()).append("\n");
			}
		}
		return stackTrace.toString();
	}

}
