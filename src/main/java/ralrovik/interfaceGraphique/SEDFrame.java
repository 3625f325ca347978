/*
 * Builds and runs the plugin's main Swing window: a list of SED series on the left, a plotted
 * graph with its unit and style controls on the right, plus menus and a toolbar for synchronizing
 * with Aladin and sending spectra over SAMP. The constructor assembles the parts in a fixed order:
 * the Graph must exist before the list, whose model wraps it, and every widget must exist before
 * activatePlugin(false) disables them. The plugin then drives the frame through addSerie,
 * removeSerie, drawingSeries and the activate methods. User events reach inner listener classes,
 * which forward to myPlugin, proxy, myGraph or each SED's source. The list selection and the
 * series combo decide what the metadata tabs and the style controls show.
 */
package ralrovik.interfaceGraphique;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.MediaTracker;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import ralrovik.errors.ErrorsLog;
import ralrovik.errors.ErrorsNotifier;
import ralrovik.errors.SEDException;
import ralrovik.graphe.AGraphFrame;
import ralrovik.graphe.CirclePoint;
import ralrovik.graphe.CrossPoint;
import ralrovik.graphe.DefaultPoint;
import ralrovik.graphe.FrameOfReference;
import ralrovik.graphe.Graph;
import ralrovik.graphe.Point;
import ralrovik.graphe.Serie;
import ralrovik.graphe.SquarePoint;
import ralrovik.graphe.StarPoint;
import ralrovik.plugin.AladinImage;
import ralrovik.plugin.AladinProxy;
import ralrovik.plugin.MySwingWorker;
import ralrovik.plugin.RalroVik;
import ralrovik.plugin.UserPreferences;
import ralrovik.sed.ExportTask;
import ralrovik.sed.SED;
import ralrovik.sed.SEDPoint;
import ralrovik.sed.source.SEDSource;
import ralrovik.sed.source.aladin.Circle;
import ralrovik.sed.source.aladin.PhotometrySource;
import ralrovik.sed.source.aladin.Polygon;
import ralrovik.sed.source.operation.Operation;
import ralrovik.sed.unit.AxisUnit;
import ralrovik.sed.unit.PhysicalQuantity;
import ralrovik.sed.unit.UnitDef;

/**
 * Main frame for the plugin. <br />
 * The main features are : <br />
 * <br />
 * - a view of the photometric spectrums list, <br />
 * - a 2d graph view of the selected spectrums.
 */
public class SEDFrame extends JFrame implements IGraphManager, ISEDPluginGI,
		ErrorsNotifier, WindowListener {

	/**
	 * serialVersionUID
	 * 
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Its height, read after pack(), sets the vertical offset of the notification label.
	 */
	protected JMenuBar menuBar;
	// Menu
	protected JMenu mnuPlugin;
	protected JFileChooser openDialog;
	/**
	 * Runs the same cleanup as closing the window.
	 */
	protected JMenuItem mnuPlugin_Quit; // Item

	protected JMenuItem mnuPlugin_Preferences;

	protected JMenu mnuSpectrum;
	protected JMenuItem mnuSpectrum_Rename; // Item
	protected JMenuItem mnuSpectrum_Refresh; // Item
	protected JMenuItem mnuSpectrum_Delete; // Item
	/**
	 * Kept in step with cmdLock by LockSpectrumActionListener and by the list selection listener,
	 * so either control shows the true lock state.
	 */
	protected JCheckBoxMenuItem mnuSpectrum_Lock; // Item
	protected JMenuItem mnuSpectrum_Export; // Item
	/**
	 * Its items are rebuilt from the connected SAMP clients each time the menu opens.
	 */
	protected JMenu mnuSpectrum_SendTo;

	protected JMenu mnuTools;
	protected JMenuItem mnuTools_Calculator;
	protected JMenuItem mnuTools_Subtractor;
	protected JMenuItem mnuCharac;

	protected JMenu mnuHelp;
	protected JMenuItem mnuHelp_About;

	// Cards above the graph
	protected JPanel panCards;
	/**
	 * Shows the icon of the visible card, or the card's name as text when the icon resource was
	 * not found.
	 */
	protected JLabel lblCardIcon;
	/**
	 * Uses CardLayout, with UNITS and GRAPH_PREFERENCES as the card keys.
	 */
	protected JPanel cards;

	// Panel properties
	protected static final String UNITS = "Units";
	/**
	 * Both constants serve as card keys and as the fallback text of lblCardIcon.
	 */
	protected static final String GRAPH_PREFERENCES = "Graph edition";

	/**
	 * Static and loaded in buildCards; stays null when the image resource is missing.
	 */
	protected static ImageIcon icoUnits = null;
	protected static ImageIcon icoGraphPreferences = null;

	/**
	 * The last entry of each units combo; picking it opens UnitsCustomizeDialog instead of
	 * choosing a unit.
	 */
	public static final String ADD_NEW_UNIT = "Others...";

	// Card for units
	protected JPanel cardUnits;
	protected JLabel lblAbscissa;
	protected JLabel lblOrdinate;
	protected JComboBox cboAbscissaKind;
	protected JComboBox cboAbscissaUnits;
	protected JComboBox cboOrdinateKind;
	protected JComboBox cboOrdinateUnits;
	protected JCheckBox chkAbscissaLog;
	protected JCheckBox chkOrdinateLog;
	/**
	 * Hidden by drawingSeries when the caller passes showYConfig as false.
	 */
	protected JPanel panOrdinate;

	// Card for Graph preferences
	protected JPanel cardGraphPreferences;
	protected JTextField txtGraphTitle;
	protected JComboBox cboBackground;
	protected JComboBox cboForeground;
	/**
	 * Holds the drawn series; its selected serie is the one changed by the connection, point style
	 * and color controls.
	 */
	protected JComboBox cboSeries;
	protected JToggleButton cmdConnectPoints;
	protected JComboBox cboPointStyles;
	/**
	 * Entry 0 is null and is drawn as "Auto"; entry i > 0 is Serie.SERIE_COLORS[i - 1].
	 */
	protected JComboBox cboColor;

	// SED list
	protected JPanel panSpectrumList;
	protected JToolBar toolBarList;
	/**
	 * The lock icons are static, so later frames reuse the images already loaded.
	 */
	protected static ImageIcon icoLock = null;
	protected static ImageIcon icoUnlock = null;
	protected JToggleButton cmdLock;
	protected JToggleButton cmdInfo;
	protected JButton cmdReload;
	protected JButton cmdDelete;
	protected JButton cmdSave;
	protected JButton cmdSendTo;
	/**
	 * Allows multiple intervals; its selection decides the metadata shown and which lock and
	 * reload controls are enabled.
	 */
	protected SEDJList lstSEDs;
	/**
	 * Built from myGraph in buildSpectrumList, which is why the graph is constructed first.
	 */
	protected SEDListModel series;

	// Series metadata
	protected JTabbedPane panMetadata;

	// SED	
	protected JLabel lblNameField;
	protected JLabel lblName;
	protected JButton cmdRename;
	protected JLabel lblTypeField;
	protected JLabel lblType;
	protected JLabel lblRaField;
	protected JLabel lblRa;
	protected JLabel lblDecField;
	protected JLabel lblDec;
	protected JLabel lblRadiusField;
	protected JLabel lblRadius;

	// Points
	protected int selectedPoint;
	protected JLabel lblPointNumberField;
	/**
	 * Holds a 1-based point number; 0 means no point is selected.
	 */
	protected JSpinner spiPointNumber;
	protected JLabel lblNbPoints;
	protected JLabel lblWavelengthField;
	protected JLabel lblWavelength;
	protected JLabel lblFluxField;
	protected JLabel lblFlux;
	protected JLabel lblImageField;
	protected JLabel lblImage;
	protected JButton cmdViewCharacFile;

	// Tab graph
	protected JPanel panGraph;
	/**
	 * Final and assigned in the constructor before the spectrum list, whose model needs it.
	 */
	protected final Graph myGraph;

	// tool bar for graph frame
	protected JToolBar graphToolBar;
	protected JToggleButton cmdUnits;
	protected JToggleButton cmdGraphPreferences;
	protected JToggleButton cmdGrid;
	protected JToggleButton cmdLegend;
	protected JToggleButton cmdPositionCursor;
	protected JButton cmdExport;
	protected ActionListener exportActionListener;

	/**
	 * Visible only while the position cursor toggle is selected.
	 */
	protected JPanel panPosition;
	protected JLabel lblXPosition;
	protected JLabel lblYPosition;

	// Dialogs for plugin menu
	protected CalculatorDialog myCalculator;

	// Export
	protected ExportDialog myExportFigureDialog;
	protected ExportDialog myExportSpectrumDialog;

	// plugin tool bar
	protected JToolBar pluginToolBar;
	/**
	 * Starts selected; its item listener pushes each change to the Aladin proxy.
	 */
	protected JCheckBox chkInteracts;

	protected static ImageIcon icoConnect = null;
	protected static ImageIcon icoDisconnect = null;

	protected JButton cmdErrors;

	/**
	 * Static so the static SynchronizePropertyChangeListener can swap the synchronize button
	 * between these two icons.
	 */
	protected static ImageIcon icoSynchronize = null;
	protected static ImageIcon icoStop = null;
	protected JButton cmdRefreshAll;
	/**
	 * Range 0 to 100, hidden until a synchronization starts.
	 */
	protected JProgressBar progress;
	/**
	 * Created after pack() because its location depends on the laid-out toolbar and menu bar
	 * heights.
	 */
	protected NotificationLabel lblNotification;

	// dialogs
	protected CharacEditor noCharacDialog;
	protected AboutDialog about;

	protected final RalroVik myPlugin;
	protected final AladinProxy proxy;

	/**
	 * Builds every part in a fixed order, then shows the frame. The plugin reference gives the
	 * Aladin proxy and the X and Y axis units that the editor and the unit combos start from.
	 */
	public SEDFrame(RalroVik plugin, AGraphFrame g) {
		myPlugin = plugin;
		proxy = myPlugin.getAladinProxy();

		getContentPane().setLayout(new BorderLayout());

		about = new AboutDialog(this);
		// Built lazily by the export listeners, so an unused dialog is never created.
		myExportFigureDialog = null;
		myExportSpectrumDialog = null;

		// Characterization editor
		noCharacDialog = new CharacEditor(this,
				myPlugin.getXAxis(), myPlugin.getYAxis());

		// menubar
		buildMenuBar();

		// Tool bar
		buildPluginToolBar();

		// The Graph must be built before the SEDs list
		myGraph = new Graph(this, g);

		// List of spectrums
		buildSpectrumList();

		// Plot graph
		buildGraphPanel();

		// Puts the spectrum list on the left and the graph on the right, with the divider 200
		// pixels from the left edge.
		JSplitPane splGraph = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
				panSpectrumList, panGraph);
		splGraph.setOpaque(true);
		splGraph.setOneTouchExpandable(true);
		splGraph.setDividerLocation(200);
		splGraph.setDividerSize(8);

		getContentPane().add(splGraph, BorderLayout.CENTER);

		// title
		setTitle("S.E.D. Plugin - v2.0 Beta");
		// The window icon is optional; without the resource the platform default stays.
		URL iconTitle = getClass().getResource(
				RalroVik.ICONS_DIR + "sed.gif");
		if (iconTitle != null) {
			setIconImage(new ImageIcon(iconTitle).getImage());
		}
		// Starts with every list and graph control disabled and emptied until addSerie brings a
		// first SED; it also calls activateGraph(false), so every widget must already exist here.
		activatePlugin(false);

		// window
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(this);
		// pack() lays out the frame, so the toolbar and menu bar heights read just below are real
		// sizes rather than zero.
		pack();

		// for errors notification
		lblNotification = new NotificationLabel();
		lblNotification.setBackground(Color.WHITE);
		lblNotification.setForeground(Color.BLACK);
		lblNotification.setNotifyAlignement(SwingConstants.RIGHT,
				SwingConstants.TOP);
		lblNotification.setNotifyLocation(0, pluginToolBar.getHeight()
				+ menuBar.getHeight());
		// Layer 1 sits above the default layer 0 of the layered pane, so notifications are drawn
		// over the content.
		this.getLayeredPane().add(lblNotification, new Integer(1));

		// Show the window
		setVisible(true);
	}

	public final Graph getGraph() {
		return myGraph;
	}

	/**
	 * Changing the selection fires InteractionItemListener, which informs the proxy and restyles
	 * the check box.
	 */
	public void setChkInteracts(boolean checked) {
		chkInteracts.setSelected(checked);
	}

	/**
	 * Creates the Plugin, Spectrum, Tools and Help menus and installs them. The Spectrum items
	 * reuse the same listener classes as the list toolbar buttons, so menu and buttons act alike.
	 */
	private final void buildMenuBar() {
		mnuPlugin = new JMenu("Plugin");
		mnuPlugin.setMnemonic('P');

		mnuPlugin_Preferences = new JMenuItem("Preferences...");
		mnuPlugin_Preferences.setMnemonic('P');
		URL iconUrl = getClass().getResource(
				RalroVik.ICONS_DIR + "settings.gif");
		if (iconUrl != null) {
			mnuPlugin_Preferences.setIcon(new ImageIcon(iconUrl));
		}
		mnuPlugin_Preferences.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// A new preferences dialog is built each time the item is chosen.
				new PreferencesDialog(SEDFrame.this).setVisible(true);
			}
		});
		mnuPlugin.add(mnuPlugin_Preferences);

		mnuPlugin.addSeparator();

		mnuPlugin_Quit = new JMenuItem("Quit");
		mnuPlugin_Quit.setMnemonic('Q');
		// Ctrl+Q quits through the same cleanup as the close button.
		mnuPlugin_Quit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q,
				InputEvent.CTRL_MASK));
		mnuPlugin_Quit.addActionListener(new ExitActionListener());
		mnuPlugin.add(mnuPlugin_Quit);

		mnuSpectrum = new JMenu("Spectrum");
		mnuSpectrum.setMnemonic('S');

		mnuSpectrum_Rename = new JMenuItem("Rename");
		mnuSpectrum_Rename.setMnemonic('n');
		// F2 asks the list to start renaming its selected value in place.
		mnuSpectrum_Rename.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_F2, 0));
		iconUrl = getClass().getResource(
				RalroVik.ICONS_DIR + "pencil.gif");
		if (iconUrl != null) {
			mnuSpectrum_Rename.setIcon(new ImageIcon(iconUrl));
		}
		mnuSpectrum_Rename.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				lstSEDs.triggerRenameSelectedValue();
			}
		});
		mnuSpectrum.add(mnuSpectrum_Rename);

		mnuSpectrum_Refresh = new JMenuItem("Refresh");
		mnuSpectrum_Refresh.setMnemonic('R');
		// F5 refreshes the selected spectra; when the list has focus its key listener handles F5
		// first and consumes it.
		mnuSpectrum_Refresh.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_F5, 0));
		iconUrl = getClass().getResource(
				RalroVik.ICONS_DIR + "refresh.gif");
		if (iconUrl != null) {
			mnuSpectrum_Refresh.setIcon(new ImageIcon(iconUrl));
		}
		mnuSpectrum_Refresh.addActionListener(new ReloadActionListener());
		mnuSpectrum.add(mnuSpectrum_Refresh);

		mnuSpectrum_Delete = new JMenuItem("Delete");
		mnuSpectrum_Delete.setMnemonic('D');
		// Delete hides the selected spectra; the list key listener consumes Delete so the two do
		// not both run.
		mnuSpectrum_Delete.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_DELETE, 0));
		iconUrl = getClass().getResource(
				RalroVik.ICONS_DIR + "delete.gif");
		if (iconUrl != null) {
			mnuSpectrum_Delete.setIcon(new ImageIcon(iconUrl));
		}
		mnuSpectrum_Delete.addActionListener(new DeleteSpectrumActionListener());
		mnuSpectrum.add(mnuSpectrum_Delete);

		mnuSpectrum_Lock = new JCheckBoxMenuItem("Lock");
		mnuSpectrum_Lock.setMnemonic('L');
		iconUrl = getClass().getResource(
				RalroVik.ICONS_DIR + "lock.gif");
		if (iconUrl != null) {
			mnuSpectrum_Lock.setIcon(new ImageIcon(iconUrl));
		}
		// The same listener serves cmdLock; it tells the two apart by the event source.
		mnuSpectrum_Lock.addActionListener(new LockSpectrumActionListener());
		mnuSpectrum.add(mnuSpectrum_Lock);

		mnuSpectrum.addSeparator();

		mnuSpectrum_Export = new JMenuItem("Export...");
		mnuSpectrum_Export.setMnemonic('E');
		iconUrl = getClass().getResource(
				RalroVik.ICONS_DIR + "save.gif");
		if (iconUrl != null) {
			mnuSpectrum_Export.setIcon(new ImageIcon(iconUrl));
		}
		mnuSpectrum_Export.addActionListener(new ExportActionListener());
		mnuSpectrum.add(mnuSpectrum_Export);

		mnuSpectrum_SendTo = new JMenu("Send to...");
		mnuSpectrum_SendTo.setMnemonic('S');
		iconUrl = getClass().getResource(
				RalroVik.ICONS_DIR + "samp.gif");
		if (iconUrl != null) {
			mnuSpectrum_SendTo.setIcon(new ImageIcon(iconUrl));
		}
		// The listener refills this submenu on each opening, so it reflects the SAMP clients known
		// at that moment.
		mnuSpectrum_SendTo.addMenuListener(new SendToMenuListener());
		mnuSpectrum.add(mnuSpectrum_SendTo);

		mnuTools = new JMenu("Tools");
		mnuTools.setMnemonic('T');

		mnuTools_Subtractor = new JMenuItem("Background subtraction...");
		mnuTools_Subtractor.setMnemonic('B');
		mnuTools_Subtractor.addActionListener(new SubtractActionListener());
		mnuTools.add(mnuTools_Subtractor);

		mnuTools_Calculator = new JMenuItem("Calculator");
		mnuTools_Calculator.setMnemonic('C');
		mnuTools_Calculator.addActionListener(new ComputeActionListener());
		mnuTools.add(mnuTools_Calculator);

		// Opens the characterization editor with null as the image to select.
		mnuCharac = new JMenuItem("Characterization editor");
		mnuCharac.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				displayCharacterization(null);
			}
		});
		mnuTools.add(mnuCharac);

		mnuHelp = new JMenu("Help");
		mnuHelp_About = new JMenuItem("About...");
		mnuHelp_About.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				about.setVisible(true);
			}
		});
		mnuHelp.add(mnuHelp_About);

		// Add menu to menubar
		menuBar = new JMenuBar();

		// Menus appear left to right in the order they are added.
		menuBar.add(mnuPlugin);
		menuBar.add(mnuSpectrum);
		menuBar.add(mnuTools);
		menuBar.add(mnuHelp);

		setJMenuBar(menuBar);
	}

	/**
	 * Asks the plugin to clean up; the Quit item and the window close button lead to the same
	 * call.
	 */
	private final class ExitActionListener implements ActionListener {

		public ExitActionListener() {
		}

		public void actionPerformed(ActionEvent e) {
			myPlugin.cleanup();
		}
	}

	/**
	 * Shared by the Export menu item and the list's save button. Nothing happens while the graph
	 * is empty; otherwise one spectrum export dialog, built once, is shown again for each request.
	 */
	private final class ExportActionListener implements ActionListener {

		public ExportActionListener() {
		}

		public void actionPerformed(ActionEvent e) {
			if (!myGraph.isEmpty()) {
				if (myExportSpectrumDialog == null) {
					myExportSpectrumDialog = new ExportDialog(false);
				}
				myExportSpectrumDialog.show(SEDFrame.this, myGraph);
			}
		}
	}

	/**
	 * On a left-button press, and only while SAMP is connected, builds a popup of every client
	 * that accepts any message type and shows it where the mouse was pressed. The client map is
	 * keyed by message type, then by client id; a client registered under two types appears twice,
	 * once per type.
	 */
	private final class SendToMouseListener extends MouseAdapter {
		public SendToMouseListener() {
		}

		@Override
		public void mousePressed(MouseEvent e) {
			if (e.getButton() != MouseEvent.BUTTON1
					|| !myPlugin.isSampConnected()) {
				return;
			}

			JPopupMenu popup = new JPopupMenu();

			Map<String, HashMap<String, Object[]>> mapMTypes = myPlugin
					.getSampClients();
			Iterator<String> itMType = mapMTypes.keySet().iterator();
			while (itMType.hasNext()) {
				String mtype = itMType.next();

				Map<String, Object[]> mapClients = mapMTypes.get(mtype);
				Iterator<String> itClient = mapClients.keySet().iterator();
				while (itClient.hasNext()) {
					String clientId = itClient.next();

					Object[] metadata = mapClients.get(clientId);

					// metadata[0] holds the client name shown as the item text, metadata[1] an
					// optional icon URL.
					JMenuItem clientItem = new JMenuItem((String) metadata[0]);
					if (metadata[1] != null) {
						// Icons are stretched to 24x24; getScaledImage returns null for an image
						// that did not finish loading, which leaves the item without an icon.
						clientItem.setIcon(getScaledImage(new ImageIcon(
								(URL) metadata[1]), 24, 24));
					}
					clientItem
							.addActionListener(new SampClientActionListener(
									mtype, clientId));
					popup.add(clientItem);
				}
			}

			popup.show(e.getComponent(), e.getX(), e.getY());
		}

	}

	/**
	 * Fills the Send to submenu with the same client items the popup uses.
	 */
	private final class SendToMenuListener implements MenuListener {

		public SendToMenuListener() {
		}

		public void menuCanceled(MenuEvent e) {
		}

		public void menuDeselected(MenuEvent e) {
		}

		public void menuSelected(MenuEvent e) {
			// Emptied first so items do not pile up across openings; while SAMP is disconnected
			// the submenu stays empty.
			mnuSpectrum_SendTo.removeAll();

			if (!myPlugin.isSampConnected()) {
				return;
			}

			Map<String, HashMap<String, Object[]>> mapMTypes = myPlugin
					.getSampClients();
			Iterator<String> itMType = mapMTypes.keySet().iterator();
			while (itMType.hasNext()) {
				String mtype = itMType.next();

				Map<String, Object[]> mapClients = mapMTypes.get(mtype);
				Iterator<String> itClient = mapClients.keySet().iterator();
				while (itClient.hasNext()) {
					String clientId = itClient.next();

					Object[] metadata = mapClients.get(clientId);

					JMenuItem clientItem = new JMenuItem((String) metadata[0]);
					if (metadata[1] != null) {
						clientItem.setIcon(getScaledImage(new ImageIcon(
								(URL) metadata[1]), 24, 24));
					}
					clientItem
							.addActionListener(new SampClientActionListener(
									mtype, clientId));
					mnuSpectrum_SendTo.add(clientItem);
				}
			}
		}
	}

	/**
	 * Remembers the message type and client chosen in the menu or popup, so the export and send go
	 * to that pair.
	 */
	private final class SampClientActionListener implements ActionListener {

		private final String clientId;

		private final String mtype;

		public SampClientActionListener(String msgType, String id) {
			clientId = id;
			mtype = msgType;
		}

		/**
		 * Optionally confirms with the user, exports the selected serie to a VOTable file, waits
		 * for the export, then sends the file under the SED's name.
		 */
		public void actionPerformed(ActionEvent e) {
			// ask confirmation, showing the ordinate unit
			if (UserPreferences.getCurrentInstance()
					.askConfirmationBeforeSendToSamp()) {
				// With the option array {"Yes", "No"}, the returned index of "Yes" is 0, which
				// equals JOptionPane.YES_OPTION; No and closing the dialog send nothing.
				int choice = JOptionPane.showOptionDialog(
						SEDFrame.this,
						new StringBuilder(
								"Ordinate unit is : ")
								.append(myPlugin.getYAxis().getUnit().unicodeSymbol)
								.append("\nAre you sure you want to continue ?")
								.toString(), "Send to SAMP",
						JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE, null, new String[] {
								"Yes", "No" }, null);
				if (choice != JOptionPane.YES_OPTION) {
					return;
				}
			}

			try {
				// preparing file
				File exportedVOTable = new File(RalroVik.getNextSendFileName());
				exportedVOTable.delete();

				// The selected SED's serie is exported, as it is the one the message is named after.
				ExportTask task = new ExportTask(myGraph, myGraph.getAllSeries().indexOf(
						lstSEDs.getSelectedValue()), ExportTask.VOTABLE, exportedVOTable);

				// Shows a wait cursor while the export task runs and restores the default cursor
				// when it is done.
				task.addPropertyChangeListener(new PropertyChangeListener() {
					public void propertyChange(PropertyChangeEvent evt) {
						String property = evt.getPropertyName();
						if (property.equals("state")) {
							SwingWorker.StateValue state = (SwingWorker.StateValue) evt.getNewValue();
							switch (state) {
							case STARTED:
								setCursor(Cursor
										.getPredefinedCursor(Cursor.WAIT_CURSOR));
								break;
							case DONE:
								setCursor(Cursor.getDefaultCursor());
								break;
							default:
								break;
							}
						}
					}

				});

				// execute() starts the export in the background; get() below waits for it to
				// finish, so the message goes out only after the file is written.
				task.execute();

				try {
					File f = task.get();
					// A null result means no file was produced, and nothing is sent.
					if (f != null) {
						// now sending
						myPlugin.sendTo(mtype, clientId, exportedVOTable,
								lstSEDs.getSelectedValue().getSED().getName());
					}
				} catch (Exception ex) {
					// Interruption, export failure or a send error are all logged with the "SAMP
					// registering" context.
					ErrorsLog.getCurrentInstance().addException(
							new SEDException(ex, "SAMP registering"));
				}
			} catch (SEDException ex) {
				// Failures that happen while preparing the file or the task are logged as they
				// are.
				ErrorsLog.getCurrentInstance().addException(ex);
			}
		}
	}

	/**
	 * Asks each selected serie's source to update itself; series without a source are skipped, and
	 * an empty selection returns at once.
	 */
	private final class ReloadActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			if (lstSEDs.getSelectedIndex() == -1) {
				return;
			}
			Serie[] series = lstSEDs.getSelectedValues();
			for (Serie serie : series) {
				SEDSource src = serie.getSED().getSource();
				if (src != null) {
					src.update(true);
				}
			}
		}
	}

	/**
	 * Maps every selected serie to its SED and hands them all to the plugin in one hideSEDs call;
	 * an empty selection passes an empty array.
	 */
	private final class DeleteSpectrumActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// First create SED array which will be removed.
			Serie[] selectedValues = lstSEDs.getSelectedValues();
			SED[] seds = new SED[selectedValues.length];

			for (int i = 0; i < selectedValues.length; i++) {
				seds[i] = selectedValues[i].getSED();
			}

			myPlugin.hideSEDs(seds);
		}
	}

	/**
	 * Serves both cmdLock and the Lock menu item. The control that fired the event is taken as the
	 * truth and the other is set to match; then every selected source with one is frozen or
	 * unfrozen.
	 */
	private final class LockSpectrumActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			boolean select;

			if (e.getSource() instanceof JToggleButton) {
				select = cmdLock.isSelected();
				mnuSpectrum_Lock.setSelected(select);
			} else {
				select = mnuSpectrum_Lock.isSelected();
				cmdLock.setSelected(select);
			}

			Serie[] objs = lstSEDs.getSelectedValues();
			for (int i = 0; i < objs.length; i++) {

				SEDSource src = objs[i].getSED().getSource();
				if (src != null) {
					src.freeze(select);
				}
			}

			// A locked spectrum cannot be refreshed, so reloading is disabled while the lock is
			// on.
			cmdReload.setEnabled(!select);
			mnuSpectrum_Refresh.setEnabled(!select);
			// Repaints the list so its items can show the new lock state.
			lstSEDs.repaint();

			if (cmdLock.isSelected()) {
				cmdLock
						.setToolTipText("Selected spectrums are now protected against any Aladin stack modification.");
			} else {
				cmdLock
						.setToolTipText("Click to protect selected spectrums against any Aladin stack modification.");
			}
		}
	}

	/**
	 * The Info toggle shows or hides the metadata tabs; F1 in the list does the same.
	 */
	private final class InfoActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			panMetadata.setVisible(cmdInfo.isSelected());
		}
	}

	/**
	 * The subtraction dialog needs at least two SEDs. With fewer, an error is logged and the menu
	 * item is disabled; addSerie and removeSerie enable it again once two or more SEDs exist.
	 */
	private final class SubtractActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			if (myPlugin.getNbSEDs() > 1) {
				new BackgroundSubtractorDialog(SEDFrame.this, myPlugin);
			} else {
				ErrorsLog
						.getCurrentInstance()
						.addException(
								new SEDException(
										"Subtraction impossible",
										"Menu click",
										"More than 1 SED is required to subtract 2 SEDs !"));
				mnuTools_Subtractor.setEnabled(false);
			}
		}
	}

	/**
	 * Builds the calculator dialog once and shows the same instance on later requests.
	 */
	private final class ComputeActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			if (myCalculator == null) {
				myCalculator = new CalculatorDialog(SEDFrame.this, myPlugin);
			}
			myCalculator.setVisible(true);
		}
	}

	// shows or hides the units card
	private final class UnitsActionListener implements ActionListener {
		/**
		 * The Units and Graph preferences toggles act like a radio pair: pressing one deselects
		 * the other, and both share panCards, which is hidden when the pressed one ends up
		 * unselected.
		 */
		public void actionPerformed(ActionEvent e) {
			cmdGraphPreferences.setSelected(false);
			if (cmdUnits.isSelected()) {
				((CardLayout) cards.getLayout()).show(cards, SEDFrame.UNITS);
				if (icoUnits == null) {
					lblCardIcon.setText(SEDFrame.UNITS);
				} else {
					lblCardIcon.setIcon(icoUnits);
				}
				panCards.setVisible(true);
			} else {
				panCards.setVisible(false);
			}
		}
	}

	private final class GraphPreferencesActionListener implements
			ActionListener {

		public GraphPreferencesActionListener() {
		}

		/**
		 * Mirrors UnitsActionListener for the graph preferences card.
		 */
		public void actionPerformed(ActionEvent e) {
			cmdUnits.setSelected(false);
			if (cmdGraphPreferences.isSelected()) {
				((CardLayout) cards.getLayout()).show(cards,
						SEDFrame.GRAPH_PREFERENCES);
				if (icoGraphPreferences == null) {
					lblCardIcon.setText(SEDFrame.GRAPH_PREFERENCES);
				} else {
					lblCardIcon.setIcon(icoGraphPreferences);
				}
				panCards.setVisible(true);
			} else {
				panCards.setVisible(false);
			}
		}
	}

	private final class GridActionListener implements ActionListener {

		public GridActionListener() {
		}

		/**
		 * Sets grid visibility on the frame of reference; the graph is left untouched while it is
		 * empty. The tooltip names the next action, so "Hide grid" appears when the grid is shown.
		 */
		public void actionPerformed(ActionEvent e) {
			if (!myGraph.isEmpty()) {
				myGraph.getFrameOfReference().gridVisible = cmdGrid.isSelected();
				cmdGrid
						.setToolTipText(!cmdGrid.isSelected() ? "Show grid"
								: "Hide grid");
				myGraph.update();
			}
		}
	}

	private final class LegendActionListener implements ActionListener {

		public LegendActionListener() {
		}

		/**
		 * Sets legend visibility and redraws; nothing reaches the graph while it is empty.
		 */
		public void actionPerformed(ActionEvent e) {
			if (!myGraph.isEmpty()) {
				myGraph.getFrameOfReference().legendVisible = cmdLegend
						.isSelected();
				cmdLegend.setToolTipText((cmdLegend.isSelected() ? "Hide"
						: "Show")
						+ " legend");
				myGraph.repaint();
			}
		}
	}

	private final class PositionCursorActionListener implements ActionListener {
		/**
		 * Turns the mouse position readout on or off, both in the frame of reference and as the
		 * panel below the graph; changeMousePosition writes the labels only while this toggle is
		 * selected.
		 */
		public void actionPerformed(ActionEvent e) {
			if (!myGraph.isEmpty()) {
				myGraph.getFrameOfReference().mousePositionVisible = cmdPositionCursor
						.isSelected();
				panPosition.setVisible(cmdPositionCursor.isSelected());
				cmdPositionCursor
						.setToolTipText((cmdPositionCursor.isSelected() ? "Hide"
								: "Show") + " position cursor");
				myGraph.repaint();
			}
		}
	}

	private final class BackgroundColorActionListener implements ActionListener {
		/**
		 * Applies the chosen color to the graph, then colors the toolbar and position panel from
		 * the graph's resulting background. The position text is red with intensity 255 minus the
		 * background's red: white (255,255,255) gives black (0,0,0), black gives pure red
		 * (255,0,0).
		 */
		public void actionPerformed(ActionEvent e) {
			myGraph.setBackground((Color) cboBackground.getSelectedItem());
			Color col = myGraph.getBackground();

			graphToolBar.setBackground(col);
			panPosition.setBackground(col);
			lblXPosition.setForeground(new Color(255 - col.getRed(), 0, 0));
			lblYPosition.setForeground(new Color(255 - col.getRed(), 0, 0));

			myGraph.update();
		}
	}

	private final class ForegroundColorActionListener implements ActionListener {
		/**
		 * The chosen color becomes the frame of reference (axis) color, then the graph redraws.
		 */
		public void actionPerformed(ActionEvent e) {
			myGraph.getFrameOfReference().setColor(
					(Color) cboForeground.getSelectedItem());
			myGraph.update();
		}
	}

	private final class AbscissaKindActionListener implements ActionListener {
		/**
		 * Switches the X axis to the quantity at the chosen index, which follows the order of
		 * getHtmlQuantities. The unit combo is then rebuilt for that quantity and set to its
		 * current unit; that selection also notifies AbscissaUnitActionListener.
		 */
		public void actionPerformed(ActionEvent e) {
			AxisUnit xUnit = myPlugin.getXAxis();
			xUnit.setQuantity(cboAbscissaKind.getSelectedIndex());
			myGraph.update();

			// update units
			cboAbscissaUnits
					.setModel(new DefaultComboBoxModel(
							getUnicodeUnits(xUnit.getAllUnits())));
			cboAbscissaUnits.setSelectedIndex(xUnit.getQuantity().getIndUnit());
		}
	}

	private final class AbscissaUnitActionListener implements ActionListener {
		/**
		 * The last entry is ADD_NEW_UNIT. Picking it opens UnitsCustomizeDialog, rebuilds the list
		 * and selects the second-to-last entry, the last real unit. Example: with four units the
		 * entries are 0 to 4; picking 4 opens the dialog, and if one unit was added the new list
		 * has six entries and entry 4 is the new unit.
		 */
		public void actionPerformed(ActionEvent e) {
			AxisUnit xUnit = myPlugin.getXAxis();
			int indUnit = cboAbscissaUnits.getSelectedIndex();

			if (indUnit == cboAbscissaUnits.getItemCount() - 1) {
				new UnitsCustomizeDialog(SEDFrame.this, xUnit);
				// update units
				cboAbscissaUnits.setModel(new DefaultComboBoxModel(
						getUnicodeUnits(xUnit.getAllUnits())));
				// Selecting here notifies this same listener again with the new index, which sets
				// that unit before the line below sets it once more.
				cboAbscissaUnits.setSelectedIndex(cboAbscissaUnits
						.getItemCount() - 2);

				xUnit.setUnit(cboAbscissaUnits.getItemCount() - 2);
			} else {
				xUnit.setUnit(indUnit);
			}
			
			myGraph.update();
		}
	}

	private final class OrdinateKindActionListener implements ActionListener {
		/**
		 * Ordinate counterpart of AbscissaKindActionListener, acting on the Y axis and its combos.
		 */
		public void actionPerformed(ActionEvent e) {
			AxisUnit yUnit = myPlugin.getYAxis();
			yUnit.setQuantity(cboOrdinateKind.getSelectedIndex());
			myGraph.update();

			// update units
			cboOrdinateUnits.setModel(new DefaultComboBoxModel(
					getUnicodeUnits(yUnit.getAllUnits())));
			cboOrdinateUnits.setSelectedIndex(yUnit.getQuantity().getIndUnit());
		}
	}

	private final class OrdinateUnitActionListener implements ActionListener {
		/**
		 * Ordinate counterpart of AbscissaUnitActionListener, with the same handling of the last
		 * entry.
		 */
		public void actionPerformed(ActionEvent e) {
			AxisUnit yUnit = myPlugin.getYAxis();
			int indUnit = cboOrdinateUnits.getSelectedIndex();

			if (indUnit == cboOrdinateUnits.getItemCount() - 1) {
				new UnitsCustomizeDialog(SEDFrame.this, yUnit);
				// update units
				cboOrdinateUnits.setModel(new DefaultComboBoxModel(
						getUnicodeUnits(yUnit.getAllUnits())));
				cboOrdinateUnits.setSelectedIndex(cboOrdinateUnits
						.getItemCount() - 2);

				yUnit.setUnit(cboOrdinateUnits.getItemCount() - 2);
			} else {
				yUnit.setUnit(indUnit);
			}
			
			myGraph.update();
		}
	}

	private final class LogScaleActionListener implements ActionListener {
		/**
		 * Shared by both log check boxes; it rebuilds the full scale type from both boxes on each
		 * click.
		 */
		public void actionPerformed(ActionEvent e) {
			int scaleType = chkAbscissaLog.isSelected() ? AGraphFrame.X_LOG
					: AGraphFrame.XY_LINEAR;
			// Checking both boxes gives X_LOG + Y_LOG = XY_LOG, and checking neither gives
			// XY_LINEAR. buildUnitsCard decodes the same values when it initialises the two check
			// boxes.
			scaleType += chkOrdinateLog.isSelected() ? AGraphFrame.Y_LOG
					: 0;

			// The frame of reference takes the combined value, and the graph redraws with the new
			// scales.
			myGraph.getFrameOfReference().setScaleType(scaleType);
			myGraph.update();
		}
	}

	private final class ConnectionsActionListener implements ActionListener {
		/**
		 * Applies the toggle to the serie selected in cboSeries. The early return skips a redraw
		 * when the serie already has that state.
		 */
		public void actionPerformed(ActionEvent e) {
			Serie s = (Serie) cboSeries.getSelectedItem();
			if (s.arePointsConnected() == cmdConnectPoints.isSelected()) {
				return;
			}

			s.setPointsConnected(cmdConnectPoints.isSelected());
			myGraph.update();
		}
	}

	private final class PointStyleActionListener implements ActionListener {
		/**
		 * The combo index is the style code, in the order the combo was built: default, square,
		 * circle, cross, star.
		 */
		public void actionPerformed(ActionEvent e) {
			Serie s = (Serie) cboSeries.getSelectedItem();
			if (s.getPointStyle() == cboPointStyles.getSelectedIndex()) {
				return;
			}

			// Stores the new style and redraws; the check above skips the case where
			// SeriesListSelectionListener only synchronised the combo.
			s.setPointStyle(cboPointStyles.getSelectedIndex());
			myGraph.update();
		}
	}

	private final class SerieColorActionListener implements ActionListener {
		/**
		 * Colors are compared by RGB value, with two nulls counted as equal, so selecting the
		 * serie's own color changes nothing. The null "Auto" entry at index 0 clears the serie's
		 * color; index i above 0 passes i - 1, its position in Serie.SERIE_COLORS.
		 */
		public void actionPerformed(ActionEvent e) {
			Serie s = (Serie) cboSeries.getSelectedItem();

			if (((s.getColor() == null && cboColor.getSelectedItem() == null) || (s
					.getColor() != null
					&& cboColor.getSelectedItem() != null && s.getColor()
					.getRGB() == ((Color) cboColor.getSelectedItem()).getRGB()))) {
				// no modification
				return;
			}

			if (cboColor.getSelectedIndex() > 0
					&& cboColor.getSelectedItem() != null) {
				s.setColor(cboColor.getSelectedIndex() - 1);
			} else {
				s.setColor(null);
			}

			myGraph.update();

			// Each list item component refreshes itself so the list shows the serie's new color.
			Component[] components = lstSEDs.getComponents();
			for (Component c : components) {
				SEDJListItem it = (SEDJListItem) c;
				it.update();
			}
			lstSEDs.repaint();
		}
	}

	// for units
	private static final String[] getUnicodeUnits(UnitDef[] units) {
		String[] unitsString = new String[units.length + 1];
		for (int i = 0; i < unitsString.length - 1; i++) {
			unitsString[i] = units[i].unicodeSymbol;
		}

		unitsString[unitsString.length - 1] = ADD_NEW_UNIT;

		return unitsString;
	}

	/**
	 * One HTML label per quantity, in the order the AxisUnit iterates them, which is the index
	 * order setQuantity takes. A quantity with a name shows as name plus the symbol in
	 * parentheses, e.g. "Flux (F)"; a blank name shows the symbol alone; a blank symbol shows the
	 * name alone.
	 */
	private static final String[] getHtmlQuantities(AxisUnit unit) {
		String[] quantitiesString = new String[unit.getNbQuantities()];
		int i = 0;
		for (PhysicalQuantity q : unit) {
			if (q.getName() == null || q.getName().trim().length() == 0) {
				quantitiesString[i] = new StringBuilder("<html>")
						.append(q.getHtmlSymbol()).append("</html>").toString();
			} else {
				quantitiesString[i] = new StringBuilder("<html>")
						.append(q.getName())
						.append(q.getHtmlSymbol() != null
								&& q.getHtmlSymbol().trim().length() > 0 ? new StringBuilder(
								" (").append(q.getHtmlSymbol()).append(")")
								.toString() : "").append("</html>").toString();
			}
			i++;
		}

		return quantitiesString;
	}

	// Series list selection listener
	private final class SeriesListSelectionListener implements ActionListener {
		/**
		 * Copies the selected serie's connection, style and color into the controls. The combo
		 * changes fire their own listeners, which return early because the values already match.
		 */
		public void actionPerformed(ActionEvent e) {
			Serie s = (Serie) cboSeries.getSelectedItem();
			cmdConnectPoints.setSelected(s.arePointsConnected());
			cboPointStyles.setSelectedIndex(s.getPointStyle());
			cboColor.setSelectedItem(s.getColor());
		}
	}

	// renderers
	public final class ColorRenderer extends JPanel implements ListCellRenderer {

		private static final long serialVersionUID = 1L;
		// we will draw color
		protected Color color = Color.BLACK;

		protected final JLabel lblAuto;

		public ColorRenderer(boolean auto) {
			setLayout(new BorderLayout());
			if (auto) {
				lblAuto = new JLabel("Auto");
				lblAuto.setFont(lblAuto.getFont().deriveFont(Font.BOLD));
				lblAuto.setToolTipText("Auto");
				lblAuto.setOpaque(false);
				add(lblAuto, BorderLayout.CENTER);
				setPreferredSize(new Dimension(lblAuto.getPreferredSize().width + 5, 20));
			} else {
				lblAuto = null;
				setPreferredSize(new Dimension(20, 20));
			}

			setOpaque(true);
			setBorder(BorderFactory.createRaisedBevelBorder());
		}

		public final Color getColor() {
			return color;
		}

		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean hasFocus) {
			// With no list there is nothing to render into, so the renderer comes back as it was
			// last set.
			if (list == null) {
				return this;
			}

			if (lblAuto != null && cboSeries != null && value == null) {
				Serie s = (Serie) cboSeries.getSelectedItem();
				if (s != null) {
					color = s.getColor();
				} else {
					color = Color.WHITE;
				}
				lblAuto.setVisible(true);
			} else {
				// A null value in a non-auto renderer gives a null background, which makes the
				// panel inherit its parent's color.
				color = (Color) value;
				if (lblAuto != null) {
					lblAuto.setVisible(false);
				}
			}
			setBackground(color);

			// A lowered bevel marks the selected cell, a raised one the others.
			if (isSelected) {
				setBorder(BorderFactory.createLoweredBevelBorder());
			} else {
				setBorder(BorderFactory.createRaisedBevelBorder());
			}
			return this;
		}
	}

	// methods
	public static final ImageIcon getScaledImage(ImageIcon srcImg, int w, int h) {
		if (srcImg == null
				|| srcImg.getImageLoadStatus() != MediaTracker.COMPLETE) {
			return null;
		}

		BufferedImage resizedImg = new BufferedImage(w, h,
				BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = resizedImg.createGraphics();

		g2.setColor(Color.WHITE);
		g2.fillRect(0, 0, w, h);
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
				RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g2.drawImage(srcImg.getImage(), 0, 0, w, h, null);
		g2.dispose();

		return new ImageIcon(resizedImg);
	}

	/**
	 * Enables or disables the spectrum list side. Deactivating also blanks every metadata label,
	 * resets the point spinner and deactivates the graph; activating leaves the graph alone, since
	 * drawingSeries enables it once series are drawn. SAMP controls are enabled only if SAMP is
	 * connected when this runs.
	 */
	public void activatePlugin(boolean activate) {

		mnuSpectrum.setEnabled(activate);
		mnuSpectrum_SendTo.setEnabled(activate
				&& myPlugin.isSampConnected());
		mnuTools_Subtractor.setEnabled(activate);
		toolBarList.setEnabled(activate);

		cmdLock.setEnabled(activate);
		cmdInfo.setEnabled(activate);
		cmdReload.setEnabled(activate);
		cmdDelete.setEnabled(activate);
		cmdSave.setEnabled(activate);
		cmdSendTo.setEnabled(activate && myPlugin.isSampConnected());

		lblNameField.setEnabled(activate);
		if (!activate) {
			lblName.setText("");
		}
		lblTypeField.setEnabled(activate);
		if (!activate) {
			lblType.setText("");
		}
		lblRaField.setEnabled(activate);
		if (!activate) {
			lblRa.setText("");
		}
		lblDecField.setEnabled(activate);
		if (!activate) {
			lblDec.setText("");
		}
		lblRadiusField.setEnabled(activate);
		if (!activate) {
			lblRadius.setText("");
		}
		panMetadata.setEnabled(activate);

		lblPointNumberField.setEnabled(activate);
		if (!activate) {
			// A model whose only value is 0 leaves no point to pick while the plugin is inactive.
			spiPointNumber.setModel(new SpinnerNumberModel(0, 0, 0, 0));
		}
		spiPointNumber.setEnabled(activate);
		lblNbPoints.setEnabled(activate);
		lblWavelengthField.setEnabled(activate);
		if (!activate) {
			lblWavelength.setText("");
		}
		lblFluxField.setEnabled(activate);
		if (!activate) {
			lblFlux.setText("");
		}
		lblImageField.setEnabled(activate);
		if (!activate) {
			lblImage.setText("");
		}
		cmdViewCharacFile.setEnabled(activate);

		lstSEDs.setEnabled(activate);

		if (!activate) {
			activateGraph(false);
		}
	}

	/**
	 * Enables or disables every graph widget. graphToolBar's enabled flag serves as the previous
	 * state: on the first activation after an inactive period, the Units card is shown and its
	 * toggle selected. Deactivating deselects both card toggles and hides the card panel.
	 */
	public void activateGraph(boolean activate) {
		panGraph.setEnabled(activate);
		myGraph.setEnabled(activate);

		cards.setEnabled(activate);

		cardUnits.setEnabled(activate);
		lblAbscissa.setEnabled(activate);
		lblOrdinate.setEnabled(activate);
		cboAbscissaKind.setEnabled(activate);
		cboAbscissaUnits.setEnabled(activate);
		cboOrdinateKind.setEnabled(activate);
		cboOrdinateUnits.setEnabled(activate);
		chkAbscissaLog.setEnabled(activate);
		chkOrdinateLog.setEnabled(activate);

		cardGraphPreferences.setEnabled(activate);
		cboSeries.setEnabled(activate);
		cmdConnectPoints.setEnabled(activate);
		cboPointStyles.setEnabled(activate);
		cboColor.setEnabled(activate);

		if (activate) {
			if (!graphToolBar.isEnabled()) {
				((CardLayout) cards.getLayout()).show(cards, SEDFrame.UNITS);
				if (icoUnits == null) {
					lblCardIcon.setText(SEDFrame.UNITS);
				} else {
					lblCardIcon.setIcon(icoUnits);
				}
				cmdGraphPreferences.setSelected(false);
				cmdUnits.setSelected(true);
				panCards.setVisible(true);
			}
		} else {
			cmdGraphPreferences.setSelected(false);
			cmdUnits.setSelected(false);
			panCards.setVisible(false);
		}

		// Must come after the check above, which reads the previous enabled state of this toolbar.
		graphToolBar.setEnabled(activate);
		cmdUnits.setEnabled(activate);
		cmdGraphPreferences.setEnabled(activate);
		cmdGrid.setEnabled(activate);
		cmdLegend.setEnabled(activate);
		cmdPositionCursor.setEnabled(activate);

		 cmdExport.setEnabled(activate);
	}

	public void highlightSeriePoint(Serie s, int pointIndex) {
		// A valid 0-based index selects the serie in the list, then sets the 1-based spinner
		// value, e.g. index 0 gives 1. The list is selected first because a selection change
		// replaces the spinner model, which would discard a value set earlier. An invalid index or
		// null serie sets 0, which clears the point details.
		if(s != null && pointIndex > -1 && pointIndex < s.getNbPoints()) {
			lstSEDs.setSelectedValue(s);
			spiPointNumber.setValue(new Integer(pointIndex + 1));
		} else {
			spiPointNumber.setValue(new Integer(0));
		}
	}

	public void changeMousePosition(double posX, double posY, double xValue,
			double yValue) {
		// posX and posY are not read; the labels show "quantity = value unit" for each axis, using
		// the axes' current units.
		if (cmdPositionCursor.isSelected()) {
			AxisUnit unit = myPlugin.getXAxis();
			lblXPosition.setText(unit.getQuantity().getName() + " = "
					+ FrameOfReference.getXValueString(xValue) + " "
					+ unit.getUnit().unicodeSymbol);
			unit = myPlugin.getYAxis();
			lblYPosition.setText(unit.getQuantity().getName() + " = "
					+ FrameOfReference.getYValueString(yValue) + " "
					+ unit.getUnit().unicodeSymbol);
		}
	}

	public void addSerie(SED sed) {
		// Adding a SED enables the list controls, and background subtraction once at least two
		// SEDs are listed.
		series.addSED(sed);
		if (series.getSize() > 0) {
			activatePlugin(true);
			mnuTools_Subtractor.setEnabled(series.getSize() > 1);
		}
	}

	public Serie getSerie(SED sed) {
		// A null SED has no serie.
		if (sed == null) {
			return null;
		}
		return series.getSerie(sed);
	}

	public void removeSerie(SED sed) {
		// Removing the last SED disables the whole frame; otherwise subtraction stays available
		// only while two or more remain.
		series.removeSED(sed);

		if (series.getSize() == 0) {
			activatePlugin(false);
		} else {
			mnuTools_Subtractor.setEnabled(series.getSize() > 1);
		}
	}

	public void addImage(AladinImage img) {
		// add to dialog
		noCharacDialog.addImage(img);
	}

	public void removeImage(AladinImage img) {
		noCharacDialog.removeImage(img);
	}

	/**
	 * Returns a new listener bound to this frame's progress bar and synchronize button. It ignores
	 * every event until setTask has been called.
	 */
	public PropertyChangeListener getAladinProgressListener() {
		return new SynchronizePropertyChangeListener(progress, cmdRefreshAll);
	}

	/**
	 * A non-empty vector enables the graph if needed, makes the series combo list it, selects its
	 * first entry when the graph has content (which syncs the style controls) and shows or hides
	 * the ordinate row. A null or empty vector disables the graph.
	 */
	public void drawingSeries(Vector<Serie> series, boolean showYConfig) {
		// SED active
		if (series != null && !series.isEmpty()) {
			if (!myGraph.isEnabled()) {
				activateGraph(true);
			}
			cboSeries.setModel(new DefaultComboBoxModel(series));
			if (!myGraph.isEmpty()) {
				cboSeries.setSelectedIndex(0);
			}

			// Force repaint of the combo boxes showing the selected serie

			cboColor.repaint();
			cboPointStyles.repaint();

			panOrdinate.setVisible(showYConfig);
		} else {
			// empty graph
			if (myGraph.isEnabled()) {
				activateGraph(false);
			}
		}
	}

	/**
	 * The text comes from the About dialog built in the constructor.
	 */
	public String getWelcomeMessage() {
		return about.aboutMsg;
	}

	/**
	 * Show informations about a selected spectrum
	 * 
	 * @param sed
	 *            SED object
	 */
	private void showSEDMetadata(SED sed) {
		// A null SED clears every label and disables the point spinner.
		if (sed == null) {
			lblName.setText("");
			lblType.setText("");
			lblRa.setText("");
			lblDec.setText("");
			lblRadius.setText("");

			spiPointNumber.setModel(new SpinnerNumberModel(0, 0, 0, 0));
			spiPointNumber.setEnabled(false);
			lblNbPoints.setText("");
			lblWavelength.setText("");
			lblFlux.setText("");
			lblImage.setText("");
			cmdViewCharacFile.setEnabled(false);
		} else {
			lblName.setText(sed.getName());
			spiPointNumber.setEnabled(true);
			// The new spinner model runs from 0 to the SED's point count with step 1 and starts at
			// 0, so no point is selected yet.
			spiPointNumber.setModel(new SpinnerNumberModel(0, 0, sed.size(), 1));
			lblNbPoints.setText(new StringBuilder(" on ").append(sed.size())
					.toString());
			lblWavelength.setText("");
			lblFlux.setText("");
			lblImage.setText("");
			cmdViewCharacFile.setEnabled(false);

			if (sed.getSource() == null) {
				lblType.setText("?");
				lblRa.setText("?");
				lblDec.setText("?");
				lblRadius.setText("?");
			} else {
				SEDSource src = sed.getSource();
				// Cleared so an expression tooltip set for an Operation source does not stay on
				// other source types.
				lblRa.setToolTipText("");
				String srcType = src.getType();

				// The rows shown depend on the source type. A circle splits its sexagesimal
				// coordinates at the first space: "12:00:00 +45:00:00" gives RA "12:00:00" and Dec
				// "+45:00:00". Null coordinates leave both labels with null text.
				if (srcType.equals(Circle.CIRCLE_TYPE)) {
					Circle c = (Circle) src;
					String coords = c.getSexaCoords();
					String ra = coords != null ? coords.substring(0, coords
							.indexOf(" ")) : null;
					String dec = coords != null ? coords.substring(coords
							.indexOf(" ") + 1) : null;

					lblType.setText("Circle");
					lblRaField.setVisible(true);
					// Restores the "RA: " caption, which the Operation branch replaces with
					// "Expression: ".
					lblRaField.setText("RA: ");
					lblRa.setVisible(true);
					lblRa.setText(ra);
					lblDecField.setVisible(true);
					lblDec.setVisible(true);
					lblDec.setText(dec);

					lblRadiusField.setVisible(true);
					lblRadius.setVisible(true);
					lblRadius.setText(String.valueOf(c.getRadius()));
				} else if (srcType.equals(Polygon.POLYGON_TYPE)) {
					// Polygons have no single center or radius, so the coordinate and radius rows
					// are hidden.
					lblType.setText("Polygon");
					lblRaField.setVisible(false);
					lblRa.setVisible(false);
					lblDecField.setVisible(false);
					lblDec.setVisible(false);
					lblDec.setText("");
					lblRadiusField.setVisible(false);
					lblRadius.setVisible(false);
					lblRadius.setText("");
				} else if (srcType.equals(Operation.OPERATION_TYPE)) {
					// The RA row is reused to show the operation's expression, which is the source
					// name, in full as a tooltip too.
					lblType.setText("Operation");
					lblRaField.setVisible(true);
					lblRaField.setText("Expression: ");			
					lblRa.setVisible(true);
					lblRa.setText(src.getName());
					lblRa.setToolTipText(src.getName());
					lblDecField.setVisible(false);
					lblDec.setVisible(false);
					lblDec.setText("");
					lblRadiusField.setVisible(false);
					lblRadius.setVisible(false);
					lblRadius.setText("");
				}
			}
		}
	}

	/**
	 * Preselects the given image in the characterization editor, then shows it.
	 */
	protected void displayCharacterization(AladinImage imageToSelect) {
		 noCharacDialog.setCurrentImage(imageToSelect);
		 noCharacDialog.setVisible(true);
	}

	private final class SpectrumListSelectionListener implements
			ListSelectionListener {
		/**
		 * Reacts only once the selection stops adjusting. No selection clears details and disables
		 * rename, lock and reload. Multiple selection clears details, takes the lock state from
		 * the first serie and allows reload only if every serie has an unfrozen source; e.g. two
		 * series with one frozen disable reload.
		 */
		public void valueChanged(ListSelectionEvent evt) {
			if (evt.getValueIsAdjusting()) {
				return;
			}

			Serie[] series = lstSEDs.getSelectedValues();
			if (series.length == 0) {
				showSEDMetadata(null);
				mnuSpectrum_Rename.setEnabled(false);

				mnuSpectrum_Lock.setSelected(false);
				mnuSpectrum_Lock.setEnabled(false);
				cmdLock.setSelected(false);
				cmdLock.setEnabled(false);

				mnuSpectrum_Refresh.setEnabled(false);
				cmdReload.setEnabled(false);
			} else if (series.length == 1) {
				SED sed = series[0].getSED();
				showSEDMetadata(sed);
				mnuSpectrum_Rename.setEnabled(true);
				// Locking needs a source still connected to Aladin; a photometry source
				// disconnected from Aladin cannot be locked.
				boolean enabled = sed.getSource() != null;
				if (enabled
						&& sed.getSource() instanceof PhotometrySource
						&& ((PhotometrySource) sed.getSource())
								.isDisconnectedFromAladin()) {
					enabled = false;
				}
				// The short-circuit makes a serie without a source count as frozen, which also
				// disables reload for it.
				boolean frozen = !enabled || sed.getSource().isFrozen();
				mnuSpectrum_Lock.setEnabled(enabled);
				cmdLock.setEnabled(enabled);

				if (enabled) {
					mnuSpectrum_Lock.setSelected(frozen);
					cmdLock.setSelected(frozen);
				}

				if (cmdLock.isSelected()) {
					cmdLock
							.setToolTipText("The spectrum is protected against any modification.");
				} else {
					cmdLock
							.setToolTipText("The spectrum can be modified/updated.");
				}

				mnuSpectrum_Refresh.setEnabled(!frozen);
				cmdReload.setEnabled(!frozen);

				// Syncing the series combo fires SeriesListSelectionListener, so the style
				// controls follow the list.
				cboSeries.setSelectedItem(lstSEDs.getSelectedValue());
			} else {
				showSEDMetadata(null);
				mnuSpectrum_Rename.setEnabled(false);

				cmdLock.setEnabled(true);
				cmdLock.setSelected(series[0].getSED().getSource() == null
						|| series[0].getSED().getSource().isFrozen());

				mnuSpectrum_Lock.setEnabled(true);
				mnuSpectrum_Lock.setSelected(cmdLock.isSelected());

				boolean reloadAll = true;
				for (Serie s : series) {
					reloadAll = reloadAll
							&& (s.getSED().getSource() != null && !s.getSED()
									.getSource().isFrozen());
				}
				mnuSpectrum_Refresh.setEnabled(reloadAll);
				cmdReload.setEnabled(reloadAll);
			}
		}
	}

	private final class SpectrumListKeyListener extends KeyAdapter {
		@Override
		public void keyPressed(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_DELETE) {
				Serie[] selectedValues = lstSEDs.getSelectedValues();
				SED[] seds = new SED[selectedValues.length];
				for (int i = 0; i < selectedValues.length; i++) {
					seds[i] = selectedValues[i].getSED();
				}
				myPlugin.hideSEDs(seds);
				// Consumed, so the accelerator of Spectrum > Delete does not delete again.
				e.consume();
			} else if (e.getKeyCode() == KeyEvent.VK_F1) {
				// F1 flips the Info toggle and the metadata tabs together, as clicking the toggle
				// does.
				cmdInfo.setSelected(!cmdInfo.isSelected());
				panMetadata.setVisible(cmdInfo.isSelected());
			} else if (e.getKeyCode() == KeyEvent.VK_F5) {
				Serie[] series = lstSEDs.getSelectedValues();
				for (Serie s : series) {
					SEDSource src = s.getSED().getSource();
					if (src != null) {
						src.update(true);
					}
				}
				// Consumed, so the accelerator of Spectrum > Refresh does not refresh again.
				e.consume();
			}
		}
	}

	/**
	 * Same effect as setChkInteracts: the check box change reaches the proxy through its item
	 * listener.
	 */
	public void enableAladinSync(boolean enable) {
		chkInteracts.setSelected(enable);
	}

	/**
	 * Turns a SwingWorker's state and progress events into progress bar and synchronize button
	 * updates. It is static, so it reaches the frame only through the bar, the button and the
	 * static icons; either of the first two may be null and is then skipped.
	 */
	public static final class SynchronizePropertyChangeListener implements
			PropertyChangeListener {
		protected MySwingWorker task = null;
		protected final JProgressBar progress;
		protected final JButton cmdSynchronize;
		protected final Timer timVisible;

		public SynchronizePropertyChangeListener(JProgressBar bar, JButton cmd) {
			super();

			progress = bar;
			cmdSynchronize = cmd;

			// hides the progress bar some time after the end of the synchronization: the timer
			// stops itself, so the bar is hidden once, 3000 ms after each DONE.
			timVisible = new Timer(3000, new ProgressHidingListener(this));
		}

		public final void setTask(MySwingWorker task) {
			this.task = task;
		}

		public void propertyChange(PropertyChangeEvent evt) {
			// Events arrive before a task is set are dropped, because DONE needs the task to tell
			// cancellation apart.
			if (task == null) {
				return;
			}
			String property = evt.getPropertyName();

			if (property.equals("state")) {
				SwingWorker.StateValue state = (SwingWorker.StateValue) evt.getNewValue();
				switch (state) {
				case PENDING:
					break;

				case STARTED:
					if (progress != null) {
						// Stopping the hide timer keeps a hide pending from an earlier run from
						// hiding this new run's bar.
						timVisible.stop();

						progress.setVisible(true);
						progress.setValue(0);
						progress.setString("waiting for Aladin...");

					}

					if (cmdSynchronize != null) {
						// Text and icon are cleared first, so the button ends with just one of
						// them, the stop icon or the "Stop" text.
						cmdSynchronize.setText("");
						cmdSynchronize.setIcon(null);
						cmdSynchronize
								.setToolTipText("Cancel the synchronization with Aladin.");
						if (icoStop == null) {
							cmdSynchronize.setText("Stop");
						} else {
							cmdSynchronize.setIcon(SEDFrame.icoStop);
						}

					}

					break;
				case DONE:
					// A cancelled run keeps its last progress value and says "Cancelled"; a
					// finished one is set to 100 and says "Synchronized".
					if (task.isCancelled()) {
						if (progress != null) {
							progress.setString("Cancelled");
						}
					} else {
						if (progress != null) {
							progress.setValue(100);
							progress.setString("Synchronized");
						}
					}

					if (progress != null) {
						// Starts the countdown that hides the bar.
						timVisible.start();
					}

					if (cmdSynchronize != null) {
						cmdSynchronize.setText("");
						cmdSynchronize.setIcon(null);
						cmdSynchronize
								.setToolTipText("Synchronize with Aladin.");
						if (icoSynchronize == null) {
							cmdSynchronize.setText("Synchronize");
						} else {
							cmdSynchronize.setIcon(SEDFrame.icoSynchronize);
						}
					}
					break;
				}
			} else if (property.equals("progress")) {
				if (progress != null) {
					// Progress values follow the bar's 0 to 100 range.
					progress.setValue(((Integer) evt.getNewValue()).intValue());
				}
			} else if (property.equals("ProgressMessage")) {
				// A custom property that replaces the bar's text with a status message.
				progress.setString(evt.getNewValue().toString());
			}
		}
	}
	
	private final class PointNumberChangeListener implements ChangeListener {
		/**
		 * The spinner value is a 1-based point number. With exactly one serie selected and a value
		 * between 1 and the point count, e.g. 3 reads sed.get(2), the point's original X and Y are
		 * shown with their original units, not the axis units. The point is also selected on the
		 * graph, and its image is shown and optionally highlighted in Aladin. Any other case
		 * clears the details and the graph selection.
		 */
		public void stateChanged(ChangeEvent e) {
			int currentValue = ((Integer) spiPointNumber.getModel().getValue()).intValue();
			
			SED sed = lstSEDs.getSelectedValue().getSED();
			
			int nbPoints = sed == null ? 0 : sed.size();
					
			if (lstSEDs.getSelectedIndices().length == 1
					&& currentValue > 0
					&& currentValue <= nbPoints) {
				SEDPoint spt = sed.get(currentValue - 1);
				lblWavelength.setText(new StringBuilder(String.valueOf(
						FrameOfReference.getXValueString(spt.getOriginalX())))
						.append(" ").append(spt.getOriginalXUnit()).toString());
				lblFlux.setText(new StringBuilder(String.valueOf(
						FrameOfReference.getYValueString(spt.getOriginalY())))
						.append(" ").append(spt.getOriginalYUnit()).toString());
	
				// Select the point on the graph
				myGraph.selectPoint(lstSEDs.getSelectedValue(),
						currentValue - 1);
	
				if (spt.getImage() != null) {
					AladinImage io = spt.getImage();
					lblImage.setText(io.getName());
					cmdViewCharacFile.setEnabled(true);
					if (UserPreferences.getCurrentInstance()
							.moveToOnSpectrumClick()) {
						proxy.highlightImage(io);
					}
				} else {
					lblImage.setText("");
					cmdViewCharacFile.setEnabled(false);
				}
			} else {
				lblWavelength.setText("");
				lblFlux.setText("");
				lblImage.setText("");
				cmdViewCharacFile.setEnabled(false);
				
				// A null serie with index -1 removes the point selection on the graph.
				myGraph.selectPoint(null, -1);
			}
		}
	}

	private final class GraphTitleKeyListener extends KeyAdapter {
		@Override
		public void keyReleased(KeyEvent e) {
			// Empty text hides the title but keeps the last title string in the frame of
			// reference; any text shows the title with that text.
			if (txtGraphTitle.getText().length() == 0) {
				myGraph.getFrameOfReference().titleVisible = false;
			} else {
				myGraph.getFrameOfReference().titleVisible = true;
				myGraph.getFrameOfReference().title = txtGraphTitle.getText();
			}
			myGraph.repaint();
		}
	}

	private final class InteractionItemListener implements ItemListener {
		public void itemStateChanged(ItemEvent e) {
			// The proxy learns whether to interact with Aladin; bold text and the connect icon
			// mark the on state.
			proxy.setIsInteracting(chkInteracts.isSelected());

			chkInteracts.setFont(chkInteracts.getFont().deriveFont(
					chkInteracts.isSelected() ? Font.BOLD : Font.PLAIN));
			chkInteracts.setIcon(chkInteracts.isSelected() ? icoConnect
					: icoDisconnect);
		}
	}

	public void updateCount() {
		// The button shows the count of errors since the last synchronization and appears only
		// while that count is above zero; the tooltip adds the total count.
		int nbLastErrors = ErrorsLog.getCurrentInstance().getNbLastErrors();
		int nbErrors = ErrorsLog.getCurrentInstance().getNbErrors();
		cmdErrors.setText(new StringBuilder().append(nbLastErrors).toString());
		cmdErrors
				.setToolTipText(new StringBuilder("<html>")
						.append(nbLastErrors)
						.append(
								" errors since the last synchronization with Aladin<br />")
						.append(nbErrors)
						.append(" errors in all<br />")
						.append(
								"Click to display all errors which have occured since the RalroVik start.</html>")
						.toString());
		cmdErrors.setEnabled(nbLastErrors > 0);
		cmdErrors.setVisible(nbLastErrors > 0);
	}

	public void notifyUser(SEDException ex) {
		// The error is shown in the notification label drawn over the content.
		lblNotification.printException(ex);
	}

	/**
	 * Builds the top toolbar: the Aladin interaction check box, the synchronize button with its
	 * progress bar, and the errors button pushed to the right. Static icons are loaded only while
	 * still null, so later frames reuse them.
	 */
	private final void buildPluginToolBar() {
		pluginToolBar = new JToolBar();
		pluginToolBar.setFloatable(false);

		// Connect
		URL iconUrl = null;
		if (icoConnect == null) {
			iconUrl = getClass().getResource(
					RalroVik.ICONS_DIR + "connect.png");
			icoConnect = iconUrl == null ? null : new ImageIcon(iconUrl);
		}
		if (icoDisconnect == null) {
			iconUrl = getClass().getResource(
					RalroVik.ICONS_DIR + "disconnect.png");
			icoDisconnect = iconUrl == null ? null : new ImageIcon(iconUrl);
		}

		chkInteracts = new JCheckBox("Interacts with Aladin ?", icoConnect);
		chkInteracts.setRolloverEnabled(true);
		chkInteracts.setFont(chkInteracts.getFont().deriveFont(Font.BOLD));
		chkInteracts.setSelected(true);
		chkInteracts
				.setToolTipText("Check if you want catch events from Aladin.");
		// The listener is added after the check box is selected, so building the toolbar sends
		// nothing to the proxy.
		chkInteracts.addItemListener(new InteractionItemListener());

		// Errors
		iconUrl = getClass().getResource(
				RalroVik.ICONS_DIR + "synchronizeError.png");
		cmdErrors = iconUrl == null ? new JButton("Errors") : new JButton(
				new ImageIcon(iconUrl));
		cmdErrors.setText(new StringBuilder().append(
				ErrorsLog.getCurrentInstance().getNbLastErrors()).toString());
		// Hidden until updateCount finds recent errors.
		cmdErrors.setVisible(false);
		cmdErrors.setRolloverEnabled(true);
		cmdErrors
				.setToolTipText(new StringBuilder("<html>").append(
						ErrorsLog.getCurrentInstance().getNbLastErrors())
						.append(
								" errors since the last synchronization with Aladin<br />")
						.append(ErrorsLog.getCurrentInstance().getNbErrors())
						.append(" errors in all<br />")
						.append(
								"Click to display all errors which have occured since the RalroVik start.</html>")
						.toString());
		cmdErrors.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ErrorsLog.getCurrentInstance().displayErrors();
			}
		});

		// Synchronize
		if (icoSynchronize == null) {
			iconUrl = getClass().getResource(
					RalroVik.ICONS_DIR + "synchronize.png");
			icoSynchronize = iconUrl == null ? null : new ImageIcon(iconUrl);
		}

		if (icoStop == null) {
			iconUrl = getClass().getResource(
					RalroVik.ICONS_DIR + "stop.gif");
			icoStop = iconUrl == null ? null : new ImageIcon(iconUrl);
		}

		cmdRefreshAll = icoSynchronize == null ? new JButton("Synchronize")
				: new JButton(icoSynchronize);
		cmdRefreshAll.setRolloverEnabled(true);
		cmdRefreshAll.setBorderPainted(true);
		cmdRefreshAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// One button both starts and stops synchronization, depending on the proxy's
				// current state; SynchronizePropertyChangeListener swaps its icon to match.
				if (proxy.isSynchronizing()) {
					proxy.stopSynchronizing();
				} else {
					proxy.synchronize();
				}
			}
		});
		cmdRefreshAll.setToolTipText("Synchronize with Aladin.");

		// progression
		progress = new JProgressBar(0, 100);
		progress.setValue(100);
		progress.setVisible(false);
		progress.setPreferredSize(new Dimension(300, 30));
		progress.setMinimumSize(new Dimension(300, 30));
		progress.setMaximumSize(new Dimension(300, 30));
		progress.setStringPainted(true);
		progress.setString("Synchronized");

		pluginToolBar.add(chkInteracts);

		pluginToolBar.addSeparator();
		pluginToolBar.add(cmdRefreshAll);
		pluginToolBar.add(progress);

		// The glue takes the spare width, pushing the errors button to the right end.
		pluginToolBar.add(Box.createHorizontalGlue());
		pluginToolBar.add(cmdErrors);

		this.getContentPane().add(pluginToolBar, BorderLayout.NORTH);
	}

	/**
	 * Builds the left panel: a toolbar of list actions, the scrolling SED list and the hidden
	 * metadata tabs below it. The save button reuses ExportActionListener, and the send button
	 * opens its popup on mouse press rather than through an action.
	 */
	private final void buildSpectrumList() {
		// List of spectrums
		panSpectrumList = new JPanel(new BorderLayout());

		// ToolBar
		URL iconUrl = getClass().getResource(
				RalroVik.ICONS_DIR + "save.gif");
		if (iconUrl == null) {
			cmdSave = new JButton("Save");
		} else {
			cmdSave = new JButton(new ImageIcon(iconUrl));
		}
		cmdSave.setToolTipText("Save one of the selected spectrums.");
		cmdSave.addActionListener(new ExportActionListener());

		iconUrl = getClass().getResource(
				RalroVik.ICONS_DIR + "samp.gif");
		if (iconUrl != null) {
			cmdSendTo = new JButton(new ImageIcon(iconUrl));
		} else {
			cmdSendTo = new JButton("Send");
		}
		cmdSendTo
				.setToolTipText("Send the selected spectrum to a SAMP compatible application.");
		cmdSendTo.addMouseListener(new SendToMouseListener());

		iconUrl = getClass().getResource(
				RalroVik.ICONS_DIR + "refresh.gif");
		if (iconUrl == null) {
			cmdReload = new JButton("Reload");
		} else {
			cmdReload = new JButton(new ImageIcon(iconUrl));
		}
		cmdReload.setToolTipText("Reload selected spectrums [F5]");
		cmdReload.addActionListener(new ReloadActionListener());

		iconUrl = getClass().getResource(
				RalroVik.ICONS_DIR + "delete.gif");
		if (iconUrl != null) {
			cmdDelete = new JButton(new ImageIcon(iconUrl));
		} else {
			cmdDelete = new JButton("X");
		}
		cmdDelete.addActionListener(new DeleteSpectrumActionListener());
		cmdDelete.setToolTipText("Delete selected spectrums [Del]");

		if (icoLock == null) {
			iconUrl = getClass().getResource(
					RalroVik.ICONS_DIR + "lock.gif");
			if (iconUrl != null) {
				icoLock = new ImageIcon(iconUrl);
			}
		}

		if (icoUnlock == null) {
			iconUrl = getClass().getResource(
					RalroVik.ICONS_DIR + "unlock.gif");
			if (iconUrl != null) {
				icoUnlock = new ImageIcon(iconUrl);
			}
		}
		cmdLock = new JToggleButton();
		// Icons are used only when both lock images were found; otherwise the toggle shows "Lock"
		// text.
		if (icoLock != null && icoUnlock != null) {
			cmdLock.setIcon(icoUnlock);
			cmdLock.setSelectedIcon(icoLock);
		} else {
			cmdLock.setText("Lock");
		}
		cmdLock.addActionListener(new LockSpectrumActionListener());
		cmdLock
				.setToolTipText("Click to protect selected spectrums against any Aladin stack modification.");

		iconUrl = getClass().getResource(
				RalroVik.ICONS_DIR + "info.gif");
		if (iconUrl == null) {
			cmdInfo = new JToggleButton("Info");
		} else {
			cmdInfo = new JToggleButton(new ImageIcon(iconUrl));
		}
		cmdInfo.setToolTipText("Print some information about the current spectrum. [F1]");
		cmdInfo.addActionListener(new InfoActionListener());

		// general tool bar
		toolBarList = new JToolBar(JToolBar.HORIZONTAL);
		toolBarList.setRollover(true);
		toolBarList.setFloatable(false);
		toolBarList.setMinimumSize(new Dimension(0, 30));
		toolBarList.add(cmdSave);
		toolBarList.add(cmdSendTo);
		toolBarList.addSeparator();
		toolBarList.add(cmdReload);
		toolBarList.add(cmdDelete);
		toolBarList.addSeparator();
		toolBarList.add(cmdLock);
		toolBarList.add(cmdInfo);

		// spectrum metadata
		buildMetadataPanel();

		// list of element
		series = new SEDListModel(myGraph);
		// The list model is built on myGraph, which the constructor creates before calling this
		// method.
		lstSEDs = new SEDJList(series);
		lstSEDs.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		lstSEDs.addListSelectionListener(new SpectrumListSelectionListener());
		lstSEDs.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent evt) {
				// get the spectrum and point it in Aladin
				if (UserPreferences.getCurrentInstance().moveToOnSpectrumClick()) {
					Serie clicked = lstSEDs.getSelectedValue();
					if (clicked == null) {
						return;
					}
					SEDSource src = clicked.getSED()
							.getSource();
					if (src != null) {
						src.highlight();
					}
				}
			}

		});
		lstSEDs.addKeyListener(new SpectrumListKeyListener());

		JScrollPane scpSpectrum = new JScrollPane(lstSEDs,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// A 200 pixel minimum height keeps the list usable when the metadata tabs are shown.
		scpSpectrum.setMinimumSize(new Dimension(0, 200));
		scpSpectrum.setPreferredSize(new Dimension(200,
				(int) scpSpectrum.getPreferredSize().getHeight()));
		scpSpectrum.setOpaque(true);

		panSpectrumList.add(toolBarList, BorderLayout.NORTH);
		panSpectrumList.add(scpSpectrum, BorderLayout.CENTER);
		panSpectrumList.add(panMetadata, BorderLayout.SOUTH);
	}

	/**
	 * Two tabs, SED and Points, hidden until Info is toggled.
	 */
	private final void buildMetadataPanel() {
		panMetadata = new JTabbedPane();

		panMetadata.setMinimumSize(new Dimension(0, 100));

		panMetadata.addTab("SED", getSpectrumTab());
		panMetadata.addTab("Points", getPointsTab());

		panMetadata.setVisible(false);
	}

	/**
	 * Two five-row grids side by side pair each bold caption with its value label, row by row.
	 */
	private final JPanel getSpectrumTab() {
		JPanel panSpectrum = new JPanel(new BorderLayout());

		lblNameField = new JLabel("Name: ");
		lblNameField.setFont(lblNameField.getFont().deriveFont(Font.BOLD));
		lblNameField.setAlignmentX(Component.LEFT_ALIGNMENT);
		lblName = new JLabel("");
		lblName.setAlignmentX(Component.LEFT_ALIGNMENT);

		lblTypeField = new JLabel("Type: ");
		lblTypeField.setFont(lblTypeField.getFont().deriveFont(Font.BOLD));
		lblType = new JLabel("");
		lblType.setFont(lblType.getFont().deriveFont(Font.PLAIN));

		lblRaField = new JLabel("RA: ");
		lblRaField.setFont(lblRaField.getFont().deriveFont(Font.BOLD));
		lblRa = new JLabel("");
		lblRa.setFont(lblRa.getFont().deriveFont(Font.PLAIN));

		lblDecField = new JLabel("DEC: ");
		lblDecField.setFont(lblDecField.getFont().deriveFont(Font.BOLD));
		lblDec = new JLabel("");
		lblDec.setFont(lblDec.getFont().deriveFont(Font.PLAIN));

		lblRadiusField = new JLabel("Radius: ");
		lblRadiusField.setFont(lblRadiusField.getFont().deriveFont(Font.BOLD));
		lblRadius = new JLabel("");
		lblRadius.setFont(lblRadius.getFont().deriveFont(Font.PLAIN));

		JPanel panSpectrumMetadataFields = new JPanel(new GridLayout(5, 1));
		JPanel panSpectrumMetadataValues = new JPanel(new GridLayout(5, 1));

		panSpectrumMetadataFields.add(lblNameField);
		panSpectrumMetadataValues.add(lblName);

		panSpectrumMetadataFields.add(lblTypeField);
		panSpectrumMetadataValues.add(lblType);

		panSpectrumMetadataFields.add(lblRaField);
		panSpectrumMetadataValues.add(lblRa);

		panSpectrumMetadataFields.add(lblDecField);
		panSpectrumMetadataValues.add(lblDec);

		panSpectrumMetadataFields.add(lblRadiusField);
		panSpectrumMetadataValues.add(lblRadius);

		panSpectrum.add(panSpectrumMetadataFields, BorderLayout.WEST);
		panSpectrum.add(panSpectrumMetadataValues, BorderLayout.CENTER);

		return panSpectrum;
	}

	/**
	 * Builds the Points tab: the point spinner with its " on N" count, three caption and value
	 * rows for X, Y and image, and the characterization button.
	 */
	private final JPanel getPointsTab() {
		JPanel panPoints = new JPanel(new BorderLayout());

		JPanel panPointSelection = new JPanel();

		lblPointNumberField = new JLabel("Selected: ");
		lblPointNumberField.setFont(lblPointNumberField.getFont().deriveFont(
				Font.BOLD));
		spiPointNumber = new JSpinner();
		// Changes to the spinner drive the point details and the graph selection through
		// PointNumberChangeListener.
		spiPointNumber.addChangeListener(new PointNumberChangeListener());
		lblNbPoints = new JLabel("");

		panPointSelection.add(lblPointNumberField);
		panPointSelection.add(spiPointNumber);
		panPointSelection.add(lblNbPoints);

		lblWavelengthField = new JLabel("X: ");
		lblWavelengthField.setFont(lblWavelengthField.getFont().deriveFont(
				Font.BOLD));
		lblWavelength = new JLabel("");
		lblWavelength.setFont(lblWavelength.getFont().deriveFont(Font.PLAIN));

		lblFluxField = new JLabel("Y: ");
		lblFluxField.setFont(lblFluxField.getFont().deriveFont(Font.BOLD));
		lblFlux = new JLabel("");
		lblFlux.setFont(lblFlux.getFont().deriveFont(Font.PLAIN));

		lblImageField = new JLabel("Image: ");
		lblImageField.setFont(lblImageField.getFont().deriveFont(Font.BOLD));
		lblImage = new JLabel("");
		lblImage.setFont(lblImage.getFont().deriveFont(Font.PLAIN));

		JPanel panPointsMetadataFields = new JPanel(new GridLayout(3, 1));
		JPanel panPointsMetadataValues = new JPanel(new GridLayout(3, 1));

		panPointsMetadataFields.add(lblWavelengthField);
		panPointsMetadataValues.add(lblWavelength);

		panPointsMetadataFields.add(lblFluxField);
		panPointsMetadataValues.add(lblFlux);

		panPointsMetadataFields.add(lblImageField);
		panPointsMetadataValues.add(lblImage);

		cmdViewCharacFile = new JButton("Characterization");
		cmdViewCharacFile.setAlignmentX(Component.CENTER_ALIGNMENT);
		cmdViewCharacFile.addActionListener(new ActionListener() {
			// Opens the editor on the image of the spinner's point, only for a single selection
			// with a point chosen (value above 0); a point without an image does nothing.
			public void actionPerformed(ActionEvent e) {
				if (lstSEDs.getSelectedIndices().length == 1
						&& lstSEDs.getSelectedIndex() > -1) {
					int indPoint = ((Integer) spiPointNumber.getValue())
							.intValue();
					if (indPoint > 0) {
						SED sp = lstSEDs.getSelectedValue().getSED();
						if (sp != null) {
							SEDPoint spt = sp.get(indPoint - 1);
							if (spt != null) {
								AladinImage io = spt.getImage();
								if (io != null) {
									displayCharacterization(io);
								}
							}
						}
					}
				}
			}
		});

		JPanel panPointsCommands = new JPanel();
		panPointsCommands.setLayout(new BoxLayout(panPointsCommands,
				BoxLayout.Y_AXIS));
		panPointsCommands.add(cmdViewCharacFile);

		panPoints.add(panPointSelection, BorderLayout.NORTH);
		panPoints.add(panPointsMetadataFields, BorderLayout.WEST);
		panPoints.add(panPointsMetadataValues, BorderLayout.CENTER);
		panPoints.add(panPointsCommands, BorderLayout.SOUTH);

		return panPoints;
	}

	/**
	 * Lays out the graph side: the graph in the center, the card panel above, the position readout
	 * below and the vertical toolbar on the right.
	 */
	private final void buildGraphPanel() {
		panGraph = new JPanel();
		panGraph.setLayout(new BorderLayout());
		panGraph.setMinimumSize(new Dimension(600, 200));

		panGraph.setEnabled(false);

		// graph
		panGraph.add(myGraph, BorderLayout.CENTER);

		buildCards();
		panGraph.add(panCards, BorderLayout.NORTH);

		// Position textfield
		this.panPosition = new JPanel(new GridLayout(1, 2));
		this.panPosition.setVisible(false);
		this.panPosition.setBackground(Color.WHITE);

		// Placeholder text until the mouse first moves over the graph with the cursor readout on.
		lblXPosition = new JLabel("Wavelength = - \u03bcm");
		lblXPosition.setForeground(Color.BLACK);
		lblYPosition = new JLabel("Flux = - Jy/sr");
		lblYPosition.setForeground(Color.BLACK);

		this.panPosition.add(lblXPosition);
		this.panPosition.add(lblYPosition);

		panGraph.add(panPosition, BorderLayout.SOUTH);

		// Tool bar
		graphToolBar = new JToolBar(JToolBar.VERTICAL);
		graphToolBar.setBackground(Color.WHITE);

		URL iconUrl = getClass().getResource(
				RalroVik.ICONS_DIR + "rulers.gif");
		if (iconUrl == null) {
			cmdUnits = new JToggleButton("Units");
		} else {
			cmdUnits = new JToggleButton(new ImageIcon(iconUrl));
		}
		cmdUnits.setToolTipText("Axis");
		// Starts selected, although the card panel stays hidden until activateGraph shows it.
		cmdUnits.setSelected(true);
		cmdUnits.addActionListener(new UnitsActionListener());
		cmdUnits.setBackground(Color.WHITE);
		cmdUnits.setAlignmentX(Component.CENTER_ALIGNMENT);
		graphToolBar.add(cmdUnits);

		iconUrl = getClass().getResource(
				RalroVik.ICONS_DIR + "series.gif");
		if (iconUrl == null) {
			cmdGraphPreferences = new JToggleButton("Graph");
		} else {
			cmdGraphPreferences = new JToggleButton(new ImageIcon(iconUrl));
		}
		cmdGraphPreferences.setToolTipText("Graph preferences");
		cmdGraphPreferences
				.addActionListener(new GraphPreferencesActionListener());
		cmdGraphPreferences.setBackground(Color.WHITE);
		cmdGraphPreferences.setAlignmentX(Component.CENTER_ALIGNMENT);
		graphToolBar.add(cmdGraphPreferences);

		graphToolBar.addSeparator();

		iconUrl = getClass().getResource(
				RalroVik.ICONS_DIR + "grid.gif");
		if (iconUrl == null) {
			cmdGrid = new JToggleButton("Grid");
		} else {
			cmdGrid = new JToggleButton(new ImageIcon(iconUrl));
		}
		cmdGrid.setToolTipText("Show grid");
		cmdGrid.addActionListener(new GridActionListener());
		cmdGrid.setBackground(Color.WHITE);
		cmdGrid.setAlignmentX(Component.CENTER_ALIGNMENT);
		graphToolBar.add(cmdGrid);

		iconUrl = getClass().getResource(
				RalroVik.ICONS_DIR + "legend.gif");
		if (iconUrl == null) {
			cmdLegend = new JToggleButton("Legend");
		} else {
			cmdLegend = new JToggleButton(new ImageIcon(iconUrl));
		}
		cmdLegend.setToolTipText("Show legend");
		cmdLegend.addActionListener(new LegendActionListener());
		cmdLegend.setBackground(Color.WHITE);
		// Legend and export start disabled; activateGraph enables them along with the rest.
		cmdLegend.setEnabled(false);
		cmdLegend.setAlignmentX(Component.CENTER_ALIGNMENT);
		graphToolBar.add(cmdLegend);

		iconUrl = getClass().getResource(
				RalroVik.ICONS_DIR + "cross_position.gif");
		if (iconUrl == null) {
			cmdPositionCursor = new JToggleButton("Cursor");
		} else {
			cmdPositionCursor = new JToggleButton(new ImageIcon(iconUrl));
		}
		cmdPositionCursor.setToolTipText("Show position cursor");
		cmdPositionCursor.addActionListener(new PositionCursorActionListener());
		cmdPositionCursor.setBackground(Color.WHITE);
		cmdPositionCursor.setAlignmentX(Component.CENTER_ALIGNMENT);
		graphToolBar.add(cmdPositionCursor);

		iconUrl = getClass().getResource(
				RalroVik.ICONS_DIR + "export.gif");
		if (iconUrl == null) {
			cmdExport = new JButton("Export");
		} else {
			cmdExport = new JButton(new ImageIcon(iconUrl));
		}
		cmdExport.setToolTipText("Export figure as image...[Ctrl+E]");
		cmdExport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!myGraph.isEmpty()) {
					if (myExportFigureDialog == null) {
						myExportFigureDialog = new ExportDialog(true);
					}
					myExportFigureDialog.show(SEDFrame.this, myGraph);
				}
			}
		});
		cmdExport.setBackground(Color.WHITE);
		cmdExport.setEnabled(false);
		cmdExport.setAlignmentX(Component.CENTER_ALIGNMENT);

		graphToolBar.addSeparator();
		graphToolBar.add(cmdExport);

		panGraph.add(graphToolBar, BorderLayout.EAST);
	}

	/**
	 * The card panel holds the two cards in a CardLayout and an icon label on its left, and starts
	 * hidden. The card icons are static and reloaded each time this runs.
	 */
	private final void buildCards() {
		panCards = new JPanel(new BorderLayout());
		// Cards
		cards = new JPanel(new CardLayout());

		buildUnitsCard();
		cards.add(cardUnits, SEDFrame.UNITS);

		buildGraphPreferencesCard();
		cards.add(cardGraphPreferences, SEDFrame.GRAPH_PREFERENCES);

		URL iconUrl = getClass().getResource(
				RalroVik.ICONS_DIR + "bigUnits.gif");
		icoUnits = iconUrl == null ? null : new ImageIcon(iconUrl);

		iconUrl = getClass().getResource(
				RalroVik.ICONS_DIR + "bigSeries.gif");
		icoGraphPreferences = iconUrl == null ? null : new ImageIcon(iconUrl);

		panCards.add(cards, BorderLayout.CENTER);

		// Label with icon for card
		lblCardIcon = new JLabel();
		lblCardIcon.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		panCards.add(lblCardIcon, BorderLayout.WEST);

		panCards.setVisible(false);
	}

	/**
	 * Builds the abscissa and ordinate rows. Each combo's selection is set before its listener is
	 * added, so building the card changes no axis.
	 */
	private final void buildUnitsCard() {
		// The log check boxes start from the graph's current scale type: X_LOG or XY_LOG means
		// log abscissa, Y_LOG or XY_LOG means log ordinate.
		int scaleType = myGraph.getFrameOfReference().getScaleType();

		cardUnits = new JPanel();
		cardUnits.setLayout(new GridLayout(2, 1));

		// Abscissa
		JPanel panAbscissa = new JPanel(new FlowLayout(FlowLayout.LEADING));
		lblAbscissa = new JLabel("Abscissa: ");
		lblAbscissa.setFont(new Font(lblAbscissa.getFont().getFontName(),
				Font.BOLD, lblAbscissa.getFont().getSize()));
		panAbscissa.add(lblAbscissa);

		AxisUnit unit = myPlugin.getXAxis();
		cboAbscissaKind = new JComboBox(getHtmlQuantities(unit));
		cboAbscissaKind.setSelectedIndex(unit.getIndQuantity());
		cboAbscissaKind.addActionListener(new AbscissaKindActionListener());
		panAbscissa.add(cboAbscissaKind);

		cboAbscissaUnits = new JComboBox(
				getUnicodeUnits(unit.getAllUnits()));
		cboAbscissaUnits.setSelectedIndex(unit.getQuantity().getIndUnit());
		cboAbscissaUnits.addActionListener(new AbscissaUnitActionListener());
		panAbscissa.add(cboAbscissaUnits);

		chkAbscissaLog = new JCheckBox("Log ");
		chkAbscissaLog.addActionListener(new LogScaleActionListener());
		// setSelected on a check box fires no action event, so LogScaleActionListener does not run
		// here.
		chkAbscissaLog.setSelected(scaleType == AGraphFrame.X_LOG
				|| scaleType == AGraphFrame.XY_LOG);
		panAbscissa.add(chkAbscissaLog);

		// Ordinate
		this.panOrdinate = new JPanel(new FlowLayout(FlowLayout.LEADING));
		lblOrdinate = new JLabel("Ordinate: ");
		lblOrdinate.setFont(new Font(lblOrdinate.getFont().getFontName(),
				Font.BOLD, lblOrdinate.getFont().getSize()));
		panOrdinate.add(lblOrdinate);

		unit = myPlugin.getYAxis();
		cboOrdinateKind = new JComboBox(getHtmlQuantities(unit));
		cboOrdinateKind.setSelectedIndex(unit.getIndQuantity());
		cboOrdinateKind.addActionListener(new OrdinateKindActionListener());
		panOrdinate.add(cboOrdinateKind);

		cboOrdinateUnits = new JComboBox(
				getUnicodeUnits(unit.getAllUnits()));
		cboOrdinateUnits.setSelectedIndex(unit.getQuantity().getIndUnit());
		cboOrdinateUnits.addActionListener(new OrdinateUnitActionListener());
		panOrdinate.add(cboOrdinateUnits);

		chkOrdinateLog = new JCheckBox("Log ");
		chkOrdinateLog.addActionListener(new LogScaleActionListener());
		// Decodes the scale type the same way for the ordinate box.
		chkOrdinateLog.setSelected(scaleType == AGraphFrame.Y_LOG
				|| scaleType == AGraphFrame.XY_LOG);
		panOrdinate.add(chkOrdinateLog);

		cardUnits.add(panAbscissa);
		cardUnits.add(panOrdinate);
	}

	/**
	 * Builds the title, background and axis color row and the per-serie row. Background and axis
	 * combos take their selection before listeners are added, so construction does not redraw the
	 * graph.
	 */
	private final void buildGraphPreferencesCard() {
		cardGraphPreferences = new JPanel();
		cardGraphPreferences.setLayout(new GridLayout(2, 1));

		JPanel panGraph = new JPanel(new FlowLayout(FlowLayout.LEADING));
		// titre
		JLabel lblGraph = new JLabel("Title: ");
		lblGraph.setFont(new Font(lblGraph.getFont().getFontName(), Font.BOLD,
				lblGraph.getFont().getSize()));
		panGraph.add(lblGraph);

		txtGraphTitle = new JTextField(myGraph.getFrameOfReference().title);
		txtGraphTitle.setPreferredSize(new Dimension(200, 30));
		txtGraphTitle.addKeyListener(new GraphTitleKeyListener());
		panGraph.add(txtGraphTitle);

		// fond
		JLabel lblBackground = new JLabel("Background: ");
		lblBackground.setFont(new Font(lblBackground.getFont().getFontName(),
				Font.BOLD, lblBackground.getFont().getSize()));
		panGraph.add(lblBackground);

		cboBackground = new JComboBox(Serie.SERIE_COLORS);
		cboBackground.setEditable(false);
		cboBackground.setRenderer(new ColorRenderer(false));
		cboBackground.setSelectedItem(myGraph.getBackground());
		cboBackground.addActionListener(new BackgroundColorActionListener());
		cboBackground.setToolTipText("Change background color");
		panGraph.add(cboBackground);

		// axis
		JLabel lblForeground = new JLabel("Axis: ");
		lblForeground.setFont(new Font(lblForeground.getFont().getFontName(),
				Font.BOLD, lblForeground.getFont().getSize()));
		panGraph.add(lblForeground);

		cboForeground = new JComboBox(Serie.SERIE_COLORS);
		cboForeground.setEditable(false);
		cboForeground.setRenderer(new ColorRenderer(false));
		cboForeground.setSelectedItem(myGraph.getFrameOfReference().getColor());
		cboForeground.addActionListener(new ForegroundColorActionListener());
		cboForeground.setToolTipText("Change foreground color");
		panGraph.add(cboForeground);

		JPanel panSeries = new JPanel(new FlowLayout(FlowLayout.LEADING));
		JLabel lblSeries = new JLabel("SED: ");
		lblSeries.setFont(new Font(lblSeries.getFont().getFontName(), Font.BOLD,
				lblSeries.getFont().getSize()));
		panSeries.add(lblSeries);

		// Empty until drawingSeries installs a model holding the drawn series.
		cboSeries = new JComboBox();
		cboSeries.setPreferredSize(new Dimension(200, 30));
		cboSeries.addActionListener(new SeriesListSelectionListener());
		panSeries.add(cboSeries);

		URL iconUrl = getClass().getResource(
				RalroVik.ICONS_DIR + "connection.gif");
		if (iconUrl == null) {
			cmdConnectPoints = new JToggleButton("Connections");
		} else {
			cmdConnectPoints = new JToggleButton(new ImageIcon(iconUrl));
		}
		cmdConnectPoints.addActionListener(new ConnectionsActionListener());
		cmdConnectPoints.setToolTipText("Connect points");
		panSeries.add(cmdConnectPoints);

		// The same renderer instance is passed to the point style renderer and used by the color
		// combo.
		ColorRenderer serieColorRenderer = new ColorRenderer(true);
		
		// Position at which the sample points are drawn
		int[] position = PointRenderer.getPointPosition();
		
		 // The order of these samples defines the style index that PointStyleActionListener stores
		 // in the serie.
		 cboPointStyles = new JComboBox(new Point[] {
				 new DefaultPoint(position[0],
						 position[1],
						 null),
					new SquarePoint(position[0],
							position[1],
							null),
					new CirclePoint(position[0],
							position[1],
							null),
					new CrossPoint(position[0],
							position[1],
							null),
					new StarPoint(position[0],
							position[1],
							null)});
		cboPointStyles.setEditable(false);
		cboPointStyles.setRenderer(new PointRenderer(serieColorRenderer));
		cboPointStyles.addActionListener(new PointStyleActionListener());
		cboPointStyles.setToolTipText("Change the point style");
		cboPointStyles.setMaximumSize(new Dimension(40, 30));
		panSeries.add(cboPointStyles);

		cboColor = new JComboBox();
		DefaultComboBoxModel colorModel = new DefaultComboBoxModel(
				Serie.SERIE_COLORS);
		// The leading null entry is the "Auto" choice, which shifts each color's index up by one.
		colorModel.insertElementAt(null, 0);
		cboColor.setModel(colorModel);
		cboColor.setEditable(false);
		cboColor.setRenderer(serieColorRenderer);
		cboColor.addActionListener(new SerieColorActionListener());
		cboColor.setToolTipText("Change serie color");
		panSeries.add(cboColor);

		cardGraphPreferences.add(panGraph);
		cardGraphPreferences.add(panSeries);
	}

	public void close() {
		// Disposes the calculator only if it was ever created, then the frame itself.
		if (myCalculator != null) {
			myCalculator.dispose();
		}
		this.dispose();
	}

	public void windowActivated(WindowEvent e) {
		// This runs on every activation of the frame, so synchronization repeats each time the
		// window is activated while the preference is ON_ACTIVATE.
		if (UserPreferences.getCurrentInstance().whenAllRefreshing() == UserPreferences.ON_ACTIVATE) {
			proxy.synchronize();
		}
	}

	public void windowClosed(WindowEvent e) {
	}

	/**
	 * The close button only triggers this call, because the default close operation does nothing.
	 */
	public void windowClosing(WindowEvent e) {
		myPlugin.cleanup();
	}

	public void windowDeactivated(WindowEvent e) {
	}

	public void windowDeiconified(WindowEvent e) {
	}

	public void windowIconified(WindowEvent e) {
	}

	public void windowOpened(WindowEvent e) {
	}

}
