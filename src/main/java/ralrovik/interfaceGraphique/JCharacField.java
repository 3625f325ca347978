package ralrovik.interfaceGraphique;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;

import ralrovik.characterization.FitsMapping;
import ralrovik.characterization.HeaderFits;
import ralrovik.plugin.RalroVik;

/** <p>Panel which includes all usefull graphic objects:</p>
 * <ul>
 *    <li>Text field to set value,</li>
 *    <li>Label for the name,</li>
 *    <li>Icon to display errors if any,</li>
 *    <li>Label to display the meaning of the field</li>
 * </ul>
 * 
 * <p>The field value can be set thanks a FITS keyword, 
 * so one or many FITS header can be set to this field 
 * via the {@link #setHeaderFits(HeaderFits, Vector)} method.</p>
 * 
 * <p>The component always manages a list of possible values (may be empty). 
 * Let note that in addition to any other possible values given to 
 * {@link #setHeaderFits(HeaderFits, Vector)}, 
 * all available values of the currently given {@link HeaderFits} are also included to the suggestion list.
 * The list of these values can be restrained by giving a type of concerned FITS keywords 
 * to one of the constructors.</p>
 * 
 * <p><i><u>Note:</u>
 * 	All FITS keywords associations are internally done thanks to the special prefix 
 *       defined in this class.
 * 	They are all prefixed by <code>fits:</code>.
 * 	However, it is not required to used the added prefix in any method/constructor.
 * 	</i>
 * </p>
 */
public final class JCharacField extends JPanel implements ItemSelectable {
	private static final long serialVersionUID = 1L;

	/* ATTRIBUTES */

	/** Icon used to displayed in case of error. */
	private ImageIcon icoError = new ImageIcon(getClass().getResource(RalroVik.ICONS_DIR + "tinyError.gif"));

	/** Header to use in order to resolve the FITS keywords
	 *  (keywords, descriptions and values). */
	private HeaderFits header = null;

	/** Type value meaning that all FITS keywords are displayed. */
	public static final int ALL_KEYWORDS = 0x0004;

	/** Type of keywords to display/manage. */
	private int fitsKeywordType = ALL_KEYWORDS;

	/** Example field. May be <i>null</i>. */
	private String example;
	/** Default font size of the example field.
	 *  (= the meaning of the value number when the plain text value is considered). */
	private final float defaultFontSize;

	/** Prefix to use when integrating a FITS keyword as a field value.
	 *  It must be unique (far different from the other possible "classic" values). */
	public static final String FITS_KEYWORD_ALIAS = "fits:";


	/* COMPONENTS */
	/** Name label. */
	private JLabel lblName;
	/** Label with icon and tooltip displayed in case of error. */
	private JLabel lblIco;
	/** Editable Combo-Box containing a simple text field to set the field value
	 *  and a list of all possible (and known) values (including the FITS keywords). */
	private JComboBox cboValue;
	/** Label only displaying in plain text the meaning of the (eventual) FITS keyword set as a value. */
	private JLabel lblValue;


	/* CONSTRUCTORS */

	/** Creates a simple field: a title, a value field, an error icon and a label with the meaning of the value.
	 * For an example, see the <i>main</i> method:
	 * <code><pre>
	 * JCharacField fldWlCalib = new JCharacField("Spectral calibration", "SpectralAxis.calibrationStatus", 100);
	 * </pre></code>
	 * @param name	The name of this field.
	 * @param utype	The UType of the documented concept.
	 * @param typeFlags	Types of the FITS keywords to display for this field.
	 * 				Warning: Only one type MUST be given.	
	 *          */
	public JCharacField(final String name, final String utype, final int typeFlags){
		this(name, utype, typeFlags, -1, -1);
	}

	/** Creates a simple field: a title, a value field, an error icon and a label with the meaning of the value.
	 * For an example, see the <i>main</i> method:
	 * <code><pre>
	 * JCharacField fldWlCalib = new JCharacField("Spectral calibration", "SpectralAxis.calibrationStatus", 100);
	 * </pre></code>
	 * @param name	The name of this field.
	 * @param utype	The UType of the documented concept.
	 * @param typeFlags	Types of the FITS keywords to display for this field.
	 * 				Warning: Only one type MUST be given.	
	 * @param valueWidth Width of the value part of the field.
	 *          */
	public JCharacField(final String name, final String utype, final int typeFlags, final int valueWidth){
		this(name, utype, typeFlags, -1, valueWidth);
	}

	/** Creates a simple field: a title, a value field, an error icon and a label with the meaning of the value.
	 * For an example, see the <i>main</i> method:
	 * <code><pre>
	 * JCharacField fldWlCalib = new JCharacField("Spectral calibration", "SpectralAxis.calibrationStatus", 100);
	 * </pre></code>
	 * @param name	The name of this field.
	 * @param utype	The UType of the documented concept.
	 * @param typeFlags	Types of the FITS keywords to display for this field.
	 * 				Warning: Only one type MUST be given.	
	 * @param nameWidth Width of the name part of the field.
	 * @param valueWidth Width of the value part of the field.
	 *          */
	public JCharacField(final String name, final String utype, final int typeFlags, final int nameWidth, final int valueWidth){
		super();

		// Save the type of FITS keywords to display for this field:
		fitsKeywordType = typeFlags;

		// No example for the moment:
		example = null;

		// Configure the main layout:
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

		//-- Label of the name --//
		lblName = new JLabel(name+": ");
		lblName.setAlignmentX(RIGHT_ALIGNMENT);
		// Only a positive width fixes the label width; zero or a negative value keeps the
		// look-and-feel size. The minimum of 0 lets the layout shrink the label below that width.
		if(nameWidth>0) {
			lblName.setPreferredSize(new Dimension(nameWidth,lblName.getPreferredSize().height));
			lblName.setMaximumSize(new Dimension(nameWidth, lblName.getMaximumSize().height));
			lblName.setMinimumSize(new Dimension(0, 0));
		}
		lblName.setFont(lblName.getFont().deriveFont(Font.BOLD));
		lblName.setHorizontalAlignment(JLabel.LEFT);
		lblName.setToolTipText("<html><b>UType: </b>"+utype+"</html>");
		add(lblName);

		//-- Icon of error --//
		lblIco = new JLabel();
		lblIco.setAlignmentX(RIGHT_ALIGNMENT);
		// Space for the icon is reserved even when no error is shown, so setting an error does not
		// shift the value field.
		lblIco.setPreferredSize(new Dimension(20,20));
		add(lblIco);

		//-- Label to display the value meaning in plain text --//
		lblValue = new JLabel("?");
		lblValue.setAlignmentX(RIGHT_ALIGNMENT);
		if(valueWidth>0) {
			lblValue.setPreferredSize(new Dimension(valueWidth,lblValue.getPreferredSize().height));
			lblValue.setMaximumSize(new Dimension(valueWidth, lblValue.getMaximumSize().height));
			lblValue.setMinimumSize(new Dimension(0, 0));
		}
		lblValue.setHorizontalAlignment(JLabel.CENTER);
		lblValue.setFont(lblValue.getFont().deriveFont(Font.ITALIC));
		// Captured after the italic derivation. setItem restores lblValue to this size before
		// showing each value, undoing any font change made for a previous value.
		defaultFontSize = lblValue.getFont().getSize2D();

		//-- Combo-Box: Value field + list of possible values --//
		cboValue = new JComboBox();
		cboValue.setAlignmentX(RIGHT_ALIGNMENT);
		// The preferred width is never below 150 and the minimum never below 100 when no width is
		// given. For example, valueWidth 120 gives preferred 150 and minimum 120; valueWidth -1
		// gives preferred 150 and minimum 100.
		cboValue.setPreferredSize(new Dimension((valueWidth<150?150:valueWidth),cboValue.getPreferredSize().height));
		cboValue.setMinimumSize(new Dimension((valueWidth<=0?100:valueWidth),cboValue.getMinimumSize().height));
		cboValue.setEditable(true);
		// setError casts the editor back to KeywordEditor, so installing an editor of another type
		// makes setError throw ClassCastException.
		cboValue.setEditor(new KeywordEditor());
		cboValue.setRenderer(new KeywordCellRenderer());
		add(cboValue);

		// Added last so the row reads name, error icon, value field, then the meaning of the
		// value.
		add(lblValue);
	}

	/** Get the width (in pixels) of the name.
	 * 
	 * @return The use name width. */
	public int getNameWidth(){
		return lblName.getPreferredSize().width;
	}

	/** Enables or disables this field.
	 * @param enable If true, the value of this field becomes editable.
	 * 			 Otherwise it is uneditable and disabled.	 */
	public void setEnabled(final boolean enable){
		// Disabling a JPanel does not disable its children in Swing, so each sub-component is
		// switched individually.
		lblName.setEnabled(enable);
		lblIco.setEnabled(enable);
		cboValue.setEnabled(enable);
		lblValue.setEnabled(enable);
		super.setEnabled(enable);
	}

	/** Get the selected Keyword.
	 *
	 * @return The index of selected Keyword.
	 */
	public int getSelectedIndex(){
		return cboValue.getSelectedIndex();
	}

	/** Get the selected Keyword.
	 *
	 * @return The selected item.
	 */
	public Object getSelectedItem(){
		return cboValue.getSelectedItem();
	}

	/** Set the keyword to be selected.
	 *
	 * @param index The index of the keyword.
	 */
	public void setSelectedIndex(int index){
		cboValue.setSelectedIndex(index);
	}

	/** Set the keyword to be selected.
	 *
	 * @param item The object contains the information of the keyword to be selected.
	 */
	public void setSelectedItem(Object item){
		cboValue.setSelectedItem(item);
	}

	public void setPopupVisible(boolean visible){
		cboValue.setPopupVisible(visible);
	}

	/** Get the header with keywords and values from which this Combo-Box is filled.
	 *
	 * @return A list of keywords and their values.
	 */
	public HeaderFits getHeaderFits(){
		return header;
	}

	/** Set the content of the given {@link HeaderFits} as the list of possible values 
	 *  of this field (plus the values given thanks to the second argument).
	 * @param headerFits	{@link HeaderFits} object from which FITS keywords are extracted.	
	 *        	     If set to null, then only the given <i>others</i> values will be available.
	 * @param others 	List of available values.
	 * 			*/
	public void setHeaderFits(HeaderFits headerFits, Vector<?> others){
		// A null list means only the header keywords are offered.
		if (others == null) {
			setHeaderFits(headerFits);
			return;
		}
		// The given vector is copied, so the caller's list is not modified. The given values come
		// first in the suggestion list, followed by the header keywords.
		Vector<Object> allItems = new Vector<Object>(others);

		header = headerFits;
		if(header != null){
			if (fitsKeywordType < ALL_KEYWORDS && fitsKeywordType >= -1) {
				allItems.addAll(header.getAllKeywords(fitsKeywordType));
			}else
				allItems.addAll(header.getAllKeywords());
		}
		// A new model is installed on every call, replacing the previous list and its selection.
		cboValue.setModel(new DefaultComboBoxModel(allItems));
	}

	/** Set the content of the given {@link HeaderFits} as the list of possible values of this field. 
	 * @param headerFits	{@link HeaderFits} object from which FITS keywords are extracted.	*/
	public void setHeaderFits(final HeaderFits headerFits){
		header = headerFits;
		// A null header leaves an empty suggestion list.
		if(header == null)
			cboValue.setModel(new DefaultComboBoxModel());
		else {
			if (fitsKeywordType < ALL_KEYWORDS && fitsKeywordType >= -1) {
				cboValue.setModel(new DefaultComboBoxModel(header.getAllKeywords(fitsKeywordType)));
			}else
				cboValue.setModel(new DefaultComboBoxModel(header.getAllKeywords()));
		}
	}

	/** Display (if the given error message is not <i>null</i>) an error icon and the error message in case of error in this field.
	 * Else it clears all the error informations and remove the icon in this field.
	 * @param error Error message to display in case of error, or <i>null</i> if there is no error anymore. */
	public void setError(final String error){
		// Passing null restores the look-and-feel defaults for colours and border. The error
		// background uses the same pink as NotificationLabel errors.
		if(error == null){
			lblName.setForeground(null);
			lblIco.setIcon(null);
			lblIco.setToolTipText(null);
			((KeywordEditor)cboValue.getEditor()).setBackground(null);
			cboValue.setBackground(null);
			cboValue.setBorder(null);
			lblValue.setForeground(null);

		}else{
			lblName.setForeground(Color.RED);
			lblIco.setIcon(icoError);
			lblIco.setToolTipText(error);
			((KeywordEditor)cboValue.getEditor()).setBackground(new Color(241, 184, 168));
			cboValue.setBackground(new Color(241, 184, 168));
			cboValue.setBorder(BorderFactory.createLineBorder(Color.RED));
			lblValue.setForeground(Color.RED);
		}
	}

	/** Get the example used to give the user a model of how the value should look like.
	 * @return	an example, or <i>null</i> if none. */
	public String getExample(){
		return example;
	}

	/** Set an example used to give the user a model of how the value should look like.
	 * If an example was previously set, it is replaced by this one.
	 * @param example	An example (it may be null).	 */
	public void setExample(String example){
		// A blank example is stored as null, so no "e.g." hint is shown for it.
		if (example != null) {
			example = example.trim();
			if (example.length() == 0)
				example = null;
		}
		this.example = example;
	}

	/**
	 * Listeners are registered on the inner combo box, so the source of their events is that
	 * combo, not this panel.
	 */
	public void addItemListener(ItemListener l){
		cboValue.addItemListener(l);
	}

	public Object[] getSelectedObjects(){
		return cboValue.getSelectedObjects();
	}

	public void removeItemListener(ItemListener l){
		cboValue.removeItemListener(l);
	}

	/* STATIC METHOD */

	/** Gives the display form of the given keyword.
	 * In this field, any known/usable FITS keyword is prefixed by the {@value #FITS_KEYWORD_ALIAS} prefix.
	 * @param fitsKeyword	A FITS keyword which will be aliased only if it is a possible FITS keyword.
	 * @return	The aliased FITS keyword if its name is a possible FITS keyword,
	 * 		or the keyword without aliasing (as in the input argument). */
	public static final String toAliasedKeyword(String fitsKeyword){
		// Exactly one leading character (the length of "$") is dropped before the prefix is added.
		// An accepted keyword "$ABC" becomes "fits:ABC", which toFitsKeyword maps back.
		if (FitsMapping.isFitsKeyword(fitsKeyword))
			return FITS_KEYWORD_ALIAS + fitsKeyword.substring(FitsMapping.FITS_KEYWORD_PREFIX.length());
		else
			return fitsKeyword;
	}

	/** Gives the real FITS keyword from the given aliased keyword.
	 * In this field, any known/usable FITS keyword is prefixed by the {@value #FITS_KEYWORD_ALIAS} prefix.
	 * @param aliasedKeyword	A aliased keyword which will be unaliased only if this keyword 
	 * 			starts by {@value #FITS_KEYWORD_ALIAS}.
	 * @return	The unaliased FITS keyword, or the keyword without any change (as in input argument). */
	public static final String toFitsKeyword(String aliasedKeyword){
		// Inverse of toAliasedKeyword: "fits:ABC" gives "$ABC", and text without the prefix is
		// returned unchanged. A null argument throws NullPointerException.
		if (aliasedKeyword.startsWith(FITS_KEYWORD_ALIAS))
			return FitsMapping.FITS_KEYWORD_PREFIX + aliasedKeyword.substring(FITS_KEYWORD_ALIAS.length());
		else
			return aliasedKeyword;
	}


	/* INNER PRIVATE MODIFIED EDITOR AND RENDERER */

	/** A modified editor. */
	protected class KeywordEditor extends JTextField implements ComboBoxEditor {
		private static final long serialVersionUID = 1L;

		@Override
		public Component getEditorComponent(){
			return this;
		}

		@Override
		public Object getItem(){
			// The typed text is returned, so an edited value reaches the combo as a String, never
			// as a HeaderItem.
			return getText();
		}

		/**
		 * Shows the value in the text field and its meaning in lblValue. A HeaderItem is shown as
		 * its aliased keyword, text starting with the prefix is resolved through the header when
		 * possible, other text is shown as is, and null clears the field.
		 */
		@Override
		public void setItem(final Object anObject){
			String value;
			if(anObject != null){

				lblValue.setFont(lblValue.getFont().deriveFont(defaultFontSize));
				if(anObject instanceof HeaderFits.HeaderItem){
					HeaderFits.HeaderItem item = (HeaderFits.HeaderItem)anObject;
					// The field shows the aliased keyword, lblValue shows the keyword value, and
					// the tooltip shows both the value and the keyword comment.
					setText(toAliasedKeyword(FitsMapping.getFitsKeyword(item.keyword)));
					lblValue.setText(item.value);
					setToolTipText("(="+item.value+") "+item.comment);
				}else{
					value = anObject.toString().trim();
					setText(value);
					// For empty text, lblValue shows only the example hint, or nothing when no
					// example is set.
					if(value.length() == 0){
						lblValue.setFont(lblValue.getFont().deriveFont(8f));
						lblValue.setText((example!=null)?(" (e.g. "+example+")"):"");
					}else if (value.startsWith(FITS_KEYWORD_ALIAS)) {
						value = value.substring(FITS_KEYWORD_ALIAS.length());
						if (header != null) {
							HeaderFits.HeaderItem item = header.getKeywordItem(value);
							if (item != null) {
								// Re-entering with the found item displays it like a selected
								// HeaderItem. The return skips the tooltip reset below, which
								// would erase the item tooltip.
								setItem(item);
								return;
							}
						}
						// The prefix was used but no header or matching keyword exists: "???" is
						// shown, followed by the example if any.
						lblValue.setFont(lblValue.getFont().deriveFont(8f));
						lblValue.setText("???"+((example!=null)?(" (e.g. "+example+")"):""));
                                        }else
						lblValue.setText(value);
					setToolTipText(null);
				}
			}else{
				// Unlike the empty-text case, the hint has no leading space or parentheses.
				setText(null);
				setToolTipText(null);
				lblValue.setFont(lblValue.getFont().deriveFont(8f));
				lblValue.setText((example!=null)?("e.g. "+example):"");
			}
		}

	}

	/** A modified renderer to specifically handle keywords. */
	protected class KeywordCellRenderer extends JLabel implements ListCellRenderer {
		private static final long serialVersionUID = 1L;

		public KeywordCellRenderer(){
			super();
			// The label must be opaque, otherwise the selection and white backgrounds set below
			// are not painted.
			setOpaque(true);
		}

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus){
			setText(value.toString());
			setToolTipText(null);
			if(value instanceof HeaderFits.HeaderItem){
				HeaderFits.HeaderItem item = (HeaderFits.HeaderItem)value;
				if (item != null) {
					// List entries show the prefix followed by the keyword exactly as stored in
					// the item.
					setText(FITS_KEYWORD_ALIAS+item.keyword);
					setToolTipText("(="+item.value+") "+item.comment);
				}
			}

			if(isSelected){
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			}else{
				// Unselected rows are always white, whatever the list background is.
				setBackground(Color.WHITE);
				setForeground(list.getForeground());
			}

			return this;
		}

	}


	/* TEST USE */
	/** Just to test.
	 * @param args */
	public static void main(String[] args) {
		JFrame fra = new JFrame("Test JCharacField");
		fra.getContentPane().setLayout(new GridLayout(1, 1, 0, 0));

		final JCharacField fldWlCalib = new JCharacField("Spectral calibration", "SpectralAxis.calibrationStatus", 100);
		fldWlCalib.setExample("AnExample");
		fldWlCalib.addItemListener(new ItemListener(){
			public void itemStateChanged(final ItemEvent e){
				String value = e.getItem().toString();
				// Only SELECTED events are checked; deselection events leave the error state
				// unchanged.
				if(e.getStateChange() == ItemEvent.SELECTED)
				{
					if(value.trim().length() > 0)
						fldWlCalib.setError(null);
					else
						fldWlCalib.setError("No value !");
				}
			}
		});

		fra.getContentPane().add(fldWlCalib);

		fra.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		fra.pack();

		fldWlCalib.setError("My first error message !");

		HeaderFits.HeaderItem item = new HeaderFits.HeaderItem("MACHIN","'truc'","Un test !");
		Vector<Object> v = new Vector<Object>(1);
		v.add(item);
		// With a null header, the suggestion list holds only the given item.
		fldWlCalib.setHeaderFits(null, v);

		fra.setVisible(true);
	}

}
