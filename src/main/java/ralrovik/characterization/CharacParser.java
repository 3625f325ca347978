package ralrovik.characterization;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ralrovik.errors.CharacterizationException;
import ralrovik.plugin.RalroVik;

/**
 * This class parses a characterization XML file.
 * 
 * <b>WARNING:</b> All attributes are initially set to their default value when
 * calling the function {@link #parse(String, URL)}, so any previous given data are 
 * lost.
 */
public class CharacParser {
	
	protected static final String SpatialTAG = "spatial";
	protected static final String TimeTAG = "time";
	protected static final String SpectralTAG = "spectral";
	protected static final String FluxTAG = "flux";
	
	/**
	 * Stacks are local tag names from the root joined by single spaces. text() compares them with
	 * equals, so the whole path must match exactly.
	 */
	protected static final String AxisNameSTACK = "characterization characterizationAxis axisName";
	protected static final String CalibrationStatusSTACK = "characterization characterizationAxis calibrationStatus";
	protected static final String DateSTACK = "characterization characterizationAxis coverage location coord Time TimeInstant MJDTime";
	protected static final String UnitSTACK = "characterization characterizationAxis unit";
	protected static final String WavelengthSTACK = "characterization characterizationAxis coverage location coord Spectral Value";
	
	protected boolean characterizationFile;
	protected boolean spatialAxis, timeAxis, spectralAxis, fluxAxis;
	
	protected String spatialCalibration, spectralCalibration, fluxCalibration;
	protected double date;
	protected String spectralUnit;
	protected double wavelength;
	protected String fluxUnit;
	
	private KXmlParser parser;
	protected String tagStack;
	
	protected CharacErrors errors;
	
	public CharacParser(){
		reset();
	}
	
	protected void reset(){
		characterizationFile = false;
		spatialAxis = timeAxis = spectralAxis = fluxAxis = false;
		spatialCalibration = spectralCalibration = fluxCalibration = null;
		date = 0.0;
		spectralUnit = null;
		wavelength = Double.NaN;
		fluxUnit = null;
		
		parser = null;
		tagStack = "";
		
		errors = new CharacErrors();
	}
	
	/**
	 * This function parses the given XML file then checks if it is a SED Characterization
	 * file without error. If one or several errors are detected during any one of these
	 * steps, false is returned, otherwise true is returned.
	 * 
	 * @param imgName   - The name of the image/FITS file (used only to send back an explicit error message if needed).
	 * @param characUrl - The file from which the characterization must be extracted.
	 * 
	 * @return A boolean notifying the success or the failure of the characterization's parsing.
	 * 
	 * @throws CharacterizationException : exception thrown if the network is not available (remote file only), if the file can not be read or if the XML file is not well-formed.
	 * 
	 * @see #getErrors()
	 */
	public boolean parse(final String imgName, final URL characUrl) throws CharacterizationException{
		if (characUrl == null)
			return false;
		// This check and the null check above run before reset(). A null URL or a missing
		// connection therefore leaves the previous results and errors readable.
		if (!characUrl.getProtocol().equalsIgnoreCase("file") && !RalroVik.hasInternetConnection())
			throw new CharacterizationException(imgName, characUrl.toString(), true, CharacterizationException.READING_ERROR, "No Internet connection ! => Impossible to read the Characterization file.");
		
		reset();
		
		InputStream input = null;
		try{
			input = characUrl.openStream();
			parser = new KXmlParser();
			// With namespace processing on, getName() returns local names without prefix, so the
			// stacks also match prefixed documents.
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			parser.setInput(input, null);
		}catch(IOException ioe){
			throw new CharacterizationException(imgName, characUrl.toString(), true, CharacterizationException.READING_ERROR, ioe);
		}catch(XmlPullParserException xppe){
			throw new CharacterizationException(imgName, characUrl.toString(), true, CharacterizationException.PARSING_ERROR, xppe);
		}catch(NullPointerException npe){
			throw new CharacterizationException(imgName, characUrl.toString(), true, CharacterizationException.READING_ERROR, npe);
		}
		
		// The stream is closed once read, whether the parsing ends or fails.
		try (InputStream stream = input){
			int eventType = parser.getEventType();
			while(eventType != XmlPullParser.END_DOCUMENT){
				if (eventType == XmlPullParser.START_TAG)
					startTag();
				else if (eventType == XmlPullParser.END_TAG)
				  endTag();
				else if (eventType == XmlPullParser.TEXT)
					text(parser.getText());
				
				eventType = parser.next();
			}
		}catch(IOException ioe){
			throw new CharacterizationException(imgName, characUrl.toString(), true, CharacterizationException.READING_ERROR, ioe);
		}catch(XmlPullParserException e){
			throw new CharacterizationException(imgName, characUrl.toString(), true, CharacterizationException.PARSING_ERROR, e);
		}
		
		// A missing wavelength is only reported when the root is "characterization", so a foreign
		// file yields a single general error. The calibration flags are set in both cases. A
		// missing or unrecognised calibrationStatus leaves the axis uncalibrated, and parse then
		// returns false.
		if (!characterizationFile)
			errors.otherErrors.add("\"" + characUrl + "\" isn't a characterization file (the root node must be \"characterization\") !");
		else if (Double.isNaN(wavelength))
			errors.wlValueError = "No wavelength value has been found.";
		// The comparison ignores case, and a null status gives false.
		errors.wlCalibrated     = FitsMapping.CALIBRATED.equalsIgnoreCase(spectralCalibration);
		errors.fluxCalibrated   = FitsMapping.CALIBRATED.equalsIgnoreCase(fluxCalibration);
		
		return errors.isCharacCorrect();
	}
	
	public final CharacErrors getErrors(){
		return errors;
	}
	
	/**
	 * Pushes the opened tag on the tag stack.
	 * 
	 * @throws XmlPullParserException
	 */
	private void startTag() throws XmlPullParserException{
		String tag = parser.getName();
		
		if (tag.equalsIgnoreCase("characterization"))
			characterizationFile = true;
		
		// Self-closing tags are not pushed because they carry no text. The trim removes the
		// leading space added before the first tag.
		if (!parser.isEmptyElementTag())
			tagStack = (tagStack + " " + tag).trim();
	}
	
	/**
	 * Removes the closed tag (and everything after it) from the tag stack.
	 */
	private void endTag(){
		String tag = parser.getName();
		
		if (tag.equalsIgnoreCase("characterization characterizationAxis") && spectralAxis)
			spectralAxis = false;
		
		// Cuts the stack at the first occurrence of the closed name, dropping it and everything
		// after it. For example, closing "unit" turns "characterization characterizationAxis unit"
		// into "characterization characterizationAxis".
		int ind = tagStack.indexOf(tag);
		if (ind > -1)
			tagStack = tagStack.substring(0, ind).trim();
	}
	
	/**
	 * Stores the text content according to the current axis and tag stack.
	 * 
	 * @param txt
	 */
	private void text(String txt){
		// remove blank space at the beginning and the end of the text:
		txt = txt.trim();
		
		// Each axisName sets at most one of the four flags, or none for an unknown name. The flags
		// route the following calibrationStatus, unit and value text until the next axisName.
		if (tagStack.equals(AxisNameSTACK)){
			fluxAxis = txt.equalsIgnoreCase(FluxTAG);
			spectralAxis = txt.equalsIgnoreCase(SpectralTAG);
			timeAxis = txt.equalsIgnoreCase(TimeTAG);
			spatialAxis = txt.equalsIgnoreCase(SpatialTAG);
		}else if (fluxAxis){
			if (tagStack.equals(CalibrationStatusSTACK))
				fluxCalibration = txt;
			else if (tagStack.equals(UnitSTACK))
				fluxUnit = txt;
		}else if (spectralAxis){
			if (tagStack.equals(CalibrationStatusSTACK))
				spectralCalibration = txt;
			else if (tagStack.equals(UnitSTACK))
				spectralUnit = txt;
			else if (tagStack.equals(WavelengthSTACK)){
				try{
					// An unparsable wavelength becomes NaN, which parse() reports as a missing
					// value. A later valid value overwrites it.
					wavelength = Double.parseDouble(txt);
				}catch(NumberFormatException nfe){
					wavelength = Double.NaN;
				}
			}
		}else if (timeAxis){
			if (tagStack.equals(DateSTACK)){
				try{
					// An unparsable date falls back to 0.0, the same as the default, so it cannot
					// be told apart from an absent date.
					date = Double.parseDouble(txt);
				}catch(NumberFormatException nfe){
					date = 0.0;
				}
			}
		}else if (spatialAxis){
			if (tagStack.equals(CalibrationStatusSTACK))
				spatialCalibration = txt;
		}
	}
	
	/**
	 * Return the current Characterization data as a human-readable text.
	 */
	@Override
	public String toString(){
		return
		"Calibration spatiale: " + (FitsMapping.CALIBRATED.equalsIgnoreCase(spatialCalibration) ? "Oui" : "Non") + "\n" +
		"Date: " + date + "\n" +
		"Calibration spectrale: " + (errors.isSpectralCalibrated() ? "Oui" : "Non") + "\n" +
		"Unit\u00e9 (spectral): " + spectralUnit + "\n" +
		"Calibration des flux: " + (errors.isFluxCalibrated() ? "Oui" : "Non") + "\n" +
		"Unit\u00e9 (flux): " + fluxUnit + "\n" +
		"Longueur d'onde = " + wavelength + " " + spectralUnit;
	}
	
	/**
	 * Returns 0.0 when no date was found or the date could not be parsed.
	 */
	public double getMJDDate(){
		return date;
	}
	
	public String getSpectralUnit(){
		return spectralUnit;
	}
	
	public String getSpectralCalibration(){
		return spectralCalibration;
	}
	
	public double getWavelength(){
		return wavelength;
	}
	
	public String getFluxCalibration(){
		return fluxCalibration;
	}
	
	public String getFluxUnit(){
		return fluxUnit;
	}

}
