/*
 * Modal Swing dialog that lists the errors held by an ErrorsLog and shows the selected one in
 * detail: title, origin, description and an optional stack trace. The list is reloaded each time
 * the dialog is shown, from either the last errors or all errors depending on a checkbox.
 * Selecting a row drives the detail panel through a selection listener, and a custom renderer
 * draws each row. A RefreshException is displayed through the error it wraps, in black with a
 * synchronization icon, while other errors appear in red with the plain error icon.
 */
package ralrovik.errors;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.net.URL;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import ralrovik.plugin.RalroVik;
import ralrovik.plugin.UserPreferences;

public class ErrorReport extends JDialog {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Shared by every instance and loaded only by the first build() that finds them null; they
	 * stay null when the resource is missing, and the label then shows no icon.
	 */
	protected static ImageIcon icoError = null;
	protected static ImageIcon icoRefreshError = null;

	/**
	 * Falls back to ErrorsLog.getCurrentInstance() when the constructor receives null.
	 */
	protected final ErrorsLog logger;
	
	/** Liste de toutes les erreurs s'étant produites */
	protected DefaultListModel exceptionsList;
	protected JList lstExceptions;

	protected JLabel lblTitle;
	protected JTextArea txtOrigin;
	protected JTextArea txtMessage;
	protected JTextArea txtStackTrace;
	protected JScrollPane panStackTrace;

	protected JCheckBox chkSaveErrorsLog;
	protected JCheckBox chkViewOnlyLastErrors;
	
	public ErrorReport(JFrame parent) { this(parent,null,false); }
	public ErrorReport(JFrame parent, boolean stackTrace) { this(parent,null,stackTrace); }

	public ErrorReport(JFrame parent, ErrorsLog logger) { this(parent,logger,false); }
	/**
	 * The stackTrace flag shows the stack trace panel and hides the save-log checkbox, or the
	 * reverse when false.
	 */
	public ErrorReport(JFrame parent, ErrorsLog logger, boolean stackTrace) {
		super(parent,"Errors report");

		/* Enregistrement du logger des erreurs à afficher */
		if( logger == null )
			this.logger = ErrorsLog.getCurrentInstance();
		else
			this.logger = logger;

		/* Creation de la liste des exceptions/erreurs */
		exceptionsList = new DefaultListModel();

		// build() creates the components used by the next lines, so it must run before them;
		// exceptionsList must already exist because the JList wraps it.
		build();

		panStackTrace.setVisible(stackTrace);
		chkSaveErrorsLog.setVisible(!stackTrace);

		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		pack();
		// Applied after pack(), so this fixed size replaces the packed one.
		setSize(new Dimension(700,400));
		setLocationRelativeTo(parent);
		setResizable(true);
		setModal(true);
		// Goes through the overridden setVisible; with false no errors are loaded. Being modal, a
		// later setVisible(true) blocks its caller until the dialog is hidden.
		setVisible(false);
	}

	protected final void build() {
		if( icoError == null ) {
			URL urlIcon = getClass().getResource(RalroVik.ICONS_DIR + "bigError.gif");
			if( urlIcon != null )
				icoError = new ImageIcon(urlIcon);
		}

		if( icoRefreshError == null ) {
			URL urlIcon = getClass().getResource(RalroVik.ICONS_DIR + "bigSynchronizeError.png");
			if( urlIcon != null )
				icoRefreshError = new ImageIcon(urlIcon);
		}

		/* Liste d'exceptions */
		lstExceptions = new JList(exceptionsList);
		lstExceptions.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		lstExceptions.setVisibleRowCount(10);
		lstExceptions.addListSelectionListener(new ListExceptionListener());
		lstExceptions.setCellRenderer(new ExceptionCellRenderer());

		/* Fenêtre d'affichage de l'exception */
		// Titre
		lblTitle = new JLabel("",null,JLabel.CENTER);
		lblTitle.setFont(lblTitle.getFont().deriveFont(Font.BOLD, 14.0f));
		lblTitle.setHorizontalTextPosition(JLabel.RIGHT);
		lblTitle.setVerticalTextPosition(JLabel.CENTER);
		// Origine
		txtOrigin = new JTextArea(1,100);
		txtOrigin.setOpaque(false);
		txtOrigin.setEditable(false);
		txtOrigin.setBorder(BorderFactory.createTitledBorder("Origin:"));
		txtOrigin.setCaretPosition(0);
		// Message
		txtMessage = new JTextArea(10,100);
		txtMessage.setOpaque(false);
		txtMessage.setEditable(false);
		txtMessage.setTabSize(4);
		txtMessage.setLineWrap(true);
		txtMessage.setWrapStyleWord(true);
		// Ctrl+F1 affiche/masque la pile d'appels
		txtMessage.addKeyListener( new KeyListener(){
			public void keyReleased(KeyEvent e){
				// The mask test lets other modifiers be held with Ctrl; validate() lays the dialog
				// out again so the panel's space is given or taken back.
				if( e.getKeyCode() == KeyEvent.VK_F1 && (e.getModifiers() & KeyEvent.CTRL_MASK) == KeyEvent.CTRL_MASK ){
			    	panStackTrace.setVisible(!panStackTrace.isVisible());
			    	validate();
			    }
			}
			public void keyTyped(KeyEvent e){ }
			public void keyPressed(KeyEvent e){ }
		});
		JScrollPane panMessage = new JScrollPane(txtMessage);
		panMessage.getViewport().setOpaque(false);
		panMessage.setViewportBorder(BorderFactory.createEmptyBorder());
		panMessage.setBorder(BorderFactory.createTitledBorder("Description:"));
		// Pile d'appels
		txtStackTrace = new JTextArea(10,100);
		txtStackTrace.setOpaque(false);
		txtStackTrace.setEditable(false);
		txtStackTrace.setTabSize(4);
		txtStackTrace.setLineWrap(true);
		txtStackTrace.setWrapStyleWord(true);
		panStackTrace = new JScrollPane(txtStackTrace);
		panStackTrace.getViewport().setOpaque(false);
		panStackTrace.setViewportBorder(BorderFactory.createEmptyBorder());
		panStackTrace.setBorder(BorderFactory.createTitledBorder("Stack trace:"));
		// Panneau réunissant les 3 éléments d'une description
		JPanel panWithoutTitle = new JPanel(new BorderLayout());
		panWithoutTitle.add(txtOrigin,BorderLayout.NORTH);
		panWithoutTitle.add(panMessage,BorderLayout.CENTER);
		panWithoutTitle.add(panStackTrace,BorderLayout.SOUTH);
		// Panneau de description complet
		JPanel panAllDescription = new JPanel(new BorderLayout());
		panAllDescription.add(lblTitle,BorderLayout.NORTH);
		panAllDescription.add(panWithoutTitle,BorderLayout.CENTER);

		/* Boutons du panneau sud */
		chkViewOnlyLastErrors = new JCheckBox("Display only the last errors");
		chkViewOnlyLastErrors.setToolTipText("Display only the errors since the last synchronization with Aladin.");
		// Selected by default, so the first display lists only the last errors.
		chkViewOnlyLastErrors.setSelected(true);
		chkViewOnlyLastErrors.setFont(chkViewOnlyLastErrors.getFont().deriveFont(Font.BOLD));
		chkViewOnlyLastErrors.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				updateErrorsList();
			}
		});
		chkSaveErrorsLog = new JCheckBox("Save an errors log before closing RalroVik");
		// Initial state and bold font come from the stored user preference; bold marks a selected
		// box here and in the listener below.
		if( UserPreferences.getCurrentInstance().saveErrorsLogBeforeClosing() ) {
			chkSaveErrorsLog.setSelected(true);
			chkSaveErrorsLog.setFont(chkSaveErrorsLog.getFont().deriveFont(Font.BOLD));
		}
		else
			chkSaveErrorsLog.setFont(chkSaveErrorsLog.getFont().deriveFont(Font.PLAIN));
		chkSaveErrorsLog.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// The preference is written only when the event's modifiers equal BUTTON1_MASK
				// exactly; any other activation still updates the font below but leaves the stored
				// preference unchanged.
				if( e.getModifiers() == InputEvent.BUTTON1_MASK )
					UserPreferences.getCurrentInstance().saveErrorsLogBeforeClosing( chkSaveErrorsLog.isSelected() );
				if( chkSaveErrorsLog.isSelected() )
					chkSaveErrorsLog.setFont(chkSaveErrorsLog.getFont().deriveFont(Font.BOLD));
				else
					chkSaveErrorsLog.setFont(chkSaveErrorsLog.getFont().deriveFont(Font.PLAIN));
			}
		});
		// Panel Sud
		JPanel panOptions = new JPanel(new GridLayout(2,1));
		panOptions.add(chkViewOnlyLastErrors);
		panOptions.add(chkSaveErrorsLog);

		getContentPane().setLayout(new BorderLayout());
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,new JScrollPane(lstExceptions),panAllDescription);
		splitPane.setDividerLocation(200);
		splitPane.setOneTouchExpandable(true);
		getContentPane().add(splitPane,BorderLayout.CENTER);
		getContentPane().add(panOptions,BorderLayout.SOUTH);
	}
	
	/**
	 * Empties the model and refills it from the logger, so nothing is appended twice. Selecting
	 * index 0 makes ListExceptionListener fill the detail panel with the first error; an empty
	 * result leaves nothing selected.
	 */
	private final void updateErrorsList() {		
		/* Chargement des exceptions/erreurs */
		exceptionsList.clear();
		Iterator<SEDException> itErrors = chkViewOnlyLastErrors.isSelected() ?
				logger.getLastErrors() :
				logger.getErrors();
		while( itErrors.hasNext() )
			exceptionsList.addElement( itErrors.next() );
		if( exceptionsList.size() > 0 )
			lstExceptions.setSelectedIndex(0);
	}
	
	
	/******************************************
	 ***              LISTENERS             ***
	 ******************************************/
	
	/** Listener de la liste des Exceptions.<br/>
	 * Permet de changer le contenu de la descrption de l'exception sélectionnée 
	 */
	private final class ListExceptionListener implements ListSelectionListener {
		
		public void valueChanged(final ListSelectionEvent e) { 
			// Intermediate events fired while a selection is still changing are skipped, so the
			// panel is filled once per final selection.
			if( !e.getValueIsAdjusting() ) {
				if( lstExceptions.getSelectedIndex() > -1 ) {
					SEDException ex = (SEDException)lstExceptions.getSelectedValue();
					boolean refreshError = ex instanceof RefreshException;
					if( refreshError )
						ex = ((RefreshException)ex).getError();
					// Black marks a wrapped refresh error and red any other error; the same color
					// is used for title, origin and message.
					Color colGravity = refreshError ? Color.BLACK : Color.RED;
					lblTitle.setIcon(refreshError?icoRefreshError:icoError);
					lblTitle.setForeground(colGravity);
					lblTitle.setText(ex.getTitle().toUpperCase());
					lblTitle.setToolTipText("<html><p>"+ex.getTitle()+"</p></html>");
					txtOrigin.setForeground(colGravity);
					txtOrigin.setText(ex.getOrigin());
					txtMessage.setForeground(colGravity);
					txtMessage.setText(ex.getMessage());
					txtMessage.setCaretPosition(0);
					// Receives the already unwrapped error, so the trace shown is that of the
					// inner error.
					printStackTrace(ex);
					txtStackTrace.setCaretPosition(0);
				}
				else {
					// With no selection every detail field is cleared, so no stale error stays
					// visible.
					lblTitle.setText("");
					lblTitle.setIcon(null);
					txtOrigin.setText("");
					txtMessage.setText("");
					txtStackTrace.setText("");	
				}
			}
		}
		
	}
	
	/** Cellule utilisée par la liste des exceptions */
	private final class ExceptionCellRenderer extends JLabel implements ListCellRenderer {

		private static final long serialVersionUID = 1L;
		
		private final ImageIcon icoLittleError;
		private final ImageIcon icoLittleSynchronizeError;
		
		public ExceptionCellRenderer() {
			super();
			// Without opacity the label would not paint the per-row background set in
			// getListCellRendererComponent, so selected rows would not stand out.
			setOpaque(true);

			URL urlIcon = null;
			// Small row icons are loaded per renderer; one renderer is created per dialog by
			// build(), and a missing resource leaves the icon null.
			urlIcon = getClass().getResource(RalroVik.ICONS_DIR + "error.gif");
			icoLittleError = urlIcon!=null?new ImageIcon( urlIcon ):null;
			urlIcon = getClass().getResource(RalroVik.ICONS_DIR + "synchronizeError.png");
			icoLittleSynchronizeError = urlIcon!=null?new ImageIcon( urlIcon ):null;
		}

		@Override
		public Component getListCellRendererComponent(JList list,
				Object value,
				int index,
				boolean isSelected,
				boolean cellHasFocus) {
			// The cast holds because updateErrorsList adds only SEDException objects to the model.
			SEDException ex = (SEDException)value;
			boolean refreshError = ex instanceof RefreshException;
			if( refreshError )
				ex = ((RefreshException)ex).getError();
			
			setText( ex.getTitle() );
			setIcon( refreshError ? icoLittleSynchronizeError : icoLittleError );
			
			// Selection colors are copied from the list since this single label is reused to draw
			// every row.
			setBackground( isSelected ? list.getSelectionBackground() : list.getBackground() );
			setForeground( isSelected ? list.getSelectionForeground() : list.getForeground() );

			return this;
		}

	}
	
	
	/******************************************
	 ***               TOOLS                ***
	 ******************************************/

	protected final void printStackTrace(SEDException ex) {
		// Unwraps a RefreshException so the trace shown belongs to the error it carries.
		txtStackTrace.setText( ErrorsLog.getStackTraceString(ex instanceof RefreshException ? ((RefreshException)ex).getError() : ex) );
	}

	/**
	 * Showing the dialog reloads the list first, so errors logged since the last display appear;
	 * hiding skips the reload.
	 */
	@Override
	public void setVisible(boolean visibility) { 
		/* Chargement des exceptions/erreurs */
		if( visibility )
			updateErrorsList();
		
		super.setVisible(visibility);
    }

}
