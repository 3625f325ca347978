package ralrovik.characterization;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

import ralrovik.errors.CharacterizationException;
import ralrovik.errors.ErrorsLog;
import ralrovik.errors.SEDException;

/**
 * This class lists all mapping that must be declared in a FITS mapping file:
 * <ul>
 * <li><b>{@link #SPECTRAL_CALIBRATION_UTYPE}</b>: the spectral axis (x axis) calibration status</li>
 * <li><b>{@link #WAVELENGTH_VALUE_UTYPE}</b>: the wavelength</li>
 * <li><b>{@link #WAVELENGTH_UNIT_UTYPE}</b>: the wavelength unit</li>
 * <li><b>{@link #FLUX_CALIBRATION_UTYPE}</b>: the flux axis (y axis) calibration status</li>
 * <li><b>{@link #FLUX_UNIT_UTYPE}</b>: the y axis unit</li>
 * <li><b>{@link #DATE_UTYPE}</b>: the date</li>
 * </ul>
 * 
 * <p><i>IMPORTANT: The FITS keyword used in this file must be prefixed by the char "{@value #FITS_KEYWORD_PREFIX}".
 * It is like a variable definition which is used directly in the column "Value".</i></p>
 * 
 * <p><i>IMPORTANT bis: Each block of description must be separated by an empty line !</i></p>
 */
public class FitsMapping {

	/* ******* *
	 * MAPPING *
	 * ******* */
	/** Name of the calibrated status. */
	public static final String CALIBRATED = "CALIBRATED";
	
	/** Name of un-calibrated status. */
	public static final String NOT_CALIBRATED = "UNCALIBRATED";

	/** Spectral axis UTYPE. */
	public static final String SPECTRAL_AXIS_UTYPE = "SpectralAxis";
	/** x axis calibration status UTYPE. */
	public static final String SPECTRAL_CALIBRATION_UTYPE = "SpectralAxis.calibrationStatus";
	/** Wavelength UTYPE. */
	public static final String WAVELENGTH_VALUE_UTYPE = "SpectralAxis.Coverage.Location.Coord.Spectral.Value";
	/** Wavelength unit UTYPE. */
	public static final String WAVELENGTH_UNIT_UTYPE = "SpectralAxis.Unit";

	/** Flux axis UTYPE. */
	public static final String FLUX_AXIS_UTYPE = "FluxAxis";
	/** y axis calibration status UTYPE. */
	public static final String FLUX_CALIBRATION_UTYPE = "FluxAxis.calibrationStatus";
	/** y axis unit UTYPE. */
	public static final String FLUX_UNIT_UTYPE = "FluxAxis.Unit";
	
	/** Time axis UTYPE. */
	public static final String TIME_AXIS_UTYPE = "TimeAxis";
	/** Date UTYPE. */
	public static final String DATE_UTYPE = "TimeAxis.Coverage.Location.Coord.Time.TimeInstant.MJDTime";

	
	/* ******************** *
	 * KEYS/VALUES SEPARATOR *
	 * ******************** */
	/** The separator char between the value (before) and the key (after). */
	public static final String VALUE_KEY_SEPARATOR = " # ";

	/** Prefix which tells us that a value in the mapping file can be considered as it is (like a variable definition). */
	public static final String VALUE_PREFIX = "~";

	/** Prefix which identifies a FITS keyword in a mapping file. */
	public static final String FITS_KEYWORD_PREFIX = "$";

	
	
	/** Current spectral calibration status. */
	protected String spectralCalibration = CALIBRATED;
	
	/** Current wavelegth value. */
	protected String wavelength = "";
	
	/** Current wavelength unit. */
	protected String wavelengthUnit = "";

	/** Current flux calibration status. */
	protected String fluxCalibration = CALIBRATED;
	
	/** Current flux unit. */
	protected String fluxUnit = "";

	/** Current date. */
	protected String date = "";

	/** Last mapping file object used to instantiate this FitsMapping object. */
	protected File mappingFile;
	
	/** A boolean tells us whether the last save of this FitsMapping has been done (if the last execution of {@link #save()} was successful). */
	protected boolean saved;
	
	/**
	 * Empty, but in "normal" state, constructor.
	 */
	public FitsMapping(){
		mappingFile = null;
		saved = false;
	}

	/**
	 * Loads all claibration parameters by reading the given mapping file.
	 * 
	 * @param mappingFile						a file where all declarations of desired FITS header keywords may be found like: <code><i>[Keyword_Name] # [UTYPE]</i></code>
	 * 
	 * @throws CharacterizationException		if an errors occurs while reading or parsing the given mapping file.
	 */
	public FitsMapping(final File mappingFile) throws CharacterizationException{
		setMappingFile(mappingFile);
	}

	/**
	 * Copies all calibration parameters from the given characterization.
	 * 
	 * @param charac	the characterization from which default values need to be copied. 
	 */
	public FitsMapping(final Characterization charac){
		this();
		if (charac != null){
			spectralCalibration = charac.getSpectralCalibration();
			// String concatenation turns whatever the characterization returns into a String.
			wavelength = ""+charac.getWavelength();
			wavelengthUnit = charac.getWavelengthUnit();

			fluxCalibration = charac.getFluxCalibration();
			fluxUnit = charac.getFluxUnit();

			date = charac.getDate();
		}
	}

	/**
	 * Constructs a mapping which is a copy of the given one.
	 * 
	 * @param mappingToCopy		the mapping to copy ;	NULL means that this mapping will be full of default values. 
	 */
	public FitsMapping(final FitsMapping mappingToCopy){
		this();
		if (mappingToCopy != null){
			// Values are copied through the getters, so this copy stores the wavelength, units and
			// date without their "~" prefix.
			spectralCalibration = mappingToCopy.getSpectralCalibration();
			wavelength = mappingToCopy.getWavelength();
			wavelengthUnit = mappingToCopy.getWavelengthUnit();

			fluxCalibration = mappingToCopy.getFluxCalibration();
			fluxUnit = mappingToCopy.getFluxUnit();

			date = mappingToCopy.getDate();

			if (mappingToCopy.getMappingFile() != null)
				mappingFile = new File(mappingToCopy.getMappingFile().getAbsolutePath());
			else
				mappingFile = null;
			// A copy of a non-null mapping is marked saved even though it was never written
			// itself.
			saved = true;
		}
	}

	/**
	 * Reloads all claibration parameters by reading the current mapping file.
	 * 
	 * <p><i><b>Note:</b> This method load the characterization from a file only if a file describes the mapping. So, if the attribute {@link #mappingFile} is NULL this function normally does nothing.</i></p>
	 * 
	 * @throws CharacterizationException			if an errors occurs while reading or parsing the mapping file.
	 */
	public void reload() throws CharacterizationException{
		if (mappingFile != null){
			if (!mappingFile.exists())
				throw new CharacterizationException(null, mappingFile.getAbsolutePath(), false, CharacterizationException.READING_ERROR, "Impossible to load the manual Characterization because the file doesn't exist !");
			if (!mappingFile.isFile())
				throw new CharacterizationException(null, mappingFile.getAbsolutePath(), false, CharacterizationException.READING_ERROR, "Impossible to load the manual Characterization because the given file is not a regular file !");

			// init calibration status
			spectralCalibration = CALIBRATED;
			fluxCalibration = CALIBRATED;
	
			int nbReadLines = 0;
			try (BufferedReader reader = new BufferedReader(new FileReader(mappingFile))){
				String line = "";
				String axis = null;
				String[] fields;
				while((line = reader.readLine()) != null){
					nbReadLines++;
					// Blank lines end a block, so a field line that follows one without a new axis
					// declaration is rejected as a syntax error.
					if (line.trim().length() == 0)
						axis = null;
					else{
						if (line.indexOf(VALUE_KEY_SEPARATOR) < 0)
							throw generateSyntaxError(nbReadLines, mappingFile.getAbsolutePath(), "The key/value separator char (\""+VALUE_KEY_SEPARATOR+"\") is missing.");
						// split() treats " # " as a regular expression, which here matches
						// literally. Only the first two pieces are used, so text after a second
						// separator is ignored.
						fields = line.split(VALUE_KEY_SEPARATOR);
						fields[0] = fields[0].trim();
						fields[1] = fields[1].trim();
	
						// A UTYPE with a dot after its first character is a field of the current
						// axis. Anything else, including a leading dot, is read as a new axis
						// declaration.
						if (fields[1].indexOf(".") > 0){
							if (axis == null)
								throw generateSyntaxError(nbReadLines, mappingFile.getAbsolutePath(), "Axis declaration missing.");
							else if (!fields[1].toLowerCase().startsWith(axis.toLowerCase()))
								throw generateSyntaxError(nbReadLines, mappingFile.getAbsolutePath(), "This section is dedicated to the axis \""+axis+"\" so all declared UType must be prefixed by this axis (for instance: "+axis+".Unit).");

							// Comparisons ignore case, and UTYPEs that are not listed are accepted
							// without effect.
							if (fields[1].equalsIgnoreCase(SPECTRAL_CALIBRATION_UTYPE))
								spectralCalibration = fields[0];
							else if (fields[1].equalsIgnoreCase(WAVELENGTH_VALUE_UTYPE))
								wavelength = fields[0];
							else if (fields[1].equalsIgnoreCase(WAVELENGTH_UNIT_UTYPE))
								wavelengthUnit = fields[0];
							else if (fields[1].equalsIgnoreCase(FLUX_CALIBRATION_UTYPE))
								fluxCalibration = fields[0];
							else if (fields[1].equalsIgnoreCase(FLUX_UNIT_UTYPE))
								fluxUnit = fields[0];
							else if (fields[1].equalsIgnoreCase(DATE_UTYPE))
								date = fields[0];
						}else
							axis = fields[1];
					}
				}
			}catch(IOException ioe){
				throw new CharacterizationException(null, mappingFile.getAbsolutePath(), false, CharacterizationException.PARSING_ERROR, nbReadLines, ioe);
			}
		}

		// After a successful read the fields match the file, so the mapping counts as saved.
		// Without a file it is never marked saved.
		saved = (mappingFile != null);
	}

	/**
	 * Saves the current state of the characterization into the mapping file declared in {@link #mappingFile}.
	 * 
	 * <p><i><b>Note:</b> This method saves the characterization to a file only if a file describes the mapping. So, if the attribute {@link #mappingFile} is NULL this function normally does nothing.</i></p>
	 * 
	 * @return														TRUE if the saving has been done correctly,
	 * 																FALSE otherwise (it notably happens if the attribute {@link #mappingFile} is NULL).
	 * 
	 * @throws CharacterizationException							If there is an error while saving the characterization. 
	 */
	public boolean save() throws CharacterizationException{
		// Without a file nothing is written and the saved flag is left unchanged.
		if (mappingFile == null)
			return false;

		HashMap<String,HashMap<String,String>> mapAxis = generateMappingMap();
		int numAxis, numMaxAxis = -1;
		String mapping = null;
				
		int nbReadLines = 0, nbWrittenLines = 0;
		try{
			// If the file does not exist, the output consists only of the appended axis blocks
			// built from the current values.
			if (mappingFile.exists()){
				if (!mappingFile.isFile())
					throw new CharacterizationException(null, mappingFile.getAbsolutePath(), false, CharacterizationException.WRITTING_ERROR, "Impossible to save the manual Characterization because because the given file is not a regular file !");

				String line = "", axis = null;
				HashMap<String,String> currentAxis = null;
				String[] fields;
				try (BufferedReader reader = new BufferedReader(new FileReader(mappingFile))){
					while((line = reader.readLine()) != null){
						nbReadLines++;
						// A blank line closes a block. Any current values whose UTYPE did not appear
						// in the block are appended to it here, and the axis is dropped from mapAxis
						// so the block is not written again as a new one at the end.
						if (line.trim().length() == 0){
							if (currentAxis != null){
								Iterator<Entry<String,String>> itField = currentAxis.entrySet().iterator();
								while(itField.hasNext()){
									Entry<String,String> field = itField.next();
									mapping = (mapping == null ? "" : mapping+"\n")+field.getValue()+VALUE_KEY_SEPARATOR+field.getKey();
								}
							}
							mapAxis.remove(axis);
							axis = null;
							currentAxis = null;
							// This "\n" plus the "\n" added before the next line reproduces the empty
							// line. Blank lines before any content are not kept because mapping is
							// still null there.
							if (mapping != null)
								mapping += "\n";
						}else{
							if (line.indexOf(VALUE_KEY_SEPARATOR) < 0)
								throw generateSyntaxError(nbReadLines, mappingFile.getAbsolutePath(), "The key/value separator char (\""+VALUE_KEY_SEPARATOR+"\") is missing.");
							fields = line.split(VALUE_KEY_SEPARATOR);
							fields[0] = fields[0].trim();
							fields[1] = fields[1].trim();

							// This is the same axis/field rule as in reload(). Here an unknown axis
							// name is kept as written, and it gets an empty map, so its fields are
							// copied through unchanged.
							if (fields[1].indexOf(".") <= 0){
								if (fields[1].equalsIgnoreCase(SPECTRAL_AXIS_UTYPE))
									axis = SPECTRAL_AXIS_UTYPE;
								else if (fields[1].equalsIgnoreCase(FLUX_AXIS_UTYPE))
									axis = FLUX_AXIS_UTYPE;
								else if (fields[1].equalsIgnoreCase(TIME_AXIS_UTYPE))
									axis = TIME_AXIS_UTYPE;
								else
									axis = fields[1];
								currentAxis = mapAxis.get(axis);
								// unknown axes have no definitions to update
								if (currentAxis == null)
									currentAxis = new HashMap<String,String>();
								try{
									// Axis declarations carry a number such as "~1 # FluxAxis". The
									// highest number is tracked so that appended axes continue the
									// sequence: with ~0 and ~1 in the file, a new axis is written as
									// ~2. With no number found, the first new axis gets ~0. A value
									// that is not a number is only logged and does not stop the save.
									numAxis = Integer.parseInt(extractValue(fields[0]));
									numMaxAxis = Math.max(numMaxAxis, numAxis);
								}catch(NumberFormatException nfe){ErrorsLog.getCurrentInstance().addException(new SEDException(nfe, "While saving a FITS mapping"));}
							}else{
								if (axis == null)
									throw generateSyntaxError(nbReadLines, mappingFile.getAbsolutePath(), "Axis declaration missing.");
								else if (!fields[1].toLowerCase().startsWith(axis.toLowerCase()))
									throw generateSyntaxError(nbReadLines, mappingFile.getAbsolutePath(), "This section is dedicated to the axis \""+axis+"\" so all declared UType must be prefixed by this axis (for instance: "+axis+".Unit).");

								String newValue = fields[0];
								// Only the first line of a block with a given known UTYPE takes the
								// current value. Its key is then removed from currentAxis, so a
								// repeated line with the same UTYPE in that block keeps the value from
								// the file.
								if (fields[1].equalsIgnoreCase(SPECTRAL_CALIBRATION_UTYPE) && currentAxis.containsKey(SPECTRAL_CALIBRATION_UTYPE)){
									newValue = spectralCalibration;
									currentAxis.remove(SPECTRAL_CALIBRATION_UTYPE);
								}else if (fields[1].equalsIgnoreCase(WAVELENGTH_VALUE_UTYPE) && currentAxis.containsKey(WAVELENGTH_VALUE_UTYPE)){
									newValue = wavelength;
									currentAxis.remove(WAVELENGTH_VALUE_UTYPE);
								}else if (fields[1].equalsIgnoreCase(WAVELENGTH_UNIT_UTYPE) && currentAxis.containsKey(WAVELENGTH_UNIT_UTYPE)){
									newValue = wavelengthUnit;
									currentAxis.remove(WAVELENGTH_UNIT_UTYPE);
								}else if (fields[1].equalsIgnoreCase(FLUX_CALIBRATION_UTYPE) && currentAxis.containsKey(FLUX_CALIBRATION_UTYPE)){
									newValue = fluxCalibration;
									currentAxis.remove(FLUX_CALIBRATION_UTYPE);
								}else if (fields[1].equalsIgnoreCase(FLUX_UNIT_UTYPE) && currentAxis.containsKey(FLUX_UNIT_UTYPE)){
									newValue = fluxUnit;
									currentAxis.remove(FLUX_UNIT_UTYPE);
								}else if (fields[1].equalsIgnoreCase(DATE_UTYPE) && currentAxis.containsKey(DATE_UTYPE)){
									newValue = date;
									currentAxis.remove(DATE_UTYPE);
								}
								// The UTYPE is written back as it appeared in the file, keeping its
								// case. Only the value part may change.
								line = newValue+VALUE_KEY_SEPARATOR+fields[1];
							}
							mapping = (mapping == null ? "" : mapping+"\n")+line;
						}
					}
				}
				// The end of the file closes its last block as a blank line does: the current
				// values missing from it are appended to it, and its axis is not written again.
				if (currentAxis != null){
					for(Entry<String,String> field : currentAxis.entrySet())
						mapping += "\n"+field.getValue()+VALUE_KEY_SEPARATOR+field.getKey();
					mapAxis.remove(axis);
				}
			}
	
			if (!mapAxis.isEmpty()){
				Iterator<Entry<String,HashMap<String,String>>> itAxis = mapAxis.entrySet().iterator();
				while(itAxis.hasNext()){
					Entry<String,HashMap<String,String>> axisDef = itAxis.next();
					if (axisDef.getValue().size() > 0){
						// Each appended axis is preceded by an empty line so that reload() reads
						// it as a separate block. Its definitions come from a HashMap, so the
						// order of the lines within a new block is not fixed.
						mapping = (mapping == null ? "" : mapping+"\n\n")+VALUE_PREFIX+(++numMaxAxis)+VALUE_KEY_SEPARATOR+axisDef.getKey();

						Iterator<Entry<String,String>> itDef = axisDef.getValue().entrySet().iterator();
						while(itDef.hasNext()){
							Entry<String,String> def = itDef.next();
							mapping += "\n"+def.getValue()+VALUE_KEY_SEPARATOR+def.getKey();
						}
					}
				}
			}

			// The whole file is rewritten from the text rebuilt above.
			try (BufferedWriter writer = new BufferedWriter(new FileWriter(mappingFile))){
				writer.write(mapping);
			}
		}catch(IOException ioe){
			throw new CharacterizationException(null, mappingFile.getAbsolutePath(), false, (nbWrittenLines==0 ? CharacterizationException.READING_ERROR : CharacterizationException.WRITTING_ERROR), (nbWrittenLines==0 ? nbReadLines : nbWrittenLines), ioe);
		}

		saved = true;
		return true;
	}

	/**
	 * Same as {@link #save()} but define the file to save in <i>(instead of {@link #mappingFile})</i>.
	 * 
	 * @param file						the file in which the characterization must be saved.
	 * 
	 * @return							TRUE if the saving has been done,
	 *                                  FALSE if the given file is NULL.
	 * 
	 * @throws CharacterizationException	If there is an error while saving the characterization.
	 */
	public boolean save(final File file) throws CharacterizationException{
		if (file != null){
			mappingFile = file;
			// The flag is cleared first so that it stays false if saving to the new file throws.
			saved = false;
			return save();
		}else
			return false;
	}

	/**
	 * Tells whether the characterization (= the mapping defined in this object) has been saved in the current mapping file (see {@link #mappingFile}).
	 * 
	 * @return	TRUE if the last save has been successfully executed,
	 * 			FALSE otherwise.
	 */
	public final boolean isSaved(){
		return saved;
	}

	/**
	 * Builds, for each axis, the map of its UTYPEs and their current values.
	 * 
	 * @return	the definitions of each axis, indexed by axis UTYPE.
	 */
	protected HashMap<String,HashMap<String,String>> generateMappingMap(){
		HashMap<String,HashMap<String,String>> mapAxis = new HashMap<String,HashMap<String,String>>();
		HashMap<String,String> mapAxisDefinitions;

		mapAxisDefinitions = new HashMap<String,String>();
		mapAxisDefinitions.put(SPECTRAL_CALIBRATION_UTYPE, spectralCalibration);
		mapAxisDefinitions.put(WAVELENGTH_VALUE_UTYPE, wavelength);
		mapAxisDefinitions.put(WAVELENGTH_UNIT_UTYPE, wavelengthUnit);
		mapAxis.put(SPECTRAL_AXIS_UTYPE, mapAxisDefinitions);

		mapAxisDefinitions = new HashMap<String,String>();
		mapAxisDefinitions.put(FLUX_CALIBRATION_UTYPE, fluxCalibration);
		mapAxisDefinitions.put(FLUX_UNIT_UTYPE, fluxUnit);
		mapAxis.put(FLUX_AXIS_UTYPE, mapAxisDefinitions);

		mapAxisDefinitions = new HashMap<String,String>();
		mapAxisDefinitions.put(DATE_UTYPE, date);
		mapAxis.put(TIME_AXIS_UTYPE, mapAxisDefinitions);

		return mapAxis;
	}

	/**
	 * Constructs an exception (CharacterizationException) about a syntax error in the characterization file.
	 * 
	 * @param line			the line in which the syntax error has been detected.
	 * @param file			the file in which the syntax error has been detected.
	 * @param message		the deatils of this syntax error.
	 * 
	 * @return				the created exception.
	 */
	protected static CharacterizationException generateSyntaxError(final int line, final String file, final String message){
		return new CharacterizationException(null, file, false, CharacterizationException.PARSING_ERROR, line, message);
	}

	/**
	 * Tells whether the given value is prefixed by the char "$" which shows that it is a FITS keyword.
	 * 
	 * @param value		the value to test for.
	 * 
	 * @return			TRUE if the given value is prefixed by "$",
	 * 					FALSE otherwise.
	 */
	public static boolean isFitsKeyword(final String value){
		return value.startsWith(FITS_KEYWORD_PREFIX);
	}

	/**
	 * If the given value is prefixed by "$", then the FITS keyword name will be extract.
	 * 
	 * @param value		the value to test for.
	 * 
	 * @return			the FITS keyword name if the given value is a such keyword,
	 * 					NULL if the given value is not a FITS keyword.
	 * 
	 * @see #isFitsKeyword(String)
	 */
	public static String extractFitsKeywordName(final String value){
		// isFitsKeyword guarantees the "$" is at index 0, so this simply drops the first
		// character: "$EXPTIME" gives "EXPTIME".
		return isFitsKeyword(value) ? value.substring(value.indexOf(FITS_KEYWORD_PREFIX)+1) : null;
	}

	/**
	 * Gets the FITS keyword declared BY THE GIVEN NAME. The keyword name will be prefixed by "$".
	 * 
	 * @param keywordName		the FITS keyword name.
	 * 
	 * @return					the corresponding FITS keyword.
	 */
	public static String getFitsKeyword(final String keywordName){
		return isFitsKeyword(keywordName) ? keywordName : FITS_KEYWORD_PREFIX+keywordName;  
	}

	/**
	 * Extracts the value of the given mapping value by removing the value prefix (only if the value is already prefixed).
	 * 
	 * @param value		the mapping value.
	 * 
	 * @return			the corresponding extracted value. 
	 */
	public static String extractValue(final String value){
		// Everything up to and including the first "~" is dropped: "~60" gives "60". Without a
		// "~", indexOf returns -1 and the whole string is kept, so "60" also gives "60".
		return value.substring(value.indexOf(VALUE_PREFIX)+1);
	}

	/**
	 * Creates a mapping value which can be saved into a mapping file.
	 * Indeed the created mapping value will be prefixed by the char: {@value #VALUE_PREFIX}.
	 * 
	 * @param value		the value to use.
	 * 
	 * @return			the corresponding mapping value.
	 */
	public static String getValue(final String value){
		// The prefix is added only once, so calling this on an already prefixed value leaves it
		// unchanged.
		return (value.startsWith(VALUE_PREFIX) ? value : VALUE_PREFIX+value); 
	}


	/**
	 * Current mapping file used to save and load this mapping.
	 * 
	 * @return the mappingFile
	 */
	public final File getMappingFile(){
		return mappingFile;
	}

	/**
	 * Gets from the given file all information concerning this mapping.
	 * 
	 * @param mappingFile the mappingFile to set
	 * 
	 * @throws CharacterizationException			If any problem occurs.
	 */
	public final void setMappingFile(final File mappingFile) throws CharacterizationException{
		// The file is assigned before reading, so if reload() throws, this object keeps the new
		// file along with any fields already read.
		this.mappingFile = mappingFile;
		reload();
	}


	/**
	 * @return the spectralCalibration
	 */
	public final String getSpectralCalibration(){
		return spectralCalibration;
	}

	/**
	 * @param calibration the spectralCalibration to set
	 */
	public final void setSpectralCalibration(final String calibration){
		// Setters trim their input and store null as an empty string. Any change marks the mapping
		// as not saved.
		spectralCalibration = (calibration == null ? "" : calibration.trim());
		saved = false;
	}

	/**
	 * @return the wavelength
	 */
	public final String getWavelength(){
		// Stored values may carry the "~" prefix. The getters for wavelength, units and date strip
		// it, but the calibration getters return the stored text unchanged.
		return extractValue(wavelength);
	}

	/**
	 * @param wavelength the wavelength to set
	 */
	public final void setWavelength(final String wavelength){
		this.wavelength = (wavelength == null ? "" : wavelength.trim());
		saved = false;
	}
	
	/**
	 * @return the wavelengthUnit
	 */
	public final String getWavelengthUnit(){
		return extractValue(wavelengthUnit);
	}

	/**
	 * @param wavelengthUnit the wavelengthUnit to set
	 */
	public final void setWavelengthUnit(final String wavelengthUnit){
		this.wavelengthUnit = (wavelengthUnit == null ? "" : wavelengthUnit.trim());
		saved = false;
	}
	
	/**
	 * @return the fluxCalibration
	 */
	public final String getFluxCalibration(){
		return fluxCalibration;
	}

	/**
	 * @param calibration the fluxCalibration to set
	 */
	public final void setFluxCalibration(final String calibration){
		fluxCalibration = (calibration == null ? "" : calibration.trim());
		saved = false;
	}

	/**
	 * @return the fluxUnit
	 */
	public final String getFluxUnit(){
		return extractValue(fluxUnit);
	}

	/**
	 * @param fluxUnit the fluxUnit to set
	 */
	public final void setFluxUnit(final String fluxUnit){
		this.fluxUnit = (fluxUnit == null ? "" : fluxUnit.trim());
		saved = false;
	}

	/**
	 * @return the date
	 */
	public final String getDate(){
		return extractValue(date);
	}

	/**
	 * @param date the date to set
	 */
	public final void setDate(final String date){
		this.date = (date == null ? "" : date.trim());
		saved = false;
	}


	@Override
	public String toString(){
		return "*** Characterization ["+mappingFile+"] ["+(isSaved() ? "SAVED" : "NOT SAVED")+"] ***\n"
		      +"\t- Wavelength: "+getWavelength()+"\n"
		      +"\t- Wavelength unit: "+getWavelengthUnit()+"\n"
		      +"\t- Flux unit: "+getFluxUnit()+"\n"
		      +"\t- Date: "+getDate()+"\n";
	}

	public final static void main(String[] args) throws Exception{
		/* Load a mapping file */
		FitsMapping mapping;

		// This is read from the working directory. When the file is absent, save() below returns
		// false because no mapping file is set.
		File mappingFile = new File("mappingTest.map");
		if (mappingFile.exists())
			mapping = new FitsMapping(mappingFile);
		else
			mapping = new FitsMapping();

		System.out.println(mapping);

		/* Change some values */
		mapping.setWavelength(getValue("60"));
		mapping.setWavelengthUnit(getValue("mu"));
		System.out.println("\n"+mapping);

		/* Save changes */
		// If the loaded mapping file exist, it may be used to save changes, in the same file:
		// Otherwise , you could save changes in an other file (see below):
		System.out.println("mappingTestSave.map: "+(mapping.save() ? "SAVED" : "NOT SAVED"));

		// In any case :
		System.out.println("mappingTestSave2.map :"+(mapping.save(new File("mappingTestSave2.map")) ? "SAVED" : "NOT SAVED"));
	}
}
