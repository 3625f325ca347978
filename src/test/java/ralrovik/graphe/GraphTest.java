/*
 * Checks the plot: the axes and tick labels drawn by FrameOfReference, the values shown for a
 * point, and painting the plug-in's graph. It shares the plug-in started by StartedPluginTest,
 * which graph() reads. The other tests build their own SEDs on fresh axes and draw into an
 * offscreen 400x300 graphics.
 */
package ralrovik.graphe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

import ralrovik.HostFixture;
import ralrovik.StartedPluginTest;
import ralrovik.sed.SED;
import ralrovik.sed.SEDPoint;
import ralrovik.sed.unit.XAxis;
import ralrovik.sed.unit.YAxis;

/** J5: the plot of the SEDs, its axis values and the values shown on hover. */
public class GraphTest extends StartedPluginTest {

	/**
	 * An offscreen surface, so drawing needs no shown window.
	 */
	private static final Graphics2D graphics = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB).createGraphics();

	private XAxis x;
	private YAxis y;

	/**
	 * Fresh axes for each test, the Y axis built on the X one.
	 */
	@Before
	public void axes() throws Exception {
		x = new XAxis();
		y = new YAxis(x);
	}

	/** A serie of points at 12, 25, 60 and 100 um of the given intensities. */
	private Vector<Serie> serie(double... intensities) throws Exception {
		SED sed = new SED(x, y);
		double[] wavelengths = {12, 25, 60, 100};
		for (int i = 0; i < intensities.length; i++)
			sed.add(new SEDPoint(wavelengths[i], "um", intensities[i], "MJy/sr"));
		Vector<Serie> series = new Vector<Serie>();
		series.add(new Serie(sed));
		return series;
	}

	@Test
	public void serieOfZerosHasAnAxis() throws Exception {
		FrameOfReference frame = new FrameOfReference(x, y);
		// With every intensity at zero the Y range is empty. The frame must still choose a tick of
		// 1 and map a zero value to a real coordinate.
		frame.draw(graphics, serie(0, 0, 0, 0), 400, 300);
		assertEquals(1, frame.getYTick(), 0);
		assertFalse(Double.isNaN(frame.getCoordinates(25, 0)[1]));
	}

	@Test
	public void denseTicksAreLabelledOnceEveryFewTicks() throws Exception {
		final List<Integer> xLabels = new ArrayList<Integer>(), yLabels = new ArrayList<Integer>();
		// The overrides record the index of each tick whose value label is actually drawn.
		FrameOfReference frame = new FrameOfReference(x, y) {
			@Override
			protected boolean drawXValue(Graphics g, double[] coord, double xValue, int numVal, boolean force) {
				boolean drawn = super.drawXValue(g, coord, xValue, numVal, force);
				if (drawn)
					xLabels.add(numVal);
				return drawn;
			}

			@Override
			protected boolean drawYValue(Graphics g, double[] coord, double yValue, int numVal, boolean force) {
				boolean drawn = super.drawYValue(g, coord, yValue, numVal, force);
				if (drawn)
					yLabels.add(numVal);
				return drawn;
			}
		};
		// Values up to 9900 in a 160x150 area give ticks too dense to label each one. Labels must
		// fall every nbXTicksBeforeValue or nbYTicksBeforeValue ticks, at least 3 apart, with no
		// irregular gap.
		frame.draw(graphics, serie(1000, 2500, 6000, 9900), 160, 150);
		assertTrue(frame.nbXTicksBeforeValue >= 3 && frame.nbYTicksBeforeValue >= 3);
		assertTrue(xLabels.size() > 1 && yLabels.size() > 1);
		for (int i = 1; i < xLabels.size(); i++)
			assertEquals(frame.nbXTicksBeforeValue, xLabels.get(i) - xLabels.get(i - 1));
		for (int i = 1; i < yLabels.size(); i++)
			assertEquals(frame.nbYTicksBeforeValue, yLabels.get(i) - yLabels.get(i - 1));
	}

	@Test
	public void pointOfCoordinatesShowsItsValue() {
		Point point = Point.createPredefinedPoint(10, 20, null, Point.SQUARE_POINT);
		// Drawing the values of a point that belongs to no serie must not throw.
		point.drawValues(graphics, false);
	}

	@Test
	public void paintingLeavesTheGraphicsUsable() {
		BufferedImage image = new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		// After the graph paints into the image, a plain red fill must still reach the centre
		// pixel. This shows painting leaves the colour and clip usable.
		HostFixture.graph().paintComponent(g);
		g.setColor(Color.RED);
		g.fillRect(0, 0, 50, 50);
		assertEquals(Color.RED.getRGB(), image.getRGB(25, 25));
	}
}
