/*
 * Collects the problems found in a characterization: one message per specific check, two
 * calibration flags each with an optional reason, and a list of other messages, where a null
 * message means that check passed. reset sets the error-free state, which both the plain
 * constructor and a null copy use. The predicates and countErrors read the fields to judge
 * correctness, while getGeneralErrors, getAllErrors and getCalibrationError format them as plain
 * text or HTML.
 */
package ralrovik.characterization;

import java.util.ArrayList;

/**
 * Errors detected in a characterization.
 */
public class CharacErrors {
	
	/**
	 * A null value means no wavelength value problem; the same null-means-passed rule holds for
	 * every String field here.
	 */
	public String wlValueError;

	public String wlUnitError;
	
	public String fluxUnitError;
	
	public String dateError;
	
	/**
	 * An axis counts as calibrated only while this flag is true and its reason field is null.
	 */
	public boolean wlCalibrated;
	
	public String wlCalibrationError;
	
	public boolean fluxCalibrated;
	
	public String fluxCalibrationError;
	
	/**
	 * Public and reassigned by reset, so callers add messages straight to this list; the counting
	 * and formatting methods assume it is never null.
	 */
	public ArrayList<String> otherErrors;

	public CharacErrors() {
		reset();
	}
	
	/**
	 * Gives an independent object: a null copy yields the reset state, and a null list in the copy
	 * becomes an empty list rather than staying null.
	 */
	public CharacErrors(CharacErrors copy){
		if (copy != null){
			wlValueError			= copy.wlValueError         == null ? null : new String(copy.wlValueError);
			wlUnitError				= copy.wlUnitError          == null ? null : new String(copy.wlUnitError);
			fluxUnitError 			= copy.fluxUnitError        == null ? null : new String(copy.fluxUnitError);
			dateError               = copy.dateError            == null ? null : new String(copy.dateError);
			wlCalibrated			= copy.wlCalibrated;
			wlCalibrationError		= copy.wlCalibrationError   == null ? null: new String(copy.wlCalibrationError);
			fluxCalibrated			= copy.fluxCalibrated;
			fluxCalibrationError	= copy.fluxCalibrationError == null ? null : new String(copy.fluxCalibrationError);
			otherErrors				= copy.otherErrors == null ? new ArrayList<String>() : new ArrayList<String>(copy.otherErrors);
		}else
			reset();
	}
	
	/**
	 * Returns 0 exactly when isCharacCorrect is true. Each axis adds at most one for calibration,
	 * so wlCalibrated false together with a wlCalibrationError still counts once.
	 */
	public int countErrors(){
		int nbErrors = otherErrors.size();
		nbErrors += (wlValueError == null  ? 0 : 1);
		nbErrors += (wlUnitError == null   ? 0 : 1);
		nbErrors += (fluxUnitError == null ? 0 : 1);
		nbErrors += (dateError == null     ? 0 : 1);
		nbErrors += (wlCalibrationError == null && wlCalibrated ? 0 : 1);
		nbErrors += (fluxCalibrationError == null && fluxCalibrated ? 0 : 1);
		return nbErrors;
	}
	
	public void reset(){
		wlValueError        = null;
		wlUnitError         = null;
		fluxUnitError       = null;
		dateError           = null;
		wlCalibrated        = true;
		wlCalibrationError  = null;
		fluxCalibrated      = true;
		fluxCalibrationError= null;
		otherErrors         = new ArrayList<String>();
	}
	
	/**
	 * The three is-methods below return their condition through an explicit if rather than
	 * directly, with the same result.
	 */
	public boolean isCharacCorrect(){
		if (isSpectralCalibrated() && isFluxCalibrated() && wlValueError == null && wlUnitError == null && fluxUnitError == null && dateError == null && otherErrors.isEmpty())
			return true;
		return false;
	}
	
	public boolean isSpectralCalibrated(){
		if (wlCalibrated && wlCalibrationError == null)
			return true;
		return false;
	}
	
	public boolean isFluxCalibrated(){
		if (fluxCalibrated && fluxCalibrationError == null)
			return true;
		return false;
	}
	
	public boolean isCharacCalibrated(){
		if (isSpectralCalibrated() && isFluxCalibrated())
			return true;
		return false;
	}
	
	/**
	 * Plain text separates items with newlines, giving "- a\n- b"; an empty list gives "" in plain
	 * mode but still gives the empty HTML list wrapper.
	 */
	public String getGeneralErrors(final boolean html){
		String error = (html ? "<html><ul>" : "");
		for(int i=0; i<otherErrors.size(); i++)
			error += (html ? "<li>" : (i==0?"- ":"\n- ")) + otherErrors.get(i) + (html ? "</li>" : "");
		if (html)
			error += "</ul></html>";
		return error;
	}
	
	/**
	 * Returns null when nothing is wrong; otherwise it builds up to three sections (General,
	 * Wavelength, Flux), each closed by a newline in plain mode.
	 */
	public String getAllErrors(final boolean html){
		if (isCharacCorrect())
			return null;
		String allErrors = (html ? "<html><ul>" : "");
		
		if (!otherErrors.isEmpty()){
			allErrors += (html ? "<li>" : "") + "General: " + (html ? "<ul>" : "");
			for(int i=0; i<otherErrors.size(); i++)
				allErrors += (html ? "<li>" : "\n\t- ") + otherErrors.get(i) + (html ? "</li>" : "");
			allErrors += (html ? "</ul></li>" : "\n");
		}
		
		if (!isSpectralCalibrated() || wlValueError != null || wlUnitError != null){
			allErrors += (html ? "<li>" : "") + "Wavelength: " + (html ? "<ul>" : "");
			// A stated reason takes priority, so the bare "not calibrated" line appears only when
			// the flag is false and no reason is set.
			if (wlCalibrationError != null)
				allErrors += (html ? "<li>" : "\n\t- ") + "The spectral axis is not calibrated because: " + wlCalibrationError + (html ? "</li>" : "");
			else if (!wlCalibrated)
				allErrors += (html ? "<li>" : "\n\t- ") + "The spectral axis is not calibrated !" + (html ? "</li>" : "");
			if (wlValueError != null)
				allErrors += (html ? "<li>" : "\n\t- ") + wlValueError + (html ? "</li>" : "");
			if (wlUnitError != null)
				allErrors += (html ? "<li>" : "\n\t- ") + wlUnitError + (html ? "</li>" : "");
			allErrors += (html ? "</ul></li>" : "\n");
		}
		
		if (!isFluxCalibrated() || fluxUnitError != null){
			allErrors += (html ? "<li>" : "") + "Flux: " + (html ? "<ul>" : "");
			if (fluxCalibrationError != null)
				allErrors += (html ? "<li>" : "\n\t- ") + "The flux axis is not calibrated because: " + fluxCalibrationError + (html ? "</li>" : "");
			else if (!fluxCalibrated)
				allErrors += (html ? "<li>" : "\n\t- ") + "The flux axis is not calibrated !" + (html ? "</li>" : "");
			if (fluxUnitError != null)
				allErrors += (html ? "<li>" : "\n\t- ") + fluxUnitError + (html ? "</li>" : "");
			allErrors += (html ? "</ul></li>" : "\n");
		}
		
		// Only the plain form drops the trailing newline left by the last section.
		if (html)
			allErrors += "</ul></html>";
		else if (allErrors.endsWith("\n"))
			allErrors = allErrors.substring(0, allErrors.length()-1);
		
		return allErrors;
	}
	
	/**
	 * With only the flux axis failing and the reason "r", this gives: The axis "Flux" (because: r)
	 * is not calibrated !
	 */
	public String getCalibrationError(){
		if (isCharacCalibrated())
			return null;
		String error = "The axis ";
		// When both axes fail, a single sentence names both, using "are" instead of "is".
		if (!isSpectralCalibrated() && !isFluxCalibrated()){
			error += "\"Spectral\"" + (wlCalibrationError != null ? (" (because: " + wlCalibrationError + ")") : "") + " and \"Flux\"" + (fluxCalibrationError != null ? (" (because: " + fluxCalibrationError + ")") : "") + " are not ";
		}else if (!isSpectralCalibrated())
			error += "\"Spectral\"" + (wlCalibrationError != null ? (" (because: " + wlCalibrationError + ")") : "") + " is not ";
		else
			error += "\"Flux\"" + (fluxCalibrationError != null ? (" (because: " + fluxCalibrationError + ")") : "") + " is not ";
		error += "calibrated !";
		
		return error;
	}

}
