/*
 * A number operand of an operation, given as a double or parsed from its text, together with its
 * column span. toSED spreads the value over a pattern SED's wavelengths, so FunctionToken can
 * combine it point by point with that SED.
 */
package ralrovik.sed.source.operation;

import ralrovik.errors.SEDException;
import ralrovik.sed.SED;
import ralrovik.sed.SEDPoint;

public class ConstantToken extends OperationToken
{
	public final double value;
	
	public ConstantToken(double constant, int begin, int end)
	{
		super(constant+"", TokenType.CONSTANT, begin, end);
		value = constant;
	}

	public ConstantToken(String expr, int begin, int end) throws SEDException
	{
		super(expr, TokenType.CONSTANT, begin, end);
		try {
			value = Double.parseDouble(expr);
		} catch(NumberFormatException nfe) {
			// Bad text is reported with its columns.
			throw new SEDException("Incorrect number", "Parsing an operation", "\""+expr+"\" is not a number. Position: between col."+begin+" and col."+end);
		}
	}

	@Override
	public final int getNbPoints() {
		return 1;
	}
	
	public SED toSED(SED pattern)
	{
		if( pattern == null )	return null;
		SED sed = new SED(pattern.getXAxis(), pattern.getYAxis());
		for(SEDPoint p : pattern)
			sed.add(new SEDPoint(p.getX(), p.getXUnit(), value, p.getYUnit()));
		return sed;
	}

}
