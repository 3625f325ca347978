package ralrovik.sed.source.operation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Stack;

import ralrovik.errors.SEDException;
import ralrovik.sed.SED;
import ralrovik.sed.unit.XAxis;

/**
 * The constants and operators allow the scripting language understandable by a parser.<br/>
 * The default scripting language is an infix notation ...
 * 
 */
public class OperationParser
{
	/** Identifies the "open parenthesis" operator. */
	public final static int ParOpen = 0;

	/** Identifies the "close parenthesis" operator. */
	public final static int ParClose = 1;

	/** Identifies the "spectrum" token. */
	public final static int Spectrum_Token = 2;

	/** Identifies the "constant" token. */
	public final static int Constant_Token = 3;

	/** Identifies the "+" operator. */
	public final static int ADD = 4;

	/** Identifies the "-" operator. */
	public final static int SUB = 5;

	/** Identifies the "*" operator. */
	public final static int MULT = 6;

	/** Identifies the "/" operator. */
	public final static int DIV = 7;

	/** Identifies the "^" operator. */
	public final static int POW = 8;

	/** The symbol used to indicate a SED. */
	public final static char SpectrumPrefix = '$';

	/** The symbol used to indicate a predefined constant. */
	public final static char PredefinedConstantPrefix = '@';

	/** The list of predefined constants names. */
	public final static String[] PredefinedConstantsString = {
			"PI",
			"SPEED_OF_LIGHT",
		};

	/** The list of predefined constants values. */
	public final static double[] PredefinedConstants = {
			Math.PI,
			XAxis.SPEED_OF_LIGHT
		};

	/**
	 * A wrapper near the Parenthesis (the parser uses an object for each token).
	 */
	protected static class LeftParenthesisToken extends OperationToken
	{
		/**
		 * Creates a new LeftParenthesisToken
		 */
		public LeftParenthesisToken()
		{
			// Parenthesis markers have no token type and no position in the expression, hence null
			// and -1.
			super("(", null, -1, -1);
		}

		/**
		 * An open parenthesis never contributes points, so it always reports 0.
		 */
		public int getNbPoints()
		{
			return 0;
		}
	}

	/** A list of used SEDs */
	protected SED[] lstSEDs;

	/** Maps between constants names and their value. */
	protected HashMap<String, Double> mapConstants;

	/** The operator stack */
	protected Stack<FunctionToken> operators;

	/** The operand stack */
	protected Stack<ArrayList<OperationToken>> operands;

	/**
	 * Creates a new OperationParser from the specified list of SED. In the expression, these SEDs are
	 * referenced by $1, $2, ...
	 * 
	 * @param seds
	 *            the list of SED
	 */
	public OperationParser(SED[] seds)
	{
		// Left null here; parse builds the constants map on its first call.
		this.mapConstants = null;
		this.lstSEDs = seds;
		this.operators = new Stack<FunctionToken>();
		this.operands = new Stack<ArrayList<OperationToken>>();
	}

	/**
	 * Creates a new OperationParser from the specified list of SED. In the expression, these SEDs are
	 * referenced by $1, $2, ...
	 * 
	 * @param seds
	 *            the list of SED
	 */
	public OperationParser(Collection<SED> seds)
	{
		this.mapConstants = null;
		// The array keeps the collection's iteration order, so $1 names the first SED it returns.
		this.lstSEDs = new SED[seds.size()];
		int i = 0;
		for (SED s : seds)
			lstSEDs[i++] = s;

		this.operators = new Stack<FunctionToken>();
		this.operands = new Stack<ArrayList<OperationToken>>();
	}

	/**
	 * Parses the operation expression and returns the resulting list of Operators and SED. Note : the
	 * list of used SED is the one given to the parser for creation
	 * 
	 * @param expr
	 *            the operation to parse
	 * @param source
	 *            the operation associated to this expression
	 * @return ArrayList of OperationToken (operators, constants and SEDs)
	 * @throws SEDException
	 *             if the expression is invalid
	 */
	public ArrayList<OperationToken> parse(String expr, Operation source) throws SEDException
	{
		if (mapConstants == null)
		{
			refreshConstantsList();
		}
		
		// Both stacks are emptied so one parser can handle several expressions, and nothing left
		// by an earlier failed parse carries over.
		this.operators.clear();
		this.operands.clear();

		char[] exprChar = expr.toCharArray();
		StringBuffer capture = new StringBuffer();
		// Index in expr of the first character of the pending capture. Blanks are skipped without
		// ending a capture, so "1 2" is read as "12".
		int indCapture = 0;
		for (int i = 0; i < exprChar.length; i++)
		{
			// blank characters are ignored
			if (exprChar[i] != ' ' && exprChar[i] != '\t' && exprChar[i] != '\n')
			{
				// remember the position of the first captured character
				if (capture.length() == 0)
				{
					indCapture = i;
				}

				// An operator ends the pending capture: in "2*3", "2" is pushed as an operand
				// before "*".
				if (FunctionToken.isFunction(exprChar[i]))
				{
					addOperand(capture, indCapture);

					// add the current operator
					FunctionToken operator = new FunctionToken(exprChar[i], i, i, source);

					// if priority (or the same one) on the previous operator
					while (!operators.isEmpty() && operator.operator != FunctionToken.OperationType.LEFT_PARENTHESIS
							&& operators.peek().operator != FunctionToken.OperationType.LEFT_PARENTHESIS
							&& (operators.peek().hasPriority() || !operator.hasPriority()))
					{
						// compute now ...
						unstack();
					}
					// Operators on top with a higher or the same priority are reduced before this
					// one is pushed, so "2*3+4" groups as (2*3)+4 and "2-3-4" as (2-3)-4.
					operators.push(operator);
				}
				else if (exprChar[i] == ')')
				{
					// add the operand just before
					addOperand(capture, indCapture);

					// if it's a close parenthesis -> unstack to parenthesis start
					unstackAll();

					// if priority on the previous operator (before the parenthesis)
					if (!operators.isEmpty() && operators.peek().operator != FunctionToken.OperationType.LEFT_PARENTHESIS
							&& operators.peek().hasPriority())
					{
						// compute now ...
						unstack();
					}
				}
				else
				{
					// So it's a character to capture
					capture.append(exprChar[i]);
				}
			}
		}

		// finish all operations
		addOperand(capture, indCapture);
		// Reduces whatever is left, parentheses left open included, so the remaining operand list
		// holds the whole expression in postfix order. An empty or blank expr pushes no operand, and
		// the final pop then throws EmptyStackException.
		while (!operators.isEmpty())
			unstackAll();

		// now : the result
		return operands.pop();
	}

	/**
	 * Lets check if the content, which is in <i>capture</i> can be a number (double or int) or a
	 * reference to a SED or a predefined constant => if so: add it to the operand stack and
	 * reset the capture <br/>
	 * <b>Note:</b> all these checks should be done now, not when doing the global evaluation
	 * 
	 * @param capture
	 *            the content to analyze
	 * @param indCapture
	 *            the position of the capture content
	 * @throws SEDException
	 *             if the content of the capture is not a valid value
	 */
	protected void addOperand(StringBuffer capture, int indCapture) throws SEDException
	{
		// An empty capture adds nothing, so an operator right after another operator, or after
		// ")", pushes no operand.
		if (capture != null && capture.length() > 0)
		{
			// is it a constant or a SED ?
			ArrayList<OperationToken> tokens = new ArrayList<OperationToken>(1);
			// Exclusive end: "$12" captured at 4 spans 4 to 7.
			int endCapture = indCapture + capture.length();
			if (capture.charAt(0) == PredefinedConstantPrefix)
			{
				// the constant is referenced by its name
				String cstName = capture.substring(1);
				// Names match case-sensitively and without the prefix: "@PI" looks up "PI".
				Double value = mapConstants.get(cstName);
				if (value == null)
					throw new SEDException("Invalid token", "Identification of \"" + cstName + "\" at [" //$NON-NLS-2$//$NON-NLS-3$
							+ indCapture + ";" + (indCapture + capture.length()) + "]", //$NON-NLS-2$//$NON-NLS-3$
							"The constant \"" + cstName + "\" doesn't exist !"); //$NON-NLS-2$//$NON-NLS-3$
				tokens.add(new ConstantToken(value.doubleValue(), indCapture, endCapture));
			}
			else if (capture.charAt(0) == SpectrumPrefix)
			{
				// "$2" selects lstSEDs[1]. "$0", or an index past the end of the array, is
				// rejected.
				String sedID = capture.substring(1).trim();
				try
				{
					// the sed is referenced by its index
					int sedIndex = Integer.parseInt(sedID)-1;
					if (sedIndex < 0 || sedIndex >= lstSEDs.length)
						throw new SEDException("Invalid token", "Identification of \"" + capture + "\" at [" //$NON-NLS-2$//$NON-NLS-3$
								+ indCapture + ";" + (indCapture + capture.length() + 2) + "]", //$NON-NLS-2$//$NON-NLS-3$
								"There is no " + (sedIndex + 1) + "-th SED !"); //$NON-NLS-3$

					// The token text keeps its prefix, e.g. "$2".
					tokens.add(new SEDToken(capture.toString(), lstSEDs[sedIndex], indCapture, endCapture));
				}
				catch (NumberFormatException nfe)
				{
					throw new SEDException("Invalid SED index", "Identification of \"" + capture + "\" at [" //$NON-NLS-2$//$NON-NLS-3$
							+ indCapture + ";" + endCapture + "]", //$NON-NLS-2$//$NON-NLS-3$
							sedID + " is not a SED index !"); //$NON-NLS-3$
				}
			}
			else
			{
				// a number ... let's check
				try
				{
					// Any form Double.parseDouble accepts is taken, such as "1e3" or "Infinity".
					double value = Double.parseDouble(capture.toString());
					tokens.add(new ConstantToken(value, indCapture, endCapture));
				}
				catch (NumberFormatException nfe)
				{
					throw new SEDException("Invalid token", "Identification of \"" + capture + "\" at [" //$NON-NLS-2$//$NON-NLS-3$
							+ indCapture + ";" + (indCapture + capture.length()) + "]", //$NON-NLS-2$//$NON-NLS-3$
							"A constant must be a numeric value !"); //$NON-NLS-3$
				}
			}

			// the token is okay ...
			operands.push(tokens);

			// reset the capture
			capture.delete(0, capture.length());
		}
	}

	/**
	 * Do one operation (pop of 2 operands and 1 operator) and update the operands stack.
	 * 
	 */
	private void unstack() throws SEDException
	{
		// Operand lists are already postfix. The result is the right operand's tokens, then the
		// left one's, then the operator: "2-3" gives [3, 2, -], so evaluation reads the second
		// argument first.
		ArrayList<OperationToken> tokens = new ArrayList<OperationToken>();

		// An operator needs two operands: "-2", "2*-3" or "2-" has too much operators.
		if (operands.size() < 2)
		{
			throw new SEDException("Too much operators", "Parsing an operation", "Too much operators !");
		}

		// first -> the second argument
		tokens.addAll(operands.pop());

		// second -> the first argument
		tokens.addAll(operands.pop());

		// and last the operator
		tokens.add(operators.pop());

		operands.push(tokens);
	}

	/**
	 * Do all available operations until we encounter an open parenthesis (which is removed).
	 */
	private void unstackAll() throws SEDException
	{
		while (!operators.isEmpty())
		{
			// Pops down to the nearest "(" and discards it; with no "(" the operator stack is
			// emptied. Operands combine in the same right-then-left order as unstack.
			FunctionToken operator = operators.pop();
			if (operator.operator == FunctionToken.OperationType.LEFT_PARENTHESIS)
			{
				return;
			}
			if (operands.size() < 2)
			{
				throw new SEDException("Too much operators", "Parsing an operation", "Too much operators !");
			}

			// first -> the second argument
			ArrayList<OperationToken> tokens = new ArrayList<OperationToken>();
			tokens.addAll(operands.pop());

			// second -> the first argument
			tokens.addAll(operands.pop());

			// and last the operator
			tokens.add(operator);

			operands.push(tokens);
		}
	}

	/**
	 * Refresh the list of predefined constants in the system.
	 */
	protected void refreshConstantsList()
	{
		// The two arrays are paired by index. If their lengths differ the map stays empty, and
		// every "@" reference then fails as unknown.
		mapConstants = new HashMap<String, Double>();
		if (PredefinedConstantsString.length != PredefinedConstants.length)
			return;

		for (int i = 0; i < PredefinedConstantsString.length; i++)
		{
			mapConstants.put(PredefinedConstantsString[i], new Double(PredefinedConstants[i]));
		}
	}

};
