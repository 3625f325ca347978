/*
 * Draws a series point as a plus sign whose arms span the side, centred on its pixel coordinates,
 * and outlines a red square of the same size when the point is selected.
 */
package ralrovik.graphe;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import ralrovik.sed.SEDPoint;

public class CrossPoint extends Point {

	public CrossPoint(SEDPoint sed, AGraphFrame rep, Serie s) {
		super(sed, rep, s);
	}
	
	public CrossPoint(double x, double y, Serie s) {
		super(x,y,s);
	}
	
	@Override
	public int getPointStyle() {
		return Point.CROSS_POINT;
	}

	@Override
	protected void drawPoint(Graphics2D g2) {

		// The 1-pixel stroke set here stays on g2 after the point is drawn.
		g2.setStroke(new BasicStroke(1f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
		// Vertical arm first, then the horizontal arm, each reaching side/2 either side of the
		// centre.
		g2.draw(new Line2D.Double(this.xCoord, this.yCoord - this.side/2d, this.xCoord, this.yCoord + this.side/2d));
		g2.draw(new Line2D.Double(this.xCoord - this.side/2d, this.yCoord, this.xCoord + this.side/2d, this.yCoord));
		// With side 6 at (20, 30), pointArea is a 12-pixel square starting at (14, 24).
		this.pointArea = new Rectangle2D.Double(this.xCoord - this.side, this.yCoord - this.side, 2*this.side, 2*this.side);
	}

	@Override
	public void drawSelection(Graphics2D g2) {

		Color tmp = g2.getColor();

		g2.setColor(Color.RED);
		g2.setStroke(new BasicStroke(1f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL));
		// The selection mark is a square around the cross.
		g2.draw(new Rectangle2D.Double(this.xCoord - this.side/2d, this.yCoord - this.side/2d, this.side, this.side));
		g2.setStroke(new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));

		g2.setColor(tmp);
	}

}
