/*
 * Offers a modal dialog that subtracts one SED from another. The user picks two entries from the
 * plugin's current SED list and a result name, and Compute builds an Operation expression from
 * their positions. A non-empty result is renamed, registered with the plugin as a new source and
 * displayed. A static counter shared by every instance numbers the default result names, is
 * increased only on success, and is set back to zero by reset. The constructor builds, places and
 * shows the dialog, and because the dialog is modal the constructor does not return until it is
 * closed.
 */
package ralrovik.interfaceGraphique;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.net.URL;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;

import ralrovik.errors.SEDException;
import ralrovik.plugin.RalroVik;
import ralrovik.sed.SED;
import ralrovik.sed.source.SEDSource;
import ralrovik.sed.source.aladin.Circle;
import ralrovik.sed.source.aladin.Polygon;
import ralrovik.sed.source.operation.Operation;

public class BackgroundSubtractorDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	protected final RalroVik plugin;

	/**
	 * Snapshot of the plugin's SEDs, taken in build; both combo boxes list this one vector, so
	 * their indices refer to the same order.
	 */
	protected Vector<SED> seds = new Vector<SED>();

	protected static int numSubtraction = 0;

	protected JTextField txtResultName;
	protected JComboBox cboLeftOperand, cboRightOperand;
	protected JButton cmdCompute, cmdCancel;

	public BackgroundSubtractorDialog(JFrame owner, RalroVik plug) {
		super(owner);

		plugin = plug;

		build();
		setLocationRelativeTo(owner);
		setVisible(true);
	}

	private void build() {
		buildSEDIcon();
		JLabel lblName = new JLabel("<html><b>Name</b> <i>(needed)</i>: ");
		// The default name carries the counter, e.g. "On - Off (2)" after two successful
		// subtractions since the last reset.
		txtResultName = new JTextField("On - Off (" + numSubtraction + ")");
		txtResultName.addKeyListener(new KeyListener() {
			public void keyReleased(KeyEvent e) {
				// Compute stays enabled only while the trimmed name is non-empty: a name of two
				// spaces disables it, while the non-empty default keeps it enabled at the start.
				cmdCompute.setEnabled(txtResultName.getText().trim().length() != 0);
			}

			public void keyTyped(KeyEvent e) {}

			public void keyPressed(KeyEvent e) {}
		});
		JPanel panResultName = new JPanel(new BorderLayout());
		panResultName.add(lblName, BorderLayout.WEST);
		panResultName.add(txtResultName, BorderLayout.CENTER);

		seds = new Vector<SED>();
		Iterator<SED> it = plugin.getSEDs();
		while (it.hasNext())
			seds.add(it.next());
		cboLeftOperand = new JComboBox(seds);
		cboLeftOperand.setRenderer(new SEDListCellRenderer());
		cboLeftOperand.setEditable(false);
		if (seds.size() > 0)
			cboLeftOperand.setSelectedIndex(0);
		JLabel lblMinus = new JLabel(" - ");
		lblMinus.setFont(lblMinus.getFont().deriveFont(Font.BOLD));
		cboRightOperand = new JComboBox(seds);
		cboRightOperand.setRenderer(new SEDListCellRenderer());
		cboRightOperand.setEditable(false);
		if (seds.size() > 0)
			cboRightOperand.setSelectedIndex(seds.size() > 1 ? 1 : 0);
		JPanel panOperation = new JPanel();
		panOperation.add(cboLeftOperand);
		panOperation.add(lblMinus);
		panOperation.add(cboRightOperand);

		cmdCompute = new JButton("Compute");
		cmdCompute.setEnabled(true);
		cmdCompute.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// With no SED loaded both models are empty and Compute does nothing, leaving the
				// dialog open.
				if (cboLeftOperand.getModel().getSize() > 0 && cboRightOperand.getModel().getSize() > 0) {
					try {
						// Operands are named by 1-based position in the snapshot: left index 0 and
						// right index 2 give the expression "$1-$3".
						Operation result = new Operation("$" + (cboLeftOperand.getSelectedIndex() + 1) + "-$" + (cboRightOperand.getSelectedIndex() + 1), plugin);
						SED resultSp = result.getSED();
						// A null or empty result is neither named nor added, and the counter stays
						// unchanged, though the dialog is still disposed below.
						if (resultSp != null && !resultSp.isEmpty()) {
							resultSp.setName(txtResultName.getText());
							plugin.addSEDSource(result);
							plugin.showSED(resultSp);
							numSubtraction++;
						}
					} catch (SEDException ce) {
						// The dialog is hidden before the error message appears, then disposed
						// below just as on the success path.
						setVisible(false);
						JOptionPane.showMessageDialog(BackgroundSubtractorDialog.this, ce.getMessage(), ce.getTitle(), JOptionPane.ERROR_MESSAGE);
					}
					dispose();
				}
			}
		});
		cmdCancel = new JButton("Cancel");
		cmdCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel panCommands = new JPanel();
		panCommands.add(cmdCompute);
		panCommands.add(cmdCancel);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panResultName, BorderLayout.NORTH);
		getContentPane().add(panOperation, BorderLayout.CENTER);
		getContentPane().add(panCommands, BorderLayout.SOUTH);

		setTitle("Background subtractor");
		pack();

		// The title icon reuses the calculator image and is set only when that resource exists.
		URL iconTitle = getClass().getResource(RalroVik.ICONS_DIR + "calculator.gif");
		if (iconTitle != null)
			setIconImage(new ImageIcon(iconTitle).getImage());

		setModal(true);
		setResizable(false);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	}

	protected final class SEDListCellRenderer extends JLabel implements ListCellRenderer {
		private static final long serialVersionUID = 1L;

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			// Entries are cast to SED, so the combo models must hold only SED instances.
			SED sed = (SED)value;
			// A combo box without SED renders no selection.
			if (sed == null) {
				setText("");
				setIcon(null);
				return this;
			}
			// The text colour starts as the plugin's colour for this SED; circle and polygon
			// sources replace it with their own shape colour.
			Color color = plugin.getColor(sed);

			setText(sed.getName());

			if (sed.getSource() != null) {
				SEDSource src = sed.getSource();
				String srcType = src.getType();
				if (srcType.equals(Circle.CIRCLE_TYPE)) {
					setIcon(icoCircle);
					color = ((Circle)src).getColor();
				} else if (srcType.equals(Polygon.POLYGON_TYPE)) {
					setIcon(icoPolygon);
					color = ((Polygon)src).getColor();
				} else if (srcType.equals(Operation.OPERATION_TYPE)) {
					setIcon(icoOperation);
				} else
					setIcon(null);
			} else
				setIcon(null);

			setForeground(color);

			// The highlight follows cellHasFocus rather than isSelected.
			if (cellHasFocus)
				setBackground(list.getSelectionBackground());
			else
				setBackground(list.getBackground());

			return this;
		}
	}

	/**
	 * Icons are cached statically by buildSEDIcon and shared by every dialog; a field stays null
	 * when its resource is missing, and the renderer then shows no icon.
	 */
	private static ImageIcon icoPos = null;
	private static ImageIcon icoCircle = null;
	private static ImageIcon icoPolygon = null;
	private static ImageIcon icoOperation = null;
	private static ImageIcon icoCatalog = null;

	/**
	 * Each icon is loaded only while its field is still null, so an icon found once is reused,
	 * while a missing one is looked up again at the next build.
	 */
	private final void buildSEDIcon() {

		/* Build the position icon */
		if (icoPos == null) {
			URL urlIcon = getClass().getResource(RalroVik.ICONS_DIR + "position.gif");
			if (urlIcon != null)
				icoPos = new ImageIcon(urlIcon);
		}

		/* Build the circle icon */
		if (icoCircle == null) {
			URL urlIcon = getClass().getResource(RalroVik.ICONS_DIR + "circle.gif");
			if (urlIcon != null)
				icoCircle = new ImageIcon(urlIcon);
		}

		/* Build the polygon icon */
		if (icoPolygon == null) {
			URL urlIcon = getClass().getResource(RalroVik.ICONS_DIR + "polygon.gif");
			if (urlIcon != null)
				icoPolygon = new ImageIcon(urlIcon);
		}

		/* Build the operation icon */
		if (icoOperation == null) {
			URL urlIcon = getClass().getResource(RalroVik.ICONS_DIR + "calculator.gif");
			if (urlIcon != null)
				icoOperation = new ImageIcon(urlIcon);
		}

		/* Build the catalog icon */
		if (icoCatalog == null) {
			URL urlIcon = getClass().getResource(RalroVik.ICONS_DIR + "source3.png");
			if (urlIcon != null)
				icoCatalog = new ImageIcon(urlIcon);
		}
	}

	/**
	 * After reset, the next dialog proposes "On - Off (0)" again.
	 */
	public static final void reset() {
		numSubtraction = 0;
	}
}
