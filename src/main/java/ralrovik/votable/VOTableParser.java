package ralrovik.votable;

import cds.savot.common.Markups;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * Generic pull parser of VOTables: each handled XML tag is forwarded to the corresponding abstract method.
 */
public abstract class VOTableParser implements Markups{

	/********************** ATTRIBUTES ***********************/

	/* Current XML tags */
	protected String currentTag, tagStack;
	
	/** Engine used to parse the VOTable */
	private KXmlParser parser;
	
	/** InputStream corresponding to the VOTable to parse */
	private InputStream input;



	/********************** ABSTRACT METHODS ***********************/

	protected abstract void startDocument() throws Exception;

	protected abstract void endDocument() throws Exception;

	protected abstract void startVoTable(final HashMap<String, String> attributes) throws Exception;

	protected abstract void endVoTable() throws Exception;

	protected abstract void startResource(final HashMap<String, String> attributes) throws Exception;

	protected abstract void endResource() throws Exception;

	protected abstract void startTable(final HashMap<String, String> attributes) throws Exception;

	protected abstract void endTable() throws Exception;

	protected abstract void startGroup(final HashMap<String, String> attributes) throws Exception;

	protected abstract void endGroup() throws Exception;

	protected abstract void startParam(final HashMap<String, String> attributes) throws Exception;

	protected abstract void endParam() throws Exception;

	protected abstract void startField(final HashMap<String, String> attributes) throws Exception;

	protected abstract void endField() throws Exception;

	protected abstract void startFieldRef(final HashMap<String, String> attributes) throws Exception;

	protected abstract void endFieldRef() throws Exception;

	protected abstract void startTableData() throws Exception;

	protected abstract void endTableData() throws Exception;

	protected abstract void startTR(final HashMap<String, String> attributes) throws Exception;

	protected abstract void endTR() throws Exception;

	protected abstract void startTD(final HashMap<String, String> attributes) throws Exception;

	protected abstract void textTD(final String text) throws Exception;

	protected abstract void endTD() throws Exception;

	protected abstract void startDescription(final HashMap<String, String> attributes) throws Exception;

	protected abstract void textDescription(final String text) throws Exception;

	protected abstract void endDescription() throws Exception;




	/********************** CONSTRUCTORS ***********************/

	/**
	 * Construct an empty VOTable parser: without any VOTable InputStream!
	 * It MUST be given afterwards through one the parse methods ({@link #parse(java.io.InputStream)} or {@link #parse()}). 
	 */
	protected VOTableParser() {
		input = null;
	}

	/**
	 * Construct a parser for the given VOTable InputStream and start its parsing immediately.
	 * @param voTableInput	InputStream to parse.
	 * @throws Exception If there is an error with the VOTable format (XML), or if the InputStream can not be read by the KXmlParser (ONLY UTF-8 charset is used!).
	 * 
	 * @see #parse(InputStream)
	 */
	protected VOTableParser(final InputStream voTableInput) throws Exception{
		// Parsing runs inside the constructor, so a subclass's callbacks fire before the subclass
		// constructor body and its field initializers run.
		parse(voTableInput);
	}

	/**
	 * Construct a parser for the VOTable specified by the given URL and start its parsing immediately.
	 * @param voTableUrl	URL of the VOTable to parse.
	 * @throws Exception If there is an error with the VOTable format (XML), or if the InputStream can not be read by the KXmlParser (ONLY UTF-8 charset is used!).
	 * 
	 * @see #parse(URL)
	 */
	protected VOTableParser(final URL voTableUrl) throws Exception{
		parse(voTableUrl);
	}

	/**
	 * Construct a parser for the VOTable specified by the given file and start its parsing immediately.
	 * @param voTableFile	File of the VOTable to parse.
	 * @throws Exception If any error occurs.
	 * 
	 * @see #parse(File)
	 */
	protected VOTableParser(final File voTableFile) throws Exception{
		parse(voTableFile);
	}



	/********************** PARSE METHODS ***********************/

	/**
	 * Start the parsing of the VOTable contained in the current {@link #input} InputStream.
	 * {@link #input} must not be NULL. It must be a previously valid VOTable InputStream (ex: assigned thanks to the parse method with the InputStream parameter; the URL and File ones close theirs).
	 * 
	 * @throws Exception If the input is NULL or if there is an error during the parsing.
	 */
	public void parse() throws Exception{
		// Reuses the stream stored by the last parse call. It throws if no stream was ever given.
		parse(input);
	}

	/**
	 * Start the parsing of the VOTable contained at the given URL.
	 * 
	 * @param voTableUrl		VOTable URL to parse.
	 * @throws Exception If the URL can not be opened.
	 */
	public void parse(final URL voTableUrl) throws Exception{
		// The URL stream is buffered before being handed to the KXmlParser, and closed after.
		try (InputStream stream = new BufferedInputStream(voTableUrl.openStream())){
			parse(stream);
		}
	}

	/**
	 * Start the parsing of the VOTable contained in the given file.
	 * 
	 * @param voTableFile		VOTable file to parse.
	 * @throws Exception If the file is not valid (not found, not readable,...).
	 */
	public void parse(final File voTableFile) throws Exception{
		// The file is checked for existence and readability first, so a bad path gives a plain
		// message rather than a stream error.
		if (voTableFile.exists() && voTableFile.canRead()){
			try (InputStream stream = new BufferedInputStream(new FileInputStream(voTableFile))){
				parse(stream);
			}
		}else
			throw new Exception("Impossible to open/read the file \"" + voTableFile + "\" !");
	}

	/**
	 * Start the parsing of the current VOTable.
	 * 
	 * @param voTableInput		VOTable InputStream to parse (MUST BE READABLE!).
	 * @throws Exception If a problem occurs during the parsing: invalid VOTable format, etc...
	 */
	public void parse(final InputStream voTableInput) throws Exception{
		// Stored before the null check so that parse() can later reuse it.
		input = voTableInput;
		if (input == null)
			throw new Exception("Impossible to parse a VOTable without a valid input (different from NULL) !");

		// RESET:
		reset();

		// START PARSING:
		parser = new KXmlParser();
		// The encoding is forced to UTF-8 whatever the document declares.
		parser.setInput(input, "UTF-8");

		/* Parse the VOTable ! */
		for(int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()){

			// The loop stops before it ever handles END_DOCUMENT, so endDocument is called only
			// once, after the loop.
			if (eventType == XmlPullParser.START_DOCUMENT)
				startDocument();
			else if (eventType == XmlPullParser.END_DOCUMENT)
				endDocument();
			else if (eventType == XmlPullParser.START_TAG){
				// Tag names are compared case-sensitively, e.g. "FIELDref" must match exactly.
				currentTag = parser.getName().trim();
				// tagStack is the space-separated path of open tags, e.g. "VOTABLE RESOURCE
				// TABLE".
				tagStack += (tagStack.length() == 0 ? "" : " ") + currentTag;

				/* Get the XML attributes */
				HashMap<String, String> attributes = new HashMap<String, String>(parser.getAttributeCount());
				// Attribute names and values are trimmed. If a name appears twice after trimming,
				// the last value wins.
				for(int i = 0; i < parser.getAttributeCount(); i++)
					attributes.put(parser.getAttributeName(i).trim(), parser.getAttributeValue(i).trim());

				/* Handle XML tags! */
				if (currentTag.equals("VOTABLE"))
					startVoTable(attributes);
				else if (currentTag.equals("RESOURCE"))
					startResource(attributes);
				else if (currentTag.equals("TABLE"))
					startTable(attributes);
				else if (currentTag.equals("GROUP"))
					startGroup(attributes);
				else if (currentTag.equals("PARAM"))
					startParam(attributes);
				else if (currentTag.equals("FIELD"))
					startField(attributes);
				else if (currentTag.equals("FIELDref"))
					startFieldRef(attributes);
				else if (currentTag.equals("TABLEDATA"))
					startTableData();
				else if (currentTag.equals("TR"))
					startTR(attributes);
				else if (currentTag.equals("TD"))
					startTD(attributes);
				else if (currentTag.equals("DESCRIPTION"))
					startDescription(attributes);
			}else if (eventType == XmlPullParser.END_TAG){
				// The closing callback is chosen from currentTag, the innermost tag still open,
				// rather than from the parser's END_TAG name.
				if (currentTag.equals("VOTABLE"))
					endVoTable();
				else if (currentTag.equals("RESOURCE"))
					endResource();
				else if (currentTag.equals("TABLE"))
					endTable();
				else if (currentTag.equals("GROUP"))
					endGroup();
				else if (currentTag.equals("PARAM"))
					endParam();
				else if (currentTag.equals("FIELD"))
					endField();
				else if (currentTag.equals("FIELDref"))
					endFieldRef();
				else if (currentTag.equals("TABLEDATA"))
					endTableData();
				else if (currentTag.equals("TR"))
					endTR();
				else if (currentTag.equals("TD"))
					endTD();
				else if (currentTag.equals("DESCRIPTION"))
					endDescription();

				// Update current tag and top tag
				if (tagStack.length() > 0){
					// Pops the innermost tag. For example, "VOTABLE RESOURCE TABLE" becomes
					// "VOTABLE RESOURCE", with currentTag "RESOURCE". With a single tag left, the
					// stack becomes empty and currentTag keeps that tag's name.
					int indLastSpace = tagStack.lastIndexOf(" ");
					if (indLastSpace < 0){
						currentTag = tagStack;
						tagStack = "";
					}else{
						tagStack = tagStack.substring(0, indLastSpace);
						currentTag = tagStack.substring(tagStack.lastIndexOf(" ") + 1);
					}
				}
			}else if (eventType == XmlPullParser.TEXT){
				// Whitespace-only text is dropped. Text is dispatched by the innermost open tag,
				// so only text directly inside a TD or DESCRIPTION reaches the callbacks.
				String text = parser.getText().trim();
				if (text.length() > 0){
					if (currentTag.equals("TD"))
						textTD(text);
					else if (currentTag.equals("DESCRIPTION"))
						textDescription(text);
				}
			}
		}

		endDocument();

	}

	/**
	 * Reset current parsing information and prepare the parser for a fresh parse.
	 */
	protected void reset(){
		// Clearing the engine makes getLineNumber and getColumnNumber return -1 until the new
		// parser is created.
		parser = null;
		currentTag = "";
		tagStack = "";
	}



	/********************** GETTERS ***********************/

	/**
	 * Get the line number where the parser contains the parsing!
	 * @return The current line number, or -1 if no parsing has started.
	 */
	public int getLineNumber(){
		// After a parse ends or fails, this still reports the last position the parser reached.
		return parser == null ? -1 : parser.getLineNumber();
	}

	/**
	 * Get the current column number where the parser contains the parsing!
	 * @return The column number, or -1 if no parsing has started.
	 */
	public int getColumnNumber(){
		return parser == null ? -1 : parser.getColumnNumber();
	}

}
