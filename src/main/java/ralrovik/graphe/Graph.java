package ralrovik.graphe;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;

import ralrovik.interfaceGraphique.IGraphManager;
import ralrovik.plugin.UserPreferences;

/**
 * Represent a graph. <br />
 * Draw the series according to the axes of the graphical frame given at the
 * creation.
 * 
 */
public class Graph extends JPanel {

    /**
     * Set to 1L and never changed here, so serialized forms are treated as compatible whatever the
     * class's fields become.
     */
    private static final long serialVersionUID = 1L;

    /* Set of SEDs to draw on the graph. */
    protected Vector<Serie> mySeries;

    /** Axes associated with this graph. */
    protected final AGraphFrame frameOfRef;

    /** Graphical user-interface that control this graph. */
    protected final IGraphManager myManager;

    /**
     * Listener that make the point coordinates appear when the mouse move over a
     * point of this graph.
     */
    protected CoordinateMouseMotionListener myMouseMotionListener;

    /** Listener that manage the point selection. */
    protected SelectPointMouseListener myMouseListener;

    protected JPanel panWelcome;

    /* True if the Y units are known */
    protected boolean yUnitKnown = true;

    /** The "master-layer" on which all the stuff is drawn. */
    protected Image mainLayer = null;

    /**
     * Build and initialize a Graph.
     * 
     * @param manager Graphical user-interface that control the graph. Cannot be null.
     * @param ref     Axes associated with this graph. Cannot be null.
     * @throws NullPointerException if the given manager or axes are null.
     */
    public Graph(IGraphManager manager, AGraphFrame ref) {
        super();

        myManager = manager;
        mySeries = new Vector<Serie>();
        frameOfRef = ref;

        // One listener is used three ways: it gets mouse and motion events and is also handed to
        // the frame of reference. It is registered before the hover and selection listeners.
        DragFrameMouseListener dragListener = new DragFrameMouseListener(this);
        frameOfRef.setDragListener(dragListener);
        addMouseListener(dragListener);
        addMouseMotionListener(dragListener);

        // Create the welcome message on an alternative panel.
        JLabel lblWelcomeMsg = new JLabel(manager.getWelcomeMessage());
        // The same green is used for the waiting message drawn in paintGraph.
        lblWelcomeMsg.setForeground(new Color(0x00, 0x80, 0x00));
        lblWelcomeMsg.setFont(lblWelcomeMsg.getFont().deriveFont(14f));
        panWelcome = new JPanel();
        panWelcome.setLayout(new BorderLayout());
        panWelcome.add(lblWelcomeMsg, BorderLayout.CENTER);

        // The welcome panel fills the whole graph until the first serie is added.
        setLayout(new BorderLayout());
        add(panWelcome, BorderLayout.CENTER);

        setBackground(Color.WHITE);
        setPreferredSize(new Dimension(700, 500));
        // Both listeners are kept in fields because paintComponent and selectPoint read their
        // state.
        addMouseMotionListener(myMouseMotionListener = new CoordinateMouseMotionListener());
        addMouseListener(myMouseListener = new SelectPointMouseListener());
    }

    /**
     * Indicate whether or not this graph contains some SEDs.
     * 
     * @return true if and only if <code>getNbSeries() == 0</code>
     */
    public final boolean isEmpty() {
        if (mySeries == null) {
            return true;
        }
        return mySeries.isEmpty();
    }

    /**
     * Return the axes of reference of this graph panel.
     * 
     * @return AGraphFrame Axes of reference of the panel.
     */
    public final AGraphFrame getFrameOfReference() {
        return frameOfRef;
    }

    /**
     * Return the number of series in this graph.
     * 
     * @return int Number of series contained in the graph.
     */
    public final int getNbSeries() {
        return (mySeries == null) ? 0 : mySeries.size();
    }

    /**
     * Return the serie correspondind to the given index.
     * 
     * @return Serie Found series. Can be null.
     */
    public final Serie getSerie(int ind) {
        if (mySeries == null) {
            return null;
        }
        if (ind < 0 || ind >= mySeries.size()) {
            return null;
        }
        return mySeries.get(ind);
    }

    /**
     * return all series added in this graphic.
     * 
     * @return Vector<Serie> List of series. Cannot be null but can be empty.
     */
    public final Vector<Serie> getAllSeries() {
        // Returns the graph's own vector, not a copy, so changes made through it change what is
        // drawn.
        return mySeries;
    }

    /**
     * Export the graph as an image.
     * 
     * @return BufferedImage Corresponds to this thumbnail.
     */
    public BufferedImage exportAsImage() {
        // Needs a laid-out panel, because BufferedImage rejects a width or height of 0.
        BufferedImage image = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g2 = image.createGraphics();
        g2.setColor(getBackground());
        g2.fillRect(0, 0, getWidth(), getHeight());
        // Only the main layer is drawn, so hover labels, the selection mark, the mouse position,
        // the legend and the title are left out of the export.
        paintGraph(g2);
        return image;
    }

    /**
     * Add the given serie to the graph. If null, just do nothing.
     * 
     * @return Vector<Serie> Complete set of series after addition (just for
     *         viewing). Non-null collection.
     */
    public final Vector<Serie> addSerie(Serie serie) {
        // A null or already present serie leaves the set and the display unchanged.
        if (serie == null || mySeries.contains(serie)) {
            return mySeries;
        }

        // If none series was added, remove the welcome message.
        if (panWelcome != null) {
            remove(panWelcome);
            panWelcome = null;
        }

        // Unselect the selected point (if any).
        selectPoint(null, -1);

        // The set holds either only series with a known Y unit, or only series that share one
        // custom unit symbol. A custom-unit serie keeps only custom series with the same symbol. A
        // known-unit serie clears a custom set. For example, adding a serie in unit "cts" to a set
        // of "cts" and "adu" series keeps only the "cts" ones.
        if (!serie.hasKnownYUnit()) {
            if (!yUnitKnown) {

                String customUnit = serie.getSED().getYAxis().getUnit().symbol;

                // The explicit Iterator lets elements be removed during the loop; removing from
                // the vector inside a for-each would throw ConcurrentModificationException.
                Iterator<Serie> it = mySeries.iterator();
                while (it.hasNext()) {
                    Serie s = it.next();
                    if (s.hasKnownYUnit())
                        it.remove();
                    else {
                        if (!s.getSED().getYAxis().getUnit().symbol.equals(customUnit)) {
                            it.remove();
                        }
                    }
                }
            } else {
                mySeries.clear();
            }
        } else {
            if (!yUnitKnown) {
                mySeries.clear();
            }
        }

        mySeries.add(serie);
        // Because of the rule above, this flag describes every serie in the set. removeSerie
        // leaves it as it is, even when the set becomes empty.
        yUnitKnown = serie.hasKnownYUnit();

        update();
        // The manager is told about the change only after the graph has been redrawn.
        myManager.drawingSeries(mySeries, yUnitKnown);

        return mySeries;
    }

    /**
     * Remove the serie from the graph.
     * 
     * @param serie The serie to remove. Can be null.
     * @return Vector<Serie> Complete set of series after removal (just for viewing).
     *         Non-null collection.
     */
    public final Vector<Serie> removeSerie(Serie serie) {
        // A serie that is not in the set still clears the selection and triggers a redraw.
        if (serie == null)
            return mySeries;

        // Unselect the selected point (if any).
        selectPoint(null, -1);

        mySeries.remove(serie);

        update();
        myManager.drawingSeries(mySeries, yUnitKnown);

        return mySeries;
    }

    /**
     * Redefined method for the graph display.
     */
    @Override
    public void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        RenderingHints rh = g2.getRenderingHints();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // If the "master-layer" has not yet been drawn, draw it.
        if (mainLayer == null || getWidth() != frameOfRef.getWidth()
                || getHeight() != frameOfRef.getHeight()) {
            paintGraph();
        }

        // Draw the graph.
        g2.drawImage(mainLayer, 0, 0, null);

        // Draw dynamic stuff (so that we don't have to redraw the "master-layer").

        if (isEnabled()) {
            // Draw hovered points coordinates and highlight.
            Iterator<Point> it = myMouseMotionListener.getPoints();
            Point p;
            while (it.hasNext()) {
                p = it.next();
                // The hover label of the selected point is drawn in red.
                p.drawValues(g2, p.equals(myMouseListener.getSelectedPoint()));
            }
            // Draw the selected point selection.
            if (myMouseListener.getSelectedPoint() != null) {
                myMouseListener.getSelectedPoint().drawSelection(g2);
            }

            frameOfRef.drawMousePosition(g2, getBackground());
            frameOfRef.drawLegend(g2, mySeries);
            frameOfRef.drawTitle(g2);
        }

        g2.setRenderingHints(rh);
    }

    /**
     * Call this method when the zooming parameters have changed (ie. when zooming
     * or panning)
     */
    public final void update() {
        // The layer is rebuilt here, synchronously, before the repaint is queued, so
        // paintComponent can reuse it.
        paintGraph();
        // Force a complete repaint.
        repaint();
    }

    /**
     * Draw the data contained in the graph in the "master-layer".
     */
    protected final void paintGraph() {
        // Component.createImage returns null while the panel is not displayable, so this only
        // works once the panel is on screen.
        mainLayer = createImage(getWidth(), getHeight());
        paintGraph((Graphics2D) mainLayer.getGraphics());
    }

    /**
     * Draw the data contained in the graph panel.
     * 
     * @param g2 The graphics context of the drawing surface on which to paint the
     *           graph.
     */
    protected final void paintGraph(Graphics2D g2) {
        // Fond non transparent.
        g2.setColor(getBackground());
        // The background is filled so the layer is opaque and hides earlier drawings.
        g2.fillRect(0, 0, getWidth(), getHeight());

        // Save the current rendering hints and apply antialiasing.
        RenderingHints rh = g2.getRenderingHints();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        if (!isEmpty()) {
            // Set the axes associated with the first SED.
            frameOfRef.setAxes(mySeries.get(0).getSED().getXAxis(), mySeries.get(0).getSED().getYAxis());

            // Draw the axes and the grid.
            frameOfRef.draw(g2, mySeries, getWidth(), getHeight());

            // Draw the series.
            for (Serie s : mySeries) {
                s.draw(g2);
            }
        } else {
            // Write waiting message.
            Font ancienne = g2.getFont();
            // The message uses the current font in italic, 4 points larger.
            g2.setFont(new Font(g2.getFont().getFontName(), Font.ITALIC, g2.getFont().getSize() + 4));
            FontMetrics fm = g2.getFontMetrics();
            Color col = g2.getColor();
            g2.setColor(new Color(0x00, 0x80, 0x00));
            String msg = "[Select a SED in the left list or draw a region to display a SED.]";
            // The text is centred horizontally, for example (700 - 400) / 2 = 150 for a text 400
            // pixels wide. The baseline is at (height - fontHeight) / 2, so the text sits a little
            // above the middle.
            g2.drawString(msg, (getWidth() - fm.stringWidth(msg)) / 2,
                    (getHeight() - fm.getHeight()) / 2);
            g2.setFont(ancienne);
            g2.setColor(col);
        }

        // Restore the rendering hints.
        g2.setRenderingHints(rh);
    }

    /**
     * Select the point at the given index in the given serie. Update the graphic.
     * 
     * @param s          The serie that contains the selected point. Can be null.
     * @param pointIndex Index of the selected point, or -1 if none.
     */
    public final void selectPoint(Serie s, int pointIndex) {
        // While the graph is disabled, the call is ignored and the current selection stays.
        if (!isEnabled())
            return;

        // Only an index from 0 to getNbPoints() - 1 selects a point. Anything else, including -1,
        // clears the selection.
        if (s != null && pointIndex > -1 && pointIndex < s.getNbPoints()) {
            s.setSelectedPoint(pointIndex);
            myMouseListener.setSelectedSerie(s);
        } else {
            myMouseListener.setSelectedSerie(null);
        }
        repaint();
    }

    /**
     * Listener that manage the mouse motions.
     */
    public class CoordinateMouseMotionListener extends MouseMotionAdapter {
        /**
         * Set of points on the graph corresponding to the current mouse position.
         */
        private ArrayList<Point> hoverPoints;

        /** String that identify the current points in hovered mode. */
        private String pointsID;

        /**
         * Default constructor.
         */
        public CoordinateMouseMotionListener() {
            super();
            hoverPoints = new ArrayList<Point>();
            pointsID = "";
        }

        public final Iterator<Point> getPoints() {
            return hoverPoints.iterator();
        }

        public final void clearPoints() {
            hoverPoints.clear();
        }

        /**
         * Search the points under mouse position and display the coordinates (if the
         * option is enabled)
         */
        @Override
        public void mouseMoved(MouseEvent e) {
            // Repaints only happen when something visible has changed, so plain mouse motion stays
            // cheap.
            boolean modifications = false;

            if (!isEmpty()) {
                // Draw the mouse position.
                if (frameOfRef.mousePositionVisible) {
                    // values holds the data values for this pixel: index 0 for X and index 1 for Y.
                    double[] values = frameOfRef.getValues(e.getX(), e.getY());
                    frameOfRef.setMousePosition(new double[] { e.getX(), e.getY() });
                    myManager.changeMousePosition(e.getX(), e.getY(), values[0], values[1]);
                    modifications = true;
                }

                // Draw the points present under the mouse position.
                if (UserPreferences.getCurrentInstance().printValuesOnOver() && mySeries != null) {
                    Point p;
                    // The key is the hash codes of the hovered points joined in serie order, for
                    // example 12 and 345 give "12345". It is compared with the previous key to
                    // detect a change.
                    String newPointsID = "";
                    hoverPoints.clear();
                    for (Serie s : mySeries) {
                        // Each serie adds at most one point: the first of its points under the
                        // cursor.
                        p = s.getPointAt(e.getX(), e.getY());
                        if (p != null) {
                            hoverPoints.add(p);
                            newPointsID = newPointsID + p.hashCode();
                        }
                    }

                    // While the mouse position is shown, every move forces a repaint.
                    modifications = !pointsID.equals(newPointsID) || modifications;
                    pointsID = newPointsID;
                } else {
                    hoverPoints.clear();
                    pointsID = "";
                }

                if (modifications)
                    repaint();
            }
        }
    }

    /**
     * Manage the selection of a point in this serie.
     */
    public class SelectPointMouseListener extends MouseAdapter {
        /** Selected serie (can be null if none was clicked). */
        private Serie selectedSerie = null;

        /**
         * @see java.awt.event.MouseAdapter#mouseClicked(java.awt.event.MouseEvent)
         */
        @Override
        public void mouseClicked(MouseEvent e) {
            if (mySeries == null) {
                return;
            }

            // The first serie, in set order, that has a point under the cursor wins. The series
            // after it are not tested.
            int pointIndex = -1;
            for (int i = 0; i < mySeries.size(); i++) {
                Serie s = mySeries.get(i);
                // selectPointAt also clears the selection of every serie that misses.
                if (s.selectPointAt(e.getX(), e.getY())) {
                    setSelectedSerie(s);
                    pointIndex = s.getSelectedPointIndex();
                    repaint();
                    break;
                }
            }

            // Clicking the already selected point toggles it off, which gives index -1. The
            // manager is then told -1 and the serie is dropped from the selection.
            if (pointIndex > -1) {
                myManager.highlightSeriePoint(selectedSerie, pointIndex);
            } else if (selectedSerie != null) {
                myManager.highlightSeriePoint(selectedSerie, -1);
                selectedSerie = null;
            }
        }

        public Point getSelectedPoint() {
            return (selectedSerie == null) ? null : selectedSerie.getSelectedPoint();
        }

        public void setSelectedSerie(Serie s) {
            // The previous serie loses its selected index only when a different serie, or none,
            // replaces it.
            if (selectedSerie != null && (s == null || !s.equals(selectedSerie))) {
                selectedSerie.setSelectedPoint(-1);
            }
            selectedSerie = s;
        }
    }

}
