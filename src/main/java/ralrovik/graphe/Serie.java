package ralrovik.graphe;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.util.Iterator;

import ralrovik.sed.SED;
import ralrovik.sed.SEDPoint;
import ralrovik.sed.source.SEDSource;
import ralrovik.sed.source.aladin.PhotometrySource;

/**
 * Represents a series that will be drawn on a graph. This class will process the drawing of the points (and the connexions between them, if any), according to the axes given.
 * To draw the serie, one needs a drawing surface and axes of reference. A change of axes assume a rebuilding of the points.
 */
public class Serie {
    /**
     * SERIE_COLORS has 30 entries (indices 0 to 29), used by setColor(int) and through autoColors.
     */
    public static final Color[] SERIE_COLORS = {new Color(0x00, 0x00, 0x00), Color.DARK_GRAY, Color.GRAY, Color.LIGHT_GRAY, new Color(0xffffff), 
            new Color(0xffff00), new Color(0xcc9900), new Color(0xff8800), new Color(0xff8080), Color.red, new Color(0xaf1818), new Color(0x800000), new Color(0x663333),
            new Color(0x80ff80), new Color(0x8cff00), Color.green, new Color(0x99cc00), new Color(0x008000), new Color(0x11840f), new Color(0x165615), 
            new Color(0x00ffff), new Color(0x008cff), new Color(0x3e6aa2), Color.blue, new Color(0x000080), new Color(0x0f1650), new Color(0x8080ff), 
            new Color(0xff0064),new Color(0xff00ff), new Color(0x8c00ff)};
    
    /** Auto colors list composed of indexes for SERIE_COLORS array.*/
    protected static final int[] autoColors = {
        9,  15, 23,
        10, 16, 24, 
        11, 17, 25, 
        12, 18, 26, 
        13, 19, 27, 
        14, 20, 28
    };

    /** Next auto-color index to use */
    protected static int nextAutoColor = 0;
    
    /** SED represented by the serie. */
    protected final SED sed;
    
    /** Graph drawing this serie. */
    protected final Graph graph;

    /** Axes of reference (use by points to draw themselves). */
    protected final AGraphFrame reference;

    /** Points of the data. */
    protected Point[] myPoints;

    /** Color to use to draw the serie. */
    protected Color color = null;

    /** Index in the autoColor array of the color if replaced with an auto-color */
    protected int autoColorIndex = -1;

    /** Style of the drawn points of the serie. */
    protected int pointStyle;

    /**
     * If false, then the points won't be connected by a line. By default, the
     * points are connected.
     */
    protected boolean pointsConnected;

    /** Index of the point selected (-1 if no one). */
    protected int selectedPoint = -1;

    /**
     * Constructor for a serie. Create a new serie, with no graph associated.
     * 
     * @param sp SEDSpectrum represented by the serie. Cannot be null.
     * @throws NullPointerException If the SEDSpectrum is null.
     */
    public Serie(SED sp) {
        // The serie has no graph and no axes, so its points are built from raw values.
        this(sp, null);
    }

    /**
     * Constructor for a serie. Build a new serie with the given SED. The serie is associated with the given graph.
     * 
     * @param sp    SEDSpectrum represented by the serie. Cannot be null.
     * @param graph Graph that contains the spectrum. Can be <code>null</code>, but
     *              some drawing-related methods will throw some exceptions.
     * @throws NullPointerException If the SEDSpectrum is null.
     */
    public Serie(SED sp, Graph graph) {
        sed = sp;
        this.graph = graph;
        
        if (graph != null) {
            reference = graph.getFrameOfReference();
        } else {
            reference = null;
        }
        
        // Create the points.
        build();
        
        pointsConnected = true;
        pointStyle = Point.SQUARE_POINT;
        
        // With autoColorIndex still at -1, this always picks an auto-colour.
        setColor(null);
    }

    /**
     * Determine if the points of the serie are connected.
     * 
     * @return boolean <code>true</code> if the points of the serie are connected.
     */
    public final boolean arePointsConnected() {
        return pointsConnected;
    }

    /**
     * Chenge the connexion between the points.
     * 
     * @param connected <code>true</code> to connect the points.
     */
    public final void setPointsConnected(boolean connected) {
        this.pointsConnected = connected;
    }

    /**
     * Return the SED contained in the serie.
     */
    public final SED getSED() {
        return sed;
    }

    /**
     * Indicate if the Y unit is known.
     * @return True if the Y unit is known, false otherwise.
     */
    public final boolean hasKnownYUnit() {
        // A custom Y unit counts as unknown.
        return !sed.getYAxis().isCustomUnit();
    }

    /**
     * Return the graph that contains the serie.
     * 
     * @return Graph The graph that contains the serie.
     */
    public final Graph getGraph() {
        return graph;
    }

    /**
     * Return the number of points in the serie.
     * 
     * @return int Number of points in the serie.
     */
    public final int getNbPoints() {
        return myPoints.length;
    }

    /**
     * Return the color that is used to draw the points for this serie.
     * 
     * @return Color Color of the serie.
     */
    public final Color getColor() {
        if (color == null) {
            SEDSource sedSrc = sed.getSource();
            // When no own colour is set, a photometry source supplies its colour. Any other source
            // gives null.
            if (sedSrc instanceof PhotometrySource) {
                return ((PhotometrySource)sedSrc).getColor();
            } else {
                return color;
            }
        } else {
            return color;
        }
    }

    /**
     * Change the color that is used to draw the points of the serie.
     * @param c Index in SERIE_COLORS of the new color. If out of bounds, nothing
     *          is changed.
     * @see Serie#getColor()
     */
    public final void setColor(int c) {
        if (c >= 0 && c < SERIE_COLORS.length)
            setColor(SERIE_COLORS[c]);
    }

    /**
     * Change the color that is used to draw the points of the serie. A null color
     * will affect an automatic color to the seie.
     * @param c New color to use to draw the serie.
     * @see Serie#getColor()
     */
    public final void setColor(Color c) {
        Color currentColor = getColor();

        // No change done.
        if (c == null && autoColorIndex != -1 || c != null && currentColor != null && c.getRGB() == currentColor.getRGB()) {
            return;
        }

        if (c == null) {
            c = chooseColor((reference == null) ? null : reference.getColor());
        } else {
            // An explicit colour frees the auto-colour slot for the next serie.
            releaseAutoColor();
        }

        // For a photometry source with no own colour yet, the colour is stored on the source, and
        // this.color stays null.
        if (this.color == null) {
            SEDSource sedSrc = sed.getSource();
            if (sedSrc instanceof PhotometrySource) {
                ((PhotometrySource)sedSrc).setColor(c);
            } else {
                this.color = c;
            }
        } else {
            this.color = c;
        }
    }

    /**
     * Return the style of the drawn points in the serie.
     * 
     * @return int Style of the points of the serie.
     */
    public final int getPointStyle() {
        return pointStyle;
    }

    /**
     * Change the style of the points in the serie.
     * 
     * @param style Style of the points of the serie (Point.DEFAULT_POINT,
     *              Point.SQUARE_POINT, Point.CIRCLE_POINT, Point.CROSS_POINT or Point.STAR_POINT). If not, nothing has change.
     */
    public void setPointStyle(int style) {
        if (style == Point.DEFAULT_POINT || style == Point.SQUARE_POINT || style == Point.CIRCLE_POINT || style == Point.CROSS_POINT || style == Point.STAR_POINT) {
            this.pointStyle = style;
            
            // build() resets the selection, so the index is saved and restored. It stays valid
            // because the number of points does not change.
            int tmp = selectedPoint;
            build();
            selectedPoint = tmp;
        }
    }

    /**
     * Return the point at the given index, or null if none.
     * 
     * @return Point Element, can be null.
     */
    public final Point getPoint(int ind) {
        if (ind < 0 || ind >= myPoints.length) {
            return null;
        }
        return myPoints[ind];
    }

    /**
     * Return the currently selected point, or null if none.
     * 
     * @return Point Selected point. Can be null.
     */
    public final Point getSelectedPoint() {
        if (selectedPoint >= 0 && selectedPoint < myPoints.length) {
            return myPoints[selectedPoint];
        }
        // Reading an out-of-range index also resets it to -1.
        selectedPoint = -1;
        return null;
    }

    /**
     * Return the point index that is selected.
     * 
     * @return int Index of the selected point.
     */
    public final int getSelectedPointIndex() {
        return selectedPoint;
    }

    /**
     * Modify the index of the selected point (for internal use only).
     * 
     * @param index Index of the selected point.
     */
    public final void setSelectedPoint(int index) {
        selectedPoint = index;
    }

    /**
     * Select the point that is present at the given coordinates. If a point was
     * already selected, unselect it.
     * 
     * @param x x coordinate of the test point.
     * @param y y coordinate of the test point.
     * @return boolean <code>true</code> if a point is present at the given coordinates.
     */
    public final boolean selectPointAt(int x, int y) {
        for (int i = 0; i < myPoints.length; i++) {
            if (myPoints[i].contains(x, y)) {
                // Hitting the already selected point unselects it but still returns true.
                selectedPoint = (selectedPoint == i) ? -1 : i;
                return true;
            }
        }

        // A miss clears this serie's selection.
        selectedPoint = -1;

        return false;
    }

    /**
     * Return the point that is present at the given coordinates.
     * 
     * @param x x coordinate of the test point.
     * @param y y coordinate of the test point.
     * @return Point Selected point or null if none.
     */
    public final Point getPointAt(int x, int y) {
        boolean found = false;
        int i = 0;
        // The first point in array order whose area contains the position is returned.
        while (i < myPoints.length && !found) {
            found = myPoints[i].contains(x, y);
            i++;
        }

        return (found) ? myPoints[i - 1] : null;
    }

    /**
     * Build the points contained in the serie.
     */
    public final void build() {
        // The array is sized by sed.size(), and the iterator is expected to yield exactly that
        // many points.
        myPoints = new Point[sed.size()];

        Iterator<SEDPoint> it = sed.iterator();
        int i = 0;
        SEDPoint spt;
        while (it.hasNext()) {
            spt = it.next();
            myPoints[i] = buildPoint(spt);
            i++;
        }

        // Reset the selected point.
        selectedPoint = -1;
    }

    /**
     * Build the graphical point representing the given SED point.
     * 
     * @param spt The SED point to represent.
     * @return Point The built point.
     */
    protected Point buildPoint(SEDPoint spt) {
        // Create a point for a drawing area.
        if (reference == null) {
            return Point.createPredefinedPoint(spt.getX(), spt.getY(), this, pointStyle);
        } else {
            return Point.createPredefinedPoint(spt, reference, this, pointStyle);
        }
    }

    /**
     * Choose an auto-color to colorize the serie.
     * @param colorToAvoid Color that is currently used as background. So avoid to return this color. If none, can be null.
     * @return Serie auto color.
     */
    protected final Color chooseColor(Color colorToAvoid) {
        // The counter wraps around, so the 19th auto-colour reuses autoColors[0].
        if (nextAutoColor < 0 || nextAutoColor >= autoColors.length) {
            nextAutoColor = 0;
        }
        if (colorToAvoid != null && SERIE_COLORS[autoColors[nextAutoColor]].getRGB() == colorToAvoid.getRGB()) {
            nextAutoColor = (nextAutoColor + 1) % autoColors.length;
        }
        // autoColorIndex is a position in autoColors, not in SERIE_COLORS.
        autoColorIndex = nextAutoColor;
        return SERIE_COLORS[autoColors[nextAutoColor++]];
    }

    /**
     * Indicate to the serie that the color is not any more in use.
     */
    public void releaseAutoColor() {
        if (autoColorIndex >= 0 && autoColorIndex < autoColors.length) {
            // The released slot becomes the next one handed out. Only the most recently released
            // slot is remembered.
            nextAutoColor = autoColorIndex;
            autoColorIndex = -1;
        }
    }

    /**
     * Return the String representation of the Serie.
     * @return An identifier of the serie.
     */
    @Override
    public String toString() {
        return sed.getName();
    }

    /**
     * Draw the serie on the drawing surface.
     * 
     * @param g Surface on which to draw the serie.
     */
    public void draw(Graphics g) {
        // Convert graphics in 2D.
        Graphics2D g2 = (Graphics2D) g;

        // Sauvegarde des parametres.
        Color oldColor = g2.getColor();

        g2.setColor(getColor());
        Stroke oldStroke = g2.getStroke();
        Stroke lineStroke = new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);

        double[] coord1 = null;
        double[] coord2 = null;

        // Each segment joins the previous point to this one, using the pixel coordinates that draw
        // just computed. For the first point, coord1 is still null, so no segment is drawn.
        for (int i = 0; i < myPoints.length; i++) {
            // Draw the point.
            myPoints[i].draw(g2);

            // Draw the line between the points.
            if (arePointsConnected()) {
                coord1 = coord2;
                coord2 = new double[2];

                coord2[0] = myPoints[i].getX();
                coord2[1] = myPoints[i].getY();

                if (coord1 != null) {
                    // The line stroke is set for each segment and the previous stroke restored
                    // afterwards, so the points keep their own stroke.
                    g2.setStroke(lineStroke);
                    g2.draw(new Line2D.Double(coord1[0], coord1[1], coord2[0], coord2[1]));
                    g2.setStroke(oldStroke);
                }
            }
        }

        // Restoring the parameters.
        g2.setColor(oldColor);
    }
}
