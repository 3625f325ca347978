package ralrovik.interfaceGraphique;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

import ralrovik.graphe.Point;

/** Renderer to display some samples of the different types of points,
 * in order to let the user imagine how his dataset will be displayed.
 */
public class PointRenderer extends JPanel implements ListCellRenderer {
	private static final long serialVersionUID = 1L;

	/** Default width of this component. ({@value}) */
	public final static int WIDTH = 20;
	/** Default height of this component. ({@value}) */
	public final static int HEIGHT = 20;

	/** Point sample to display. */
	protected Point pt = null;

	/** Object giving the color to use for the points drawing. */
	protected SEDFrame.ColorRenderer serieColorRenderer;

	/** Creates an empty point sample renderer. */
	public PointRenderer(){
		this(null);
	}

	/** Creates a point sample renderer for the given serie. */
	public PointRenderer(SEDFrame.ColorRenderer serieColor){
		super();

		serieColorRenderer = serieColor;

		setOpaque(true);
		setBackground(Color.WHITE);
		setPreferredSize(new Dimension(WIDTH, HEIGHT));
		setMinimumSize(new Dimension(WIDTH, HEIGHT));
		setMaximumSize(new Dimension(WIDTH, HEIGHT));
		setBorder(BorderFactory.createRaisedBevelBorder());
		setSize(new Dimension(WIDTH, HEIGHT));
	}

	/**
	 * Give the location of the point drawn by this {@link PointRenderer} object.
	 * @return Array with two elements: x, and y.
	 */
	public static final int[] getPointPosition(){
		// The centre of the 20x20 sample box, that is (10, 10).
		return new int[]{((WIDTH) / 2), (HEIGHT / 2)};
	}

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus){
		// One instance draws every list cell, so pt is replaced on each call. A value that is not
		// a Point throws ClassCastException; null draws an empty box.
		pt = (Point)value;

		setBackground(isSelected ? Color.LIGHT_GRAY : Color.WHITE);

		repaint();
		return this;
	}

	@Override
	public void paint(Graphics g){
		super.paint(g);

		if (pt != null){
			// Enable anti-aliasing:
			final Graphics2D g2 = (Graphics2D)g;
			// The hints and colour are saved and restored so the shared Graphics is left as it was
			// received.
			final RenderingHints rh = g2.getRenderingHints();
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

			// Save the old color of the Graphics object:
			final Color oldColor = g.getColor();

			// Set the color to use for the points drawing:
			g.setColor(serieColorRenderer != null ? serieColorRenderer.getColor() : Color.BLACK);

			// Draw the point:
			pt.draw(g);

			// Restore the old color, and the old rendering hints in the Graphics object:
			g.setColor(oldColor);
			g2.setRenderingHints(rh);
		}
	}

}
