package ralrovik.graphe;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;

import ralrovik.sed.SEDPoint;

/**
 * Generic point. <br />
 * A point is a graphical element placed on a serie of a SED. To draw a point
 * one need a point, a drawing surface and axes (as the coordinates of the point
 * depend on the axis represented).
 */
public abstract class Point {
    // Points style.
    /** Direct value for the default style of a point. */
    public static final int DEFAULT_POINT = 0;
    /** Direct value for the square style of a point. */
    public static final int SQUARE_POINT = 1;
    /** Direct value for the circle style of a point. */
    public static final int CIRCLE_POINT = 2;
    /** Direct value for the cross style of a point. */
    public static final int CROSS_POINT = 3;
    /** Direct value for the star style of a point */
    public static final int STAR_POINT = 4;

    /**
     * Underlying spectrum point. If not null, enable to disconnect or connect the
     * point from spectrum with a simple assignation.
     */
    protected SEDPoint point = null;

    /** Point axes of reference (use to draw the point). */
    protected AGraphFrame monRepere = null;

    /** The serie that contains the point. */
    protected final Serie serie;

    /** The X coordinate of the point. */
    protected double xCoord = Double.NaN;

    /** The Y coordinate of the point. */
    protected double yCoord = Double.NaN;

    /** Point diameter (in pixels). */
    public double side = 6d;

    /** Point display area. */
    protected Shape pointArea = null;

    /**
     * Basic constructor. Create a new Point with the given parameters, nothing
     * more.
     *
     * @param sp   The SEDSpectrum point.
     * @param ref  Axes of reference.
     * @param s    The serie that contains the point.
     */
    public Point(SEDPoint sp, AGraphFrame ref, Serie s) {
        // The coordinates stay NaN until draw computes them from this SEDPoint through the frame
        // of reference.
        point = sp;
        monRepere = ref;
        serie = s;
    }

    /**
     * Build a point independantly of a SED. This constructor is useful for
     * instanciating points when the axes are not defined.
     *
     * @param x X coordinate of the point.
     * @param y Y coordinate of the point.
     * @param s The serie that contains the point.
     */
    public Point(double x, double y, Serie s) {
        // This constructor leaves point and monRepere null, so draw uses these coordinates exactly
        // as given.
        xCoord = x;
        yCoord = y;
        serie = s;
    }

    // Accessors.

    /**
     * Return the drawn diameter of the point.
     *
     * @return double The diameter of the point.
     */
    public final double getSide() {
        return side;
    }

    /**
     * Modify the dimension of the point.
     *
     * @param s New side of the point.
     */
    public final void setSide(double s) {
        side = s;
    }

    /**
     * Return the X coordinate of the point (in the current coordinate system).
     * @return The X coordinate of the point.
     */
    public final double getX() {
        return xCoord;
    }

    /**
     * Set the X coordinate of the point.
     * After calling this method, the point will not be completely consistant,
     * since it won't have a SEDPoint and AGraphFrame associated.
     * @param xValue The new X value of the point.
     */
    public final void setX(double xValue) {
        this.xCoord = xValue;
    }

    /**
     * Return the Y coordinate of the point (in the current coordinate system).
     * @return The Y coordinate of the point.
     */
    public final double getY() {
        return yCoord;
    }

    /**
     * Set the Y coordinate of the point.
     * After calling this method, the point will not be completely consistant,
     * since it won't have a SEDPoint and AGraphFrame associated.
     * @param yValue The new Y value of the point.
     */
    public final void setY(double yValue) {
        this.yCoord = yValue;
    }

    /**
     * Return the SED point associated with this point.
     */
    public final SEDPoint getSpectrumPoint() {
        return point;
    }

    /**
     * Determine if the given point is contained in the point area.
     */
    public final boolean contains(double x, double y) {
        // pointArea is set only by drawPoint, so a point that has never been drawn is never hit.
        if (pointArea == null) {
            return false;
        }

        return pointArea.contains(x, y);
    }

    // Others.

    /**
     * Factory method for a predefined point.
     *
     * @param sp    The SEDPoint. Can be null.
     * @param fr    Axes of reference.
     * @param style Style of the point (Point.DEFAULT_POINT, Point.SQUARE_POINT,
     *              Point.CIRCLE_POINT, Point.CROSS_POINT or Point.STAR_POINT). If
     *              not, will be set to default.
     */
    public final static Point createPredefinedPoint(SEDPoint sp, AGraphFrame fr, Serie serie, int style) {
        // DEFAULT_POINT and every unknown style value produce a DefaultPoint.
        switch (style) {
        case SQUARE_POINT:
            return new SquarePoint(sp, fr, serie);
        case CIRCLE_POINT:
            return new CirclePoint(sp, fr, serie);
        case CROSS_POINT:
            return new CrossPoint(sp, fr, serie);
        case STAR_POINT:
            return new StarPoint(sp, fr, serie);
        default:
            return new DefaultPoint(sp, fr, serie);
        }
    }

    /**
     * Factory method for a predefined point independantly of a SED.
     *
     * @param x     X coordinate of the point.
     * @param y     Y coordinate of the point.
     * @param serie The serie that contains the point.
     */
    public final static Point createPredefinedPoint(double x, double y, Serie serie, int style) {
        switch (style) {
        case SQUARE_POINT:
            return new SquarePoint(x, y, serie);
        case CIRCLE_POINT:
            return new CirclePoint(x, y, serie);
        case CROSS_POINT:
            return new CrossPoint(x, y, serie);
        case STAR_POINT:
            return new StarPoint(x, y, serie);
        default:
            return new DefaultPoint(x, y, serie);
        }
    }

    /**
     * Draw the point with the current settings onto the given drawing surface.
     *
     * @param g Drawing surface on which to draw the point.
     */
    public final void draw(Graphics g) {
        // Pixel coordinates are recomputed from the SED values on every draw, so zooming and
        // panning take effect, and values set through setX or setY are overwritten.
        if (point != null) {
            // Calcul des coordonnees de la mesure.
            double wl = point.getX();
            double f = point.getY();

            // coord[0] is the pixel X and coord[1] is the pixel Y.
            double[] coord = monRepere.getCoordinates(wl, f);
            this.xCoord = coord[0];
            this.yCoord = coord[1];
        }

        // Convert graphics in 2D.
        Graphics2D g2 = (Graphics2D) g;

        drawPoint(g2);
    }

    public void drawValues(Graphics2D g2, boolean selected) {
        Color col = g2.getColor();
        // With no serie and no selection, the current colour of g2 is kept.
        if (selected) {
            g2.setColor(Color.RED);
        } else if (serie != null) {
            g2.setColor(serie.getColor());
        }

        // Draw the point value.
        String pointStr = getStringValue();
        int stringWidth = g2.getFontMetrics().stringWidth(pointStr);
        // The label moves to the left of the point when the pixels left on the right are not more
        // than its width. For example, with a width of 700, x = 650 and a label 80 pixels wide, 50
        // <= 80, so the label starts at x = 568. The baseline is always 2 pixels above the point.
        if (monRepere != null && monRepere.getWidth() - xCoord <= stringWidth) {
            g2.drawString(pointStr, (int) (xCoord - stringWidth - 2), (int) (yCoord - 2));
        } else {
            g2.drawString(pointStr, (int) (xCoord + 2), (int) (yCoord - 2));
        }

        // The colour is restored only after red. Otherwise the serie colour stays set on g2
        // afterwards.
        if (selected) {
            g2.setColor(col);
        }
    }

    /**
     * Return the String representation of the point value.
     * 
     * @return String Representation of the point value.
     */
    protected final String getStringValue() {
        if (point == null) {
            // Without a SEDPoint, the pixel coordinates are printed, without units.
            return xCoord + ";" + yCoord;
        }

        // Each value is followed by its axis unit symbol, and " ; " separates X from Y.
        return FrameOfReference.getXValueString(point.getX())
                + point.getSed().getXAxis().getUnit().unicodeSymbol + " ; "
                + FrameOfReference.getYValueString(point.getY())
                + point.getSed().getYAxis().getUnit().unicodeSymbol;
    }

    /**
     * Draw the point with the current settings onto the given drawing surface There
     * is no need to check the current settings, drawPoint() can assume that color,
     * transparency, style, etc, are correctly.
     *
     * @param g2 Drawing surface on which to draw the point.
     */
    protected abstract void drawPoint(Graphics2D g2);

    /**
     * Draw the selection for the point.
     *
     * @param g2 Drawing surface.
     */
    public abstract void drawSelection(Graphics2D g2);

    /**
     * Return the point drawing style.
     *
     * @return int Style of the point.
     */
    public abstract int getPointStyle();
}
