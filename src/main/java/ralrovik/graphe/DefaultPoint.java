/*
 * Draws a series point as a filled disc four pixels across, centred on its pixel coordinates, and
 * rings it in red when the point is selected.
 */
package ralrovik.graphe;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

import ralrovik.sed.SEDPoint;

/**
 * A default point : default point style = round
 */
public class DefaultPoint extends Point {

	public DefaultPoint(SEDPoint sed, AGraphFrame rep, Serie s) {
		super(sed, rep, s);
		// Set after the superclass constructor runs, so this size replaces any side it gave.
		this.side = 4;
	}
	
	public DefaultPoint(double x, double y, Serie s) {
		super(x,y,s);
		this.side = 4;
	}

	@Override
	public int getPointStyle() {
		return Point.DEFAULT_POINT;
	}

	@Override
	protected void drawPoint(Graphics2D g2) {
		//Fill this point
		g2.fill(new Ellipse2D.Double(this.xCoord - this.side/2d, this.yCoord - this.side/2d, this.side, this.side));
		// With side 4 at (10, 10), the disc spans 8 to 12 and pointArea spans 6 to 14 on each
		// axis.
		this.pointArea = new Rectangle2D.Double(this.xCoord - this.side, this.yCoord - this.side, 2*this.side, 2*this.side);
	}

	@Override
	public void drawSelection(Graphics2D g2) {

		Color tmp = g2.getColor();

		g2.setColor(Color.RED);
		g2.setStroke(new BasicStroke(1f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL));
		g2.draw(new Ellipse2D.Double(this.xCoord - this.side/2d, this.yCoord - this.side/2d, this.side, this.side));
		// The stroke is left at 2 pixels; only the colour is restored.
		g2.setStroke(new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));

		g2.setColor(tmp);
	}

}
