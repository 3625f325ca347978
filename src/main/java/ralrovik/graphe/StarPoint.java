package ralrovik.graphe;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import ralrovik.sed.SEDPoint;

/**
 * Représente un point de type étoile.
 */
public class StarPoint extends Point {

	public StarPoint(SEDPoint sp, AGraphFrame rep, Serie s) {
		super(sp, rep, s);
	}

	public StarPoint(double x, double y, Serie s) {
		super(x, y, s);
	}

	public int getPointStyle() {
		return Point.STAR_POINT;
	}

	protected void drawPoint(Graphics2D g2) {
		// on rétablit l'épaisseur de la ligne
		g2.setStroke(new BasicStroke(1, BasicStroke.CAP_SQUARE,
				BasicStroke.JOIN_MITER));
		// on trace les 2 diagonales et les deux axes

		g2.draw(new Line2D.Double(xCoord, yCoord - side / 2, xCoord, yCoord
				+ side / 2));
		g2.draw(new Line2D.Double(xCoord - side / 2, yCoord, xCoord + side / 2,
				yCoord));
		g2.draw(new Line2D.Double(xCoord - side / 2, yCoord - side / 2, xCoord
				+ side / 2, yCoord + side / 2));
		g2.draw(new Line2D.Double(xCoord + side / 2, yCoord - side / 2, xCoord
				- side / 2, yCoord + side / 2));
		// The hit area is twice the drawn star: strokes reach side / 2 from the centre, the area
		// reaches side. With side 6 the star spans 6x6 and the area 12x12.
		pointArea = new Rectangle2D.Double(xCoord - side, yCoord - side,
				side * 2, side * 2);
	}

	public void drawSelection(Graphics2D g2) {
		// on mémorise la couleur et on la remplace pour tracer la sélection
		Color tmp = g2.getColor();
		g2.setColor(Color.RED);
		// on trace l'halo de sélection autour du point
		g2.setStroke(new BasicStroke(1, BasicStroke.CAP_SQUARE,
				BasicStroke.JOIN_BEVEL));
		g2.draw(new Rectangle2D.Double(xCoord - side / 2, yCoord - side / 2,
				side, side));
		// Only the colour is restored; the stroke stays 2 wide with round caps and joins for
		// whatever is drawn next.
		g2.setStroke(new BasicStroke(2, BasicStroke.CAP_ROUND,
				BasicStroke.JOIN_ROUND));
		// on rétablit la couleur
		g2.setColor(tmp);
	}

}
