/*
 * Checks the calculator, which parses an expression as soon as an Operation is built over the
 * plug-in's SEDs. Here $1 is the circle and $2 the square, numbered from 1. An expression that
 * involves SEDs yields a result SED through getSED(), and one made only of constants yields a
 * ConstantToken through getResult(). Malformed expressions and unknown SEDs are refused at
 * construction with an SEDException.
 */
package ralrovik.sed.source.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import ralrovik.HostFixture;
import ralrovik.StartedPluginTest;
import ralrovik.errors.SEDException;
import ralrovik.sed.SED;
import ralrovik.sed.unit.YAxis;

/** J9: the calculator's expressions over the SEDs of the plug-in ($1: circle, $2: square). */
public class OperationTest extends StartedPluginTest {

	@Test
	public void sedResultsArePointWise() throws Exception {
		// computed while the graph shows fluxes, read back as intensities
		host.plugin.getYAxis().setQuantity(YAxis.FLUX);
		SED difference = new Operation("$1-$2", host.plugin).getSED();
		SED twice = new Operation("$1*2", host.plugin).getSED();
		host.plugin.getYAxis().setQuantity(YAxis.INTENSITY);
		SED mean = new Operation("($1+$2)/2", host.plugin).getSED();
		double[] wavelengths = {12, 25, 60};
		for (int i = 0; i < 3; i++) {
			double circle = HostFixture.circleMean(wavelengths[i]), square = HostFixture.squareMean(wavelengths[i]);
			assertEquals(wavelengths[i], difference.get(i).getOriginalX(), 0);
			assertEquals(circle - square, difference.get(i).getY(), 1e-5);
			assertEquals((circle + square) / 2, mean.get(i).getOriginalY(), 1e-5);
			assertEquals(2 * circle, twice.get(i).getY(), 1e-5);
		}
		// The result SED takes the unit of the current quantity.
		assertEquals("MJy/sr", twice.get(0).getYUnit());
	}

	@Test
	public void operatorsOfOneGroupApplyFromTheLeft() throws Exception {
		// Equal-priority operators group from the left: (2-3)-4 gives -5 where 2-(3-4) would give
		// 3, and (8/4)/2 gives 1 where 8/(4/2) would give 4.
		assertEquals(-5, ((ConstantToken)new Operation("2-3-4", host.plugin).getResult()).value, 0);
		assertEquals(1, ((ConstantToken)new Operation("8/4/2", host.plugin).getResult()).value, 0);
		assertEquals(-5, ((ConstantToken)new Operation("2-3*4+5", host.plugin).getResult()).value, 0);
		assertEquals(2 * Math.PI, ((ConstantToken)new Operation("2*@PI", host.plugin).getResult()).value, 1e-12);
		// toNPI turns space-separated tokens into postfix order, with each left-grouped pair
		// emitted before the next operator.
		assertEquals("12 3 - 4 - 8 4 / 2 / *", NPI.toNPI("( 12 - 3 - 4 ) * ( 8 / 4 / 2 )"));
	}

	@Test
	public void parenthesesLeftOpenCloseAtTheEnd() throws Exception {
		// The missing ")" is closed at the end, giving 2*(3+4) = 14.
		assertEquals(14, ((ConstantToken)new Operation("2*(3+4", host.plugin).getResult()).value, 0);
	}

	@Test
	public void operatorWithoutOperandIsRefused() throws Exception {
		// A minus with no left operand, as in -2 or 2*-3, and a trailing operator are all refused:
		// there is no unary minus.
		for (String expression : new String[]{"-2", "2*-3", "2-"})
			try {
				new Operation(expression, host.plugin);
				fail(expression);
			} catch (SEDException e) {
				assertEquals("Too much operators", e.getTitle());
			}
	}

	@Test(expected = SEDException.class)
	public void unknownSEDIsRefused() throws Exception {
		// Only two SEDs exist, so $3 names none.
		new Operation("$1-$3", host.plugin);
	}
}
