package ralrovik.graphe;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import ralrovik.sed.SEDPoint;

/**
 * <code>Point</code> overload which represents a square point.
 * 
 */
public class SquarePoint extends Point {
 
    /**
     * Basic constructor. <br />
     * Create a new SquarePoint with the given parameters, nothing more.
     * @param sp SEDSpectrum point.
     * @param rep Axes of reference.
     * @param s The serie that contains the point.
     */
    public SquarePoint(SEDPoint sp, AGraphFrame rep, Serie s) {
        super(sp, rep, s);
    }

    /**
     * Construct a new SquarePoint independantly of a SED. <br>
     * This constructor is useful for instanciating points when the axes are not defined.
     * @param x X coordinate of the point.
     * @param y Y coordinate of the point.
     * @param s The serie that contains the point.
     */
    public SquarePoint(double x, double y, Serie s) {
        super(x, y, s);
    }

    /**
     * @see ralrovik.graphe.Point#getPointStyle()
     */
    @Override
    public int getPointStyle() {
        return Point.SQUARE_POINT;
    }

    /**
     * @see ralrovik.graphe.Point#drawPoint(java.awt.Graphics2D)
     */
    @Override
    protected void drawPoint(Graphics2D g2) {
        // The filled square is side pixels wide and centred on the point: with side 6, it spans 3
        // pixels each way.
        Rectangle2D.Double rect = new Rectangle2D.Double(xCoord - side / 2, yCoord - side / 2, side, side);
        g2.fill(rect);
        
        // The hit area is twice the side and is rebuilt on each draw: with side 6, it is a 12 by
        // 12 box, 6 pixels each way.
        pointArea = new Rectangle2D.Double(xCoord - side, yCoord - side, side * 2, side * 2);
    }

    /*
     * (non-Javadoc)
     * @see ralrovik.graphe.Point#drawSelection(java.awt.Graphics2D)
     */
    @Override
    public void drawSelection(Graphics2D g2) {
        Color tmp = g2.getColor();
        g2.setColor(Color.RED);
        g2.setStroke(new BasicStroke(1f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL));
        
        // The red outline uses the same rectangle as the fill.
        Rectangle2D.Double rect = new Rectangle2D.Double(xCoord - side / 2, yCoord - side / 2, side, side);
        g2.draw(rect);
        
        // The colour is restored, but g2 is left with a 2-pixel round stroke instead of the
        // previous one.
        g2.setStroke(new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g2.setColor(tmp);
    }

}
