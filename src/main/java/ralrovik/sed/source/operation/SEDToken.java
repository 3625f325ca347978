package ralrovik.sed.source.operation;

import ralrovik.sed.SED;

/**
 * A token linked to a associated SED.
 * 
 */
public class SEDToken extends OperationToken
{
	/** The associated SED. */
	public final SED	sed;

	/**
	 * Creates a new SEDToken.
	 * 
	 * @param expr
	 *            the expression/name of the token
	 * @param sed
	 *            the associated SED to this token
	 * @param begin
	 *            the position of the beginning of the token in the expression
	 * @param end
	 *            the position of the ending of the token in the expression
	 */
	public SEDToken(String expr, SED sed, int begin, int end)
	{
		// The type is always SED for this class.
		super(expr, TokenType.SED, begin, end);
		this.sed = sed;

	}

	/**
	 * Returns the number of points of the associated SED (0 if none).
	 */
	public final int getNbPoints()
	{
		// A token with no SED counts as zero points instead of failing.
		return (sed == null) ? 0 : sed.size();
	}
}
