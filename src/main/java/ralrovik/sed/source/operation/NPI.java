package ralrovik.sed.source.operation;

import java.util.Stack;

/**
 * Turns an infix expression into postfix text. Tokens must be separated by single spaces, tabs or
 * newlines.
 */
public class NPI 
{
	public static String toNPI(String expression) throws Exception
	{
		Stack<String> operands = new Stack<String>();
		Stack<String> operators = new Stack<String>();
		
		// Consecutive separators produce empty tokens, and these are pushed as operands.
		for (String token : expression.split("[ \t\n]"))
		{
			if( token.equals("+") || token.equals("-") || token.equals("*") || token.equals("/") || token.equals("^") || token.equals("(") )
			{
				// An operator first reduces the pending operators of a higher or the same priority, so
				// that operators of one priority apply from the left.
				while( !token.equals("(") && !operators.isEmpty() && !operators.peek().equals("(") && (hasPriority(operators.peek()) || !hasPriority(token)) )
					unstack(operands, operators);
				
				operators.push(token);
			}
			else if( token.equals(")") ) {
				// ")" reduces back to the matching "(", which is consumed. Any priority operator
				// waiting before the parenthesis is then applied.
				unstackAll(operands, operators);
				if( !operators.isEmpty() && hasPriority(operators.peek()) )
					unstack(operands, operators);
			}
			else
				operands.push(token);
		}
		
		return unstackAll(operands, operators);
	}
	
	private static boolean hasPriority(String operator) {
		return operator!=null && (operator.equals("*") || operator.equals("/") || operator.equals("^"));
	}
	
	private static String unstack(Stack<String> operands, Stack<String> operators) throws Exception
	{
		StringBuffer buf = new StringBuffer();
		// The left operand, the right one (top of the stack) and the operator, separated by spaces.
		// This needs at least two operands on the stack.
		String right = operands.pop();
		buf.append(operands.pop()).append(' ').append(right).append(' ').append(operators.pop());
		operands.push(buf.toString());

		if( operands.isEmpty() && !operators.isEmpty() )
			throw new Exception("ERROR: Too much operators !");
		return operands.peek();
	}
	
	private static String unstackAll(Stack<String> operands, Stack<String> operators) throws Exception
	{
		StringBuffer buf = new StringBuffer();
		while( !operators.isEmpty() )
		{
			String operator = operators.pop();
			if( operator.equals("(") )	return buf.toString(); 
			
			String right = operands.pop();
			buf.append(operands.pop()).append(' ').append(right).append(' ').append(operator);
			operands.push(buf.toString());
			buf.delete(0, buf.length());
		}
		if( operands.isEmpty() && !operators.isEmpty() )
			throw new Exception("ERROR: Too much operators !");
		return operands.pop();
	}
	
	
	public static void main(String args[]) throws Exception
	{
		String toParse = "( 1 + 2 ) * 4 + 5 - $1";
		System.out.println("BEFORE: ["+toParse+"]");
		System.out.println("AFTER : ["+toNPI(toParse)+"]");
	}
	
	

}
