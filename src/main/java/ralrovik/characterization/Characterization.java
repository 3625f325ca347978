package ralrovik.characterization;

import java.io.File;
import java.net.URL;

import ralrovik.errors.CharacterizationException;
import ralrovik.plugin.AladinImage;
import ralrovik.sed.ToolBox;

/** Lecture des infos de caractérisation d'un SED particulier.
 * Les infos peuvent venir du fichier de mapping de l'image (les FitsKeywords), ou du fichier XML de caractérisation original.
 * Si elle vient du fichier XML, on en conserve la référence URL et la date pour pouvoir le recharger au besoin.
 *
 */
public class Characterization {

	/** Calibration de l'axe spectral ? */
	protected String spectralCalibration;

	/** Valeur du plan spectral. */
	protected double wavelength;

	/** Unité de la longueur d'onde. */
	protected String wavelengthUnit;

	/** Calibration de la valeur des flux (absolue ou arbitraire). */
	protected String fluxCalibration;

	/** Unité des flux. */
	protected String fluxUnit;

	/** Date d'observation des données (format FITS). */
	protected String date;
	
	/** Référence de l'image associée. */
	protected final AladinImage image;
	
	/** Référence éventuelle sur un URL de charactérisation (fichier XML ou autre) ayant servi 
	 * à installer cette caractérisation : peut être null. */
	protected URL characUrl;
	
	/** Référence éventuelle sur un fichier XML de mapping.
	 * Exclusif avec characUrl : les deux ne sont jamais différents de null en même temps. */
	protected FitsMapping mappingFile;
	
	/** Date de dernière modification du fichier de charactérisation. La date vaut 0 si le fichier n'est pas un fichier local. */
	protected long fileLastModified = 0;

	/** Erreurs éventuelles rencontrées lors de l'interprétation de la caractérisation. */
	protected CharacErrors errors;
	
	/** Charge la caractérisation de l'image donnée.
	 * @param im Image (non nul)
	 * @param characterizationURL URL XML de charactérisation de cette image (qui peut être null)
	 * @throws CharacterizationException Si le fichier indispensable XML de charactérisation n'a pu être lu.
	 */
	public Characterization(AladinImage im, URL characterizationURL) throws CharacterizationException {
		// Order matters: image must be set before loading, because both load methods read it.
		image = im;
		errors = new CharacErrors();
		// With a null URL nothing is loaded and checkCharacterization is not run, so all values
		// stay unset while isCorrect() still returns true.
		loadCharacterization(characterizationURL);
	}

	/** Charge la caractérisation de l'image donnée.
	 * @param im Image (non nul)
	 * @param mapping Mapping à charger pour cette image (qui peut être null)
	 */
	public Characterization(AladinImage im, FitsMapping mapping) {
		image = im;
		errors = new CharacErrors();
		// With a null mapping nothing is loaded, as with a null URL: values stay unset and
		// isCorrect() returns true.
		loadCharacterization(mapping);
	}

	/** Lecture de la caractérisation depuis le fichier XML de caractérisation.
	 * @param characterizationURL URL XML de charactérisation de l'image associée (qui peut être null)
	 * @return true si une URL a été fournie, false si elle est null.
	 * @throws CharacterizationException Si le fichier indispensable XML de charactérisation n'a pu être lu.
	 */
	public boolean loadCharacterization(URL characterizationURL) throws CharacterizationException {

		if( characterizationURL==null ) return false;

		this.characUrl = characterizationURL;
		// Keeps characUrl and mappingFile exclusive, so that isFullCharacterization() and
		// reloadMapping() see a URL-based characterization.
		mappingFile = null;
		CharacParser parser = new CharacParser();
		boolean success = parser.parse(image.getName(), characUrl);
		if( !success ) {
			// On failure the error object is replaced, not reset, so a reference taken earlier
			// from getErrors() no longer follows this characterization. The parsed values are
			// still copied and checked below.
			errors = new CharacErrors(parser.getErrors());
		} else {
			errors.reset();
		}
		
		// Reset first so that a non-file URL does not keep the date of a previously loaded local
		// file.
		fileLastModified = 0;
		if( characterizationURL.getProtocol().equalsIgnoreCase("file") ) {
			File f = new File( characterizationURL.getPath() );
			fileLastModified = f.lastModified();
		}

		// On fait une recopie propre des données pour faciliter l'accès
		spectralCalibration = parser.getSpectralCalibration();
		wavelength = parser.getWavelength();
		wavelengthUnit = parser.getSpectralUnit();
		fluxCalibration = parser.getFluxCalibration();
		fluxUnit = parser.getFluxUnit();
		// The MJD value is stored in its string form, unlike the mapping path, which keeps the
		// header text as it is.
		date = parser.getMJDDate()+"";
		
		checkCharacterization();		// On vérifie la cohérence de la caractérisation

		return true;
	}


	/** Chargement de la caractérisation à partir d'un fichier de mapping.
	 * @param mapping Mapping à charger pour l'image (qui peut être null)
	 * @return  true si le mapping a été appliqué, false si l'image ou le mapping est null.
	 */
	public boolean loadCharacterization(FitsMapping mapping) {
		
		if( image==null || mapping==null ) return false;
		
		characUrl = null;
		mappingFile = mapping;
		
		fileLastModified = 0;
		if( mapping.getMappingFile()!=null ) {
			fileLastModified = mapping.getMappingFile().lastModified();
		}
		
		HeaderFits header = image.getHeaderFits();
		// The same error object is reused here, unlike the URL path, which may replace it.
		errors.reset();
		
		//	La calibration est-elle connue ?
		if( header!=null && FitsMapping.isFitsKeyword(mapping.getSpectralCalibration()) ) {
			HeaderFits.HeaderItem headerItem = header.getKeywordItem(FitsMapping.extractFitsKeywordName(mapping.getSpectralCalibration()) );
			if( headerItem!=null ) {
				spectralCalibration = headerItem.value;
				// Only "CALIBRATED", in any case, marks the axis calibrated. Any other value is
				// accepted without an error.
				errors.wlCalibrated = spectralCalibration.equalsIgnoreCase(FitsMapping.CALIBRATED);
			} else {
				// "?" keeps the field non-empty, so the check below leaves the more precise
				// missing-keyword message in place.
				spectralCalibration = "?";
				errors.wlCalibrationError = "The FITS keyword \""+mapping.getSpectralCalibration()+ "\" doesn't exist !";
			}
		} else {
			spectralCalibration = FitsMapping.extractValue(mapping.getSpectralCalibration());
			errors.wlCalibrated = spectralCalibration.equalsIgnoreCase(FitsMapping.CALIBRATED);
		}

		//	Extraction de la longueur d'onde spectrale
		if( header!=null && FitsMapping.isFitsKeyword(mapping.getWavelength()) ) {
			HeaderFits.HeaderItem headerItem = header.getKeywordItem(FitsMapping.extractFitsKeywordName(mapping.getWavelength()) );
			if( headerItem!=null ) {
				try {
					wavelength = Double.parseDouble(headerItem.value);
				} catch( NumberFormatException nfe ) {
					// NaN is not below 0, so checkCharacterization adds nothing. The error set
					// here is the only one that marks the value invalid.
					wavelength = Double.NaN;
					errors.wlValueError = "The wavelength must be numeric and the FITS keyword \""+headerItem.keyword+
								"\" (="+headerItem.value+") is not numeric.";
				}
			} else {
				wavelength = Double.NaN;
				errors.wlValueError = "The FITS keyword \""+FitsMapping.extractFitsKeywordName(mapping.getWavelength())+ "\" doesn't exist !";
			}
		} else {
			try {
				wavelength = Double.parseDouble( FitsMapping.extractValue(mapping.getWavelength()) );
			} catch( NumberFormatException nfe ) {
				wavelength = Double.NaN;
				errors.wlValueError = "The wavelength must be numeric and \""+mapping.getWavelength()+ "\" is not numeric.";
			}
		}
		
		// Unité de la longueur d'onde spectrale
		if( header!=null && FitsMapping.isFitsKeyword(mapping.getWavelengthUnit()) ) {
			HeaderFits.HeaderItem headerItem = header.getKeywordItem(FitsMapping.extractFitsKeywordName(mapping.getWavelengthUnit()) );
			if( headerItem!=null ) {
				wavelengthUnit = headerItem.value;
			} else {
				// Unlike the calibrations, the unit keeps its previous value (null on a first
				// load). The existing error stops the unit check from running on it.
				errors.wlUnitError = "The FITS keyword \""+mapping.getWavelengthUnit()+ "\" doesn't exist !";
			}
		} else {
			wavelengthUnit = FitsMapping.extractValue(mapping.getWavelengthUnit());
		}

		// La calibration du flux est-elle connue ?
		if( header!=null && FitsMapping.isFitsKeyword(mapping.getFluxCalibration()) ) {
			HeaderFits.HeaderItem headerItem = header.getKeywordItem(FitsMapping.extractFitsKeywordName(mapping.getFluxCalibration()) );
			if( headerItem!=null ) {
				fluxCalibration = headerItem.value;
				errors.fluxCalibrated = fluxCalibration.equalsIgnoreCase(FitsMapping.CALIBRATED);
			} else {
				fluxCalibration = "?";
				errors.fluxCalibrationError = "The FITS keyword \""+mapping.getFluxCalibration()+ "\" doesn't exist !";
			}
		} else {
			fluxCalibration = FitsMapping.extractValue(mapping.getFluxCalibration());
			errors.fluxCalibrated = fluxCalibration.equalsIgnoreCase(FitsMapping.CALIBRATED);
		}
		
		// Unité de Flux
		if( header!=null && FitsMapping.isFitsKeyword(mapping.getFluxUnit()) ) {
			HeaderFits.HeaderItem headerItem = header.getKeywordItem(FitsMapping.extractFitsKeywordName(mapping.getFluxUnit()) );
			if( headerItem!=null ) {
				fluxUnit = headerItem.value;
			} else {
				errors.fluxUnitError = "The FITS keyword \""+mapping.getFluxUnit()+ "\" doesn't exist !";
			}
		} else {
			fluxUnit = FitsMapping.extractValue(mapping.getFluxUnit());
		}
		
		// Date en MJD
		if( header!=null && FitsMapping.isFitsKeyword(mapping.getDate()) ) {
			HeaderFits.HeaderItem headerItem = header.getKeywordItem(FitsMapping.extractFitsKeywordName(mapping.getDate()) );
			if( headerItem!=null ) {
				date = headerItem.value;
			} else {
				// The date also keeps its previous value when the keyword is missing.
				errors.dateError = "The FITS keyword \""+mapping.getDate()+ "\" doesn't exist !";
			}
		} else {
			date = FitsMapping.extractValue(mapping.getDate());
		}

		checkCharacterization();		// On vérifie la cohérence de la caractérisation
		
		return true;
	}

	/** Réapplique le mapping associé à l'image. */
	public boolean reloadMapping() {
		// Returns false and changes nothing when the characterization came from a URL, because
		// mappingFile is then null.
		return loadCharacterization(mappingFile);
	}


	/** Vérifie la validité de la caractérisation : les calibrations sont-elles renseignées,
	 * la longueur d'onde est-elle positive ou nulle, les unités sont-elles connues ?
	 * Normalise l'unité de flux.
	 * @return true si ok, false sinon.
	 */
	protected boolean checkCharacterization() {

		// Every check below fills an error only when none is set yet, so a message from the
		// loading step is never overwritten.
		if( (spectralCalibration==null || spectralCalibration.trim().length()==0) && errors.wlCalibrationError==null)
			errors.wlCalibrationError = "The spectral axis must be calibrated !";
		// Zero is accepted.
		if( wavelength<0 && errors.wlValueError==null )
			errors.wlValueError = "The wavelength must be positive or null.";
		if( errors.wlUnitError==null ) {
			if( wavelengthUnit==null ) errors.wlUnitError = "The wavelength unit can not be null.";
			else if( ToolBox.getXConverter(wavelengthUnit)==null ) errors.wlUnitError = "The wavelength unit \""+wavelengthUnit+"\" is unknown.";
		}

		if( (fluxCalibration==null || fluxCalibration.trim().length()==0) && errors.fluxCalibrationError==null)
			errors.fluxCalibrationError = "The flux axis must be calibrated !";
		if( errors.fluxUnitError==null ) {
			if( fluxUnit==null ) errors.fluxUnitError = "The flux unit can not be null.";
			else if( !ToolBox.isYUnit(fluxUnit) ) errors.fluxUnitError = "The flux unit \""+fluxUnit+"\" is unknown.";
			// Runs even when the unit was just found null or unknown, but is skipped when an error
			// came from the loading step.
			fluxUnit = ToolBox.normalizeYUnit(fluxUnit);
		}
		
		return isCorrect();
	}
	
	/** Indique si la caractérisation est correcte vu des erreurs. */
	public boolean isCorrect() {
		// A null error object counts as correct.
		if( errors!=null && !errors.isCharacCorrect() ) return false;
		return true;
	}

	/** Retourne true si la caractérisation ne provient pas d'un fichier de mapping.
	 * Autrement dit si mappingFile==null. */
	public boolean isFullCharacterization() {
		// Also true when neither a URL nor a mapping was ever loaded.
		if( mappingFile==null ) return true;
		return false;
	}
	
	/** Retourne la date de dernière modification du fichier de caractérisation de l'image. */
	public long getFileLastModified() { return fileLastModified; }
	
	/** Retourne le type de calibration de l'axe spectral. */
	public final String getSpectralCalibration() { return spectralCalibration; }

	/** Retourne la longeur d'onde. */
	public final double getWavelength() { return wavelength; }

	/** Retourne l'unité de la longeur d'onde. */
	public final String getWavelengthUnit() { return wavelengthUnit; }

	/** Retourne le type de calibration sur l'axe des flux. */
	public final String getFluxCalibration() { return fluxCalibration; }

	/** Retourne l'unité des données spectrales. */
	public final String getFluxUnit() { return fluxUnit; }

	/** Retourne la date au format FITS (MJD). */
	public final String getDate() { return date; }
	
	/** Retourne l'URL du fichier XML de charactérisation associé (null si mappingFile!=null). */
	public final URL getCharacUrl() { return characUrl; }

	/** Retourne la référence de l'éventuel fichier de mapping spécifique associé (null si characUrl!=null). */
	public final FitsMapping getMappingFile() { return mappingFile; }

	/** Retourne la référence de l'image associée. */
	public final AladinImage getImage() { return image; }

	/** Retourne les erreurs éventuelles de caractérisation. */
	public final CharacErrors getErrors() { return errors; }
}
