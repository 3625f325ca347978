/*
 * Modal dialog that exports a graph either as a figure (EPS, JPEG, PNG, BMP) or, with a chosen
 * series, as a spectrum file (VOTable, XML, TSV, CSV), running the export in a background
 * ExportTask. The constructor builds one of the two option sets once, and show must then be called
 * with the frame and graph to reset the form and open it; that call blocks until the dialog is
 * hidden. The shared field choosenFormat, set by the radio buttons, drives both the extension
 * completion of the typed path and the filter the Change chooser offers. Pressing Export turns the
 * path into fileName, checks it with isValidFile, swaps the buttons for a progress bar and follows
 * the task's state and progress events until it succeeds or is cancelled.
 */
package ralrovik.interfaceGraphique;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileFilter;

import ralrovik.errors.ErrorsLog;
import ralrovik.errors.SEDException;
import ralrovik.graphe.Graph;
import ralrovik.plugin.RalroVik;
import ralrovik.sed.ExportTask;

/**
 * This dialog box manages the export dialog of a Graph.
 * It allows the choice of figure exportation and spectrum (data points) exportation.
 *
 */
public class ExportDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Reference to the parent object
	 */
	protected JFrame parent;
	/**
	 * Current source Graph
	 */
	protected Graph myGraph;
	/**
	 * Format of figure/spectrum exportation (the contents of chosenFormat depends if the figure or the spectrum will be exported).
	 */
	protected int choosenFormat;
	
	/**
	 * Last used export directory
	 */
	protected String currentDirectory=null;
	/**
	 * File to export in
	 */
	protected String fileName=null;
	/**
	 * Completes the typed path into {@link #fileName} (its mouseMoved ignores its event).
	 */
	protected MouseMotionListener fileNameListener;

	/**
	 * Radio boxes for the export format
	 */
	protected JPanel panFormat;
	/**
	 * Format of figure exportation if OptJpeg is selected
	 */
	protected JRadioButton optJpeg;
	/**
	 * Format of figure exportation if optPng is selected
	 */
	protected JRadioButton optPng;
	/**
	 * Format of figure exportation if optBmp is selected
	 */
	protected JRadioButton optBmp;
	/**
	 * Format of figure exportation if optEps is selected
	 */
	protected JRadioButton optEps;
	
	/**
	 * Format of spectrum exportation into XML
	 */
	protected JRadioButton optXml;
	/**
	 * Format of spectrum exportation into VOTable
	 */
	protected JRadioButton optVOTable;
	/**
	 * Format of spectrum exportation into ASCII (Tab separated Values)
	 */
	protected JRadioButton optTsv;
	/**
	 * Format of spectrum exportation into ASCII (Comma separated Values)
	 */
	protected JRadioButton optCsv;
	
	/**
	 * Selection of the spectrum to export (invisible if exporting figure)
	 */
	protected JPanel panSED;
	/**
	 * List of SEDs
	 */
	protected JComboBox cboSEDs;
	
	/**
	 * Selected system file to export in
	 */
	protected JPanel panFile;
	/**
	 * Path to export to, typed by hand or filled by the chooser and format listeners; Export is
	 * enabled from it only by PathKeyListener on key release or by a chooser approval, so setText
	 * alone never changes that state.
	 */
	protected JTextField txtPath;
	/**
	 * Disabled until show calls activateDialog(true).
	 */
	protected JButton cmdChangeFile;
	/**
	 * Also owns the per-format file filters, which the path-completion and format listeners reuse
	 * to test extensions, so it is created before any of them can run.
	 */
	protected ChooseActionListener filtersListener;
	/**
	 * Rebuilt on each show, starting in the remembered currentDirectory when that folder still
	 * exists.
	 */
	protected JFileChooser chooseExportFile;
	
	/**
	 * CardLayout panel showing either the Export/Cancel buttons or the progress bar, switched by
	 * the two card names below.
	 */
	protected JPanel panSwitchCommandsProgression;
	protected static final String COMMANDS = "Commands";
	protected static final String PROGRESSION = "Progression";
	
	protected JPanel panEndCommands;
	/**
	 * Button which triggers the export
	 */
	protected JButton  cmdOK;
	/**
	 * Button which closes the form without export
	 */
	protected JButton  cmdAbort;
	
	protected JPanel panProgression;
	/**
	 * Progress Bar of the current export when exporting
	 */
	protected JProgressBar progExport;
	
	/**
	 * Instantiates a new ExportDialog for exportation of a Graph (figure+spectrum)
	 * 
	 * @param image	whether the exported object is the figure, or the spectrum
	 */
	public ExportDialog(boolean image) {
		super();
		
		// Shared by every option button to move the bold font to the selection; each button also
		// gets a FormatActionListener carrying its own format code.
		ActionListener optionListener = new OptionActionListener();
		ButtonGroup optionsGroup=new ButtonGroup();
		
		// Format codes held in choosenFormat: figure JPEG 0, PNG 1, BMP 2, EPS 10; spectrum XML
		// 30, VOTable 40, TSV 50, CSV 51.
		if (image) {
			panFormat = new JPanel(new GridLayout(4, 1));
			panFormat.setBorder(BorderFactory.createTitledBorder("Which format ?"));
			// Matches the preselected EPS button, so extension completion works before any option
			// is clicked.
			choosenFormat = 10;
			
			optEps = new JRadioButton("<html>EPS <i>(.eps)</i></html>");
			optEps.setFont(optEps.getFont().deriveFont(Font.PLAIN));
			optEps.addActionListener(optionListener);
			optEps.addActionListener(new FormatActionListener(10));
			
			optJpeg = new JRadioButton("<html>JPEG <i>(.jpeg, .jpg)</i></html>");
			optJpeg.addActionListener(optionListener);
			optJpeg.addActionListener(new FormatActionListener(0));
			
			optPng = new JRadioButton("<html>PNG <i>(.png)</i></html>");
			optPng.addActionListener(optionListener);
			optPng.addActionListener(new FormatActionListener(1));
			
			optBmp = new JRadioButton("<html>BMP <i>(.bmp)</i></html>");
			optBmp.addActionListener(optionListener);
			optBmp.addActionListener(new FormatActionListener(2));
			
			optionsGroup.add(optEps);
			optEps.setSelected(true);
			// Selecting programmatically fires no action event, so the bold font of the default
			// choice is set here directly.
			optEps.setFont(optEps.getFont().deriveFont(Font.BOLD));
			optionsGroup.add(optJpeg);
			optionsGroup.add(optPng);
			optionsGroup.add(optBmp);
			panFormat.add(optEps);
			panFormat.add(optJpeg);
			panFormat.add(optPng);
			panFormat.add(optBmp);
		}
		else {
			panFormat = new JPanel(new GridLayout(5, 1));
			panFormat.setBorder(BorderFactory.createTitledBorder("Which format ?"));
			// Matches the preselected VOTable button.
			choosenFormat = 40;
			
			optVOTable = new JRadioButton("<html>VOTable <i>[Spectrum-DM] (.xml, .vot)</i></html>");
			optVOTable.setFont(optVOTable.getFont().deriveFont(Font.PLAIN));
			optVOTable.addActionListener(optionListener);
			optVOTable.addActionListener(new FormatActionListener(40));
			optXml = new JRadioButton("XML");
			optXml.setFont(optXml.getFont().deriveFont(Font.PLAIN));
			optXml.addActionListener(optionListener);
			optXml.addActionListener(new FormatActionListener(30));
			
			optTsv = new JRadioButton("<html>ASCII <i>[Tab-Separated Values] (.tsv)</i></html>");
			optTsv.setFont(optTsv.getFont().deriveFont(Font.PLAIN));
			optTsv.addActionListener(optionListener);
			optTsv.addActionListener(new FormatActionListener(50));
			optCsv = new JRadioButton("<html>ASCII <i>[Comma-Separated Values] (.csv)</i></html>");
			optCsv.setFont(optCsv.getFont().deriveFont(Font.PLAIN));
			optCsv.addActionListener(optionListener);
			optCsv.addActionListener(new FormatActionListener(51));
			
			optionsGroup.add(optVOTable);
			optVOTable.setSelected(true);
			optVOTable.setFont(optVOTable.getFont().deriveFont(Font.BOLD));
			optionsGroup.add(optXml);
			optionsGroup.add(optTsv);
			optionsGroup.add(optCsv);
			panFormat.add(optVOTable);
			panFormat.add(optXml);
			panFormat.add(optTsv);
			panFormat.add(optCsv);
		}
		
		// Only spectrum export chooses a series; cboSEDs stays null for figures, and
		// activateDialog and the Export listener test it to know the mode.
		if (!image) {
			cboSEDs=new JComboBox();
			cboSEDs.setEditable(false);
			panSED = new JPanel(new BorderLayout());
			panSED.setBorder(BorderFactory.createTitledBorder("Which SED ?"));
			panSED.add(cboSEDs, BorderLayout.CENTER);
		}
		
		// Starts empty; show fills it with a folder plus a separator, which isValidFile rejects as
		// a directory, so the user must add a file name.
		txtPath=new JTextField("");
		txtPath.addKeyListener(new PathKeyListener());

		cmdChangeFile=new JButton("Change");
		cmdChangeFile.setMnemonic('C');
		cmdChangeFile.addActionListener(filtersListener = new ChooseActionListener());
		cmdChangeFile.setEnabled(false);
		
		panFile = new JPanel(new BorderLayout());
		panFile.setBorder(BorderFactory.createTitledBorder("File"));
		panFile.add(txtPath, BorderLayout.CENTER);
		panFile.add(cmdChangeFile, BorderLayout.EAST);
		
		cmdOK=new JButton("Export");
		cmdOK.addActionListener(new ExportActionListener());
		// fileName is assigned only here. The typed path is completed with the current format's
		// extension and copied to fileName as the pointer crosses the enabled Export button, and
		// when Export is activated, with the mouse or the keyboard.
		cmdOK.addMouseMotionListener(fileNameListener = new MouseMotionListener() {
			public void mouseDragged(MouseEvent e) {
			}
			public void mouseMoved(MouseEvent e) {
				// Skipped while Export is disabled, so fileName keeps its last value, which is
				// null right after show.
				if (cmdOK.isEnabled()) {
					File f=new File(txtPath.getText());
					// Remembers the target's folder for the next show.
					currentDirectory = f.getParentFile().getAbsolutePath();
					// Appends the current format's extension when its filter rejects the name:
					// e.g. /tmp/plot under EPS (10) becomes /tmp/plot.eps if epsFilter rejects
					// plot. VOTable (40) is completed with .xml even though its filter also takes
					// .vot.
					switch(choosenFormat) {
					case 0:
						if (!filtersListener.jpegFilter.accept(f))
							f = new File(f.getParent(), f.getName() + ".jpeg");
						break;
					case 1:
						if (!filtersListener.pngFilter.accept(f))
							f = new File(f.getParent(), f.getName() + ".png");
						break;
					case 2:
						if (!filtersListener.bmpFilter.accept(f))
							f = new File(f.getParent(), f.getName() + ".bmp");
						break;
					case 10:
						if (!filtersListener.epsFilter.accept(f))
							f = new File(f.getParent(), f.getName() + ".eps");
						break;
					case 30:
						if (!filtersListener.xmlFilter.accept(f))
							f = new File(f.getParent(), f.getName() + ".xml");
						break;
					case 40:
						if (!filtersListener.votableFilter.accept(f))
							f = new File(f.getParent(), f.getName() + ".xml");
						break;
					case 50:
						if (!filtersListener.tsvFilter.accept(f))
							f = new File(f.getParent(), f.getName() + ".tsv");
						break;
					case 51:
						if (!filtersListener.csvFilter.accept(f))
							f = new File(f.getParent(), f.getName() + ".csv");
						break;
					}
					// The completed absolute path is written back so the user sees the exact
					// target; the comparison avoids rewriting an unchanged field.
					fileName = f.getAbsolutePath();
					if (!txtPath.getText().trim().equals(fileName))
						txtPath.setText(fileName!=null?fileName:"");
				}
			}
		});
		// Export starts disabled, and show disables it again on each opening.
		cmdOK.setEnabled(false);
		
		cmdAbort=new JButton("Cancel");
		cmdAbort.addActionListener(new CancelActionListener());

		panEndCommands=new JPanel();
		panEndCommands.add(cmdOK);
		panEndCommands.add(cmdAbort);
		
		// 0 to 100, the range SwingWorker progress values are limited to.
		progExport=new JProgressBar(0, 0, 100);
		progExport.setStringPainted(true);
		
		panProgression = new JPanel(new BorderLayout());
		panProgression.add(progExport, BorderLayout.CENTER);
		
		panSwitchCommandsProgression = new JPanel(new CardLayout());
		panSwitchCommandsProgression.add(panEndCommands, COMMANDS);
		panSwitchCommandsProgression.add(panProgression, PROGRESSION);
		
		// Stacked top to bottom: series choice (spectrum only), formats, file, then buttons or
		// progress.
		this.getContentPane().setLayout(new BoxLayout(this.getContentPane(), BoxLayout.PAGE_AXIS));
		if (!image)
			this.getContentPane().add(panSED);
		this.getContentPane().add(panFormat);
		this.getContentPane().add(panFile);
		this.getContentPane().add(panSwitchCommandsProgression);
		
		// Redraws the card panel each time the dialog is activated, so the current card, buttons
		// or progress, is painted again.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowActivated(WindowEvent e) {
				super.windowActivated(e);
				panSwitchCommandsProgression.repaint();
			}
		});
		
		// pack sets the height from the content; the width is then fixed to 400 pixels.
		pack();
		
		// The icon is optional: a missing resource leaves the default one.
		URL iconTitle = this.getClass().getResource(RalroVik.ICONS_DIR + "export.gif");
		if (iconTitle != null) 
			this.setIconImage(new ImageIcon(iconTitle).getImage());
		
		setSize(new Dimension(400, getHeight()));
		setResizable(false);
		setTitle("Export " + (image?"figure":"spectrum"));
		// Modal, so the setVisible(true) in show returns only once the dialog is hidden by Cancel,
		// a successful export or the window's close box.
		setModal(true);
		setVisible(false);
	}
	
	/**
	 * Shows this dialog box as an exportation form.
	 * 
	 * @param fra reference to the parent object
	 * @param g the graph to export
	 */
	public final void show(JFrame fra, Graph g) {
		// Must precede activateDialog, which reads the graph's series in spectrum mode.
		parent = fra;
		myGraph = g;
		
		// Back to the buttons card, since a previous export left the progress card showing.
		CardLayout cl = (CardLayout)(panSwitchCommandsProgression.getLayout());
		cl.show(panSwitchCommandsProgression, COMMANDS);
		// Export stays off until a valid path is typed or chosen, even if the remembered folder is
		// fine.
		cmdOK.setEnabled(false);
		progExport.setValue(0);
		progExport.setString("");
		activateDialog(true);
		chooseExportFile = new JFileChooser();
		chooseExportFile.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooseExportFile.setAcceptAllFileFilterUsed(false);
		chooseExportFile.setApproveButtonText("OK");
		// The first opening takes the chooser's default folder; later ones reuse the last export
		// folder, falling back to the default if that folder no longer exists.
		if (currentDirectory == null)
			currentDirectory = chooseExportFile.getCurrentDirectory().getAbsolutePath();
		else {
			File f = new File(currentDirectory);
			if (f.exists())
				chooseExportFile.setCurrentDirectory(f);
			else
				currentDirectory = chooseExportFile.getCurrentDirectory().getAbsolutePath();
		}
		// Cleared so the previous export's target is not reused; Export rebuilds it from txtPath.
		fileName = null;
		txtPath.setText(currentDirectory + File.separatorChar);
		
        setLocationRelativeTo(parent); // Dialog centered upon the parent
		// Blocks here until the modal dialog is hidden.
		setVisible(true);
	}
	
	/**
	 * Activates or not the export dialog box (used when an export is being performed by example).
	 * 
	 * @param activate	whether the form must be activated, or not.
	 */
	private void activateDialog(boolean activate) {
		// Also disables Cancel, so a running export cannot be dismissed with it.
		cmdAbort.setEnabled(activate);
		panFormat.setEnabled(activate);
		// Only one of the two option sets exists; optEps being set tells which.
		if (optEps != null) {
			optEps.setEnabled(activate);
			optJpeg.setEnabled(activate);
			optPng.setEnabled(activate);
			optBmp.setEnabled(activate);
		}
		else {
			optVOTable.setEnabled(activate);
			optXml.setEnabled(activate);
			optTsv.setEnabled(activate);
			optCsv.setEnabled(activate);
		}
		panFile.setEnabled(activate);
		txtPath.setEnabled(activate);
		cmdChangeFile.setEnabled(activate);
		// Reloads the series list on every call, including when deactivating; a new
		// DefaultComboBoxModel selects its first entry, so the Export listener reads the selected
		// index before calling this.
		if (cboSEDs != null)
			cboSEDs.setModel(new DefaultComboBoxModel(myGraph.getAllSeries()));
	}
	
	/**
	 * Null is invalid; surrounding blanks are trimmed before the file checks.
	 */
	private boolean isValidFile(String filePath) {
		if (filePath != null)
			return isValidFile(new File(filePath.trim()));
		else
			return false;
	}
	
	/**
	 * Valid means: a parent is known (a bare name like plot.eps has none and fails), the path is
	 * not a directory, it is either new or an existing writable regular file, and its parent is an
	 * existing writable directory. E.g. /tmp/ fails as a directory; /tmp/out.csv passes if /tmp is
	 * writable.
	 */
	private boolean isValidFile(File f) {
		if (f!=null && f.getParentFile()!=null) {
			if (
				!f.isDirectory() && 
				(!f.exists() || (f.exists() && f.isFile() && f.canWrite())) &&
				f.getParentFile().isDirectory() &&
				f.getParentFile().exists() && f.getParentFile().canWrite()
			)
				return true;
			else
				return false;
		}
		else
			return false;
	}
	
	/**
	 * Listener for the "ChooseFile" button, which shows a JFileChooser
	 */
	private final class ChooseActionListener implements ActionListener {
		/**
		 * Public so the path-completion and format listeners can test names against them without
		 * opening the chooser.
		 */
		public ExportFileFilter jpegFilter=new ExportFileFilter(new String[]{"jpeg","jpg"}, "JPEG Images (.jpeg,.jpg)");
		public ExportFileFilter pngFilter=new ExportFileFilter("png", "PNG Images (.png)");
		public ExportFileFilter bmpFilter=new ExportFileFilter("bmp", "Windows BMP Images (.bmp)");
		public ExportFileFilter epsFilter=new ExportFileFilter("eps", "Encapsulated PostScript Images (.eps)");

		public ExportFileFilter xmlFilter=new ExportFileFilter("xml", "XML Files (.xml)");
		/**
		 * Accepts both .xml and .vot, while completion elsewhere adds .xml.
		 */
		public ExportFileFilter votableFilter=new ExportFileFilter(new String[] {"xml","vot"},"VOTable (.xml,.vot)");
		public ExportFileFilter tsvFilter=new ExportFileFilter("tsv", "ASCII-Tab-Separated Values (.tsv)");
		public ExportFileFilter csvFilter=new ExportFileFilter("csv", "ASCII-Comma-Separated Values (.csv)");
		
		public ChooseActionListener() {
			super();
		}
		
		/**
		 * Offers only the current format's filter; the ASCII formats and unknown codes also allow
		 * the all-files entry, which is switched off again once the chooser closes normally.
		 */
		public void actionPerformed(ActionEvent e) {
			chooseExportFile.setDialogTitle("Export...");

			switch(choosenFormat) {
			case 0:
				chooseExportFile.addChoosableFileFilter(jpegFilter);
				chooseExportFile.setDialogTitle("Export as JPEG...");
				break;
			case 1:
				chooseExportFile.addChoosableFileFilter(pngFilter);
				chooseExportFile.setDialogTitle("Export as PNG...");
				break;
			case 2:
				chooseExportFile.addChoosableFileFilter(bmpFilter);
				chooseExportFile.setDialogTitle("Export as BMP...");
				break;
			case 10:
				chooseExportFile.addChoosableFileFilter(epsFilter);
				chooseExportFile.setDialogTitle("Export as EPS...");
				break;
			case 30:
				chooseExportFile.addChoosableFileFilter(xmlFilter);
				chooseExportFile.setDialogTitle("Export as XML...");
				break;
			case 40:
				chooseExportFile.addChoosableFileFilter(votableFilter);
				chooseExportFile.setDialogTitle("Export as VOTable...");
				break;
			case 50:
				chooseExportFile.setAcceptAllFileFilterUsed(true);
				chooseExportFile.addChoosableFileFilter(tsvFilter);
				chooseExportFile.setDialogTitle("Export as ASCII...");
				break;
			case 51:
				chooseExportFile.setAcceptAllFileFilterUsed(true);
				chooseExportFile.addChoosableFileFilter(csvFilter);
				chooseExportFile.setDialogTitle("Export as ASCII...");
				break;
			default:
				chooseExportFile.setAcceptAllFileFilterUsed(true);
				chooseExportFile.setDialogTitle("Export as ?...");
			}

			// Loops so that picking a directory can be retried: Yes on the question reopens the
			// chooser, No ends it.
			boolean choose=true;
			while (choose) {
				try {
					if (txtPath.getText()!=null && txtPath.getText().trim().length()>0) {
						// A bare file name is taken in the working directory, as File does.
						File f=new File(txtPath.getText().trim()).getAbsoluteFile();
						// A directory path opens the chooser in it with no name; otherwise the
						// name is preselected in its folder, provided that folder exists.
						if (f.isDirectory()) {
							chooseExportFile.setCurrentDirectory(f);
							chooseExportFile.setSelectedFile(null);
						}
						else if (f.getParentFile().exists()) {
							chooseExportFile.setCurrentDirectory(f.getParentFile());
							chooseExportFile.setSelectedFile(new File(f.getName()));
						}
					}
					
					// Cancelling the chooser leaves txtPath and Export unchanged; only the filter
					// cleanup below runs.
					int decision = chooseExportFile.showSaveDialog(parent);
					if (decision == JFileChooser.APPROVE_OPTION) {
						File f = chooseExportFile.getSelectedFile();
						if (f.isDirectory())
							throw new SEDException(
									"Invalid selected file",
									"Choice of the export file",
									"The selected element (\"" + f.getAbsoluteFile() + "\") is not a valid file."
								);
						else {
							// Under a format filter, the filter's extension is appended when the
							// name's extension is missing or differs, e.g. spec.txt under a filter
							// reporting csv becomes spec.txt.csv; under the all-files entry the
							// name is kept as chosen.
							FileFilter ff = chooseExportFile.getFileFilter();
							if (ff instanceof ExportFileFilter) {
								String selectedExtension = ((ExportFileFilter)ff).getExtension();
								String extractedExtension = ExportFileFilter.getExtension(f);
								
								if (extractedExtension==null || !extractedExtension.equalsIgnoreCase(selectedExtension))
									f = new File(f.getParent(), f.getName()+"."+selectedExtension);
							}
								
							
							txtPath.setText(f.getAbsolutePath());
							// An approval enables Export without calling isValidFile; the check
							// happens again when Export is used.
							cmdOK.setEnabled(true);
						}
					}
					
					// Removes the filter added above, so the next Change click in this opening
					// starts from a single format filter.
					switch(choosenFormat) {
					case 0:
						chooseExportFile.removeChoosableFileFilter(jpegFilter);
						break;
					case 1:
						chooseExportFile.removeChoosableFileFilter(pngFilter);
						break;
					case 2:
						chooseExportFile.removeChoosableFileFilter(bmpFilter);
						break;
					case 10:
						chooseExportFile.removeChoosableFileFilter(epsFilter);
						break;
					case 30:
						chooseExportFile.removeChoosableFileFilter(xmlFilter);
						break;
					case 40:
						chooseExportFile.removeChoosableFileFilter(votableFilter);
						break;
					case 50:
						chooseExportFile.removeChoosableFileFilter(tsvFilter);
					case 51:
						chooseExportFile.removeChoosableFileFilter(csvFilter);
						break;
					}
					
					chooseExportFile.setAcceptAllFileFilterUsed(false);
					
					choose=false;
				}
				catch (SEDException ex) {
					// Shows the exception's message and title; the answer decides whether the loop
					// runs again.
					int response=JOptionPane.showOptionDialog(ExportDialog.this, ex.getMessage()+"\nWould you try with another file ?", ex.getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, null);
					choose=(response==JOptionPane.YES_OPTION);
				}
			}
		}
	}
	
	/**
	 * Listener for the "Export" button, which performs the exportation
	 */
	private final class ExportActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// The path typed now gives the file, even if the pointer never moved over the button.
			fileNameListener.mouseMoved(null);
			if (fileName!=null) {
				try {
					File f=new File(fileName);				
					// An invalid path is ignored with no message.
					if (isValidFile(f)) {
						ExportTask et;
						
						// Integer division keeps the tens digit of the format code, e.g. CSV 51
						// and TSV 50 both pass 5 and VOTable 40 passes 4; in spectrum mode the
						// selected series index is passed too.
						if (cboSEDs != null)
							et = new ExportTask(myGraph, cboSEDs.getSelectedIndex(), choosenFormat/10, f);
						else
							et = new ExportTask(myGraph, choosenFormat/10, f);
						
						// The task is built before the card swap and before activateDialog(false),
						// which rebuilds the series list, so a SEDException from its constructor
						// leaves the form as it was.
						CardLayout cl = (CardLayout)(panSwitchCommandsProgression.getLayout());
						cl.show(panSwitchCommandsProgression, PROGRESSION);
						activateDialog(false);
						
						// SwingWorker delivers these events on the event dispatch thread, so the
						// Swing updates below run there directly.
						et.addPropertyChangeListener(new PropertyChangeListener() {
							public void propertyChange(PropertyChangeEvent evt) {
								
								String property = evt.getPropertyName();
								// STARTED resets the bar under a wait cursor; DONE restores the
								// cursor and either reports cancellation, logging the task's end
								// exception if any, or shows success and hides the dialog, which
								// lets show return.
								if (property.equals("state")) {
									switch ((SwingWorker.StateValue) evt.getNewValue()) {
								        case STARTED:
								        	ExportDialog.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
											progExport.setValue(0);
											progExport.setString("");
											break;
								        case DONE:
								        	ExportDialog.this.setCursor(Cursor.getDefaultCursor());
											ExportTask task = (ExportTask) evt.getSource();
								            // After cancellation the dialog stays open on the
								            // progress card with its controls disabled until it is
								            // closed or shown again.
								            if (task.isCancelled())	{
								            	progExport.setString("Cancelled");
								            	if (task.getEndException() != null)
								            		ErrorsLog.getCurrentInstance().addException(task.getEndException());
								            }
								            else {
							            		progExport.setValue(100);
							            		progExport.setString("Success !");
							            		ExportDialog.this.setVisible(false);
								            }
								            break;
									}
				
								} 
								else if (property.equals("progress")) {
									// Shows the task's progress value with its own progression
									// message.
									progExport.setValue((Integer)evt.getNewValue());
									progExport.setString(((ExportTask) evt.getSource()).getProgressionMessage());
								}
				
							}
						});
						
						// Runs the export off the event thread, so this handler returns at once.
						et.execute();
					}
				}
				catch (SEDException ex) {
					// Errors raised while building the task go to the shared error log, not to a
					// dialog.
					ErrorsLog.getCurrentInstance().addException(ex);
				}
			}
		}
	}
	
	/**
	 * Listener for the "Cancel" button, which hides the dialog without exporting
	 */
	private final class CancelActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// Only hides, so the modal show call returns and the same instance can be shown again.
			ExportDialog.this.setVisible(false);
		}
	}
	
	/**
	 * Specific listener for the selection of the format.
	 */
	private final class FormatActionListener implements ActionListener {
		/**
		 * The format code this button stands for, from the set listed in the constructor.
		 */
		protected final int format;
		
		public FormatActionListener(int f) {
			super();
			format=f;
		}
		
		public void actionPerformed(ActionEvent e) {
			// The path is rewritten only when the format really changes and the current path is
			// valid; choosenFormat is updated in every case.
			if (format != choosenFormat && isValidFile(txtPath.getText())) {
				String path = txtPath.getText().trim();
				// The old extension is cut at the last dot: /data/run.1/spec.xml becomes
				// /data/run.1/spec, while /data/run.1/spec keeps its whole path because its only
				// dot precedes the last separator.
				int dotPos = path.lastIndexOf(".");
				// A dot inside a directory name is not an extension
				if (dotPos < path.lastIndexOf(File.separatorChar))
					dotPos = -1;
				File f = new File(path.substring(0, dotPos == -1?path.length():dotPos));
				// The new extension is then added if the filter rejects the stripped name, so
				// switching from XML to CSV turns /data/spec.xml into /data/spec.csv.
				switch (format) {
				case 0:
					if (!filtersListener.jpegFilter.accept(f))
						f = new File(f.getParent(), f.getName() + ".jpeg");
					break;
				case 1:
					if (!filtersListener.pngFilter.accept(f))
						f = new File(f.getParent(), f.getName() + ".png");
					break;
				case 2:
					if (!filtersListener.bmpFilter.accept(f))
						f = new File(f.getParent(), f.getName() + ".bmp");
					break;
				case 10:
					if (!filtersListener.epsFilter.accept(f))
						f = new File(f.getParent(), f.getName() + ".eps");
					break;
				case 30:
					if (!filtersListener.xmlFilter.accept(f))
						f = new File(f.getParent(), f.getName() + ".xml");
					break;
				case 40:
					if (!filtersListener.votableFilter.accept(f))
						f = new File(f.getParent(), f.getName() + ".xml");
					break;
				case 50:
					if (!filtersListener.tsvFilter.accept(f))
						f = new File(f.getParent(), f.getName() + ".tsv");
					break;
				case 51:
					if (!filtersListener.csvFilter.accept(f))
						f = new File(f.getParent(), f.getName() + ".csv");
					break;
				}
				txtPath.setText(f.getAbsolutePath());
			}
			choosenFormat = format;
		}
	}

	/**
	 * Specific listener for the selection of the format: shows the selected option in bold.
	 */
	private final class OptionActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// Only one option set exists per dialog, hence the null checks; every present option
			// goes plain before the clicked one is made bold.
			JRadioButton optSel = (JRadioButton)e.getSource();
			
			if (optEps != null)
				optEps.setFont(optEps.getFont().deriveFont(Font.PLAIN));
			if (optJpeg != null)
				optJpeg.setFont(optJpeg.getFont().deriveFont(Font.PLAIN));
			if (optPng != null)
				optPng.setFont(optPng.getFont().deriveFont(Font.PLAIN));
			if (optBmp != null)
				optBmp.setFont(optBmp.getFont().deriveFont(Font.PLAIN));
			if (optVOTable != null)
				optVOTable.setFont(optVOTable.getFont().deriveFont(Font.PLAIN));
			if (optXml != null)
				optXml.setFont(optXml.getFont().deriveFont(Font.PLAIN));
			if (optTsv != null)
				optTsv.setFont(optTsv.getFont().deriveFont(Font.PLAIN));
			if (optCsv != null)
				optCsv.setFont(optCsv.getFont().deriveFont(Font.PLAIN));
				
			optSel.setFont(optSel.getFont().deriveFont(Font.BOLD));
		}
	}

	/**
	 * Listener on the current path shown into the form, to provide feedback about its validity.
	 *
	 */
	private final class PathKeyListener implements KeyListener {
		public void keyReleased(KeyEvent e) {
			// Re-evaluated on every key release; text set by the chooser or format listeners does
			// not pass through here.
			cmdOK.setEnabled(isValidFile(txtPath.getText()));
		}
		public void keyPressed(KeyEvent e) {
		}
		public void keyTyped(KeyEvent e) {
		}
	}

	/**
	 * Opens a figure dialog with no parent and no graph; figure mode reads no graph while the form
	 * is shown. dispose runs once the modal dialog is hidden.
	 */
	public static final void main(String[] args) {
		ExportDialog ed = new ExportDialog(true);
		ed.show(null, null);
		ed.dispose();
	}
	
}
