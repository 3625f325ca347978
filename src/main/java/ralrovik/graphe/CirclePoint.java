/*
 * Draws a series point as a filled disc whose diameter is the side, centred on its pixel
 * coordinates, and rings it with a red outline of the same size when the point is selected.
 */
package ralrovik.graphe;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

import ralrovik.sed.SEDPoint;

public class CirclePoint extends Point {

	public CirclePoint(SEDPoint sp, AGraphFrame rep, Serie s) {
		super(sp,rep,s);
	}
	
	public CirclePoint(double x, double y, Serie s) {
		super(x,y,s);
	}
	
	@Override
	public int getPointStyle() {
		return Point.CIRCLE_POINT;
	}

	@Override
	protected void drawPoint(Graphics2D g2) {
		// Ellipse2D takes its top-left corner, so half the side is taken off each coordinate to
		// centre the disc on (xCoord, yCoord).
		g2.fill(new Ellipse2D.Double(this.xCoord - this.side/2d, this.yCoord - this.side/2d, this.side, this.side));
		// pointArea is a square of twice the side around the centre, so it reaches past the drawn
		// disc.
		this.pointArea = new Rectangle2D.Double(this.xCoord - this.side, this.yCoord - this.side, 2*this.side, 2*this.side);
	}

	@Override
	public void drawSelection(Graphics2D g2) {
			
		Color tmp = g2.getColor();

		g2.setColor(Color.RED);
		g2.setStroke(new BasicStroke(1f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL));
		g2.draw(new Ellipse2D.Double(this.xCoord - this.side/2d, this.yCoord - this.side/2d, this.side, this.side));
		// Only the colour saved above is put back; the stroke stays at 2 pixels with round caps
		// and joins.
		g2.setStroke(new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));

		g2.setColor(tmp);
	}

}
