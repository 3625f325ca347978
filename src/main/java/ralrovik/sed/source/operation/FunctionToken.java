package ralrovik.sed.source.operation;

import ralrovik.errors.SEDException;
import ralrovik.sed.PointComparator;
import ralrovik.sed.SED;
import ralrovik.sed.SEDPoint;
import ralrovik.sed.unit.UnitDef;
import ralrovik.sed.unit.XAxis;
import ralrovik.sed.unit.YAxis;

public class FunctionToken extends OperationToken 
{
	/**
	 * LEFT_PARENTHESIS is only a parsing marker, and compute() rejects it.
	 */
	public enum OperationType
	{
		ADD, 
		SUB,
		MULT,
		DIV,
		POW,
		LEFT_PARENTHESIS;
		
		public static OperationType parse(final char op)
		{
			switch (op) {
			case '+':
				return ADD;
			case '-':
				return SUB;
			case '*':
				return MULT;
			case '/':
				return DIV;
			case '^':
				return POW;
			case '(':
				return LEFT_PARENTHESIS;
			default:
				return null;
			}
		}
	
		/**
		 * MULT, DIV and POW bind tighter than ADD and SUB. POW has the same priority as MULT and
		 * DIV.
		 */
		public boolean hasPriority()
		{
			if( this == MULT || this == DIV || this == POW )	return true;
			else												return false;
		}
		
		@Override
		public String toString()
		{
			switch (this) {
			case ADD:
				return "+";
			case SUB:
				return "-";
			case MULT:
				return "*";
			case DIV:
				return "/";
			case POW:
				return "^";
			case LEFT_PARENTHESIS:
				return "(";
			default:
				return null;
			}
		}
	}
	
	public final OperationType operator;
	
	public final Operation source;
	
	public FunctionToken(char op, int begin, int end, Operation source) throws SEDException
	{
		super(op+"", TokenType.FUNCTION, begin, end);
		operator = OperationType.parse(op);
		this.source = source;
		if( operator == null )
			throw new SEDException("Unknown operator",
					"Parsing an operation",
					"\""+op+"\" is not an allowed operator (+,-,*,/,^)."+" Position: between col."+begin+" and col."+end);
	}
	
	public final static boolean isFunction(final char op)
	{
		if( OperationType.parse(op) != null )	return true;
		else									return false;
	}
	
	public final boolean hasPriority()
	{
		return operator.hasPriority();
	}
	
	@Override
	public int getNbPoints() {
		return 0;
	}

	public OperationToken compute(OperationToken leftToken, OperationToken rightToken) throws SEDException
	{
		if( operator == OperationType.LEFT_PARENTHESIS )	throw new SEDException("Incorrect operation", "Computing an operation", "The operator "+operator+" is not a computing function !");
		if( leftToken == null )								throw new SEDException("Missing operand", "Computing an operation", "The left operand of "+operator+" is missing !");
		if( rightToken == null )							throw new SEDException("Missing operand", "Computing an operation", "The right operand of "+operator+" is missing !");

		// Two constants fold into a new constant token. Its end position is one past the right
		// operand's end.
		if( leftToken.type == TokenType.CONSTANT && rightToken.type == TokenType.CONSTANT ) {
			double result = compute(((ConstantToken)leftToken).value, ((ConstantToken)rightToken).value); 
			return new ConstantToken(result+"",
									 leftToken.beginPosition,
									 rightToken.endPosition+1);
		}
		
		// These scratch axes are re-pointed at each left point's original units so that the right
		// point can be converted into them.
		XAxis xUnit = new XAxis();
		YAxis yUnit = new YAxis(xUnit);
		
		SED rightSED, leftSED;
		// A constant operand is expanded on the other operand's X values, so in that case both
		// sides have the same number of points.
		if( leftToken.type == TokenType.CONSTANT ) {
			rightSED = ((SEDToken)rightToken).sed;
			leftSED = ((ConstantToken)leftToken).toSED(rightSED);
		}
		else if( rightToken.type == TokenType.CONSTANT ) {
			leftSED = ((SEDToken)leftToken).sed;
			rightSED = ((ConstantToken)rightToken).toSED(leftSED);
		}
		else {
			leftSED = ((SEDToken)leftToken).sed;
			rightSED = ((SEDToken)rightToken).sed;
		}
		
		// Points are paired by index, not by wavelength. Sizes must match, and each pair must then
		// share the same X.
		if( leftSED.size() != rightSED.size() )
			throw new SEDException("Incorrect operation",
					"Computing an operation",
					"Impossible to apply the operation "+operator+" on the 2 SEDs because they do not have the same number of points."
				);

		// The result unit is built from the unit the left values are computed in: the original
		// unit of the left SED's first point, or the unit it shows when it has no point. It is
		// unchanged for +, - and ^, and wrapped for * and / of two SEDs: "Jy" gives "(Jy)*(Jy)" or
		// "(Jy)/(Jy)". A constant has no unit (see compute(String, OperationToken, OperationToken)).
		String destUnit = compute(leftSED.isEmpty() ? leftSED.getYAxis().getUnit().symbol : leftSED.get(0).getOriginalYUnit(), leftToken, rightToken);
		XAxis sedXAxis = leftSED.getXAxis();
		// The left Y axis is reused if it knows destUnit. Otherwise a new axis is made on the left
		// X axis.
		YAxis sedYAxis = leftSED.getYAxis().unitExists(destUnit)?leftSED.getYAxis():new YAxis(sedXAxis, destUnit);
		SED result = new SED(leftToken.expression+operator+rightToken.expression, sedXAxis, sedYAxis, source);
		
		for(int i = 0; i < leftSED.size(); i++)
		{
			SEDPoint leftPoint = leftSED.get(i);
			SEDPoint rightPoint = rightSED.get(i);
			
			double leftX = leftPoint.getOriginalX();
			if( xUnit.unitExists(leftPoint.getOriginalXUnit()) )	xUnit.setUnit(leftPoint.getOriginalXUnit());
			else													xUnit.setCustomUnit(new UnitDef(leftPoint.getOriginalXUnit()));
			// The right X is converted into the left point's original unit before comparing, so
			// the same wavelength in another unit still pairs.
			double rightX = xUnit.convert(rightPoint);
			if( PointComparator.compare(leftX, rightX) != 0 )
				throw new SEDException("Incompatible wavelength",
						"Computing an operation",
						"The "+i+"-th points of the 2 SEDs have not the same wavelength: "+leftPoint.getOriginalX()+leftPoint.getOriginalXUnit()+" VS "+rightPoint.getOriginalX()+rightPoint.getOriginalXUnit()
					);

			double leftY = leftPoint.getOriginalY();
			if( yUnit.unitExists(leftPoint.getOriginalYUnit()) )	yUnit.setUnit(leftPoint.getOriginalYUnit());
			else													yUnit.setCustomUnit(new UnitDef(leftPoint.getOriginalYUnit()));
			// A constant multiplying, dividing or raising a SED has no unit to convert.
			double rightY = (rightToken.type == TokenType.CONSTANT && operator.hasPriority()) ? rightPoint.getOriginalY() : yUnit.convert(rightPoint);
			
			// Result points keep the left point's original X and X unit, and are labelled with
			// the unit their values are computed in: the left point's original Y unit.
			result.add(new SEDPoint(leftX, leftPoint.getOriginalXUnit(),
									compute(leftY, rightY), compute(leftPoint.getOriginalYUnit(), leftToken, rightToken)
												));
		}
		
		return new SEDToken(leftToken.expression+operator+rightToken.expression, result, leftToken.beginPosition, rightToken.endPosition+1);
	}
	
	protected String compute(final String unit) 
	{
		switch (operator) {
		case LEFT_PARENTHESIS:
			return unit;
		case ADD:
			return unit;
		case SUB:
			return unit;
		case MULT:
			return "("+unit+")*("+unit+")";
		case DIV:
			return "("+unit+")/("+unit+")";
		case POW:
			return unit;
		default:
			return unit;
		}
	}
	
	/**
	 * Unit of a result computed in the given unit. A constant has no unit: the unit of a SED is
	 * kept when a constant is combined with it, and inverted when a constant is divided by it.
	 */
	protected String compute(final String unit, final OperationToken leftToken, final OperationToken rightToken)
	{
		if( leftToken.type == TokenType.CONSTANT && operator == OperationType.DIV )
			return "1/("+unit+")";
		if( leftToken.type == TokenType.CONSTANT || rightToken.type == TokenType.CONSTANT )
			return unit;
		return compute(unit);
	}

	/**
	 * Doubles follow IEEE rules, so dividing by zero yields infinity or NaN instead of throwing.
	 * LEFT_PARENTHESIS yields NaN.
	 */
	protected double compute(double leftValue, double rightValue)
	{
		switch (operator) {
		case ADD:
			return leftValue + rightValue;
		case SUB:
			return leftValue - rightValue;
		case MULT:
			return leftValue * rightValue;
		case DIV:
			return leftValue / rightValue;
		case POW:
			return Math.pow(leftValue, rightValue);
		default:
			return Double.NaN;
		}
	}	
}
