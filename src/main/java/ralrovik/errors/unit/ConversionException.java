package ralrovik.errors.unit;

import ralrovik.errors.SEDException;

/** Class to represent any conversion problem/error. */
public class ConversionException extends SEDException {

	/** A long value for serialization. */
	private static final long serialVersionUID = 1L;
	
	/** The value to convert. */
	protected double value = Double.NaN;
	
	/** The unit of the value. */
	protected String sourceUnit = null;
	
	/** The unit in which this value must be converted. */
	protected String destinationUnit = null;
	
	/** A more detailed message about this exception. */
	protected String detailedMessage = null;
	
	
	/**
	 * The value and the unit are joined without a space; for example, 3.5 and "km" to "m" give
	 * "Impossible to convert 3.5km into m !".
	 */
	public ConversionException(double value, String fromUnit, String toUnit, String errorOrigin) {
		super("Conversion impossible", errorOrigin, new StringBuilder("Impossible to convert ").append(value).append(fromUnit).append(" into ").append(toUnit).append(" !").toString());
		this.value = value;
		this.sourceUnit = fromUnit;
		this.destinationUnit = toUnit;
	}
	
	public ConversionException(double value, String fromUnit, String toUnit, String errorOrigin, String details) {
		super("Conversion impossible", errorOrigin, new StringBuilder("Impossible to convert ").append(value).append(fromUnit).append(" into ").append(toUnit).append(" because: ").append(details).append(" !").toString());
		this.value = value;
		this.sourceUnit = fromUnit;
		this.destinationUnit = toUnit;
		// The details are also stored on their own, so they can be read back without parsing the
		// message.
		this.detailedMessage = details;
	}
	
	/** Builds a conversion exception by giving only the conversion error message. */
	public ConversionException(String msg, String errorOrigin) {
		// The value stays NaN, and the units and details stay null.
		super("Conversion impossible", errorOrigin, msg);
	}
	
	
	public double getValue() { return this.value; }
	
	public String getSourceUnit() { return this.sourceUnit; }
	
	public String getDestinationUnit() { return this.destinationUnit; }
	
	public String getDetailedMessage() { return this.detailedMessage; }
	
}
