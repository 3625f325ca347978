package ralrovik.characterization;

import cds.astro.Astrotime;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import ralrovik.errors.ErrorsLog;
import ralrovik.errors.SEDException;

/**
 * This parser reads a header FITS and fetches all its keywords (with their values and comments).
 *
 * @todo In this version, the header cannot have more than 80 characters per line.
 * @todo In this version, we don't verify if the keywords have the format <i>NAMEKEYWORD = value / comments<i> with all the spaces.
 * @todo In this version, we don't verify if the keywords have a valid format.
 */
public class HeaderFits {

	/** Undefined type for a value */
	public static final int UNDEFINED = -1;
	/** Empty type for a value */
	public static final int EMPTY_STRING = 0;
	/** String type for a value */
	public static final int STRING = 1;
	/** Logical type for a value */
	public static final int LOGICAL = 2;
	/** Numeric type for a value */
	public static final int NUMERIC = 3;

	/**
	 * This class describe an header keyword and its value of the header FITS.
	 * <p><b>description:</b><br/>
	 * 	It will record the searched keywords, with theirs associated values, during the header's parsing of the FITS image.
	 * It will be used in the characterization module to have the Q.P.O. keywords.<br/>
	 * </p>
	 * @see HeaderFits
	 */
	public static class HeaderItem {

		/** Keyword name */
		public final String keyword;

		/**
		 * Value of the keyword.<br/>
		 * It can be: an empty string ('')
		 *            some character(s) string in the format : ['string' ], for example: ['*** c.a'], ['ONE PAGE FOR SAMP.. //... '].
		 *            numbers (in int or double format) without unit.
		 *            logical value (T or F)
		 */
		public final String value;

		/**
		 * Type of the keyword's value (one of {@value #UNDEFINED}, {@value #EMPTY_STRING}, {@value #STRING}, {@value #LOGICAL}, {@value #NUMERIC}).
		 * 
		 * @see HeaderFits#identifyValueType(String)
		 */
		public final int type;

		/**
		 * Comment of the keyword.
		 * List of the all characters in the field <i>comment</i> (characters after the "<i>/</i>" sign in the header FITS).
		 *
		 * @see HeaderFits.HeaderItem
		 */
		public final String comment;

		/**
		 * Build a HeaderItem object from the words of an original FITS file header.
		 * @param keyword Keyword of the new HeaderItem
		 * @param value Value of the keyword of the new HeaderItem
		 * @param comment Comment of the new HeaderItem
		 */
		public HeaderItem(String keyword,String value,String comment) {
			this.keyword = keyword;
			// The value must not be null, since it is trimmed here. Blanks around it are dropped
			// before typing, so "  42 " is NUMERIC.
			value = value.trim();
			type = identifyValueType(value);
			// Only STRING values lose their quotes and inner padding, so 'M31     ' becomes M31.
			// An EMPTY_STRING value keeps its quotes as read.
			if( type == STRING )
				this.value = value.substring(1,value.length()-1).trim();
			else
				this.value = value;
			this.comment = comment;
		}

		/**
		 * Return a string which contains all the HeaderItem informations, which means : keyword, type, value and comment of this HeaderItem.
		 * @return A string like that: "HeaderItem_keyword{HeaderItem_type} = HeaderItem_value [HeaderItem_comment]".
		 */
		@Override
		public String toString() {
			return keyword+"{"+getTypeString(type)+"} = "+value+" ["+comment+"]";
		}

	}

	/*****************
	 *** VARIABLES ***
	 *****************/

	/**
	 * List of the records in the header FITS.<br/>
	 * The records are ordered in the list as in the header FITS.<br/>
	 */
	protected LinkedList<HeaderItem> keywords;

	/**
	 * Map of keyword names with their {@link HeaderItem}.<br/>
	 * For a simple and quick search of a keyword and its value, all the header FITS are saved in the HashMap
	 * <i><b>mapKeywords</b></i> with this format:<br/>
	 * <b><i>HashMap<String,HeaderItem> mapKeywords</i></b><br/>
	 * Each record contains:<br/>
	 * 	<i>Key of the HashMap</i> = keyword name (without space)<br/>
	 * 	<i>Value of the HashMap</i> = an {@link HeaderItem}<br/>
	 * @see HeaderFits.HeaderItem
	 */
	protected HashMap<String,HeaderItem> mapKeywords;

	/*****************
	 ** CONSTRUCTOR **
	 *****************/

	public HeaderFits() {
		keywords = new LinkedList<HeaderItem>();
		mapKeywords = new HashMap<String, HeaderItem>();
	}

	/**
	 * Read the header of a HDU FITS and save it into the {@link #keywords} and {@link #mapKeywords}
	 * 
	 * @param imageURL image which has the header
	 * @throws IOException If a reading issue occurs on the file
	 * 
	 * @see #loadHeader(InputStream)
	 */
	public HeaderFits(URL imageURL) throws IOException {
		try (InputStream is = imageURL.openStream()) {
			loadHeader(is);
		}
	}

	/**
	 * Read the header of a HDU FITS and save it into the {@link #keywords} and {@link #mapKeywords}
	 * 
	 * @param image file plane which has the header
	 * @throws FileNotFoundException If the image <i>image</i> is not found
	 * @throws IOException If a reading issue occurs on the file
	 * 
	 * @see #loadHeader(InputStream)
	 */
	public HeaderFits(File image) throws FileNotFoundException, IOException {
		try (InputStream is = new FileInputStream( image )) {
			loadHeader( is );
		}
	}

	/**
	 * Read the header of a HDU FITS and save it into the {@link #keywords} and {@link #mapKeywords}
	 * 
	 * @param header content of the header (all lines containing the keywords/values/comments)
	 * @throws IOException If the given header is <i>null</i>
	 * 
	 * @see #loadHeader(String)
	 */
	public HeaderFits(String header) throws IOException {
		// Checked here because loadHeader(String) splits the text without any null test.
		if( header == null )
			throw new IOException("Empty header !");
		loadHeader(header);
	}

	
	/****************************
	 *** STATIC TOOLS METHODS ***
	 ****************************/

	/**
	 * Get a description of the given type.
	 * @param type Type number to translate
	 * @return Its string representation
	 */
	public static String getTypeString(int type) {
		switch( type ) {
		case EMPTY_STRING:
			return "EMPTY";
		case STRING:
			return "STRING";
		case LOGICAL:
			return "LOGICAL";
		case NUMERIC:
			return "NUMERIC";
		default:
			return "UNDEFINED";
		}
	}

	/**
	 * Identify the type of the given value.
	 * @param value Value to identify
	 * @return Its type (one of {@value #UNDEFINED}, {@value #EMPTY_STRING}, {@value #STRING}, {@value #LOGICAL}, {@value #NUMERIC})
	 */
	public static int identifyValueType(String value) {
		// LOGICAL ?
		if( value.toUpperCase().equals("T") || value.toUpperCase().equals("F") )
			return LOGICAL;
		// STRING ?
		else if( value.startsWith("'") && value.endsWith("'") ) {
			// The logical test runs first, so t or f in either case is LOGICAL. A quoted value
			// holding only blanks, such as '   ', is EMPTY_STRING.
			if( value.substring(1,value.length()-1).trim().length() == 0 )
				return EMPTY_STRING;
			else
				return STRING;
		}
		// NUMERIC ?
		else {
			try {
				// Double.parseDouble also accepts forms such as NaN, Infinity or 1e5, which become
				// NUMERIC. A blank value, or a D exponent such as 1.0D5, throws and ends as
				// UNDEFINED.
				Double.parseDouble(value);
				return NUMERIC;
			}
			catch(NumberFormatException nfe) {
				return UNDEFINED;
			}
		}
	}

	
	/************
	 *** TOOLS ***
	 ************/

	/**
	 * Get an iterator to list all the keywords. The order is the order in the read header.
	 * @return An iterator of keywords
	 */
	public final Iterator<HeaderItem> getKeywords() { return keywords.iterator(); }

	/**
	 * Get a vector which countains all the keywords. The order is the order in the read header.
	 * @return Vector of keywords
	 */
	public Vector<HeaderItem> getAllKeywords() {
		// The returned vector is a copy, so a later loadHeader, which replaces the list, leaves it
		// unchanged.
		Vector<HeaderItem> items = new Vector<HeaderItem>( keywords.size() );
		Iterator<HeaderItem> it = getKeywords();
		while( it.hasNext() )
			items.add( it.next() );
		return items;
	}

	/**
	 * Get a vector which contains keywords of the given type. The order is the order in the read header.
	 * @param type Type of the expected keywords
	 * @return Vector of keywords
	 */
	public Vector<HeaderItem> getAllKeywords(int type) {
		// Types are compared by code, so UNDEFINED (-1) collects every value that matched no other
		// type.
		Vector<HeaderItem> items = new Vector<HeaderItem>();
		Iterator<HeaderItem> it = getKeywords();
		HeaderItem item;
		while( it.hasNext() ) {
			item = it.next();
			if( item.type == type )
				items.add( item );
		}
		return items;
	}

	/**
	 * Get the keyword item (with its value and its comment) of the given keyword.
	 * @param keyword Key searched
	 * @return Corresponding keyword item. <i>Null</i> if the keyword is not found.
	 *
	 * @see HeaderItem
	 */
	public HeaderItem getKeywordItem(String keyword) { return mapKeywords.get(keyword); }

	/**
	 * Get the total number of the keywords.
	 * @return Number of keywords in the HeaderFits
	 */
	public final int getNbKeywords() { return keywords.size(); }

	/**
	 * Load HDU.
	 * 
	 * @param headerFits Full HDU header
	 */
	public void loadHeader(String headerFits) {
		// Both collections are replaced rather than cleared. A reload drops earlier keywords, and
		// iterators already handed out keep walking the old list.
		keywords = new LinkedList<HeaderItem>();
		mapKeywords = new HashMap<String, HeaderItem>();
		String lines[] = headerFits.split("\n");
		String key, value, comment;
		int indComment, indApost;
		HeaderItem headerItem;
		boolean end = false;
		for(int i=0; !end && i<lines.length; i++) {
			// The keyword sits in columns 1-8 and the value starts at column 11, after the "= "
			// indicator. Shorter lines, such as a bare END, are padded with blanks to 10 characters.
			String line = String.format("%-10s", lines[i]);

			// Read the keyword
			key = line.substring(0,8).trim();
			// The loop condition tests end, so no line after the first END is read.
			end = key.equals("END");

			if( !end ) {

				// Read the value and search the comment
				value = line.substring(10).trim();
				comment = null;
				indComment = value.indexOf("/");
				indApost   = value.indexOf("'"); // to avoid the '/' sign which can be in a string: 'bla//bla' or 'bla /bla'
				// A quote before the first "/" means that "/" may lie inside a string, so the
				// search restarts at the closing quote. For 'a/b' / note: the first "/" is at 2
				// and the opening quote at 0. The closing quote is found at 3 in the substring
				// from 1 (absolute 4), and "/" is found at 2 in the substring from 4. So
				// indComment = 2+3+1 = 6, giving value 'a/b' and comment note.
				if( indApost > -1 && indApost < indComment ) {
					indApost = value.substring(1).indexOf("'"); // to find the end of the string, and no following signs
					int indAfterString = value.substring(indApost+1).indexOf("/");
					indComment = (indAfterString >= 0) ? indAfterString + indApost + 1 : -1;
				}
				// Without a "/" the comment stays null, and toString then prints "[null]".
				if( indComment >= 0 ) {
					comment = value.substring(indComment+1).trim();
					value = value.substring(0,indComment).trim();
				}

				// Create and add *this* HeaderItem
				headerItem = new HeaderItem(key,value,comment);
				keywords.add( headerItem );
				// A repeated keyword is kept in full in the list, but the map keeps only its last
				// occurrence.
				mapKeywords.put( key, headerItem );

			} // end of: if( !end )

		} // end of: for(int i=0; !end && i<lines.length; i++)
	}

	/**
	 * Read the header of the file plane which corresponds to an HDU FITS file.
	 * This method read the plane header and saved all the keywords with their values into the {@link #mapKeywords} (table of keywords/values).
	 * After that, the plane buffer will point to the beginning of the data plane.
	 *
	 * @param is Buffer of the HDU file (alone or from an ensemble FITS-MEF)
	 * @exception IOException
	 */
	public void loadHeader(InputStream is) throws IOException {
		// Each read fills this buffer with one 80-byte FITS header card.
		byte line[] = new byte[80];
		String remaining = "";
		String value, key, comment;
		int indComment, indApost;
		HeaderItem headerItem;
		boolean end = false;
		keywords = new LinkedList<HeaderItem>();
		mapKeywords = new HashMap<String, HeaderItem>();
		// The loop ends at the END card or at end of stream, whichever comes first. No record
		// after the one holding END is read, and the stream is not closed here.
		int nbRead;
		while( !end && (nbRead = is.read(line)) >= 0 ) {
			// A short read is completed up to the whole card, or up to the end of the stream.
			for( int n; nbRead < line.length && (n = is.read(line, nbRead, line.length - nbRead)) > 0; )
				nbRead += n;
			// Bytes are decoded with the platform default charset. Text left after a newline in
			// the previous record is put in front.
			String lineStr = remaining + new String(line, 0, nbRead);
			// A header written with line breaks is cut at the first newline, and the rest is
			// carried into the next round.
			int indReturn = lineStr.indexOf("\n");
			if( indReturn >= 0 ) {
				remaining = lineStr.substring(indReturn+1);
				lineStr = lineStr.substring(0,indReturn);
			}
			else
				remaining = "";
			// As in loadHeader(String), a short line is padded with blanks to 10 characters.
			lineStr = String.format("%-10s", lineStr);

			// Read the keyword
			key = lineStr.substring(0,8).trim();
			end = key.equals("END");

			// From here the parsing matches loadHeader(String), including the quote-aware comment
			// search.
			if( !end ) {

				// Read the value and search the comment
				value = lineStr.substring(10).trim();
				comment = null;
				indComment = value.indexOf("/");
				indApost   = value.indexOf("'"); // to avoid the '/' sign which can be in a string: 'bla//bla' or 'bla /bla'
				if( indApost > -1 && indApost < indComment ) {
					indApost = value.substring(1).indexOf("'"); // to find the end of the string, and no following signs
					int indAfterString = value.substring(indApost+1).indexOf("/");
					indComment = (indAfterString >= 0) ? indAfterString + indApost + 1 : -1;
				}
				if( indComment >= 0 ) {
					comment = value.substring(indComment+1).trim();
					value = value.substring(0,indComment).trim();
				}

				// Create and add *this* HeaderItem
				headerItem = new HeaderItem(key,value,comment);
				keywords.add( headerItem );
				mapKeywords.put( key, headerItem );

			} // end of: if( !end )

		} // end of: while( !end && (nbRead = is.read(line)) >= 0 )
	}

	/**
	 * Convert a date with the format dd/MM/YY to an MJD. The parameter <i>dateStr</i> must be written in format: dd/MM/YY, and which respects this RegEx: (\d{2}/){2}\d{2}
	 * @param dateStr Date to parse (in format dd/MM/YY)
	 * @return The corresponding MJD or '-1' if a parsing error has occurred
	 */
	protected static double dateToMJD(String dateStr) {
		// The two-digit year is placed by SimpleDateFormat within 80 years before and 20 years
		// after the moment the parser is created. The parser is lenient by default, so 32/01/99
		// rolls over to 01/02/99, and any text after a valid date is ignored.
		String dateFormat = "dd/MM/yy";
		SimpleDateFormat dateParser = new SimpleDateFormat(dateFormat);
		try {

			// create the Date from the given string
			Date date = dateParser.parse(dateStr.toLowerCase());

			// create a calendar for this date
			GregorianCalendar calendar = new GregorianCalendar();
			// Parsing uses the default time zone, so local midnight is converted rather than UTC
			// midnight, and the MJD may carry a fractional part.
			calendar.setTime(date);

			// get the JD (with the milliseconds)...
			// ... then convert it into the MJD
			double mjdDate = Astrotime.JD2MJD(Astrotime.ms2JD(calendar.getTimeInMillis()));

			return mjdDate;
		}
		catch(ParseException e) {
			// A bad date is logged rather than thrown, so callers must test for -1.
			ErrorsLog.getCurrentInstance().addException( new SEDException("Incorrect date format","HeaderFits.dateToMJD","The date format \""+dateFormat+"\" is incorrect for the given date \""+dateStr+"\" !") );
			return -1;
		}		
	}
	
	
	// Comment this method if you want to test this plain java class with another main
    public static void main(String[] args) throws IOException {

    	// parse the header of the given FITS file and print all its keywords
    	String fitsIMAGE = "...";
    	// Prints every keyword in header order, then looks one keyword up by name.
    	HeaderFits reader = new HeaderFits();
    	System.out.println("Parsing header FITS....");
    	reader.loadHeader( new FileInputStream(new File(fitsIMAGE)) );
    	System.out.println("Parsing FINISHED !\n\n*** HEADER ***");
		for(int i=0; i<reader.keywords.size(); i++) {
			HeaderItem item = reader.keywords.get(i);
			System.out.println(item);
		}

		System.out.print("SEARCHING [QPOENAME]...");
		HeaderItem item = reader.getKeywordItem("QPOENAME");
		System.out.println(item==null ? "NOT FOUND" : "FOUND {"+item+"}");
	}

}
