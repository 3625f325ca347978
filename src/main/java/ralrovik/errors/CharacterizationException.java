/*
 * Exception for errors raised during a full or manual characterization of an image. Each
 * constructor builds an origin text from the error type, an optional line number, the
 * characterization mode, the image name and the characterization path, and then stores these
 * values in fields. Constructors taking a description pass it on to SEDException with a fixed
 * title, and those taking a Throwable pass the cause and set the same title afterwards.
 */
package ralrovik.errors;

public class CharacterizationException extends SEDException {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Codes read by errorTypeToString; any other value is rendered as "using" in the origin text.
	 */
	public static final int PARSING_ERROR   = 1;
	public static final int READING_ERROR   = 2;
	public static final int WRITTING_ERROR  = 3;
	public static final int FETCHING_ERROR  = 4;

	protected String characPath;
	protected String imgName;
	protected boolean fullCharac;
	protected int errorType;
	/**
	 * -1 means no line is known; only values of zero or more add a "(line: n)" part to the origin
	 * text.
	 */
	protected int numLine;
	
	public CharacterizationException(String imageName, String characPath, boolean fullCharac, int errorType, String errorDescription) {
		this(imageName,characPath,fullCharac,errorType,-1,errorDescription);
	}

	/**
	 * For errorType 2, numLine 5, fullCharac true, imageName a.fits and a null path, the built
	 * origin reads: While reading (line: 5) the full Characterization of "a.fits". A null image
	 * name or path drops that part.
	 */
	public CharacterizationException(String imageName, String characPath, boolean fullCharac, int errorType, int numLine, String errorDescription) {
		super("Characterization error","While "+errorTypeToString(errorType)+(numLine>=0?" (line: "+numLine+")":"")+" the "+(fullCharac?"full":"manual")+" Characterization"+(imageName!=null?" of \""+imageName+"\"":"")+(characPath!=null?" ("+characPath+")":"")+".",errorDescription);

		this.characPath = characPath;
		this.imgName = imageName; 
		this.fullCharac = fullCharac;
		this.errorType = errorType;
		this.numLine = numLine;
	}

	public CharacterizationException(String imageName, String characPath, boolean fullCharac, int errorType, Throwable cause) {
		this(imageName,characPath,fullCharac,errorType,-1,cause);
	}
	
	public CharacterizationException(String imageName, String characPath, boolean fullCharac, int errorType, int numLine, Throwable cause) {
		super(cause,"While "+errorTypeToString(errorType)+(numLine>=0?" (line: "+numLine+")":"")+" the "+(fullCharac?"full":"manual")+" Characterization"+(imageName!=null?" of \""+imageName+"\"":"")+(characPath!=null?" ("+characPath+")":"")+".");
		// The cause-taking super constructor receives no title, so the title field inherited from
		// SEDException is assigned here instead.
		title = "Characterization error";

		this.characPath = characPath;
		this.imgName = imageName; 
		this.fullCharac = fullCharac;
		this.errorType = errorType;
		this.numLine = numLine;
	}

	/**
	 * Static because the constructors call it inside their super(...) argument, before the
	 * instance exists.
	 */
	public final static String errorTypeToString(int errorType) {
		switch( errorType ) {
		case PARSING_ERROR:  return "parsing";
		case READING_ERROR:   return "reading";
		case WRITTING_ERROR:  return "writting";
		case FETCHING_ERROR:  return "fetching";
		default: return "using";
		}
	}

	public final String getCharacPath()    { return characPath; }
	public final String getImgName()       { return imgName; }
	public final boolean isFullCharac()    { return fullCharac; }
	public final int getErrorType()        { return errorType; }
}
