/*
 * Reports a unit that cannot be used, either named by a string or given by an index; each
 * constructor fills only its own field, leaving the other at null or -1.
 */
package ralrovik.errors.unit;

import ralrovik.errors.SEDException;

public class UnknownUnitException extends SEDException {

	private static final long serialVersionUID = 1L;
	
	/** The unit which is not known. */
	protected String unit = null;
	protected int indUnit = -1;
	
	public UnknownUnitException(String unknownUnit, String errorOrigin) {
		super("Unknown unit", errorOrigin, new StringBuilder("The unit \"").append(unknownUnit).append("\" is unknown !").toString());
		this.unit = unknownUnit;
	}
	
	public UnknownUnitException(int indUnit, String errorOrigin) {
		// An index of -1 gives "No specified unit !", while 3 gives "There is no 3-th unit !".
		super("Incorrect unit", errorOrigin, ((indUnit == -1) ? "No specified unit !" : new StringBuilder("There is no ").append(indUnit).append("-th unit !").toString()));
		this.indUnit = indUnit;
	}
	
	
	public String getUnknownUnit() { return this.unit; }
	
	public int getUnitIndex() { return this.indUnit; }

}
