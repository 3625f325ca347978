/*
 * Builds a modal Swing dialog that shows and edits the settings held by
 * UserPreferences.getCurrentInstance(), spread over an Interaction tab and a Synchronization tab.
 * Each radio button and check box takes its starting state from the current preferences when the
 * dialog is built. Its action listener writes the new value back at once, so there is no separate
 * apply or cancel step. A selected option is drawn in bold and an unselected one in plain, and the
 * listeners keep the fonts of grouped radios in step. The dialog stays hidden until a caller shows
 * it.
 */
package ralrovik.interfaceGraphique;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;

import ralrovik.plugin.RalroVik;
import ralrovik.plugin.UserPreferences;

/**
 * A dialog in which user modifies RalroVik preferences
 */
public class PreferencesDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/* Main part */
	protected JTabbedPane tabs;

	/* Interaction options */
	protected JRadioButton optInteractionsNever;
	protected JRadioButton optInteractionsAfterEachOne;
	protected JRadioButton optImageIgnore;
	protected JRadioButton optImageRemove;
	protected JCheckBox chkDisplayImageErrors;
	protected JComboBox cboGravities;
	protected JCheckBox chkSaveErrorsLog;

	/* Syncho options */
	protected JRadioButton optSyncOnAnyAladinModification;
	protected JRadioButton optSyncOnActivation;
	protected JRadioButton optSyncOnUser;
	protected JRadioButton optSyncPbm_Ask;
	protected JRadioButton optSyncPbm_DefaultAction;
	protected JRadioButton optSyncPbm_Nothing;

	protected JCheckBox chkClickOnImage;
	protected JCheckBox chkMoveToOnSpectrumClick;
	protected JCheckBox chkPrintPointValuesOnOver;
	protected JCheckBox chkAskConfirmationBeforeSendToSamp;

	/**
	 * The only command button; it closes the dialog without saving anything, since every change
	 * has already been written by the control listeners.
	 */
	protected JButton cmdOK;

	/**
	 * Builds a new dialog
	 *
	 * @param owner owner of this dialog
	 */
	public PreferencesDialog(JFrame owner) {
		// The owner may be null, as main passes; Swing then uses a hidden shared frame as the
		// owner.
		super(owner);
		getContentPane().setLayout(new BorderLayout());

		tabs = new JTabbedPane();
		// When the icon resource is not found, getResource returns null and the tab is added
		// without an icon rather than failing.
		URL urlIcon = this.getClass().getResource(RalroVik.ICONS_DIR + "synchronize.png");
		tabs.addTab("Interaction", (urlIcon != null) ? new ImageIcon(urlIcon) : null, getInteractionTab(), "Options about interaction with Aladin");
		// Mnemonic indexes follow the order of addTab calls, so index 0 is the Interaction tab;
		// reordering the tabs means updating these indexes.
		tabs.setMnemonicAt(0, KeyEvent.VK_I);

		urlIcon = this.getClass().getResource(RalroVik.ICONS_DIR + "refresh.gif");
		tabs.addTab("Synchronization", (urlIcon != null) ? new ImageIcon(urlIcon) : null, getSynchronizationTab(), "Options about synchronization with the Aladin stack");
		// Index 1 is the Synchronization tab, the second one added.
		tabs.setMnemonicAt(1, KeyEvent.VK_S);

		getContentPane().add(tabs, BorderLayout.CENTER);

		JPanel panCommands = new JPanel();

		urlIcon = this.getClass().getResource(RalroVik.ICONS_DIR + "ok.gif");
		if (urlIcon == null) {
			cmdOK = new JButton("OK");
		} else {
			cmdOK = new JButton("OK", new ImageIcon(urlIcon));
		}

		// Disposing is all OK does, because the preferences were already updated by each control's
		// listener.
		cmdOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		panCommands.add(cmdOK);
		getContentPane().add(panCommands, BorderLayout.SOUTH);
		// Repaints the tab pane each time the dialog becomes the active window.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowActivated(WindowEvent e) {
				super.windowActivated(e);
				tabs.repaint();
			}
		});
		setTitle("Preferences");
		// Fixed size of 450 by 330 pixels, and the next line stops the user from resizing it, so
		// the tabs' grid layouts must fit inside this box.
		setSize(450, 330);
		setResizable(false);
		// Closing through the title bar disposes the dialog just as OK does, keeping every change
		// already made.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// Centres the dialog on the owner; with a null owner Swing centres it on the screen.
		setLocationRelativeTo(owner);
		// Because the dialog is modal, a later setVisible(true) blocks the caller until the dialog
		// is disposed.
		setModal(true);
		// The constructor leaves the dialog hidden; the caller must call setVisible(true) to show
		// it.
		setVisible(false);
	}

	/**
	 * Builds the Interaction tab as two equal-height rows: the top row holds the titled pair of
	 * deactivation radios and the bottom row holds the three check boxes.
	 */
	private JPanel getInteractionTab() {
		JPanel panInteractionOptions = new JPanel(new GridLayout(2, 1));

		/* Interactions */
		optInteractionsNever = new JRadioButton("Never");
		// Only NEVER and AFTER_EACH_ONE preselect a radio. Any other stored value leaves both
		// radios unselected and plain.
		if (UserPreferences.getCurrentInstance().whenDeactivatingInteractions() == UserPreferences.NEVER) {
			// The starting selection and bold font both come from the stored value, so the screen
			// matches the preferences before the user touches anything.
			optInteractionsNever.setSelected(true);
			optInteractionsNever.setFont(optInteractionsNever.getFont().deriveFont(Font.BOLD));
		} else {
			optInteractionsNever.setFont(optInteractionsNever.getFont().deriveFont(Font.PLAIN));
		}
		// This listener uses optInteractionsAfterEachOne, which is only assigned further down;
		// that is fine because listeners run only after construction has finished.
		optInteractionsNever.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The preference is written on any activation: a click, with or without a modifier
				// key, or the keyboard.
				UserPreferences.getCurrentInstance().deactivateInteractionsOn(UserPreferences.NEVER);
				// Fonts are changed only when this radio is actually selected, making it bold and
				// the other radio plain.
				if (optInteractionsNever.isSelected()) {
					optInteractionsNever.setFont(optInteractionsNever.getFont().deriveFont(Font.BOLD));
					optInteractionsAfterEachOne.setFont(optInteractionsAfterEachOne.getFont().deriveFont(Font.PLAIN));
				}
			}
		});
		optInteractionsAfterEachOne = new JRadioButton("After each spectrum generation");
		if (UserPreferences.getCurrentInstance().whenDeactivatingInteractions() == UserPreferences.AFTER_EACH_ONE) {
			optInteractionsAfterEachOne.setSelected(true);
			optInteractionsAfterEachOne.setFont(optInteractionsAfterEachOne.getFont().deriveFont(Font.BOLD));
		} else {
			optInteractionsAfterEachOne.setFont(optInteractionsAfterEachOne.getFont().deriveFont(Font.PLAIN));
		}
		optInteractionsAfterEachOne.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				UserPreferences.getCurrentInstance().deactivateInteractionsOn(UserPreferences.AFTER_EACH_ONE);
				// Same pattern as the Never radio: write AFTER_EACH_ONE first, then make this
				// radio bold and Never plain.
				if (optInteractionsAfterEachOne.isSelected()) {
					optInteractionsAfterEachOne.setFont(optInteractionsAfterEachOne.getFont().deriveFont(Font.BOLD));
					optInteractionsNever.setFont(optInteractionsNever.getFont().deriveFont(Font.PLAIN));
				}
			}
		});
		// The group makes the two radios exclusive; if neither was preselected, once the user
		// picks one there is no way back to having none selected.
		ButtonGroup interactionsGroup = new ButtonGroup();
		interactionsGroup.add(optInteractionsNever);
		interactionsGroup.add(optInteractionsAfterEachOne);

		JPanel panInteractions = new JPanel(new GridLayout(2, 1));
		panInteractions.setBorder(BorderFactory.createTitledBorder("When will interactions with Aladin have to be deactivated ?"));
		optInteractionsNever.setAlignmentX(.0f);
		panInteractions.add(optInteractionsNever);
		optInteractionsAfterEachOne.setAlignmentX(.0f);
		panInteractions.add(optInteractionsAfterEachOne);

		// Each check box follows one pattern: its state is read from the preference when built,
		// and every toggle writes the new state back and switches between bold (checked) and
		// plain.
		chkMoveToOnSpectrumClick = new JCheckBox("Move the Aladin reticule when clicking on a SED");
		if (UserPreferences.getCurrentInstance().moveToOnSpectrumClick()) {
			chkMoveToOnSpectrumClick.setSelected(true);
			chkMoveToOnSpectrumClick.setFont(chkMoveToOnSpectrumClick.getFont().deriveFont(Font.BOLD));
		} else {
			chkMoveToOnSpectrumClick.setFont(chkMoveToOnSpectrumClick.getFont().deriveFont(Font.PLAIN));
		}
		chkMoveToOnSpectrumClick.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Swing has already toggled the box before firing the action, so isSelected gives
				// the new value, e.g. ticking an unchecked box stores true.
				UserPreferences.getCurrentInstance().setMoveToOnSpectrumClick(chkMoveToOnSpectrumClick.isSelected());
				if (chkMoveToOnSpectrumClick.isSelected()) {
					chkMoveToOnSpectrumClick.setFont(chkMoveToOnSpectrumClick.getFont().deriveFont(Font.BOLD));
				} else {
					chkMoveToOnSpectrumClick.setFont(chkMoveToOnSpectrumClick.getFont().deriveFont(Font.PLAIN));
				}
			}
		});

		chkPrintPointValuesOnOver = new JCheckBox("Print spectral point value when the mouse is over");
		if (UserPreferences.getCurrentInstance().printValuesOnOver()) {
			chkPrintPointValuesOnOver.setSelected(true);
			chkPrintPointValuesOnOver.setFont(chkPrintPointValuesOnOver.getFont().deriveFont(Font.BOLD));
		} else {
			chkPrintPointValuesOnOver.setFont(chkPrintPointValuesOnOver.getFont().deriveFont(Font.PLAIN));
		}
		chkPrintPointValuesOnOver.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The new over-point printing state is stored, then the font is made bold if it is
				// checked and plain if not.
				UserPreferences.getCurrentInstance().setPrintValuesOnOver(chkPrintPointValuesOnOver.isSelected());
				if (chkPrintPointValuesOnOver.isSelected()) {
					chkPrintPointValuesOnOver.setFont(chkPrintPointValuesOnOver.getFont().deriveFont(Font.BOLD));
				} else {
					chkPrintPointValuesOnOver.setFont(chkPrintPointValuesOnOver.getFont().deriveFont(Font.PLAIN));
				}
			}
		});

		chkAskConfirmationBeforeSendToSamp = new JCheckBox("Ask confirmation before sending a SED");
		if (UserPreferences.getCurrentInstance().askConfirmationBeforeSendToSamp()) {
			chkAskConfirmationBeforeSendToSamp.setSelected(true);
			chkAskConfirmationBeforeSendToSamp.setFont(chkAskConfirmationBeforeSendToSamp.getFont().deriveFont(Font.BOLD));
		} else {
			chkAskConfirmationBeforeSendToSamp.setFont(chkAskConfirmationBeforeSendToSamp.getFont().deriveFont(Font.PLAIN));
		}
		chkAskConfirmationBeforeSendToSamp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The new confirm-before-send state is stored, then the font is changed to match
				// it in the same way.
				UserPreferences.getCurrentInstance().setAskConfirmationBeforeSendToSamp(chkAskConfirmationBeforeSendToSamp.isSelected());
				if (chkAskConfirmationBeforeSendToSamp.isSelected()) {
					chkAskConfirmationBeforeSendToSamp.setFont(chkAskConfirmationBeforeSendToSamp.getFont().deriveFont(Font.BOLD));
				} else {
					chkAskConfirmationBeforeSendToSamp.setFont(chkAskConfirmationBeforeSendToSamp.getFont().deriveFont(Font.PLAIN));
				}
			}
		});

		// One grid row per check box; adding another box means raising the row count to keep each
		// box on its own line.
		JPanel binaryOptions = new JPanel(new GridLayout(3, 1));
		binaryOptions.add(chkMoveToOnSpectrumClick);
		binaryOptions.add(chkPrintPointValuesOnOver);
		binaryOptions.add(chkAskConfirmationBeforeSendToSamp);

		panInteractionOptions.add(panInteractions);
		panInteractionOptions.add(binaryOptions);
		return panInteractionOptions;
	}

	/**
	 * Builds the Synchronization tab: three exclusive radios choosing when everything is
	 * refreshed. They map to ON_ANY_ALADIN_MODIFICATION, ON_ACTIVATE and ON_USER_DEMAND, read by
	 * whenAllRefreshing and written by setRefreshAllOn.
	 */
	private JPanel getSynchronizationTab() {
		// A one-cell grid, so the titled radio panel stretches to fill the whole tab.
		JPanel panSynchronization = new JPanel(new GridLayout(1, 1));

		optSyncOnAnyAladinModification = new JRadioButton("On any Aladin stack modification");
		// Any other stored value leaves no radio selected and all three plain.
		if (UserPreferences.getCurrentInstance().whenAllRefreshing() == UserPreferences.ON_ANY_ALADIN_MODIFICATION) {
			optSyncOnAnyAladinModification.setSelected(true);
			optSyncOnAnyAladinModification.setFont(optSyncOnAnyAladinModification.getFont().deriveFont(Font.BOLD));
		} else {
			optSyncOnAnyAladinModification.setFont(optSyncOnAnyAladinModification.getFont().deriveFont(Font.PLAIN));
		}
		optSyncOnAnyAladinModification.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The preference is stored before the fonts change; the selected radio then turns
				// bold and the other two plain.
				UserPreferences.getCurrentInstance().setRefreshAllOn(UserPreferences.ON_ANY_ALADIN_MODIFICATION);
				if (optSyncOnAnyAladinModification.isSelected()) {
					optSyncOnAnyAladinModification.setFont(optSyncOnAnyAladinModification.getFont().deriveFont(Font.BOLD));
					optSyncOnActivation.setFont(optSyncOnActivation.getFont().deriveFont(Font.PLAIN));
					optSyncOnUser.setFont(optSyncOnUser.getFont().deriveFont(Font.PLAIN));
				}
			}
		});
		optSyncOnActivation = new JRadioButton("On plugin activation");
		if (UserPreferences.getCurrentInstance().whenAllRefreshing() == UserPreferences.ON_ACTIVATE) {
			optSyncOnActivation.setSelected(true);
			optSyncOnActivation.setFont(optSyncOnActivation.getFont().deriveFont(Font.BOLD));
		} else {
			optSyncOnActivation.setFont(optSyncOnActivation.getFont().deriveFont(Font.PLAIN));
		}
		optSyncOnActivation.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Stores ON_ACTIVATE, then makes this radio bold and the other two plain.
				UserPreferences.getCurrentInstance().setRefreshAllOn(UserPreferences.ON_ACTIVATE);
				if (optSyncOnActivation.isSelected()) {
					optSyncOnActivation.setFont(optSyncOnActivation.getFont().deriveFont(Font.BOLD));
					optSyncOnAnyAladinModification.setFont(optSyncOnAnyAladinModification.getFont().deriveFont(Font.PLAIN));
					optSyncOnUser.setFont(optSyncOnUser.getFont().deriveFont(Font.PLAIN));
				}
			}
		});
		optSyncOnUser = new JRadioButton("On user demand");
		if (UserPreferences.getCurrentInstance().whenAllRefreshing() == UserPreferences.ON_USER_DEMAND) {
			optSyncOnUser.setSelected(true);
			optSyncOnUser.setFont(optSyncOnUser.getFont().deriveFont(Font.BOLD));
		} else {
			optSyncOnUser.setFont(optSyncOnUser.getFont().deriveFont(Font.PLAIN));
		}
		optSyncOnUser.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Stores ON_USER_DEMAND, then makes this radio bold and the other two plain.
				UserPreferences.getCurrentInstance().setRefreshAllOn(UserPreferences.ON_USER_DEMAND);
				if (optSyncOnUser.isSelected()) {
					optSyncOnUser.setFont(optSyncOnUser.getFont().deriveFont(Font.BOLD));
					optSyncOnActivation.setFont(optSyncOnActivation.getFont().deriveFont(Font.PLAIN));
					optSyncOnAnyAladinModification.setFont(optSyncOnAnyAladinModification.getFont().deriveFont(Font.PLAIN));
				}
			}
		});
		// Makes the three refresh radios exclusive, so choosing one clears the others in step with
		// the single stored value.
		ButtonGroup synchronizationGroup = new ButtonGroup();
		synchronizationGroup.add(optSyncOnAnyAladinModification);
		synchronizationGroup.add(optSyncOnActivation);
		synchronizationGroup.add(optSyncOnUser);

		// Three rows, one per radio, in the same order as in the button group.
		JPanel panSynchronizationOn = new JPanel(new GridLayout(3, 1));
		panSynchronizationOn.setBorder(BorderFactory.createTitledBorder("How synchronize RalroVik with Aladin ?"));
		panSynchronizationOn.add(optSyncOnAnyAladinModification);
		panSynchronizationOn.add(optSyncOnActivation);
		panSynchronizationOn.add(optSyncOnUser);
		panSynchronization.add(panSynchronizationOn);

		return panSynchronization;
	}

	/**
	 * DEBUG
	 *
	 * @param args ignored
	 */
	public static void main(String[] args) {
		// Runs the dialog with no owner; since it is modal, setVisible(true) blocks until the
		// dialog is closed, and each change is still written to the current preferences.
		PreferencesDialog pd = new PreferencesDialog(null);
		pd.setVisible(true);
	}

}
