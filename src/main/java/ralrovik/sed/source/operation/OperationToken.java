package ralrovik.sed.source.operation;

/**
 * An abstract token of the operation.
 * 
 */
public abstract class OperationToken
{
	/** The different type of tokens. */
	public static enum TokenType
	{
		/** Constant token type */
		CONSTANT,
		/** SED token type */
		SED,
		/** Function token type */
		FUNCTION;
	}

	/** The expression/name of the token */
	public final String expression;

	/** The beginning position in the expression of the token */
	public final int beginPosition;

	/** The ending position in the expression of the token */
	public final int endPosition;

	/** The token type */
	public final TokenType type;

	/**
	 * Creates a new OperationToken.
	 * 
	 * @param expr
	 *            the expression/name of the token
	 * @param t
	 *            the type of the token
	 * @param begin
	 *            the position of the beginning of the token in the expression
	 * @param end
	 *            the position of the ending of the token in the expression
	 */
	public OperationToken(String expr, TokenType t, int begin, int end)
	{
		// Positions index the parsed expression. OperationParser gives operands an exclusive end,
		// e.g. "12" at 3 spans 3 to 5, and gives a parenthesis -1 for both.
		this.expression = expr;
		this.type = t;
		this.beginPosition = begin;
		this.endPosition = end;
	}

	/**
	 * Returns the number of points of this token.
	 * 
	 * @return int the number of points
	 */
	public abstract int getNbPoints();

	/**
	 * Returns the expression of this token.
	 * 
	 * @see java.lang.Object#toString()
	 */
	public final String toString()
	{
		// Final, so every token prints as its source text, such as "$2".
		return this.expression;
	}
}
