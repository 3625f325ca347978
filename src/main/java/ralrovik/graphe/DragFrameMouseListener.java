package ralrovik.graphe;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

/**
 * Drags rectangles inside a Graph. A rectangle is moved in place and the graph is repainted on
 * each move.
 */
public class DragFrameMouseListener implements MouseListener,
		MouseMotionListener {
	
	protected final Graph myGraph;
	protected final Vector<Rectangle> vRectangles;
	protected int selectedRect = -1;
	protected int lastX = 0;
	protected int lastY = 0;

	public DragFrameMouseListener(Graph g) {
		myGraph = g;
		vRectangles = new Vector<Rectangle>();
	}

	/**
	 * The given vector is used as is, so shapes added here or by the caller are seen by both.
	 */
	public DragFrameMouseListener(Graph g, Vector<Rectangle> rectangles) {
		myGraph = g;
		vRectangles = rectangles;		
	}
	

	/**
	 * Check whether or not the rectangle at position (x,y) is pressed by the user
	 *
	 * @param x the position x
	 * @param y the position y
	 * @return the id of the selected rectangle, or -1 if there is none
	 */
	private final int getPressedRectangle(int x, int y) {

		selectedRect = -1;
		// When rectangles overlap, the first one in list order wins. The loop stops on the first
		// hit.
		for (int i = 0; (selectedRect == -1) && (i < vRectangles.size()); i++) {
			if (vRectangles.get(i).contains(x, y)) {
				selectedRect = i;
			}
		}
		return selectedRect;
	}
	
	/**
	 * Adds the draggable shape.
	 *
	 * @param rect the shape to add
	 */
	public final void addDraggableShape(Rectangle rect) {
		vRectangles.add(rect);
	}

	/**
	 * Update the dragged shape position.
	 *
	 * @param e the mouse event
	 */
	private final void updatePosition(MouseEvent e) {
		if (selectedRect < 0 || selectedRect >= vRectangles.size())
			return;
		Rectangle rect = vRectangles.get(selectedRect);
		// lastX and lastY hold the offset from the pointer to the rectangle corner, so the point
		// that was grabbed stays under the cursor.
		rect.setLocation(lastX + e.getX(), lastY + e.getY());
		myGraph.repaint();
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
		if (this.getPressedRectangle(e.getX(), e.getY()) != -1) {
			Rectangle rect = vRectangles.get(selectedRect);
			// The offset is taken before the update, so the press itself does not move the
			// rectangle.
			lastX = rect.x - e.getX();
			lastY = rect.y - e.getY();
			updatePosition(e);
		}
	}

	public void mouseDragged(MouseEvent e) {
		if (selectedRect != -1) {
			updatePosition(e);
		}
	}

	public void mouseMoved(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
		if (selectedRect != -1) {
			updatePosition(e);
			// Releasing ends the drag, so later drags do nothing until a new press hits a
			// rectangle.
			selectedRect = -1;
		}
	}

}
