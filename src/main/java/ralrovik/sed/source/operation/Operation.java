/*
 * Turns an expression over the plugin's SEDs into a derived SED and keeps it current.
 * OperationParser splits the expression into tokens in evaluation order, and each evaluation walks
 * them with a stack: operands are pushed, and a function token pops two results and pushes what it
 * computes. The constructor evaluates once through init() and listens to every SED operand. When
 * one of them changes and this source is not frozen, update(true) reruns the evaluation in an
 * OperationLoader, which adds the new points to sed.
 */
package ralrovik.sed.source.operation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;

import ralrovik.errors.ErrorsLog;
import ralrovik.errors.SEDException;
import ralrovik.plugin.RalroVik;
import ralrovik.sed.SED;
import ralrovik.sed.SEDListener;
import ralrovik.sed.SEDPoint;
import ralrovik.sed.source.AbstractSEDSource;
import ralrovik.sed.source.SEDLoader;
import ralrovik.sed.source.SEDSource;
import ralrovik.sed.unit.XAxis;
import ralrovik.sed.unit.YAxis;

public class Operation extends AbstractSEDSource implements SEDListener 
{
	public static final String OPERATION_TYPE = "OPERATION";
	
	private final RalroVik plugin;
	
	
	protected class OperationLoader extends SEDLoader
	{
		@Override
		protected SED doInBackground() throws Exception 
		{
			SED newSED = null;
			try {
				if( isCancelled() )	return null;
				Stack<OperationToken> results = new Stack<OperationToken>();

				int nbTokens = tokens.size();
				int count = 0;
				
				setProgress(0);
				
				for (OperationToken token : tokens)
				{
					if( isCancelled() )	return null;

					if( token.type == OperationToken.TokenType.FUNCTION ) {
						FunctionToken fct = (FunctionToken)token;
						// Java evaluates arguments left to right, so the token on top of the stack
						// is passed as compute's first argument.
						results.push(fct.compute(results.pop(), results.pop()));
					}
					else
						results.push(token);
					
					count++;
					// Percent of tokens handled; for example, 1 of 3 gives 33.
					setProgress((int)((double)count/nbTokens*100));
				}
				
				if( isCancelled() )	return null;
				setProgress(100);
				
				result = results.pop();
				// A constant result leaves newSED null, so no point is added.
				newSED = ((result.type == OperationToken.TokenType.SED) ? ((SEDToken)result).sed : null);
				
			}
			catch(SEDException se) {
				ErrorsLog.getCurrentInstance().addException(se);
				newSED = null;
			}

			// A failed or empty result adds no point, yet listeners are still notified.
			if( newSED == null || newSED.isEmpty() )	;
			else {
				for (SEDPoint pt : newSED)
					sed.add(new SEDPoint(pt));
			}
			sed.notifySEDListeners();
			return sed;
		}
	}
	
	
	protected final String expression;
	
	protected OperationToken result = null;
	
	protected final ArrayList<OperationToken> tokens;
	
	private XAxis xAxis = null;
	private YAxis yAxis = null;
	
	
	public Operation(String expr, RalroVik plugin)  throws SEDException
	{
		expression = expr;
		
		SED seds[];
		if( plugin != null ) {
			// The plugin's SEDs, in iteration order, form the pool the parser resolves SED
			// operands from. Without a plugin the pool is empty.
			seds = new SED[plugin.getNbSEDs()];
			{
				int i = 0;
				for (Iterator<SED> it = plugin.getSEDs(); it.hasNext(); )
					seds[i++] = it.next();
			}
		} else
			seds = new SED[0];

		OperationParser parser = new OperationParser(seds);
		tokens = parser.parse(expr, this);
		
		watchSEDs();

		// Must be set before init(), since createEmptySED falls back on the plugin's axes.
		this.plugin = plugin;
		
		try {
			init();
		} catch(SEDException se) {
			// A failed operation watches no SED.
			unwatchSEDs();
			throw se;
		}
	}
	
	
	protected final void init() throws SEDException
	{
		SED newSED = null;
		{
			Stack<OperationToken> results = new Stack<OperationToken>();
			for (OperationToken token : tokens)
			{
				if( token.type == OperationToken.TokenType.FUNCTION ) {
					FunctionToken fct = (FunctionToken)token;
					results.push(fct.compute(results.pop(), results.pop()));
				}
				else
					results.push(token);
			}
			
			result = results.pop();
			newSED = ((result.type == OperationToken.TokenType.SED) ? ((SEDToken)result).sed : null);
		}
		
		// A constant result has no SED: the plugin axes are used instead.
		if( newSED != null ) {
			// Kept so that createEmptySED, here and on later updates, uses the result's axes.
			xAxis = newSED.getXAxis();
			yAxis = newSED.getYAxis();
		}
		
		sed = createEmptySED();
		if( newSED == null || newSED.isEmpty() )	;
		else {
			for (SEDPoint pt : newSED)
				sed.add(new SEDPoint(pt));
		}
	}
	
	protected void watchSEDs()
	{
		for (OperationToken token : tokens)
			if( token.type == OperationToken.TokenType.SED )
				((SEDToken)token).sed.addSEDListener(this);
	}
	
	public void unwatchSEDs()
	{
		for (OperationToken token : tokens)
			if( token.type == OperationToken.TokenType.SED )
				((SEDToken)token).sed.removeSEDListener(this);
	}
	
	
	@Override
	public String getName(){
		return expression;
	}

	@Override
	public String getType() {
		return OPERATION_TYPE;
	}

	public OperationToken getResult(){
		return result;
	}
	
	
	@Override
	public void sedUpdated(final SED sed, final SEDSource src) {
		// Any change of a watched SED recomputes the whole expression, forcing the update.
		if( !isFrozen() )
			update(true);
	}
	
	
	@Override
	public boolean isModified() {
		return true;
	}

	
	@Override
	protected SED createEmptySED() {
		// The plugin's axes are used until init() finds a SED result, and for good when the result
		// is a constant.
		return new SED(expression, (xAxis==null)?plugin.getXAxis():xAxis, (yAxis==null)?plugin.getYAxis():yAxis, this);
	}

	@Override
	protected SEDLoader createLoader() {
		return new OperationLoader();
	}

	
	@Override
	protected void updateModifiedFields() {
	}
	
	
	@Override
	public void highlight() {
	}

	@Override
	public String toString(){
		return expression;
	}

	@Override
	public final String toASCIIFormat(String sep){
		return null;
	}
	
	@Override
	public String toVOTableFormat(String linePrefix){
		return null;
	}
	
	@Override
	public String toXMLFormat(String linePrefix) {
		return null;
	}

}
