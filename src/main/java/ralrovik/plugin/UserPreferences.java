package ralrovik.plugin;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import ralrovik.errors.ErrorsLog;
import ralrovik.errors.SEDException;

/**
 ** <p><b>Title :</b> UserPreferences.java</p>
 **
 ** <p><b>Description :</b> The UserPreferences class is a utility class for managing user configurable preferences for the plugin.
** As other nested important classes, it is based on a singleton system, meaning that there is one current 
** instance of UserPreferences that keeps all its preferences. To access this instance, use the method <i>getCurrentInstance</i>.</p>
**
** <p>Each preference is identified by a unique key (a <i>String</i>) and associated with a different attribute as follow:
** <ul>
**	<li>whenAllRefreshing: this attribute is identified by the <i>KEY_REFRESH_ALL_ON_KEY</i> key, and can
**		have one of the following integer values
**		<ul>
**			<li><i>ON_ANY_ALADIN_MODIFICATION</i>: this value means that all spectra must be refreshed after
**				any modification in Aladin.</li>
**			<li><i>ON_ACTIVATE</i>: this value means that all spectra must be refreshed only when
**				the RalroVik is activated.</li>
**			<li><i>ON_USER_DEMAND</i>: this value means that all spectra must be refreshed only
**				when the user will ask for it with the RalroVik interface.</li></ul></li>
**		<li>whenDeactivatingInteractions: this attribute is identified by the <i>KEY_DEACTIVATE_INTERACTIONS_KEY</i>
**			key, and can have one of the following integer values
**			<ul>
**				<li><i>NEVER</i>: this value means that the RalroVik must always be in interaction
**					mode with Aladin (no deactivation at all, except when closing Aladin).</li>
**				<li><i>AFTER_EACH_ONE</i>: this value means that a single interaction with Aladin
**					will deactivate any additional future interaction. This deactivation will be turned off
**					only when the user will actively demand for new interaction with Aladin with the RalroVik interface.</li></ul></li>
**		<li>saveErrorsLogBeforeClosing: this attribute is identified by the <i>KEY_SAVE_ERRORS_LOG</i> key, and can
**			have one of the following boolean values:
**			<ul>
**				<li><i>true</i>: this value means that when the user will close the plugin, the current
**					errors log must be automatically saved into a specific location.</li>
**				<li><i>false</i>: this value means that the errors log must never been automatically saved.</li></ul></li>
**		<li>moveToOnSpectrumClick: this attribute is identified by the <i>KEY_MOVE_ON_SPECTRUM_CLICK</i> key, and can
**			have one of the following boolean values:
**			<ul>
**				<li><i>true</i>: this value means that when the user will click on a value of a SED, Aladin
**					will show the corresponding data region (i.e. the image or the figure from which has been created the SED).</li>
**				<li><i>false</i>: this value means that no more action must be performed on Aladin
**					when a SED value is clicked by the user.</li></ul></li>
**		<li>printValuesOnOver: this attribute is identified by the <i>KEY_PRINT_VALUES</i> key, and can
**			have one of the following boolean values:
**			<ul>
**				<li><i>true</i>: this value means that when the mouse is over a data point, its
**					coordinates must be displayed.</li>
**				<li><i>false</i>: this values means that the coordinates of data points must never been displayed.</li></ul></li>
**		<li>askConfirmationBeforeSendToSamp: this attribute is identified by the <i>KEY_ASK_CONFIRMATION_SEND_SAMP</i> key,
**			and can have one of the following boolean values:
**			<ul>
**				<li><i>true</i>: this value means that when the user click on the appropriate button in order to send a SED via SAMP,
**					a confirmation window will be first displayed (by default, its status is set to <i>true</i>).</li>
**				<li><i>false</i>: this values means that the previous confirmation window will never be displayed.</li></ul></li>
**	</ul>
** </p>
 ***********************************************************/
public class UserPreferences {

/*==================================
 *                                *
 *	 === STATIC ATTRIBUTES ===	  *
 *                                *
 *================================*/

	/** The current instance of the plugin configuration. */
	protected static UserPreferences currentInstance;





/*==========================================
 *                                        *
 *	 === ATTRIBUTES AND METHODS KEYS ===  *
 *                                        *
 *========================================*/

	/** This value is a special identifier for all method-based options
	 * 	which will be determined later in an user's command.
	 * 	<br/>This special value must match the value {@value}. */
	public final static int ASK = 0;




	/*--------------------------------+
	 |  === Refresh All Spectra ===   |
	 +-------------------------------*/

	/** Indicates that all spectra must be refreshed after any modification in Aladin,
	 * 	when calling the method {@link #whenAllRefreshing()}.
	 * 	<br/>This key match the value {@value}. */
	public final static int ON_ANY_ALADIN_MODIFICATION = 4;

	/** Indicates that all spectra must be refreshed
	 * 	when the RalroVik is activated.
	 * 	<br/>This key match the value {@value}. */
	public final static int ON_ACTIVATE = 5;

	/** Indicates that all spectra must be refreshed
	 * 	when the user will ask for it with the RalroVik interface.
	 * 	<br/>This key match the value {@value}. */
	public final static int ON_USER_DEMAND = 6;



	/** The key of the refreshAllOn option in the configuration file.
	 * 	<br/>This key match the value {@value}. */
	public final static String KEY_REFRESH_ALL_ON_KEY  = "refresh_all_on";
	
	/** The attribute associated with the key {@link #KEY_REFRESH_ALL_ON_KEY}. */
	protected int refreshAllOn = ON_ACTIVATE;





	/*-------------------------------------------+
	 |  === Deactivate Interaction with Aladin ===  |
	 +------------------------------------------*/

	/** Indicates that the RalroVik must always be in interaction mode with Aladin
	 * 	(no deactivation at all, except when closing Aladin),
	 * 	when calling the method {@link #whenDeactivatingInteractions()}.
	 * 	<br/>This key match the value {@value}. */
	public final static int NEVER = 7;
	
	/** Indicates that a single interaction with Aladin (except for demand) will deactivate
	 * 	any additional future interaction. This deactivation will be turned off
	 * 	only when the user will actively demand for new interaction with Aladin with the RalroVik interface.
	 * 	<br/>This key match the value {@value}. */
	public final static int AFTER_EACH_ONE = 8;



	/** The key of the deactivateInteractions option in the configuration file.
	 * 	<br/>This key match the value {@value}. */
	public final static String KEY_DEACTIVATE_INTERACTIONS_KEY  = "deactivate_interactions";

	/** The attribute associated with the key {@link #KEY_DEACTIVATE_INTERACTIONS_KEY}. */
	protected int deactivateInteractions = NEVER;
	




	/*--------------------------------+
	 |  === Save Errors Log ===   |
	 +-------------------------------*/
	
	/** The key of the saveErrorsLogBeforeClosing option in the configuration file.
	 * 	<br/>This key match the value {@value}. */
	public final static String KEY_SAVE_ERRORS_LOG  = "save_errors";

	/** The attribute associated with the key {@link #KEY_SAVE_ERRORS_LOG}. */
	protected boolean saveErrorsLog = false;





	/*--------------------------------+
	 |  === Move To On Click ===   |
	 +-------------------------------*/

	/** The key of the moveToOnSpectrumClick option in the configuration file.
	 * 	<br/>This key match the value {@value}. */
	public final static String KEY_MOVE_ON_SPECTRUM_CLICK  = "move_on_spectrum_click";
	
	/** The attribute associated with the key {@link #KEY_MOVE_ON_SPECTRUM_CLICK}. */
	protected boolean moveToOnSpectrumClick = true;





	/*------------------------------------------+
	 |  === Print Values on Point's Over ===   |
	 +-----------------------------------------*/

	/** The key of the printValuesOnOver option in the configuration file.
	 * 	<br/>This key match the value {@value}. */
	public final static String KEY_PRINT_VALUES  = "point_values_visible";
	
	/** The attribute associated with the key {@link #KEY_PRINT_VALUES}. */
	protected boolean printPointValuesOnOver = true;





	/*------------------------------------------------------+
	 |  === Ask confirmation before sending via SAMP ===   |
	 +-----------------------------------------------------*/

	/** The key of the askConfirmationBeforeSendToSamp option in the configuration file.
	 * 	<br/>This key match the value {@value}. */
	public final static String KEY_ASK_CONFIRMATION_SEND_SAMP  = "confirmation_before_send_samp";
	
	/** The attribute associated with the key {@link #KEY_ASK_CONFIRMATION_SEND_SAMP}. */
	protected boolean askConfirmationBeforeSendToSamp = true;





/*====================================
 *                                  *
 *	 === PROTECTED CONSTRUCTOR ===	  *
 *                                  *
 *==================================*/

	/** Builds the instance of UserPreferences (protected for instantiation only here). */
	protected UserPreferences() {
		// DO NOTHING
	}


	





/*=================================================================================
 *                                                                                	*
 *	 === SPECIFIC BEHAVIOR WITH INTERACTIVE-FILE MANAGER (STATIC METHODS) ===	  	*
 *                                                                                	*
 *===============================================================================*/


	/**
	 ** Initializes or reinitializes the current instance of the RalroVik configuration.
	 * 	<p>After calling this method, the new configuration file will be applied for Aladin options.</p>
	 * 
	 * @param configurationFile the configuration file to open for reading the preferences.
	 */
	public final static void setCurrentInstance(File configurationFile) {
		boolean loaded = false;
		// The file must be an existing, readable regular file; a directory or a missing path is
		// logged and falls through to the defaults below. A null argument is not handled and fails
		// with a NullPointerException.
		if (configurationFile.exists() && configurationFile.isFile() && configurationFile.canRead()) {
			int numLine = 1;
			// The reader is closed on every path, an I/O error included.
			try (BufferedReader reader = new BufferedReader(new FileReader(configurationFile))) {
				// A fresh instance with default values replaces the current one before any line is
				// read. Keys missing from the file therefore keep their defaults rather than
				// earlier values, and nothing from the previous instance survives a reload.
				currentInstance = new UserPreferences();
				String line = null;
				while( (line=reader.readLine()) != null) {
					// Only lines whose very first character is '#' are skipped as comments; an
					// indented '#' line goes on to the key = value check. Blank or whitespace-only
					// lines are skipped.
					if (!line.startsWith("#") && line.trim().length()!=0) {
						// A value containing '=' splits into more than two parts and is reported
						// as a syntax error, as is a line with no '=' at all. "key=" also gives a
						// single part, because split drops trailing empty strings.
						String[] keyValues = line.split("=");
						if (keyValues.length == 2) {
							keyValues[0] = keyValues[0].trim();
							// A trailing comment is cut from the value only, so "refresh_all_on =
							// 5 # on activation" yields "5". A '#' in the key part stays in the
							// key and makes it unknown.
							if (keyValues[1].indexOf("#") > -1)
								keyValues[1] = keyValues[1].substring(0, keyValues[1].indexOf("#"));
							keyValues[1] = keyValues[1].trim();
							// Keys are matched ignoring case, and a later line overrides an
							// earlier one with the same key. An unknown key only prints a warning
							// and loading continues.
							if (keyValues[0].equalsIgnoreCase(KEY_DEACTIVATE_INTERACTIONS_KEY))
								currentInstance.deactivateInteractionsOn(keyValues[1]);
							else if (keyValues[0].equalsIgnoreCase(KEY_MOVE_ON_SPECTRUM_CLICK))
								currentInstance.setMoveToOnSpectrumClick(keyValues[1]);
							else if (keyValues[0].equalsIgnoreCase(KEY_PRINT_VALUES)) 
								currentInstance.setPrintValuesOnOver(keyValues[1]);
							else if (keyValues[0].equalsIgnoreCase(KEY_ASK_CONFIRMATION_SEND_SAMP))
								currentInstance.setAskConfirmationBeforeSendToSamp(keyValues[1]);
							else if (keyValues[0].equalsIgnoreCase(KEY_REFRESH_ALL_ON_KEY)) 
								currentInstance.setRefreshAllOn(keyValues[1]);
							else if (keyValues[0].equalsIgnoreCase(KEY_SAVE_ERRORS_LOG)) {
								// known key, but its value is not loaded from the file
							}
							else System.err.println("### WARNING [ConfigurationFile] : Unknown key \"" + keyValues[0] + "\" !");
						} else System.err.println("### WARNING [ConfigurationFile] : Syntax error at line " + numLine + " ! The correct syntax is: \"key = value\".");
					}
					// This counts every physical line from 1, including comments and blanks, so
					// warnings name the line as it appears in the file. In the IOException handler
					// it is the line being read when reading failed.
					numLine++;
				}
				// This is set only after the last line has been processed, so an exception on any line leads to the default instance below.
				loaded = true;
			} catch (FileNotFoundException e) {
				// This can still happen if the file changes between the checks above and the
				// opening of the reader.
				ErrorsLog.getCurrentInstance().addException(new SEDException(e, "Opening the configuration file \"" + configurationFile.getAbsolutePath() + "\"."));
				System.err.println("### WARNING [ConfigurationFile] : Impossible to open the configuration file \"" + configurationFile.getAbsolutePath() + "\" because: \n\t=> " + e.getMessage());
			} catch (IOException e) {
				ErrorsLog.getCurrentInstance().addException(new SEDException(e, "Reading the line " + numLine + " of the configuration file \"" + configurationFile.getAbsolutePath() + "\"."));
				System.err.println("### WARNING [ConfigurationFile] : Error while reading the configuration file \"" + configurationFile.getAbsolutePath() + "\" at line " + numLine + " because: \n\t=> " + e.getMessage());
			}
		} else {
			ErrorsLog.getCurrentInstance().addException(new SEDException("Impossible to load the configuration file.",
					"Checking the readability of the configuration file.", "Impossible to load the configuration file \"" + configurationFile.getAbsolutePath() + "\" because it is not a file, or it does not exist or there is no read authorization."));
			System.err.println("### WARNING [ConfigurationFile] : Impossible to read the configuration file \"" + configurationFile.getAbsolutePath() + "\" ! ###");
		}
		// Any failure, including an unreadable file or an I/O error halfway through, ends with a
		// fresh default instance, which discards the values already read. After a normal return
		// the current instance is never null.
		if (!loaded) currentInstance = new UserPreferences();
	}


	/**
	 ** Saves the current RalroVik configuration into the given file.
	 * 
	 * @param configurationFile the configuration file to open for saving the preferences.
	 */
	public final static void saveCurrentInstance(File configurationFile) {
		// Nothing is written or logged when no instance exists yet, or when the path exists but is
		// not a writable regular file. FileWriter truncates an existing file, so the whole file is
		// replaced by the entries below.
		if (currentInstance != null && (!configurationFile.exists() || (configurationFile.isFile() && configurationFile.canWrite()))) 
			// The writer is closed on every path, a failed write included.
			try (BufferedWriter writer = new BufferedWriter(new FileWriter(configurationFile))) {
				//=== Deactivating interactions
				writer.write("# When the RalroVik must not interact anymore with Aladin ? 7 for \"never\" or 8 for \"after each interaction\"\n");
				// Written as a raw integer so that setCurrentInstance(File) can read it back
				// through deactivateInteractionsOn(String).
				writer.write(KEY_DEACTIVATE_INTERACTIONS_KEY + " = " + currentInstance.deactivateInteractions + "\n\n");
				//=== Clicking on a point
				writer.write("# Show the corresponding Aladin plan (image or figure) when clicking on a SED point or a SED ?\n");
				// Booleans are concatenated as "true" or "false", which is exactly what the String
				// setters accept.
				writer.write(KEY_MOVE_ON_SPECTRUM_CLICK + " = " + currentInstance.moveToOnSpectrumClick + "\n\n");
				//=== Print the related values of a point
				writer.write("# Display coordinates of the a SED point when the mouse is over it ?\n");
				writer.write(KEY_PRINT_VALUES + " = " + currentInstance.printPointValuesOnOver + "\n\n");
				//=== Ask confirmation before sending a SED via SAMP
				writer.write("# Ask confirmation before sending a SED by SAMP ?\n");
				writer.write(KEY_ASK_CONFIRMATION_SEND_SAMP + " = " + currentInstance.askConfirmationBeforeSendToSamp + "\n\n");
				//=== Refresh SEDs
				writer.write("# When the RalroVik must be synchronized with Aladin ? 5 for \"RalroVik activation\", 4 for \"aladin modification\" or 6 for \"user demand\"\n");
				writer.write(KEY_REFRESH_ALL_ON_KEY + " = " + currentInstance.refreshAllOn + "\n\n");
				// The saveErrorsLog option is not written. After setCurrentInstance(File) it is
				// always back to its default of false, whatever the file holds.
			} catch (IOException e) {
				ErrorsLog.getCurrentInstance().addException(new SEDException(e, "Saving the configuration file \"" + configurationFile.getAbsolutePath() + "\"."));
				System.err.println("### WARNING [ConfigurationFile] : Impossible to open the configuration file \"" + configurationFile.getAbsolutePath() + "\" because: \n\t=> " + e.getMessage());
			}
	}




	/**
	 ** Returns the current instance of the RalroVik configuration.
	 * 
	 * @return the current instance of the RalroVik configuration.
	 */
	public static UserPreferences getCurrentInstance() {
		// Returns null until one of the setCurrentInstance methods has run.
		return currentInstance;
	}


	/**
	 ** Updates the current instance of the RalroVik configuration
	 * 
	 * @param up the new current instance of the RalroVik configuration.
	 */
	public static void setCurrentInstance(UserPreferences up) {
		// Accepts null, after which getCurrentInstance returns null and saveCurrentInstance writes
		// nothing.
		currentInstance = up;
	}



	



/*====================================================
 *                                                  *
 *	 === ACCESSOR AND MUTATOR OF SOME ATTRIBUTES ===  *
 *                                                  *
 *==================================================*/


	/*--------------------------------+
	 |  === Refresh All Spectra ===   |
	 +-------------------------------*/

	/**
	 ** This method returns the current value held by the {@link #refreshAllOn} option.
	 * 	<p>This option identifies when RalroVik must solicit Aladin for recovering its spectra.</p>
	 * 
	 * @return the value of the option.
	 */
	public final int whenAllRefreshing() {
		return refreshAllOn;
	}

	/**
	 ** This method allows to set a new value for the {@link #refreshAllOn} option.
	 * 	<p>Note that this option can only be setted with the values <i>ON_ANY_ALADIN_MODIFICATION</i>/
	 * 	<i>ON_ACTIVATE</i>/<i>ON_USER_DEMAND</i>.</p>
	 * 
	 * @param action its new value.
	 */
	public final void setRefreshAllOn(int action) {
		// Any other value, including ASK, is ignored silently and the previous value is kept.
		if (action==ON_ACTIVATE || action==ON_ANY_ALADIN_MODIFICATION || action==ON_USER_DEMAND)
			refreshAllOn = action;
	}
	


	/**
	 ** Same than {@link #setRefreshAllOn(int)}, but takes the value of the new option as a <i>String</i> value.
	 * 
	 * @param action its new value.
	 */
	protected void setRefreshAllOn(String action) {
		try {
			// The text must be a bare decimal integer: "4" sets ON_ANY_ALADIN_MODIFICATION, while
			// "9" parses but is dropped by the check above without any log entry. Non-numeric text
			// or null raises NumberFormatException, which is logged and leaves the option
			// unchanged.
			setRefreshAllOn(Integer.parseInt(action));
		} catch (NumberFormatException nfe) {
			ErrorsLog.getCurrentInstance().addException(new SEDException(nfe, "Setting the option RefreshAllOn"));
		}
	}
	

	


	/*-------------------------------------------+
	 |  === Deactivate Interaction with Aladin ===  |
	 +------------------------------------------*/

	/**
	 ** This method returns the current value held by the {@link #deactivateInteractions} option.
	 * 	<p>This option identifies when RalroVik must deactivate its relations with Aladin for optimization purposes.</p>
	 * 
	 * @return the value of the option.
	 */
	public final int whenDeactivatingInteractions() {
		return deactivateInteractions;
	}

	/**
	 ** This method allows to set a new value for the {@link #deactivateInteractions} option.
	 * 	<p>Note that this option can only be setted with the values <i>NEVER</i>/<i>AFTER_EACH_ONE</i>.</p>
	 * 
	 * @param action its new value.
	 */
	public final void deactivateInteractionsOn(int action) {
		// Only 7 (NEVER) and 8 (AFTER_EACH_ONE) are kept; anything else leaves the option
		// unchanged without notice.
		if (action==AFTER_EACH_ONE || action==NEVER) deactivateInteractions = action;
	}
	


	/**
	 ** Same than {@link #deactivateInteractionsOn(int)}, but takes the value of the new option as a <i>String</i> value.
	 * 
	 * @param action its new value.
	 */
	protected void deactivateInteractionsOn(String action) {
		try {
			// Same parsing rules as setRefreshAllOn(String): non-numeric text is logged to the
			// ErrorsLog, and an out-of-range number is dropped silently.
			deactivateInteractionsOn(Integer.parseInt(action));
		} catch (NumberFormatException nfe) {
			ErrorsLog.getCurrentInstance().addException(new SEDException(nfe, "Setting the option DeactivateInteractionsOn"));
		}
	}




	/*--------------------------------+
	 |  === Save Errors Log ===   |
	 +-------------------------------*/

	/**
	 ** This method returns the current value held by the {@link #saveErrorsLog} option.
	 * 	<p>This option identifies when RalroVik must automatically save the current log of errors when leaving Aladin.</p>
	 * 
	 * @return the value of the option.
	 */
	public final boolean saveErrorsLogBeforeClosing() {
		return saveErrorsLog;
	}

	/**
	 ** This method allows to set a new value for the {@link #saveErrorsLog} option.
	 * 
	 * @param save its new value.
	 */
	public final void saveErrorsLogBeforeClosing(boolean save) {
		saveErrorsLog = save;
	}

	/**
	 ** Same than {@link #saveErrorsLogBeforeClosing(boolean)}, but takes the value of the new option as a <i>String</i> value.
	 * 
	 * @param save its new value.
	 */
	protected void saveErrorsLogBeforeClosing(String save) {
		// The comparison ignores case, so "TRUE" and "False" are accepted. Any other text only
		// prints a warning and keeps the current value, and a null argument throws
		// NullPointerException.
		if (save.equalsIgnoreCase("true")) saveErrorsLog = true;
		else if (save.equalsIgnoreCase("false")) saveErrorsLog = false;
		else System.err.println("### WARNING [ConfigurationFile] : Expected \"true\" or \"false\" for \"" + KEY_SAVE_ERRORS_LOG + "\": " + save + " forbidden ! ###");
	}




	/*--------------------------------+
	 |  === Move To On Click ===   |
	 +-------------------------------*/

	/**
	 ** This method returns the current value held by the {@link #moveToOnSpectrumClick} option.
	 * 	<p>This option identifies when RalroVik must move the Aladin's view on a SED or a SED's point
	 * 	when the user clik on them (respectively on a SED curve or a data point).</p>
	 * 
	 * @return the value of the option.
	 */
	public final boolean moveToOnSpectrumClick() {
		return moveToOnSpectrumClick;
	}

	/**
	 ** This method allows to set a new value for the {@link #moveToOnSpectrumClick} option.
	 * 
	 * @param move its new value.
	 */
	public final void setMoveToOnSpectrumClick(boolean move) {
		moveToOnSpectrumClick = move;
	}

	/**
	 ** Same than {@link #setMoveToOnSpectrumClick(boolean)}, but takes the value of the new option as a <i>String</i> value.
	 * 
	 * @param move its new value.
	 */
	protected void setMoveToOnSpectrumClick(String move) {
		// Same rules as saveErrorsLogBeforeClosing(String): only "true" or "false", in any case,
		// change the option.
		if (move.equalsIgnoreCase("true")) moveToOnSpectrumClick = true;
		else if (move.equalsIgnoreCase("false")) moveToOnSpectrumClick = false;
		else System.err.println("### WARNING [ConfigurationFile] : Expected \"true\" or \"false\" for \"" + KEY_MOVE_ON_SPECTRUM_CLICK + "\": " + move + " forbidden ! ###");
	}




	/*--------------------------------+
	 |  === Print Values on Point's Over ===   |
	 +-------------------------------*/

	/**
	 ** This method returns the current value held by the {@link #printPointValuesOnOver} option.
	 * 	<p>This option identifies when to printed the related coordinates of a SED's point when the mouse is over it.</p>
	 * 
	 * @return the value of the option.
	 */
	public final boolean printValuesOnOver() {
		return printPointValuesOnOver;
	}

	/**
	 ** This method allows to set a new value for the {@link #printPointValuesOnOver} option.
	 * 
	 * @param print its new value.
	 */
	public final void setPrintValuesOnOver(boolean print) {
		printPointValuesOnOver = print;
	}

	/**
	 ** Same than {@link #setPrintValuesOnOver(boolean)}, but takes the value of the new option as a <i>String</i> value.
	 * 
	 * @param print its new value.
	 */
	protected void setPrintValuesOnOver(String print) {
		// Same rules as saveErrorsLogBeforeClosing(String): other text is reported and leaves the
		// option unchanged.
		if (print.equalsIgnoreCase("true")) printPointValuesOnOver = true;
		else if (print.equalsIgnoreCase("false")) printPointValuesOnOver = false;
		else System.err.println("### WARNING [ConfigurationFile] : Expected \"true\" or \"false\" for \"" + KEY_PRINT_VALUES + "\": " + print + " forbidden ! ###");
	}




	/*-----------------------------------------------------+
	 |  === Ask confirmation before sending a SED via SAMP ===   |
	 +----------------------------------------------------*/

	/**
	 ** This method returns the current value held by the {@link #askConfirmationBeforeSendToSamp} option.
	 * 	<p>This option identifies when to ask a confirmation window when sending a SED
	 * 	via Samp is demanded by the user.</p>
	 * 
	 * @return the value of the option.
	 */
	public final boolean askConfirmationBeforeSendToSamp() {
		return askConfirmationBeforeSendToSamp;
	}

	/**
	 ** This method allows to set a new value for the {@link #askConfirmationBeforeSendToSamp} option.
	 * 
	 * @param ask its new value.
	 */
	public final void setAskConfirmationBeforeSendToSamp(boolean ask) {
		askConfirmationBeforeSendToSamp = ask;
	}

	/**
	 ** Same than {@link #setAskConfirmationBeforeSendToSamp(boolean)}, but takes the value of the new option as a <i>String</i> value.
	 * 
	 * @param ask its new value.
	 */
	protected void setAskConfirmationBeforeSendToSamp(String ask) {
		// Same rules as saveErrorsLogBeforeClosing(String): other text is reported and leaves the
		// option unchanged.
		if (ask.equalsIgnoreCase("true")) askConfirmationBeforeSendToSamp = true;
		else if (ask.equalsIgnoreCase("false")) askConfirmationBeforeSendToSamp = false;
		else System.err.println("### WARNING [ConfigurationFile] : Expected \"true\" or \"false\" for \"" + KEY_ASK_CONFIRMATION_SEND_SAMP + "\": " + ask + " forbidden ! ###");
	}

}
