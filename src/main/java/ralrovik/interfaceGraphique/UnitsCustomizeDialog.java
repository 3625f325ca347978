package ralrovik.interfaceGraphique;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import ralrovik.errors.ErrorsLog;
import ralrovik.errors.SEDException;
import ralrovik.plugin.RalroVik;
import ralrovik.sed.unit.AxisUnit;
import ralrovik.sed.unit.PhysicalQuantity;
import ralrovik.sed.unit.UnitDef;
import ralrovik.sed.unit.XAxis;

/**
 * <i>Dialog used to customize an unit of a X or Y axis</i>.
 * <p>
 * This dialog permits to create a custom unit for an {@link AxisUnit AxisUnit}. It shows two panels :
 * <ol>
 * <li>The first one displays the list of the models (defined in the {@link PhysicalQuantity PhysicalQuantity} associated to the unit)
 * and permits to choose directly a model</li>
 * <li>The second one permits to create a combined unit having multiple factors.</li>
 * </ol>
 * </p>
 * 
 */
public class UnitsCustomizeDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    /** The panel containing the combo into which the list of all the models is displayed. */
    protected JPanel panModel;
    protected JComboBox cboModel;

    /** The panel into which the factors are displayed. */
    protected JPanel panCustom;
    protected JComponent[] customItems;

    /** The unit to update in which the new units must be added. */
    protected AxisUnit unit;

    /**
     * Conversion factor from the selected model unit to its unprefixed units. fillCustomPanel
     * recomputes it, and AddActionListener divides the chosen factors by it.
     */
    protected double toRefFactor;

    protected static final String[] BASE_UNITS = { "W", "m", "Jy", "Hz", "K" };
    protected static final String[] FACTORS_STRING = { "f", "p", "n", "u", "m", "c", "d", "", "da", "h", "k", "M", "G",
            "T" };
    /**
     * Parallel to FACTORS_STRING, each value is the inverse of its prefix: "k" gives 0.001 and "m"
     * gives 1000. Index 7 is the empty prefix, with factor 1.
     */
    protected static final double[] FACTORS = { 1E15, 1E12, 1E09, 1E06, 1000, 100, 10, 1, 0.1, 0.01, 0.001, 0.000001,
            0.000000001, 0.000000000001 };

    /**
     * Instantiates the modal dialog and displays it to the user.
     * 
     * @param unitToUpdate an <tt>AxisUnit</tt> containing a <tt>PhysicalQuantity</tt> to update
     */
    public UnitsCustomizeDialog(JFrame owner, AxisUnit unitToUpdate) {
        super(owner);
        this.unit = unitToUpdate;

        // Fill the content of the dialog
        build();

        // Define the custom factors
        fillCustomPanel();

        // Display
        setTitle("Add a unit");

        // Set the icon
        URL iconTitle = getClass().getResource(RalroVik.ICONS_DIR + "rulers.gif");
        if (iconTitle != null) {
            ImageIcon icon = new ImageIcon(iconTitle);
            setIconImage(icon.getImage());
        }

        pack();
        setResizable(false);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setLocationRelativeTo(owner);
        // Modal and visible come last, so setVisible blocks until Add or Cancel disposes the
        // dialog.
        setModal(true);
        setVisible(true);
    }

    /**
     * Creates the content panel into which all of the components displayed on the dialog must be placed.
     */
    protected void build() {
        panModel = new JPanel(new BorderLayout());

        panModel.add(new JLabel("Model: "), BorderLayout.WEST);
        cboModel = new JComboBox(unit.getAllUnits());
        cboModel.setEditable(false);
        cboModel.addActionListener(new ModelActionListener());
        panModel.add(cboModel, BorderLayout.CENTER);

        panCustom = new JPanel();

        JPanel panCommands = new JPanel();
        JButton cmdAdd = new JButton("Add");
        cmdAdd.addActionListener(new AddActionListener());
        panCommands.add(cmdAdd);
        JButton cmdCancel = new JButton("Cancel");
        cmdCancel.addActionListener(new CancelActionListener());
        panCommands.add(cmdCancel);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(panModel, BorderLayout.NORTH);
        getContentPane().add(panCustom, BorderLayout.CENTER);
        getContentPane().add(panCommands, BorderLayout.SOUTH);
    }

    /**
     * Fills the customized unit panel below the basic models list.
     */
    protected void fillCustomPanel() {
        // Empty First
        panCustom.removeAll();
        toRefFactor = 1;

        // Parse
        String[] splitedUnit = ((UnitDef) cboModel.getSelectedItem()).symbol.split("/");
        for (int u = 0; u < splitedUnit.length; u++) {
            String unit = splitedUnit[u];

            // Split part and compute method
            String computeMethod = "";
            // A trailing "[...]" suffix is kept apart and appended to every displayed choice. A
            // '[' at position 0 is not split off.
            int indComputeMethod = unit.lastIndexOf('[');
            if (indComputeMethod > 0) {
                computeMethod = " " + unit.substring(indComputeMethod);
                unit = unit.substring(0, indComputeMethod).trim();
            }

            // Is the symbol squared ?
            boolean square = unit.endsWith("2") || unit.endsWith("²");
            if (square) unit = unit.substring(0, unit.length() - 1);

            // Is the symbol well-known ?
            int indUnit = -1;
            int indFact = -1;
            // The first base unit the symbol ends with wins, and what precedes it is the prefix:
            // "mJy" gives base "Jy" and prefix "m".
            for (int b = 0; b < BASE_UNITS.length; b++) {
                if (unit.endsWith(BASE_UNITS[b])) {
                    indUnit = b;
                    indFact = unit.lastIndexOf(BASE_UNITS[b]);
                    break;
                }
            }

            // Parse the factor
            double multFact = 1;
            // No prefix (indFact 0), an unknown base, or a prefix missing from FACTORS_STRING all
            // fall back to index 7, the empty prefix with factor 1.
            if (indFact > 0) {
                String fact = unit.substring(0, indFact);
                // Search the function
                indFact = 7;
                for (int f = 0; f < FACTORS_STRING.length; f++) {
                    if (FACTORS_STRING[f].equals(fact)) {
                        indFact = f;
                        multFact = FACTORS[f];
                        break;
                    }
                }
            } else indFact = 7;

            // Convert to the reference
            if (square) multFact = Math.pow(multFact, 2);
            // Example: "mW/cm2" gives 1 / 1000 for mW, then 100² = 10000 for cm², so toRefFactor =
            // 10.
            toRefFactor = u == 0 ? toRefFactor / multFact : toRefFactor * multFact;

            // Display
            if (u > 0) panCustom.add(new JLabel("/"));
            // Known base units get a combo of every prefix, preselected on the parsed one. Other
            // parts are shown as fixed labels.
            if (indUnit >= 0) {
                String[] factors = new String[FACTORS.length];
                for (int f = 0; f < FACTORS_STRING.length && f < factors.length; f++) {
                    String unitPrefix = FACTORS_STRING[f];
                    factors[f] = unitPrefix + BASE_UNITS[indUnit] + (square ? "²" : "") + computeMethod;
                }

                JComboBox cboFactors = new JComboBox(factors);
                cboFactors.setEditable(false);
                cboFactors.setSelectedIndex(indFact);
                panCustom.add(cboFactors);
            } else panCustom.add(new JLabel(unit + (square ? "²" : "") + computeMethod));
        }

        pack();
    }

    protected final class ModelActionListener implements ActionListener {
        /*
         * (non-Javadoc)
         * @see
         * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            // Any selection, with the mouse or the keyboard, rebuilds the panel.
            fillCustomPanel();
        }
    }

    protected final class AddActionListener implements ActionListener {
        /*
         * (non-Javadoc)
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            // The symbol is rebuilt from the components in order, labels included, so the "/"
            // separators reappear. As in fillCustomPanel, component 0 divides and later combos
            // multiply.
            double multFact = 1;
            String symbol = "";
            try {
                for (int i = 0; i < panCustom.getComponentCount(); i++) {
                    Component comp = panCustom.getComponent(i);
                    // If it is a label, just add the text
                    if (comp instanceof JLabel) symbol += ((JLabel) comp).getText();
                    // If it is a combo, add the selected text and update
                    // the converion factor
                    else if (comp instanceof JComboBox) {
                        JComboBox cboFactor = (JComboBox) comp;
                        symbol += cboFactor.getSelectedItem();

                        double temp = FACTORS[cboFactor.getSelectedIndex()];
                        // The square sign stands before the compute method suffix, if any.
                        if (((String) cboFactor.getSelectedItem()).contains("²")) temp = Math.pow(temp, 2);
                        multFact = i == 0 ? multFact / temp : multFact * temp;
                    } else {
                        throw new SEDException("Can't add the new unit", "Adding a custom unit", "Unknown component: "
                                + comp.getClass());
                    }
                }

                // Add the new unit to the quantity
                UnitDef newUnit = new UnitDef(symbol);
                double convFactor = unit.getQuantity().getConvFactor(
                        ((UnitDef) cboModel.getSelectedItem()).symbol);
                // Example: model "mJy" gives toRefFactor 1/1000, and choosing "kJy" gives multFact
                // 1/0.001 = 1000, so the model's factor is multiplied by 1000 / (1/1000) = 1e6.
                unit.getQuantity().add(newUnit, convFactor * (multFact / toRefFactor));
            } catch (SEDException se) {
                // On an unknown component, the error is logged and the dialog still closes without
                // adding a unit.
                ErrorsLog.getCurrentInstance().addException(se);
            }

            // Dispose the window
            dispose();
        }
    }

    protected final class CancelActionListener implements ActionListener {
        /*
         * (non-Javadoc)
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            // Dispose the window
            dispose();
        }
    }

    public static void main(String[] args) throws Exception {
        new UnitsCustomizeDialog(null, new XAxis());
    }

}
