package ralrovik.interfaceGraphique;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.Timer;

import ralrovik.errors.RefreshException;
import ralrovik.errors.SEDException;
import ralrovik.plugin.RalroVik;

/** <p>This class is a simple JLabel which appears for a few moment
 * in the component then disappears by a shading.</p>
 */
public class NotificationLabel extends JLabel {
	private static final long serialVersionUID = 1L;

	/** Little icon to display in case of common error. */
	protected static ImageIcon icoError = null;

	/** Little icon to display in case of refresh error. */
	protected static ImageIcon icoRefreshError = null;

	/** The timer to start/continue for making shade the whole displayed error. */
	protected Timer timDissolve;
	/** Fading of {@link #timDissolve}, which starts again from opaque with each message. */
	private MsgHidder msgHidder;

	/** Horizontal location in the component where this notification panel must be shifted. */
	int horizontalLocation = 1;
	/** Vertical location in the component where this notification panel must be shifted. */
	int verticalLocation = 2;
	/** Number of pixels from the horizontal border by which this notification panel must be shifted horizontally. */
	int xShift = 0;
	/** Number of pixels from the vertical border by which this notification panel must be shifted vertically. */
	int yShift = 0;

	/** Build an empty (but visible and null icon) notification label. */
	public NotificationLabel(){
		super();
		build();
	}

	/** Build a notification label with a text, a null icon and a centered horizontal alignment.
	 * @param text	Text to display in the notification panel. */
	public NotificationLabel(String text){
		super(text);
		build();
	}

	/** Build a notification label with an image and a centered horizontal alignment.
	 * @param icon	Icon to put before the text. */
	public NotificationLabel(Icon icon){
		super(icon);
		build();
	}

	/** Build a notification label with a text, and with the given horizontal alignment (as expected).
	 * @param text			Text to display in the notification panel.
	 * @param horizontalAlignement	Horizontal location of the text and image within the label:
	 * 				one of the following constants defined in the SwingConstants interface:
	 * 				LEFT, CENTER, RIGHT, LEADING or TRAILING.
	 */
	public NotificationLabel(String text, int horizontalAlignement){
		super(text, horizontalAlignement);
		build();
	}

	/** Build a notification label with an icon and a horizontal alignment in the text.
	 * @param icon		Icon to put before the text.
	 * @param horizontalAlignement	Horizontal location of the text and image within the label: 
	 * 				one of the following constants defined in the SwingConstants interface:
	 * 				LEFT, CENTER, RIGHT, LEADING or TRAILING.
	 */
	public NotificationLabel(Icon icon, int horizontalAlignement){
		super(icon, horizontalAlignement);
		build();
	}

	/** Build a notification label with a text, icon and a horizontal alignment in the text.
	 * @param text			Text to display in the notification panel.
	 * @param icon			Icon to put before the text.
	 * @param horizontalAlignement	Horizontal location of the text and image within the label: 
	 * 				one of the following constants defined in the SwingConstants interface:
	 * 				LEFT, CENTER, RIGHT, LEADING or TRAILING.
	 */
	public NotificationLabel(String text, Icon icon, int horizontalAlignement){
		super(text, icon, horizontalAlignement);
		build();
	}

	/** Create the timer and all static icons (used by the different constructors).*/
	protected void build(){
		// Opacity is needed for the background colour, and its fading alpha, to be painted.
		setOpaque(true);
		// Create the timer to fade the error label:
		timDissolve = new Timer(100, msgHidder = new MsgHidder());
		timDissolve.setInitialDelay(5000);

		// Load the error icons:
		URL iconUrl = getClass().getResource(RalroVik.ICONS_DIR + "error.gif");
		icoError = (iconUrl==null?null:new ImageIcon(iconUrl));
		iconUrl = getClass().getResource(RalroVik.ICONS_DIR + "synchronizeError.png");
		icoRefreshError = (iconUrl==null?null:new ImageIcon(iconUrl));
	}

	/** Set how this notification label must be localized in the its parent component.
	 * By default, the notification panel is located in the top left corner of its parent.
	 * @param xAlignementInContainer	Horizontal location of this label in the parent container: one of:
	 * 				<ul>
	 * 					<li>{@link #LEFT} for the left.</li>
	 * 					<li>{@link #RIGHT} for the right.</li>
	 * 					<li>{@link #CENTER} for the middle.</li>
	 * 				</ul>
	 * @param yAlignementInContainer	Vertical location of this label in the panel: one of:
	 * 				<ul>
	 * 					<li>{@link #TOP} for the top.</li>
	 * 					<li>{@link #BOTTOM} for the bottom.</li>
	 * 					<li>{@link #CENTER} for the middle.</li>
	 * 				</ul>	 */
	public void setNotifyAlignement(int xAlignementInContainer, int yAlignementInContainer){
		// Values outside the listed constants are ignored and the previous alignment is kept.
		if (xAlignementInContainer == LEFT || xAlignementInContainer == RIGHT || xAlignementInContainer == CENTER)
			horizontalLocation = xAlignementInContainer;
		if (yAlignementInContainer == TOP || yAlignementInContainer == BOTTOM || yAlignementInContainer == CENTER)
			verticalLocation = yAlignementInContainer;
	}

	/** Set how much this error notification label must be shifted from the border of its parent
	 * in width and height. 
	 * @param horizontalShift	Horizontal shift of the error notification label (in pixels).
	 * @param verticalShift		Vertical shift of the error notification label (in pixels). */
	public void setNotifyLocation(int horizontalShift, int verticalShift){
		xShift = horizontalShift;
		yShift = verticalShift;
	}

	/** Informations to set the alignement and the displacement of the notification route.
	 * @param horizontalShift	Horizontal shift of the error notification label (in pixels).
	 * @param verticalShift		Vertical shift of the error notification label (in pixels). 
	 * @param xAlignement		Horizontal alignement of this notification panel within its parent component: one of:
	 * 			<ul>
	 * 				<li>{@link #LEFT} for the left.</li>
	 * 				<li>{@link #RIGHT} for the right.</li>
	 * 				<li>{@link #CENTER} for the middle.</li>
	 * 			</ul>
	 * @param yAlignement		Vertical alignement of this notification panel within its parent component: one of:
	 * 			<ul>
	 * 				<li>{@link #TOP} for the top.</li>
	 * 				<li>{@link #BOTTOM} for the bottom.</li>
	 * 				<li>{@link #CENTER} for the middle.</li>
	 * 			</ul>	 */
	public void setNotifyLocation(int horizontalShift, int verticalShift, int xAlignement, int yAlignement){
		setNotifyAlignement(xAlignement, yAlignement);
		setNotifyLocation(horizontalShift, verticalShift);
	}

	/** Print the given exception in this notification panel.
	 * The type and the visual of component will change in function of the type of the given exception.
	 * @param ex	The exception to print in this notification panel. */
	public synchronized void printException(Exception ex) {
		// The running fade is stopped first so it cannot alter the colours being set for the new
		// message.
		timDissolve.stop();
		if(ex instanceof SEDException){
			SEDException sedEx = (SEDException)ex;
			// For a refresh error, the icon and colours mark the refresh, but the title comes from
			// the wrapped error, while the tooltip keeps the outer exception message.
			boolean refreshError = sedEx instanceof RefreshException;
			if (refreshError)
				sedEx = ((RefreshException)sedEx).getError();
			setIcon(refreshError ? icoRefreshError : icoError);
			setBorder(BorderFactory.createLineBorder(refreshError ? Color.ORANGE : Color.RED));
			// Colours are set with alpha 255 so each new message starts fully opaque, even after a
			// previous fade.
			setBackground(refreshError ? new Color(246, 235, 155, 255) : new Color(241, 184, 168, 255));
			setFont(getFont().deriveFont(Font.PLAIN));
			setText(sedEx.getTitle());
			setToolTipText(ex.getMessage());
			setForeground(new Color(0, 0, 0, 255));
		}else{
			setIcon(icoError);
			setBorder(BorderFactory.createLineBorder(Color.RED));
			setBackground(new Color(241, 184, 168, 255));
			setFont(getFont().deriveFont(Font.BOLD));
			setText(ex.getMessage());
			setToolTipText(ex.getMessage());
			setForeground(new Color(0, 0, 0, 255));
		}
		updateBounds();
		startShading();
	}

	@Override
	public void setIcon(Icon ico){
		super.setIcon(ico);
	}

	@Override
	public void setText(String txt){
		super.setText(txt);
	}

	/** Internally updates the location and the size of this notification label. */
	protected void updateBounds(){
		int x = xShift, y = yShift;
		FontMetrics fm = getFontMetrics(this.getFont());
		// For example, a 16 px icon and 120 px of text give a width of 156.
		int width = (getIcon()==null?0:getIcon().getIconWidth()) + fm.stringWidth(this.getText()==null?"":this.getText()) + 20; // 20 pixels left as an horizontal margin
		int height = Math.max((getIcon()==null?0:getIcon().getIconHeight()), fm.getHeight());

		if (getParent() != null){

			// The width is capped at half the parent width. Without a parent, the raw shifts and
			// the uncapped size are used.
			if (width > getParent().getWidth()/2)
				width = getParent().getWidth()/2;

			// Any value other than CENTER or RIGHT keeps x at xShift, so the default 1 places the
			// label at the left. Likewise, a vertical value other than CENTER or BOTTOM keeps y at
			// yShift.
			switch (horizontalLocation){
				case CENTER:
					// With a parent width of 400, a width of 100 and an xShift of 10, CENTER gives
					// x = 145 and RIGHT gives x = 290.
					x = ((getParent()==null?0:getParent().getWidth()) - width - xShift)/2;
					break;
				case RIGHT:
					x = (getParent()==null?0:getParent().getWidth()) - xShift - width;
					break;
			}

			switch (verticalLocation){
				case CENTER:
					y = ((getParent()==null?0:getParent().getHeight()) - height - yShift)/2;
					break;
				case BOTTOM:
					y = (getParent()==null?0:getParent().getHeight()) - yShift - height;
					break;
			}

		}

		setBounds(x, y, width, height);
	}

	/** Make visible the notification panel and start (or bring back) the shading of this notification panel. */
	public void startShading(){
		timDissolve.stop();
		msgHidder.alpha = 255;
		// Without a parent, nothing is shown and the timer stays stopped.
		if (getParent() != null){
			setVisible(true);
			getParent().repaint();
			timDissolve.start();
		}
	}


	/** Timer action which dissolves the error message in the panel. */
	private final class MsgHidder implements ActionListener {
		/**
		 * The step is 255 / 10 = 25, so alpha goes 230, 205, ... 30, then reaches 5 on the tenth
		 * tick, about 0.9 s after the first fade step.
		 */
		protected int alpha = 255;
		protected int step = alpha / 10;

		@Override
		public void actionPerformed(ActionEvent evt) {
			JLabel lblMsg = NotificationLabel.this;
			Container container = lblMsg.getParent();

			alpha -= step;
			// Alpha is reset to 255 so the next message fades from fully opaque.
			if (alpha < 10){
				alpha = 255;
				timDissolve.stop();
				lblMsg.setVisible(false);
				container.repaint();
			}else{
				Color col = lblMsg.getForeground();
				lblMsg.setForeground(new Color(col.getRed(), col.getGreen(), col.getBlue(), alpha));

				col = lblMsg.getBackground();
				lblMsg.setBackground(new Color(col.getRed(), col.getGreen(), col.getBlue(), alpha));

				container.repaint();
			}
		}
	}

}
