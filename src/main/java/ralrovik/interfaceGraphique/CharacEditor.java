package ralrovik.interfaceGraphique;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import ralrovik.characterization.CharacErrors;
import ralrovik.characterization.CharacManager;
import ralrovik.characterization.Characterization;
import ralrovik.characterization.FitsMapping;
import ralrovik.characterization.HeaderFits;
import ralrovik.errors.CharacterizationException;
import ralrovik.errors.ErrorsLog;
import ralrovik.errors.SEDException;
import ralrovik.plugin.AladinImage;
import ralrovik.plugin.RalroVik;
import ralrovik.sed.unit.XAxis;
import ralrovik.sed.unit.YAxis;

/**
 * A graphical interface to easily load, modify and save a {@link Characterization} of an {@link AladinImage}.
 */
public class CharacEditor extends JDialog {

	private static final long serialVersionUID = 1L;

	/** The panel containing the images list. */
	protected JPanel panImages;
	
	/** The list of the loaded image. */
	protected JList lstImages;
	
	protected JPanel panAllCharac;
	
	protected JPanel panInfoCharac;
	
	protected JLabel lblErrorKey, lblNbErrors;
	
	protected JLabel lblTypeKey, lblCharacType;
	
	protected JLabel lblFileKey;
	
	/** The path/URL of the current characterization file. 
	 * We used a {@link JComboBox} in order that the user can change a file URI.*/
	protected JComboBox cboFile;
	
	/** Load the file whose the path/URL is given in the file combo box. */
	protected JButton cmdLoadPath;
	
	protected JButton cmdURL;
	
	/** Show the current characterization file. */
	protected JButton cmdShowFile;
	
	/** Show errors. */
	protected JButton cmdShowError;
	
	protected JButton cmdLoad;
	
	protected JButton cmdSaveAs;
	
	protected JButton cmdUndo;
	
	protected JPanel panValueCharac;
	
	protected JCharacField fldWlCalib;
	
	protected JCharacField fldWlValue;
	
	protected JCharacField fldWlUnit;
	
	protected JCharacField fldFluxCalib;
	
	protected JCharacField fldFluxUnit;
	
	protected JCharacField fldDate;
	
	/**
	 * A boolean to indicate to the listeners that the characterization is loading or not.
	 * This allow to stop all previous actions in order to have a characterization loading correctly.
	 */
	protected boolean loadingCharac;
	
	protected JPanel panExitOption;
	
	protected JButton cmdOK, cmdClose, cmdHelp;
	
	/**
	 * A file chooser to select a file characterisation to load.
	 */
	protected JFileChooser loadCharacFileChooser;
	
	/**
	 * A file chooser to select where a characterisation must be saved.
	 */
	protected JFileChooser saveCharacFileChooser;
	
	/** No characterization */
	protected ImageIcon icoEmpty;
	
	/** Manual characterization */
	protected ImageIcon icoManual;
	
	/** Full characterization */
	protected ImageIcon icoFull;
	
	protected ImagesListModel listModel;
	
	/**
	 *	The current displayed image. It will not corresponds to the real current (selected) image
	 *  when a characterization is loading or when we are adding a new image. 
	 */
	protected int currentImage = -1;
	
	/** The 2 possible calibration status. */
	protected Vector<String> calibrationList;

	protected final XAxis xUnit;
	
	protected Vector<Object> xUnits;
	
	protected final YAxis yUnit;
	
	protected Vector<Object> yUnits;
	
	/**
	 * TRUE if any characterization has been modified (by applying the modifications).
	 * This is permits to know if a repainting is necessary or not.
	 */
	protected boolean anyCharacModified;
	
	/**
	 * Build a Characterization Editor.
	 * @param owner the frame relative to which this dialog is located
	 * @param xUnit the current X Axis
	 * @param yUnit the current Y Axis
	 */
	public CharacEditor(final Frame owner, final XAxis xUnit, final YAxis yUnit) {
		// The units must be set before init and initGI. Building the widgets must come before
		// activate, which touches every control.
		this.xUnit = xUnit;
		this.yUnit = yUnit;
		init();
		initGI();
		setLocationRelativeTo(owner);
		// This starts with every control disabled and empty, until an image is selected.
		activate(false);
		setVisible(false);
	}	
	
	/**
	 * Initialize all members of this class before building the graphical interface.
	 * This operation is better to do before constructing the interface.
	 */
	private void init() {
		listModel = new ImagesListModel();
		
		loadCharacFileChooser = new JFileChooser();
		loadCharacFileChooser.setDialogTitle("Load a Characterization...");
		loadCharacFileChooser.setApproveButtonText("Load");
		loadCharacFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		loadCharacFileChooser.setAcceptAllFileFilterUsed(false);
		loadCharacFileChooser.addChoosableFileFilter(new ExportFileFilter("map", "Manual Characterization (*.map)"));
		loadCharacFileChooser.addChoosableFileFilter(new ExportFileFilter("xml", "Full Characterization Files (*.xml)"));
		// Saving always writes a manual .map file. Loading accepts either kind, and the file
		// extension decides how the file is parsed.
		loadCharacFileChooser.addChoosableFileFilter(new ExportFileFilter(new String[]{"xml", "map"} , "All Characterization Files (*.xml, *.map)"));
		
		saveCharacFileChooser = new JFileChooser();
		saveCharacFileChooser.setDialogTitle("Save a Characterization...");
		saveCharacFileChooser.setApproveButtonText("Save");
		saveCharacFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		saveCharacFileChooser.setAcceptAllFileFilterUsed(false);
		saveCharacFileChooser.addChoosableFileFilter(new ExportFileFilter("map", "Manual Characterization (*.map)"));
		
		icoEmpty = new ImageIcon(this.getClass().getResource(RalroVik.ICONS_DIR + "empty.gif"));
		icoFull   = new ImageIcon(this.getClass().getResource(RalroVik.ICONS_DIR + "full.gif"));
		icoManual   = new ImageIcon(this.getClass().getResource(RalroVik.ICONS_DIR + "manual.gif"));
		
		loadingCharac = false;
		
		// These two strings must match the values compared in setCurrentImage and in the
		// calibration fields.
		calibrationList = new Vector<String>(2);
		calibrationList.add(FitsMapping.NOT_CALIBRATED);
		calibrationList.add(FitsMapping.CALIBRATED);
		
		anyCharacModified = false;
	}
	
	/**
	 * Tell if at least one {@link Characterization} has been modified.
	 * @return the anyCharacModified
	 */
	public final boolean isModified() {
		return anyCharacModified;
	}
	
	/**
	 * Add a new {@link AladinImage} to this editor: it will be added to the images list.
	 * @param image the image to add
	 */
	public void addImage(final AladinImage image) {
		listModel.addImage(image);
	}
	
	/**
	 * Remove the given {@link AladinImage} from this editor: it will be removed from the images list.
	 * @param image the image to remove
	 */
	public void removeImage(final AladinImage image) {
		listModel.removeImage(image);
	}
	
	/**
	 * Set the current image of this editor.
	 * @param img the current image
	 */
	public void setCurrentImage(final AladinImage img) {
		// The list model holds image names, so the selection is made by name. If two images share
		// a name, the first one is selected.
		if( img == null )
			lstImages.setSelectedIndex(-1);
		else
			lstImages.setSelectedValue(img.getName(), true);
	}
	
	/**
	 * Set the current image by its index: all fields are updated in order to
	 * display/modify the Characterization of the given image index.
	 * @param indImage the image index in the list
	 */
	private void setCurrentImage(final int indImage){
		Characterization charac = null;
		HeaderFits headerFits = null;
		
		// The flag stays TRUE for the whole refresh so that the field and combo listeners ignore
		// the changes made here. It must be reset on both branches, or every later edit would be
		// ignored.
		loadingCharac = true;
		if( indImage >= 0 && indImage < listModel.getSize() ){
			// activate(true) enables every control first. The updates below then disable the
			// controls that do not apply, for example Save when there is no characterization, so
			// this call must come before them.
			activate(true);
			
			charac = listModel.getCharacterization(indImage);
			headerFits = listModel.getHeaderFits(indImage);
			
			/* Init the items content of each fields, if necessary */
			if( headerFits != null ){
				// Choices come from the image's FITS header. The calibration fields also offer the
				// two fixed statuses, and the unit fields offer the units of the axes, listed again
				// once the dialog has been hidden.
				if( xUnits == null ){
					xUnits = new Vector<Object>(Arrays.asList(xUnit.getAllUnits()));
					yUnits = new Vector<Object>(Arrays.asList(yUnit.getAllUnits()));
				}
				fldWlCalib.setHeaderFits(headerFits, calibrationList);
				fldWlValue.setHeaderFits(headerFits);
				fldWlUnit.setHeaderFits(headerFits, xUnits);
				fldFluxCalib.setHeaderFits(headerFits, calibrationList);
				fldFluxUnit.setHeaderFits(headerFits, yUnits);
				fldDate.setHeaderFits(headerFits);
			}			
			// All selections are dropped first. Otherwise a field whose value is missing for this
			// image would keep the previous image's value.
			fldWlCalib.setSelectedIndex(-1);
			fldWlValue.setSelectedIndex(-1);
			fldWlUnit.setSelectedIndex(-1);
			fldFluxCalib.setSelectedIndex(-1);
			fldFluxUnit.setSelectedIndex(-1);
			fldDate.setSelectedIndex(-1);
			
			/* Update each parts of the tab "characterization". */
			cmdUndo.setEnabled(listModel.isModified(indImage));
			// Show is enabled only when there is a file to open: the URL of a full
			// characterization, or the mapping file of a manual one.
			cmdShowFile.setEnabled(charac != null && (charac.getCharacUrl() != null || (charac.getMappingFile() != null && charac.getMappingFile().getMappingFile() != null)));
			
			updateFile(indImage);
			updateType(charac);
			updateError(charac);
			
			if( charac != null ){
				// A full characterization shows its resolved values. A manual one shows the FITS
				// keywords of its mapping, in their aliased display form.
				fldWlCalib.setSelectedItem(   charac.isFullCharacterization() ? (charac.getErrors().isSpectralCalibrated() ? FitsMapping.CALIBRATED : FitsMapping.NOT_CALIBRATED) : JCharacField.toAliasedKeyword(charac.getMappingFile().getSpectralCalibration()) );
				fldWlValue.setSelectedItem(   charac.isFullCharacterization() ?          charac.getWavelength()+""                                       : JCharacField.toAliasedKeyword(charac.getMappingFile().getWavelength()) );
				fldWlUnit.setSelectedItem(    charac.isFullCharacterization() ?          charac.getWavelengthUnit()                                       : JCharacField.toAliasedKeyword(charac.getMappingFile().getWavelengthUnit()) );
				fldFluxCalib.setSelectedItem( charac.isFullCharacterization() ? (charac.getErrors().isFluxCalibrated() ? FitsMapping.CALIBRATED : FitsMapping.NOT_CALIBRATED) : JCharacField.toAliasedKeyword(charac.getMappingFile().getFluxCalibration()) );
				fldFluxUnit.setSelectedItem(  charac.isFullCharacterization() ?          charac.getFluxUnit()                                            : JCharacField.toAliasedKeyword(charac.getMappingFile().getFluxUnit()) );
				fldDate.setSelectedItem(      charac.isFullCharacterization() ?          charac.getDate()                                                : JCharacField.toAliasedKeyword(charac.getMappingFile().getDate()) );
			}
			else {
				// With no characterization, both calibration fields default to CALIBRATED. The
				// flag is still set, so no manual copy is created.
				fldWlCalib.setSelectedItem(FitsMapping.CALIBRATED);
				fldFluxCalib.setSelectedItem(FitsMapping.CALIBRATED);
			}
			
			loadingCharac = false;
		}
		else {
			// With no valid image, everything is disabled and cleared. activate(false) runs while
			// the flag is still TRUE, so clearing the fields is not treated as an edit.
			activate(false);
			loadingCharac = false;
			return;
		}
	}
	
	/**
	 * Update the file information of the current {@link Characterization} for the given image index.
	 * @param indImage an image index
	 */
	private void updateFile(final int indImage){
		final Characterization charac = listModel.getCharacterization(indImage);
		
		// Each image owns its own history model. Swapping the model shows that image's past paths
		// without copying them.
		cboFile.setModel(listModel.getFileHistory(indImage));
		if( charac == null ){
			cboFile.setSelectedIndex(-1);
			cboFile.setToolTipText(null);
		}
		else if( charac.isFullCharacterization() ){
			cboFile.setSelectedItem(charac.getCharacUrl().toString());
			cboFile.setToolTipText(charac.getCharacUrl().toString());
		}
		else if( charac.getMappingFile().getMappingFile() != null ){
			cboFile.setSelectedItem(charac.getMappingFile().getMappingFile().getAbsolutePath());
			cboFile.setToolTipText(charac.getMappingFile().getMappingFile().getAbsolutePath());
		}
		else{
			cboFile.setSelectedIndex(-1);
			cboFile.setToolTipText(null);
		}
	}
	
	/**
	 * Update the type information of the current {@link Characterization}.
	 * @param charac a characterization
	 */
	private void updateType(final Characterization charac){
		if( charac == null ){
			lblCharacType.setIcon(icoEmpty);
			lblCharacType.setText("No Characterization");
			// Without a characterization there is nothing to save, so this overrides the enabling
			// done by activate.
			cmdSaveAs.setEnabled(false);
		}
		else if( charac.isFullCharacterization() ){
			lblCharacType.setIcon(icoFull);
			lblCharacType.setText("Full Characterization");
		}
		else{
			lblCharacType.setIcon(icoManual);
			lblCharacType.setText("Manual Characterization");
		}
	}
	
	/**
	 * Update the error information of the current {@link Characterization} and each tooltips.
	 * @param charac a characterization
	 */
	private void updateError(final Characterization charac){
		// Each field shows its own error. A calibration field that has no specific message still
		// gets a generic "must be calibrated" message when its axis is uncalibrated.
		if( charac != null && !charac.isCorrect()){
			cmdShowError.setVisible(true);
			lblNbErrors.setText(charac.getErrors().countErrors()+" errors");
		
			final CharacErrors errors = charac.getErrors();
			if( errors != null ){
				if( !errors.isSpectralCalibrated() ){
					if( errors.wlCalibrationError != null )
						fldWlCalib.setError(errors.wlCalibrationError);
					else
						fldWlCalib.setError("The spectral axis must be calibrated !");
				}
				else
					fldWlCalib.setError(null);
				
				fldWlValue.setError(errors.wlValueError);
				
				fldWlUnit.setError(errors.wlUnitError);
				
				if( !errors.isFluxCalibrated() ){
					if( errors.fluxCalibrationError != null )
						fldFluxCalib.setError(errors.fluxCalibrationError);
					else
						fldFluxCalib.setError("The flux axis must be calibrated !");
				}
				else
					fldFluxCalib.setError(null);
				
				fldFluxUnit.setError(errors.fluxUnitError);
				
				fldDate.setError(errors.dateError);
			}
		}
		else{
			cmdShowError.setVisible(false);
			lblNbErrors.setText("None");
			
			fldWlCalib.setError(null);
			fldWlValue.setError(null);
			fldWlUnit.setError(null);
			fldFluxCalib.setError(null);
			fldFluxUnit.setError(null);
			fldDate.setError(null);
		}
	}
	
	/**
	 * Build a new manual Characterization using the given characterization: its mapping file will be used (extracted).
	 * @param charac the characterization to use (may be NULL)
	 * @param indImg the index of the image whose the characterization is concerned
	 * @param askConfirmation not used
	 * @return a manual characterization, or the given characterization if there is no such image
	 */
	private Characterization extractManualCharacterization(Characterization charac, int indImg, final boolean askConfirmation){
		// The result is always a new manual characterization bound to the image, so edits never
		// change the characterization the image currently has.
		final AladinImage img = listModel.getImage(indImg);
		if( img != null ){
			if( charac == null ){
				charac = new Characterization(img, new FitsMapping());
			}
			else if( charac.isFullCharacterization() ){
				charac = new Characterization(img, new FitsMapping(charac));
			}
			else{
				charac = new Characterization(img, new FitsMapping(charac.getMappingFile()));
			}
		}
		return charac;
	}
	
	/**
	 * Clear the editor, that is set all operations at their default values.
	 */
	public void clear(){
		updateFile(-1);
		updateType(null);
		updateError(null);
		
		// These calls fire item events. The field listeners ignore them because the callers run
		// clear either with loadingCharac set or with currentImage at -1.
		fldWlCalib.setSelectedItem(null);
		fldWlValue.setSelectedItem(null);
		fldWlUnit.setSelectedItem(null);
		fldFluxCalib.setSelectedItem(null);
		fldFluxUnit.setSelectedItem(null);
		fldDate.setSelectedItem(null);
	}

	/**
	 * Activate or desactivate all buttons and fields of the editor.
	 * When desactivated, the editor is also cleared.
	 * @param activateOrNot TRUE to activate the buttons
	 */
	public void activate(final boolean activateOrNot){
		cmdUndo.setEnabled(activateOrNot);
		cmdLoad.setEnabled(activateOrNot);
		cmdSaveAs.setEnabled(activateOrNot);
		cmdShowFile.setEnabled(activateOrNot);
		
		lblFileKey.setEnabled(activateOrNot);
		cboFile.setEnabled(activateOrNot);
		cmdLoadPath.setEnabled(activateOrNot);
		
		lblTypeKey.setEnabled(activateOrNot);
		lblCharacType.setEnabled(activateOrNot);
		
		lblErrorKey.setEnabled(activateOrNot);
		lblNbErrors.setEnabled(activateOrNot);
		cmdShowError.setVisible(activateOrNot);
		
		fldWlCalib.setEnabled(activateOrNot);
		fldWlValue.setEnabled(activateOrNot);
		fldWlUnit.setEnabled(activateOrNot);
		
		fldFluxCalib.setEnabled(activateOrNot);
		fldFluxUnit.setEnabled(activateOrNot);
		
		fldDate.setEnabled(activateOrNot);
		
		// Disabling also empties every field, so a disabled editor never shows a stale
		// characterization.
		if( !activateOrNot ) 
			clear();
	}
	
	/**
	 * Undo all modifications done on the current characterization of the current image.
	 * Note: this function will only update the needed information as its characterization, nothing else.
	 */
	private void undo(){
		// Update the characterization of the selected image and the list of the characterizations 
		listModel.setCharacterization(null, currentImage);
		
		// Update the image list
		cmdOK.setEnabled(listModel.getNbModification() > 0);
		setCurrentImage(currentImage);
		lstImages.repaint();
	}
	
	/**
	 * Load a new Characterization file using a traditional file chooser (only *.xml and *.map files can be opened).
	 * Note: this method will use the default functions depending on the file format.
	 * The current selected image is the concerned image and the characterization displayed here will be used by the chooser.
	 */
	private void loadFile(){
		final AladinImage io = listModel.getImage(currentImage);
		if( io == null ){
			// Impossible to modify a characterization if there's no image !!!
			cmdLoad.setEnabled(false);
			return;
		}
		
		Characterization charac = listModel.getCharacterization(currentImage);
		// The chooser starts on "<image name>.xml" in the home directory. An existing local
		// characterization file replaces that default. With no characterization, a local image's
		// folder becomes the start folder.
		loadCharacFileChooser.setSelectedFile(new File(System.getProperty("user.home"), io.getName()+".xml"));
		if( charac != null ){
			if( charac.isFullCharacterization() ){
				if( charac.getCharacUrl() != null && charac.getCharacUrl().getProtocol().equalsIgnoreCase("file") ){
					loadCharacFileChooser.setSelectedFile(new File(charac.getCharacUrl().getPath()));
				}
			}
			else{
				if( charac.getMappingFile().getMappingFile() != null )
					loadCharacFileChooser.setSelectedFile(charac.getMappingFile().getMappingFile());
			}
		}
		else if( io.getImageUrl() != null && io.getImageUrl().getProtocol().equalsIgnoreCase("file") ){
			File f = new File(io.getImageUrl().getPath());
			loadCharacFileChooser.setCurrentDirectory(f.getParentFile());
		}
		
		int returnVal = loadCharacFileChooser.showOpenDialog(CharacEditor.this);
		if( returnVal == JFileChooser.APPROVE_OPTION ){
			try{
				final AladinImage img = listModel.getImage(currentImage);
				// Only a name ending in ".xml" (case-sensitive) is read as a full
				// characterization. Any other chosen file is parsed as a mapping.
				final boolean fullCharac = loadCharacFileChooser.getSelectedFile().getName().endsWith(".xml");
				
				/* Build a new characterization according to the file extension. */
				if( fullCharac )
					charac = new Characterization(img, loadCharacFileChooser.getSelectedFile().toURI().toURL());
				else{
					FitsMapping mapping = new FitsMapping(loadCharacFileChooser.getSelectedFile());
					charac = new Characterization(img, mapping);
				}
				/* Update the characterization of the selected image and the list of the characterizations */
				listModel.setCharacterization(charac, currentImage);
				
				/* Update the image list */
				lstImages.repaint();
				
				// Update the image list
				cmdOK.setEnabled(listModel.getNbModification() > 0);
				
				/* Update the file history of characterization files. */
				if( loadCharacFileChooser.getSelectedFile() != null )
					updateFileHistory((DefaultComboBoxModel)cboFile.getModel(), loadCharacFileChooser.getSelectedFile().getAbsolutePath());
				
				setCurrentImage(currentImage);
			}
			catch(CharacterizationException ex){
				JOptionPane.showMessageDialog(CharacEditor.this, "<html>"+ex.toHTMLString()+"</html>", "Loading Characterization...", JOptionPane.ERROR_MESSAGE);
			} catch (MalformedURLException mue) {
				JOptionPane.showMessageDialog(CharacEditor.this, mue.getMessage(), "Loading Characterization...", JOptionPane.ERROR_MESSAGE);
			}
		}
	}
	
	/**
	 * Load the characterisation of the selected image, from the given file path or URL.
	 * 
	 * @param path the path or URL of the characterisation file
	 * @param displayError TRUE to display an error message, if any
	 * @return TRUE if the characterisation has been successfully loaded
	 */
	private boolean loadFile(String path, final boolean displayError){
		if( currentImage >= 0 && currentImage < listModel.getSize() ){
			boolean loaded = false;
			Characterization charac = listModel.getCharacterization(currentImage);
			final AladinImage img = listModel.getImage(currentImage);
			
			try{
				// A path is a full characterization when it starts with "http:" or ends with
				// ".xml"; the check is case-sensitive. Anything else is read as a local mapping
				// file.
				final boolean fullCharac = path.startsWith("http:") || path.endsWith(".xml");
				
				/* Build a new characterization according to the kind of path. */
				if( fullCharac ){
					// A bare local path has to become a URL before the URL constructor gets it.
					// For example, "/data/m31.xml" becomes "file:/data/m31.xml".
					if( !path.startsWith("http:") && !path.startsWith("file:") )
						path = "file:"+path;
					
					charac = new Characterization(img, new URL(path));
				}
				else{
					FitsMapping mapping = new FitsMapping(new File(path));
					charac = new Characterization(img, mapping);
				}
				
				/* Update the characterization of the selected image and the list of the characterizations */
				listModel.setCharacterization(charac, currentImage);
				
				/* Update the image list */
				lstImages.repaint();
				
				// Update the image list
				cmdOK.setEnabled(listModel.getNbModification() > 0);
				
				setCurrentImage(currentImage);
				
				loaded = true;
			}
			catch(CharacterizationException ex){
				if( displayError )
					JOptionPane.showMessageDialog(CharacEditor.this, "<html>"+ex.toHTMLString()+"</html>", "Loading Characterization...", JOptionPane.ERROR_MESSAGE);
			} catch (MalformedURLException mue) {				
				if( displayError )
					JOptionPane.showMessageDialog(CharacEditor.this, mue.getMessage(), "Loading Characterization...", JOptionPane.ERROR_MESSAGE);
			}
			
			// On failure nothing is stored, and the image keeps its previous (possibly modified)
			// characterization.
			return loaded;
		}
		else{
			cmdLoad.setEnabled(false);
			return false;
		}
			
	}
	
	/**
	 * Add a new file URI in the history of file URIs (none duplication).
	 * If the given item is already in the history, it will not be added (to avoid having duplicated URIs).
	 * 
	 * @param model the concerned combo box model
	 * @param itemToAdd the new item to insert into the history
	 */
	private void updateFileHistory(final DefaultComboBoxModel model, String itemToAdd){
		
		if( itemToAdd == null || model == null )
			return;
		
		itemToAdd = itemToAdd.trim();
		if( itemToAdd.length() == 0 )
			return;
		
		if( itemToAdd.startsWith("file:") )
			itemToAdd = itemToAdd.substring(5);
		
		boolean exists = false;
		for(int i=0; !exists && i < model.getSize(); i++){
			String item = model.getElementAt(i).toString();
			if( item.startsWith("file:") )
				item = item.substring(5);
			
			exists = item.equals(itemToAdd);
		}
		// New entries go to index 0, so the most recent path is listed first.
		if( !exists )
			model.insertElementAt(itemToAdd, 0);
	}
	
	/**
	 * Load the Characterization corresponding to the path given in the file combo box.
	 * If the given file can not be loaded, the combo box will be reset (nothing is changed).
	 */
	private void loadGivenPath(){
		if( cboFile.getSelectedItem() == null )
			return;
		
		// While a characterization is being displayed, the combo selection only mirrors the stored
		// state. Nothing is loaded, and the path just goes into the history.
		boolean loaded = true;
		if( !loadingCharac )
			loaded = loadFile(cboFile.getSelectedItem().toString(), true);
		
		if( loaded ){
			if( cboFile.getSelectedItem() != null )
				updateFileHistory((DefaultComboBoxModel)cboFile.getModel(), cboFile.getSelectedItem().toString());
		}
		else{
			// On failure the combo box is reset to the current characterization's file. The flag
			// keeps the combo's item listener from trying to load that restored path.
			loadingCharac = true;
			updateFile(currentImage);
			loadingCharac = false;
		}
	}
	
	/**
	 * Save (at the same place) the given characterization of the image io.
	 * 
	 * @param charac the characterization to save
	 * @param io an image
	 * @return the saved characterization, or NULL if it has not been saved
	 */
	private Characterization save(final Characterization charac, final AladinImage io){
		if( charac == null ) 
			return null;
		else if( charac.isFullCharacterization() )
			return saveAs(charac, io);
		else if( !charac.getMappingFile().isSaved() ){
			final FitsMapping mapping = charac.getMappingFile();
			try {
				if( mapping.getMappingFile() == null )
					return saveAs(charac, io);
				else if( !mapping.save() )
					return null;
			} catch (CharacterizationException e) {
				JOptionPane.showMessageDialog(CharacEditor.this, "<html>"+e.toHTMLString()+"</html>", "Saving Characterization...", JOptionPane.ERROR_MESSAGE);
				return null;
			}
			return charac;
		}
		else{
			return saveAs(charac, io);
		}
	}
	
	/**
	 * Save the current characterization of the current image (if any) in another place which will be asked to the user.
	 */
	private void saveAs(){
		AladinImage io = listModel.getImage(currentImage);
		if( io != null ){
			Characterization charac = listModel.getCharacterization(currentImage);
			charac = saveAs(charac, io);
			
			if( charac != null ){
				// Update the characterization of the selected image and the list of the characterizations 
				listModel.setCharacterization(charac, currentImage);
				
				// Update the image list
				lstImages.repaint();
				cmdOK.setEnabled(listModel.getNbModification() > 0);
				
				updateFile(currentImage);
				updateType(charac);
				// The saved characterization is now held as modified, so Default can discard it
				// again.
				cmdUndo.setEnabled(true);
				cmdShowFile.setEnabled(true);
			}
		}
	}
	
	/**
	 * Save the mapping of the given characterization (as a manual one) in a file chosen with a file chooser.
	 * The mapping will not be set to the image, so it must not be called but by
	 * functions as {@link #saveAs()}.
	 * 
	 * @param charac the characterization to save
	 * @param io the image containing the current characterization
	 * @return the saved manual characterization, or NULL if nothing has been saved
	 */
	private Characterization saveAs(Characterization charac, final AladinImage io){
		if( charac == null || io == null )
			return null;
		else {
			/* Find the default file name of the mapping. */
			File defaultFile = CharacManager.getDefaultMap(io.getImageUrl());
			// The default target is the default map file next to the image if there is one,
			// otherwise "<image name>.map" in the user's home directory. A manual characterization
			// with its own file uses that file instead.
			saveCharacFileChooser.setSelectedFile(defaultFile != null ? defaultFile : new File(new File(System.getProperty("user.home")), io.getName()+".map"));
			if( charac.isFullCharacterization() ){
				// A full characterization loaded from a remote URL gets the home-directory
				// default, because its location cannot be written to.
				if( !charac.getCharacUrl().getProtocol().equalsIgnoreCase("file") )
					saveCharacFileChooser.setSelectedFile(new File(new File(System.getProperty("user.home")), io.getName()+".map"));
			}
			else{
				if( charac.getMappingFile().getMappingFile() != null )
					saveCharacFileChooser.setSelectedFile(charac.getMappingFile().getMappingFile());
			}
			
			File sauv;
			boolean reask;
			do{
				reask = false;
				int response = saveCharacFileChooser.showSaveDialog(CharacEditor.this);
				if( response == JFileChooser.APPROVE_OPTION ){
					// The copy is built for io, which is not always the current image. It is a new
					// manual characterization, so the caller must store it. This method never
					// calls setCharacterization.
					charac = extractManualCharacterization(charac, listModel.images.indexOf(io), false);
					
					try {
						sauv = saveCharacFileChooser.getSelectedFile();
						// The ".map" check is case-sensitive. "m31" becomes "m31.map", and
						// "m31.MAP" becomes "m31.MAP.map".
						if( !sauv.getName().endsWith(".map") )
							sauv = new File(sauv.getParentFile(), sauv.getName() + ".map");
						
						if( sauv.getName().equals("generic.map") ){
							response = JOptionPane.showConfirmDialog(CharacEditor.this, "Are you sure you want updating a generic Characterization ?", "Save a generic.map", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
							// Only an explicit No reopens the chooser. Yes, or closing the
							// question, goes on to save into generic.map.
							if( response == JOptionPane.NO_OPTION ){
								reask = true;
								// The continue jumps to the while test, and reask is TRUE, so the
								// loop runs again.
								continue;
							}
						}
						
						/* Save the mapping in the chosen file. */
						if( charac.getMappingFile().save(sauv) )
							return charac;
					} catch (CharacterizationException e) {
						JOptionPane.showMessageDialog(CharacEditor.this, "<html>"+e.toHTMLString()+"</html>", "Saving Characterization...", JOptionPane.ERROR_MESSAGE);
						return null;
					}
				}
			}while( reask );
			// This is reached when the chooser is cancelled or when save(File) returns FALSE.
			// Nothing is stored and the caller gets null.
			return null;
		}
	}
	
	/**
	 * Show the file of the current characterization of the selected image in a dialog window.
	 * A full characterization is shown from its URL, a manual one from its mapping file.
	 */
	private void showFile(){
		
		AladinImage img = listModel.getImage(currentImage);
		if( img != null ){
			Characterization charac = listModel.getCharacterization(currentImage);
			try{
				if( charac == null )
					cmdShowFile.setEnabled(false);
				else if( charac.isFullCharacterization() )
					new CharacFileDialog(img.getName(), charac.getCharacUrl());
				else if( charac.getMappingFile().getMappingFile() != null )
					new CharacFileDialog(img.getName(), charac.getMappingFile().getMappingFile().toURL());
				else
					JOptionPane.showMessageDialog(CharacEditor.this, "No Characterization file !", "Show file", JOptionPane.INFORMATION_MESSAGE);
			}
			catch(SEDException e){
				JOptionPane.showMessageDialog(CharacEditor.this, "<html>"+e.toHTMLString()+"</html>", "Showing Characterization...", JOptionPane.ERROR_MESSAGE);
			} catch (MalformedURLException e) {				
				JOptionPane.showMessageDialog(CharacEditor.this, "Impossible to show the Characterization file because:\n"+e.getMessage(), "Showing Characterization...", JOptionPane.ERROR_MESSAGE);
			}
		}
	}
	
	/** Display all errors of the current characterization. */
	private void showError(){
		final Characterization charac = listModel.getCharacterization(currentImage);
		if( charac != null && !charac.isCorrect() && charac.getErrors() != null )
			JOptionPane.showMessageDialog(CharacEditor.this, charac.getErrors().getAllErrors(true), "Characterization error", JOptionPane.ERROR_MESSAGE);
		
	}
	
	private void displayHelp(){}
	
	/**
	 * Initialize all graphical interface parts.
	 */
	private void initGI(){
		/* 1. Panel images on the left */
		panImages = new JPanel(new BorderLayout());
		panImages.setPreferredSize(new Dimension(250, 100));
		panImages.setBorder(BorderFactory.createTitledBorder("Loaded images"));
			lstImages = new JList();
			lstImages.setModel(listModel);
			lstImages.setCellRenderer(new ImageCellRenderer());
			lstImages.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			JScrollPane scrollPaneImages = new JScrollPane(lstImages);
			lstImages.addListSelectionListener(new ListSelectionListener(){
				public void valueChanged(ListSelectionEvent e) {
					// Only the final selection event is handled. currentImage must be updated
					// before setCurrentImage, because the field listeners read it.
					if( !e.getValueIsAdjusting() ){
						currentImage = lstImages.getSelectedIndex();
						setCurrentImage(currentImage);
					}
				}
			});
		panImages.add(scrollPaneImages, BorderLayout.CENTER);
		
		/* 2. Panel input characterization parameters on the right */
		panAllCharac = new JPanel();
		panAllCharac.setLayout(new BoxLayout(panAllCharac, BoxLayout.Y_AXIS));
		panAllCharac.setBorder(BorderFactory.createTitledBorder("Characterization"));
			panAllCharac.add(getCharacCommands());
			
			/* 2.4 Information area (file, type and errors rows). */
			panInfoCharac = new JPanel();
			panInfoCharac.setLayout(new BoxLayout(panInfoCharac, BoxLayout.Y_AXIS));
			panInfoCharac.setAlignmentX(Component.LEFT_ALIGNMENT);
				JPanel panMetaInfo = new JPanel(new GridLayout(3, 1));
				panMetaInfo.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
				panMetaInfo.setAlignmentX(Component.LEFT_ALIGNMENT);
					panMetaInfo.add(getFileRow());
					panMetaInfo.add(getCharacType());
					panMetaInfo.add(getErrorRow());
				panInfoCharac.add(Box.createVerticalStrut(10));
				panInfoCharac.add(panMetaInfo);
				panInfoCharac.add(Box.createVerticalStrut(10));
			panAllCharac.add(panInfoCharac);
			
			/* 2.5 Input characterization parameters. */
			panValueCharac = getCharacForm();
			panValueCharac.setAlignmentX(Component.LEFT_ALIGNMENT);
		panAllCharac.add(panValueCharac);
		
			
		/* 3.Exit commands */
		panExitOption = getExitOptions();
		
		// General panel
		Container panGeneral = getContentPane();
		panGeneral.setLayout(new BorderLayout());
		panGeneral.add(panImages,     BorderLayout.WEST);
		panGeneral.add(panAllCharac,  BorderLayout.CENTER);
		panGeneral.add(panExitOption, BorderLayout.SOUTH);
		
		setTitle("Characterization editor");
		pack();
		// Only the title icon is looked up defensively. If the resource is missing, the dialog
		// keeps the default icon.
		final URL iconTitle = this.getClass().getResource(RalroVik.ICONS_DIR + "sed.gif");
		if( iconTitle != null )
			setIconImage((new ImageIcon(iconTitle)).getImage());
		
		setVisible(false);
		setResizable(false);
		setDefaultCloseOperation(HIDE_ON_CLOSE);
	}
	
	/**
	 * Set this editor visible or not.
	 * If this editor must be display, the {@link #anyCharacModified} boolean is set to FALSE.
	 * If this editor must not be display anymore, the lists of units are set at NULL.
	 */
	@Override
	public void setVisible(boolean b) {
		
		// Showing the dialog starts a new session of modification tracking. Hiding it drops the
		// unit lists, so that the next image shown lists the units the axes have then.
		if( b ){
			anyCharacModified = false;
		}
		else{
			xUnits = null;
			yUnits = null;
		}
		
		super.setVisible(b);
	}
	
	/** Commands on the currents characterizations (not images). */
	private JPanel getCharacCommands(){
		final JPanel panCharacCommands = new JPanel(new GridLayout(1, 4, 2, 0));
		panCharacCommands.setBorder(BorderFactory.createRaisedBevelBorder());
		panCharacCommands.setAlignmentX(Component.LEFT_ALIGNMENT);
			cmdUndo = new JButton("Default", new ImageIcon(this.getClass().getResource(RalroVik.ICONS_DIR + "undo.gif")));
			cmdUndo.setToolTipText("Undoes all modifications done on this Characterization.");
			cmdUndo.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					undo();
				}
			});
		panCharacCommands.add(cmdUndo);
			cmdLoad = new JButton("Load", new ImageIcon(this.getClass().getResource(RalroVik.ICONS_DIR + "open.gif")));
			cmdLoad.setToolTipText("Loads a Characterization: either full (*.xml) or manual (*.map).");
			cmdLoad.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					loadFile();
				}
			});
		panCharacCommands.add(cmdLoad);
			cmdSaveAs = new JButton("Save", new ImageIcon(this.getClass().getResource(RalroVik.ICONS_DIR + "save.gif")));
			cmdSaveAs.setToolTipText("Saves the current Characterization...");
			cmdSaveAs.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					saveAs();
				}
			});
		panCharacCommands.add(cmdSaveAs);
			cmdShowFile = new JButton("Show", new ImageIcon(this.getClass().getResource(RalroVik.ICONS_DIR + "preview.gif")));
			cmdShowFile.setToolTipText("Show the current Characterization file.");
			cmdShowFile.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					showFile();
				}
			});
		panCharacCommands.add(cmdShowFile);
		
		return panCharacCommands;
	}
	
	/**
	 * Get the row of this tab concerning the line showing the file information of the current characterization.
	 * @return the panel file / show errors
	 */
	private JPanel getFileRow(){
		final JPanel panFileShowErrors = new JPanel();
		panFileShowErrors.setLayout(new BorderLayout());
			lblFileKey = new JLabel("File: ");
			lblFileKey.setFont(lblFileKey.getFont().deriveFont(Font.BOLD));
		panFileShowErrors.add(lblFileKey, BorderLayout.WEST);
			// The file is shown in an editable JComboBox, in order to change the characterization URL.
			cboFile = new JComboBox();
			cboFile.setModel(new DefaultComboBoxModel());
			cboFile.setEditable(true);
			cboFile.setEditor(new FileEditor());
			cboFile.setRenderer(new FileRenderer());
			cboFile.addItemListener(new ItemListener(){
				public void itemStateChanged(ItemEvent e){
					// Only a choice the user makes in the focused combo box loads a file.
					// updateFile changes the selection while loadingCharac is set or the editor
					// has no focus, so those changes do not trigger a load. The cast relies on the
					// FileEditor installed above.
					if( !loadingCharac && ((FileEditor)cboFile.getEditor()).hasFocus() && e.getStateChange() == ItemEvent.SELECTED && cboFile.getSelectedIndex() > -1 ){
						loadGivenPath();
					}
				}
			});
			cboFile.setAlignmentX(Component.LEFT_ALIGNMENT);
			cboFile.setFont(cboFile.getFont().deriveFont(Font.PLAIN));
			cboFile.setOpaque(true);
		panFileShowErrors.add(cboFile, BorderLayout.CENTER);
			cmdLoadPath = new JButton(new ImageIcon(this.getClass().getResource(RalroVik.ICONS_DIR + "refresh.gif")));
			cmdLoadPath.setToolTipText("Load the file whose the path/URL is given. The [Enter] key has the same effect.");
			cmdLoadPath.setAlignmentX(Component.LEFT_ALIGNMENT);
			cmdLoadPath.setEnabled(false);
			cmdLoadPath.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					loadGivenPath();
				}
			});	
		panFileShowErrors.add(cmdLoadPath, BorderLayout.EAST);
		return panFileShowErrors;
	}
	
	/**
	 * Get the row of this tab concerning the line showing the type of the current characterization.
	 * @return the panel of the characterization type
	 */
	private JPanel getCharacType(){
		final JPanel panCharacType = new JPanel();
		panCharacType.setLayout(new BorderLayout(5, 0));
			lblTypeKey = new JLabel("Type: ");
			lblTypeKey.setFont(lblTypeKey.getFont().deriveFont(Font.BOLD));
		panCharacType.add(lblTypeKey, BorderLayout.WEST);
			lblCharacType = new JLabel();
			lblCharacType.setAlignmentX(Component.LEFT_ALIGNMENT);
			lblCharacType.setFont(lblCharacType.getFont().deriveFont(Font.PLAIN));
		panCharacType.add(lblCharacType, BorderLayout.CENTER);
		
		return panCharacType;
	}
	
	/**
	 * Get the row of this tab concerning the line showing the errors information of the current characterization.
	 * @return the panel file / show errors
	 */
	private JPanel getErrorRow(){
		final JPanel panErrors = new JPanel();
		panErrors.setLayout(new BorderLayout(5, 0));
			lblErrorKey = new JLabel("Error: ");
			lblErrorKey.setFont(lblErrorKey.getFont().deriveFont(Font.BOLD));
		panErrors.add(lblErrorKey, BorderLayout.WEST);
			lblNbErrors = new JLabel("None");
			lblNbErrors.setFont(lblNbErrors.getFont().deriveFont(Font.PLAIN));
		panErrors.add(lblNbErrors, BorderLayout.CENTER);
			cmdShowError = new JButton("Show all errors", new ImageIcon(this.getClass().getResource(RalroVik.ICONS_DIR + "tinyError.gif")));
			cmdShowError.setAlignmentX(Component.LEFT_ALIGNMENT);
			cmdShowError.setVisible(true);
			cmdShowError.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					showError();
				}
			});
		panErrors.add(cmdShowError, BorderLayout.EAST);
		
		// The row's preferred height is pinned to the button's height, so the row keeps its size
		// while the button is hidden.
		panErrors.setPreferredSize(new Dimension(panErrors.getPreferredSize().width, cmdShowError.getPreferredSize().height));
		
		return panErrors;
	}
	
	/** Build the form containing all characterization fields. */
	private JPanel getCharacForm(){
		
		final JPanel panCharacForm = new JPanel();
		panCharacForm.setLayout(new GridLayout(6, 1, 0, 2));
			fldWlCalib = new JCharacField("Spectral calibration", FitsMapping.SPECTRAL_CALIBRATION_UTYPE, HeaderFits.STRING, 170, 100);
			fldWlCalib.addItemListener(new CharacFieldListener(fldWlCalib){
				@Override
				public String getDefaultValue(final Characterization charac){
					if( charac == null )
						return null;
					else if( charac.isFullCharacterization() )
						return charac.getSpectralCalibration();
					else
						return charac.getMappingFile().getSpectralCalibration();
				}
				@Override
				public void updateMapping(final FitsMapping mapping, final String value){
					mapping.setSpectralCalibration(value);
				}
				@Override
				public void displayError(final Characterization charac){
					if( !charac.getErrors().isSpectralCalibrated() ){
						if( charac.getErrors().wlCalibrationError != null )
							fldWlCalib.setError(charac.getErrors().wlCalibrationError);
						else
							fldWlCalib.setError("The spectral axis must be calibrated !");
					}
					else
						fldWlCalib.setError(null);
				}
			});
		panCharacForm.add(fldWlCalib);
			// The other fields reuse the first field's name width so that all labels line up.
			fldWlValue = new JCharacField("Spectral value", FitsMapping.WAVELENGTH_VALUE_UTYPE, HeaderFits.NUMERIC, fldWlCalib.getNameWidth(), 100);
			fldWlValue.setExample("12");
			fldWlValue.addItemListener(new CharacFieldListener(fldWlValue){
				@Override
				public String getDefaultValue(final Characterization charac){
					if( charac == null )
						return null;
					else if( charac.isFullCharacterization() )
						return charac.getWavelength()+"";
					else
						return charac.getMappingFile().getWavelength();
				}
				@Override
				public void updateMapping(final FitsMapping mapping, final String value){
					mapping.setWavelength(value);
				}
				@Override
				public void displayError(final Characterization charac){
					fldWlValue.setError(charac.getErrors().wlValueError);
				}
			});
		panCharacForm.add(fldWlValue);
			fldWlUnit = new JCharacField("Spectral unit", FitsMapping.WAVELENGTH_UNIT_UTYPE, HeaderFits.STRING, fldWlCalib.getNameWidth(), 100);
			fldWlUnit.setExample("um");
			fldWlUnit.addItemListener(new CharacFieldListener(fldWlUnit){
				@Override
				public String getDefaultValue(final Characterization charac){
					if( charac == null )
						return null;
					else if( charac.isFullCharacterization() )
						return charac.getWavelengthUnit();
					else
						return charac.getMappingFile().getWavelengthUnit();
				}
				@Override
				public void updateMapping(final FitsMapping mapping, final String value){
					mapping.setWavelengthUnit(value);
				}
				@Override
				public void displayError(final Characterization charac){
					fldWlUnit.setError(charac.getErrors().wlUnitError);
				}
			});
		panCharacForm.add(fldWlUnit);
			fldFluxCalib = new JCharacField("Flux calibration", FitsMapping.FLUX_CALIBRATION_UTYPE, HeaderFits.STRING, fldWlCalib.getNameWidth(), 100);
			fldFluxCalib.addItemListener(new CharacFieldListener(fldFluxCalib){
				@Override
				public String getDefaultValue(final Characterization charac){
					if( charac == null )
						return null;
					else if( charac.isFullCharacterization() )
						return charac.getFluxCalibration();
					else
						return charac.getMappingFile().getFluxCalibration();
				}
				@Override
				public void updateMapping(final FitsMapping mapping, final String value){
					mapping.setFluxCalibration(value);
				}
				@Override
				public void displayError(final Characterization charac){
					if( !charac.getErrors().isFluxCalibrated() ){
						if( charac.getErrors().fluxCalibrationError != null )
							fldFluxCalib.setError(charac.getErrors().fluxCalibrationError);
						else
							fldFluxCalib.setError("The flux axis must be calibrated !");
					}
					else
						fldFluxCalib.setError(null);
				}
			});
		panCharacForm.add(fldFluxCalib);
			fldFluxUnit = new JCharacField("Flux unit", FitsMapping.FLUX_UNIT_UTYPE, HeaderFits.STRING, fldWlCalib.getNameWidth(), 100);
			fldFluxUnit.setExample("MJy/sr");
			fldFluxUnit.addItemListener(new CharacFieldListener(fldFluxUnit){
				@Override
				public String getDefaultValue(final Characterization charac){
					if( charac == null )
						return null;
					else if( charac.isFullCharacterization() )
						return charac.getFluxUnit();
					else
						return charac.getMappingFile().getFluxUnit();
				}
				@Override
				public void updateMapping(final FitsMapping mapping, final String value){
					mapping.setFluxUnit(value);
				}
				@Override
				public void displayError(final Characterization charac){
					fldFluxUnit.setError(charac.getErrors().fluxUnitError);
				}
			});
		panCharacForm.add(fldFluxUnit);
			fldDate = new JCharacField("Date (optional)", FitsMapping.DATE_UTYPE, JCharacField.ALL_KEYWORDS, fldWlCalib.getNameWidth(), 100);
			fldDate.setExample("13/10/2010");
			fldDate.addItemListener(new CharacFieldListener(fldDate){
				@Override
				public String getDefaultValue(final Characterization charac){
					if( charac == null )
						return null;
					else if( charac.isFullCharacterization() )
						return charac.getDate();
					else
						return charac.getMappingFile().getDate();
				}
				@Override
				public void updateMapping(final FitsMapping mapping, final String value){
					mapping.setDate(value);
				}
				@Override
				public void displayError(final Characterization charac){
					fldDate.setError(charac.getErrors().dateError);
				}
			});
		panCharacForm.add(fldDate);
		
		return panCharacForm;
	}
	
	/**
	 * An {@link ItemListener} listening for a changement in a {@link JCharacField}.
	 */
	private abstract class CharacFieldListener implements ItemListener{
		
		/** Listened field */
		private JCharacField characField;
		
		/**
		 * Build a listener and set the field to listen.
		 * @param field the listened field
		 */
		public CharacFieldListener(final JCharacField field){
			characField = field;
		}
		
		/**
		 * GET the default value to set for the listened field (according to the current characterization).
		 * @param charac a characterization (may be NULL)
		 * @return the default value for the listened field
		 */
		public abstract String getDefaultValue(final Characterization charac);
		
		/**
		 * SET the given value in the given mapping.
		 * 
		 * @param mapping the mapping of the current manual characterization
		 * @param value the new value of the mapping file
		 */
		public abstract void updateMapping(final FitsMapping mapping, final String value);
		
		/**
		 * DISPLAY the error message associated to the listened field (according to the current charac).
		 * @param charac the current characterization
		 */
		public abstract void displayError(final Characterization charac);
		
		/**
		 * If the Characterization is not modified yet, a manual copy of it is built. The selected value is then
		 * set in its mapping and the {@link Characterization} updated.
		 * The errors description will also be updated.
		 */
		public void itemStateChanged(final ItemEvent e){
			// Programmatic field changes are ignored here. setCurrentImage, clear and the reset
			// below all run while loadingCharac is TRUE, or with currentImage at -1, so refreshing
			// the form never turns into an edit. Only SELECTED events count, so the DESELECTED
			// event that Swing sends for the old item is skipped.
			if( e.getStateChange() != ItemEvent.SELECTED || characField == null || currentImage < 0 || loadingCharac )
				return;
			
			Characterization charac = listModel.getCharacterization(currentImage);
			// The first edit of an image's characterization never changes the image's own object.
			// A manual copy is built first: a full characterization becomes a FitsMapping built
			// from it, and a manual one gets a copy of its mapping. Later edits change that stored
			// copy in place.
			if( !listModel.isModified(currentImage) ){
				Characterization manualCharac = extractManualCharacterization(charac, currentImage, true);
				// extractManualCharacterization returns its argument unchanged when the image
				// index is invalid. So null here means no characterization and no image, and the
				// field goes back to the value it showed before.
				if( manualCharac != null )
					charac = manualCharac;
				else{
					// No manual characterization: the selected item is reset at its previous value.
					loadingCharac = true;
					characField.setSelectedItem(JCharacField.toAliasedKeyword(getDefaultValue(charac)));
					loadingCharac = false;
					return;
				}
			}
			
			/* Reloading the mapping only if the characterization is not full ! */
			if( charac != null && !charac.isFullCharacterization() ){
				FitsMapping mapping = charac.getMappingFile();
				
				String value;
				value = JCharacField.toFitsKeyword(characField.getSelectedItem().toString());				
				// A value picked from the FITS header list is stored through its header keyword
				// rather than its display text. Typed text goes through toFitsKeyword.
				if( characField.getSelectedItem() instanceof HeaderFits.HeaderItem )
					value = FitsMapping.getFitsKeyword(((HeaderFits.HeaderItem)characField.getSelectedItem()).keyword);
				
				updateMapping(mapping, value);
				
				// The characterization must be rebuilt from the changed mapping before its errors
				// are read again.
				charac.reloadMapping();
				
				// This is the first edit. The copy becomes the image's pending modification, and
				// the whole form is redrawn because every field now shows the copy's mapping.
				if( !listModel.isModified(currentImage) ){
					listModel.setCharacterization(charac, currentImage);
					
					// Update the image list, because the characterization in the list exists (so it must be bold) !
					lstImages.repaint();
					
					// Update the image list
					cmdOK.setEnabled(listModel.getNbModification() > 0);
					
					// Update view of all charac fields
					setCurrentImage(currentImage);
					return;
				}
			}
			
			// The list selection may have moved while this event was being handled. In that case
			// the newly selected image is shown instead of refreshing errors for the old one.
			if( currentImage != lstImages.getSelectedIndex() )
				setCurrentImage(lstImages.getSelectedIndex());
			else{
				lstImages.repaint();
				updateError(charac);
			}
		}
	}
	
	
	/**
	 * Get the panel containing the apply, close and help buttons.
	 * @return a panel with the apply, close and help buttons
	 */
	private JPanel getExitOptions(){
		final JPanel panOptions = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			
		cmdOK = new JButton("Apply", new ImageIcon(this.getClass().getResource(RalroVik.ICONS_DIR + "apply.gif")));
		// Apply writes all pending modifications to their images and keeps the dialog open. Only
		// Close hides it.
		cmdOK.setToolTipText("APPLY all modifications and close the editor.");
		cmdOK.setDefaultCapable(true);
		cmdOK.setEnabled(false);
		cmdOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listModel.applyAll();
				cmdOK.setEnabled(false);
				// This redraws the form from the images' applied characterizations, now that no
				// slot is modified.
				setCurrentImage(currentImage);
				lstImages.repaint();
			}
		});
		
		cmdClose = new JButton("Close", new ImageIcon(this.getClass().getResource(RalroVik.ICONS_DIR + "delete.gif")));
		cmdClose.setToolTipText("Close the Characterization editor");
		cmdClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		
		cmdHelp = new JButton("Help", new ImageIcon(this.getClass().getResource(RalroVik.ICONS_DIR + "help.gif")));
		cmdHelp.setEnabled(false);
		cmdHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				displayHelp();
			}
		});
		
		JPanel panTemp = new JPanel(new GridLayout(1, 3));
		panTemp.add(cmdOK);
		panTemp.add(cmdClose);
		panTemp.add(cmdHelp);
		panOptions.add(panTemp);
		
		return panOptions;
	}
	
	/** Editor of the file combo box: [Enter] loads the given path, [Escape] restores the current one. */
	private class FileEditor extends JTextField implements ComboBoxEditor{
		
		private static final long serialVersionUID = 1L;

		public FileEditor(){
			addKeyListener(new KeyListener(){
				public void keyTyped(KeyEvent event) {}
				public void keyPressed(KeyEvent event) {}
				public void keyReleased(KeyEvent event) {					
					// Enter loads the typed path. Escape puts back the current characterization's
					// file under the loading flag, so the combo's item listener does not reload
					// it.
					if( event.getKeyCode() == KeyEvent.VK_ENTER )
						loadGivenPath();
					else  if( event.getKeyCode() == KeyEvent.VK_ESCAPE ){
						loadingCharac = true;
						updateFile(currentImage);
						loadingCharac = false;
					}
				}
			});
		}
		
		public Component getEditorComponent() {
			return this;
		}

		public Object getItem() {
			return getText();
		}

		public void setItem(Object anObject) {
			if( anObject == null )
				setText(null);
			else{
				String path = anObject.toString();
				// A leading "file:" is hidden, so local files appear as plain paths. getItem
				// returns the text as it was edited.
				if( path.startsWith("file:") )
					path = path.substring(5);
				setText(path);
				setCaretPosition(0);
			}
		}
	}

	/** Renderer of the items of the file combo box. */
	private class FileRenderer extends JLabel implements ListCellRenderer{
		
		private static final long serialVersionUID = 1L;

		public FileRenderer(){
			super();
			setOpaque(true);
		}

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			if( value == null ){
				setText("");
				setToolTipText(null);
			}
			else{
				setText(value.toString());
				setToolTipText(value.toString());
			}
			
			if( isSelected ){
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			}
			else{
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}
			
			return this;
		}
	}
	
	/** The list of images displayed in the Characterization editor, with their modified characterizations. */
	private class ImagesListModel extends AbstractListModel{
		
		private static final long serialVersionUID = 1L;
		
		/** The list of images. */
		private ArrayList<AladinImage> images;
		
		/** The lists of characterization for each image. */
		private ArrayList<Characterization> characterizations;
		
		/** The history of characterization files for each image. */
		private ArrayList<DefaultComboBoxModel> fileHistorics;
		
		/** Builds an empty list of images. */
		public ImagesListModel(){
			super();
			this.images = new ArrayList<AladinImage>();
			this.characterizations = new ArrayList<Characterization>();
			this.fileHistorics = new ArrayList<DefaultComboBoxModel>();
		}
		
		/**
		 * Add a new image in the list and init the history files list.
		 * @param img the image to add
		 * @return the index of the added image, or -1 if not added
		 */
		public synchronized int addImage(final AladinImage img){
			// Images are deduplicated with equals. The images, characterizations and fileHistorics
			// lists are kept parallel: the same index refers to the same image in all three.
			if( img != null && !images.contains(img) ){
				this.images.add(img);
				// A null slot means "not modified": getCharacterization then falls back to the
				// image's own characterization.
				this.characterizations.add(null);
				
				DefaultComboBoxModel fileHistory = new DefaultComboBoxModel();
				this.fileHistorics.add(fileHistory);
				
				// Get the URL of default characterization files if they exists.
				File defaultFile = CharacManager.getGenericCharac(img.getImageUrl());
				if( defaultFile != null && defaultFile.exists() )
					updateFileHistory(fileHistory, defaultFile.getAbsolutePath());
				
				defaultFile = CharacManager.getDefaultMap(img.getImageUrl());
				if( defaultFile != null && defaultFile.exists() )
					updateFileHistory(fileHistory, defaultFile.getAbsolutePath());
				
				defaultFile = CharacManager.getDefaultXML(img.getImageUrl());
				if( defaultFile != null && defaultFile.exists() )
					updateFileHistory(fileHistory, defaultFile.getAbsolutePath());
				
				// Get the URL of the corresponding distant characterization file, if any.
				try {
					URL characUrl = CharacManager.getDistantCharac(img.getImageUrl(), img.isAllSky());
					if( characUrl != null )
						updateFileHistory(fileHistory, characUrl.toString());
				} catch (CharacterizationException ex) {
					ErrorsLog.getCurrentInstance().addException(ex);
				}
				
				// Add the file of the current characterization
				if( img.getCharacterization() != null ){
					if( img.getCharacterization().isFullCharacterization() )
						updateFileHistory(fileHistory, img.getCharacterization().getCharacUrl().toString());
					else if( img.getCharacterization().getMappingFile().getMappingFile() != null )
						updateFileHistory(fileHistory, img.getCharacterization().getMappingFile().getMappingFile().getAbsolutePath());
				}
				
				
				// The event is fired only once all three parallel lists have grown, so the
				// renderer never sees a partial entry.
				fireIntervalAdded(img, this.images.size()-1, this.images.size()-1);
				return (this.images.size()-1);
			}
			else
				return -1;
		}
		
		/**
		 * Remove the given image from this editor.
		 * @param img the image to remove
		 * @return the index of the removed image, or -1 if not found
		 */
		public synchronized int removeImage(final AladinImage img){
			int index = this.images.indexOf(img);
			if( index >= 0 && index < this.images.size() ){
				// All three parallel lists must lose the same index, or the later entries would
				// point to another image's data.
				this.images.remove(index);
				this.characterizations.remove(index);
				this.fileHistorics.remove(index);
				
				fireIntervalRemoved(img, index, index);
				return index;
			}
			else
				return -1;
		}
		
		/**
		 * Apply all modified characterizations to their images (asking to save the unsaved mappings)
		 * and clear the list of modifications.
		 */
		public void applyAll(){
			// Every pending modification is pushed to its image, an unsaved manual mapping may be
			// saved first, and then the slot is cleared. Afterwards isModified is FALSE for every
			// image and getNbModification returns 0.
			for(int i=0; i<images.size(); i++){
				if( characterizations.get(i) != null ){
					AladinImage img = images.get(i);
					Characterization charac = saveMapping(characterizations.get(i), images.get(i));
					characterizations.set(i, charac);
					img.setCharacterization(charac);
					img.characterizationUpdated();
					characterizations.set(i, null);
					// This tells the owner of the editor that images were changed and need
					// repainting. setVisible(true) resets it.
					anyCharacModified = true;
				}
			}
		}
		
		/**
		 * Check if the charac is full or not and if not, ask to save if if the current mapping file is not saved.
		 * The updated characterization will be returned.
		 * 
		 * @param charac a characterization
		 * @param io the concerned image
		 * @return the updated charac
		 */
		private Characterization saveMapping(Characterization charac, final AladinImage io){
			// Only a manual characterization whose mapping is unsaved triggers the question.
			// Answering No, or a failed save, still applies the unsaved mapping to the image.
			if( io != null && charac != null && !charac.isFullCharacterization() && !charac.getMappingFile().isSaved() ){
				final FitsMapping mapping = charac.getMappingFile();
				
				int response = JOptionPane.showConfirmDialog(CharacEditor.this, "Do you want to save the Characterization file of the image \""+io.getName()+"\" ?\n("+((charac.getMappingFile().getMappingFile() != null) ? charac.getMappingFile().getMappingFile().getAbsolutePath() : "" )+")", "Save file ?", JOptionPane.YES_NO_OPTION);
				if( response == JOptionPane.YES_OPTION ){
					try{
						Characterization newCharac = CharacEditor.this.save(charac, io);
						if( newCharac != null )
							charac = newCharac;
					}
					catch(Exception e){
						JOptionPane.showMessageDialog(CharacEditor.this, "Error while saving the Characterization file \""+mapping.getMappingFile()+"\":\n"+e.getMessage(), "Saving error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
			
			return charac;
		}
		
		/**
		 * Get the image whose the index is given.
		 * @param index an image index
		 * @return the corresponding image (may be NULL)
		 */
		public AladinImage getImage(final int index){
			if( index < 0 || index >= images.size() )
				return null;
			return images.get(index);
		}
		
		/**
		 * Get the fileHistory of the given image index. If the index is invalid, an empty (but not null) history is returned.
		 * @param index the index of an image
		 * @return the history of the image
		 */
		public DefaultComboBoxModel getFileHistory(final int index){
			// For an invalid index a new empty model is returned. Anything added to it (for
			// example after updateFile(-1)) is lost.
			if( index < 0 || index >= images.size() )
				return new DefaultComboBoxModel();
			
			return fileHistorics.get(index);
		}
		
		/**
		 * Check if the characterization of the image whose the given index is concerned is modified.
		 * A false value means that the characterization is not modified or that there is no image.
		 * @param index an image index
		 * @return TRUE if the characterization of the given image has been modified
		 */
		public boolean isModified(final int index){
			if( index < 0 || index >= characterizations.size() )
				return false;
			else{
				Characterization charac = characterizations.get(index);
				// Being modified means only that a pending characterization is stored in the slot.
				// It may still match what the image already has.
				return (charac != null) ? true : false;
			}
		}
		
		/**
		 * Get the number of modified characterizations. 
		 * @return the number of characterization modification
		 */
		public int getNbModification(){
			int nb = 0;
			for(Characterization c : characterizations){
				if( c != null ) nb++;
			}
			return nb;
		}
		
		/**
		 * Get the characterization of the image whose the given index is concerned: 
		 * - the modified characterization is returned if the characterization has been modified
		 * - or the image characterization otherwise
		 * The value may be NULL
		 * 
		 * @param index an image index
		 * @return the characterization of the given image
		 */
		public Characterization getCharacterization(final int index){
			// The pending modification wins over the image's own characterization. Both may be
			// null.
			if( index < 0 || index >= characterizations.size() )
				return null;
			else{
				if( characterizations.get(index) != null )
					return characterizations.get(index);
				else
					return images.get(index).getCharacterization();
			}
		}
		
		/**
		 * Set the characterization of the image whose the given index is concerned.
		 * The image will not be updated (but can be after its application), only the list of characterizations will be.
		 * 
		 * @param charac the new characterization
		 * @param index an image index
		 */
		public void setCharacterization(final Characterization charac, final int index){
			if( index < 0 || index >= characterizations.size() )
				return;
			else{
				characterizations.set(index, charac);
			}
		}
		
		/**
		 * Get the HeaderFits represented by its FITS items of the given image.
		 * This function is based on the getImage(index) function.
		 * @param index the index of the image whose the HeaderFits is requested
		 * @return the HeaderFits of the given image
		 */
		public HeaderFits getHeaderFits(final int index){
			final AladinImage io = getImage(index);
			if( io != null )
				return io.getHeaderFits();
			else
				return null;
		}

		/** Get the name of the image whose the index is given. */
		public Object getElementAt(final int index) {
			if( index < 0 || index >= images.size() )
				return null;
			else
				return images.get(index).getName();
		}
		public int getSize() {
			return this.images.size();
		}		
	}
	
	/** Render one image in the list of image characterizations. */
	private class ImageCellRenderer extends JLabel implements ListCellRenderer{
		
		private static final long serialVersionUID = 1L;

		private final Color GREEN = new Color(0, 128, 0);
		
		public ImageCellRenderer(){
			super();
			setOpaque(true);
		}

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			boolean correct = true;
			boolean exists = true;
			
			ImagesListModel model = (ImagesListModel)(list.getModel());
			if( index >= 0 && index < model.getSize() ){
				// A name is bold whenever the image has a characterization, pending or applied. It
				// is green when the characterization is correct, red when it is not, and plain
				// when there is none. A trailing star marks a pending modification.
				if( model.getCharacterization(index) != null ){
					setFont(getFont().deriveFont(Font.BOLD));
					correct = model.getCharacterization(index).isCorrect();
				}
				else{
					setFont(getFont().deriveFont(Font.PLAIN));
					exists = false;
				}
			}
			
			// Set the cell value but with a star if the characterization has been modified
			setText(value + ((model.isModified(index)) ? "*" : ""));
			
			if( isSelected ){
				setBackground(list.getSelectionBackground());
				if( exists )
					setForeground(correct ? GREEN : Color.RED);
				else
					setForeground(list.getSelectionForeground());
			}
			else{
				setBackground(Color.WHITE);
				if( exists )
					setForeground(correct ? GREEN : Color.RED);
				else
					setForeground(list.getForeground());
			}
			
			return this;
		}	
	}

}
