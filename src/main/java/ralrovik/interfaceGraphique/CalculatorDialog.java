/*
 * A Swing window lets the user build an arithmetic expression over the plugin's SEDs and evaluate
 * it. Buttons and the SED list insert operators and $n references at the caret of the expression
 * area, typed superscript digits become power operators, and F5 and Escape trigger evaluation and
 * hiding. evaluate() hands the text and the plugin to Operation, then either shows a constant in a
 * message box or, for an SED result, names it, registers it with the plugin, plots it and bumps
 * the counter used for the next default name. The coloured status label and its tooltip carry the
 * outcome or the parsing error.
 */
package ralrovik.interfaceGraphique;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import ralrovik.errors.SEDException;
import ralrovik.plugin.RalroVik;
import ralrovik.sed.SED;
import ralrovik.sed.SEDPoint;
import ralrovik.sed.source.SEDSource;
import ralrovik.sed.source.aladin.Circle;
import ralrovik.sed.source.aladin.Polygon;
import ralrovik.sed.source.operation.Operation;
import ralrovik.sed.source.operation.OperationToken;

/**
 * The Calculator window.
 */
public class CalculatorDialog extends JFrame {

    private static final long serialVersionUID = 1L;

    /**
     * Compteur du nombre de résultats de l'interpréteur.
     */
    protected int nbComputedSpectrums;

    /**
     * Zone de texte où l'utilisateur peut fournir le nom du résultat si la
     * commande renvoie au final un spectre.
     */
    protected JTextField txtName;

    /**
     * Field where the expression is defined.
     */
    protected JTextArea txtExpr;

    /**
     * List of the SEDs of the plugin. Selecting one inserts its reference
     * ($index) into the expression.
     */
    protected JList lstSEDs;

    /**
     * Container where operation buttons are displayed.
     */
    protected JPanel panOperations;

    /**
     * Button to clear the zone where the expression is defined.
     */
    protected JButton cmdReset;

    /**
     * Button to add ' + ' operator into the expression.
     */
    protected JButton cmdSum;

    /**
     * Button to add ' - ' operator into the expression.
     */
    protected JButton cmdSub;

    /**
     * Button to add ' * ' operator into the expression.
     */
    protected JButton cmdMult;

    /**
     * Button to add ' / ' operator into the expression.
     */
    protected JButton cmdDiv;

    /**
     * Button to add ' ^ ' operator into the expression.
     */
    protected JButton cmdPow;

    /**
     * Button to add '()' brackets into the expression. Then, you just have to
     * type the reference of the spectrum between these brackets.
     */
    protected JButton cmdBrackets;

    /**
     * Button to evaluate the expression.
     */
    protected JButton cmdEvaluate;

    /**
     * Informative label (in color) band giving the status of the expression
     * parsing (OK or not).
     */
    protected JLabel lblOK;

    /**
     * Button to close the Calculator window.
     */
    protected JButton cmdCancel;

    /**
     * Handler of the parent window.
     */
    protected final SEDFrame parent;

    /**
     * Handler of the plugin object.
     */
    protected final RalroVik myPlugin;

    /**
     * Icon for position entries.
     */
    private static ImageIcon icoPos = null;
    /**
     * Icon for circles.
     */
    private static ImageIcon icoCircle = null;
    /**
     * Icon for polygons.
     */
    private static ImageIcon icoPolygon = null;
    /**
     * Icon for computed spectrum.
     */
    private static ImageIcon icoOperation = null;
    /**
     * Icon for catalog results.
     */
    private static ImageIcon icoCatalog = null;

    /**
     * Default constructor.
     * 
     * @param owner
     *            parent window
     * @param plug
     *            plugin object handler
     */
    public CalculatorDialog(SEDFrame owner, RalroVik plug) {
        super();

        parent = owner;
        myPlugin = plug;
        // The counter starts at zero to match the "Computed spectrum (0)" default name that
        // build() puts in the name field.
        nbComputedSpectrums = 0;

        // build() must run after parent and myPlugin are assigned, because it reads the plugin's
        // SEDs and the list renderer asks the plugin for colours.
        build();

        // Positionnement de la boite de dialogue au centre
        // de sa fenêtre parent
        this.setLocationRelativeTo(owner);

        // The window starts hidden, so the owner has to call setVisible(true). hideCalculator()
        // only hides it, so a reshown instance keeps its expression, name field and counter.
        this.setVisible(false);

    }

    /**
     * Call this just after the constructor to Build the window
     */
    private void build() {
        // The icons are loaded before the list and its renderer are created. They are static
        // fields, so they are shared by every instance and loaded once.
        buildSEDIcon();

        JLabel lblName = new JLabel("Name: ");
        lblName.setFont(lblName.getFont().deriveFont(Font.BOLD));

        txtName = new JTextField("Computed spectrum (" + 0 + ")");
        txtName.setFont(txtName.getFont().deriveFont(Font.PLAIN));

        JPanel panName = new JPanel(new BorderLayout());
        panName.add(lblName, BorderLayout.WEST);
        panName.add(txtName, BorderLayout.CENTER);

        txtExpr = new JTextArea(6, 30);
        // The key listener is attached only to the expression area, so F5 and Escape work only
        // while it has focus. This is why every button hands focus back to it.
        txtExpr.addKeyListener(new ExprKeyListener());
        txtExpr.setFont(txtExpr.getFont().deriveFont(Font.PLAIN));
        txtExpr.setTabSize(4);

        JPanel panExpr = new JPanel(new BorderLayout());
        panExpr.setBorder(BorderFactory.createTitledBorder("Expression"));

        panExpr.add(new JScrollPane(txtExpr), BorderLayout.CENTER);

        cmdReset = new JButton("Clear");
        cmdReset.addActionListener(new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                txtExpr.setText("");
                txtExpr.requestFocusInWindow();
            }
        });
        cmdReset.setForeground(Color.RED);
        cmdReset.setFont(cmdReset.getFont().deriveFont(Font.BOLD | Font.ITALIC, 16f));

        cmdSum = new JButton("+");
        cmdSum.addActionListener(new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                // replaceSelection inserts at the caret or replaces any selected text. The
                // surrounding spaces keep the operator apart from the references on either side.
                txtExpr.replaceSelection(" + ");
                txtExpr.requestFocusInWindow();
            }
        });
        cmdSum.setFont(cmdSum.getFont().deriveFont(Font.BOLD, 20f));

        cmdSub = new JButton("-");
        cmdSub.addActionListener(new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                txtExpr.replaceSelection(" - ");
                txtExpr.requestFocusInWindow();
            }
        });
        cmdSub.setFont(cmdSub.getFont().deriveFont(Font.BOLD, 20f));

        // The × and ÷ button labels are for display only; the inserted text is the ASCII operator
        // that the expression parser receives.
        cmdMult = new JButton("\u00D7");
        cmdMult.addActionListener(new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                txtExpr.replaceSelection(" * ");
                txtExpr.requestFocusInWindow();
            }
        });
        cmdMult.setFont(cmdMult.getFont().deriveFont(Font.BOLD, 20f));

        cmdDiv = new JButton("\u00F7");
        cmdDiv.addActionListener(new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                txtExpr.replaceSelection(" / ");
                txtExpr.requestFocusInWindow();
            }
        });
        cmdDiv.setFont(cmdDiv.getFont().deriveFont(Font.BOLD, 20f));

        cmdPow = new JButton("^");
        cmdPow.addActionListener(new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                txtExpr.replaceSelection(" ^ ");
                txtExpr.requestFocusInWindow();
            }
        });
        cmdPow.setFont(cmdPow.getFont().deriveFont(Font.BOLD, 20f));

        cmdBrackets = new JButton("()");
        cmdBrackets.addActionListener(new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                txtExpr.replaceSelection("()");
                // After the insertion the caret sits just past ")". Stepping back one puts it
                // between the brackets: inserting at position 5 of "$1 + " gives "$1 + ()" with
                // the caret at 7, which is moved to 6.
                txtExpr.setCaretPosition(txtExpr.getCaretPosition() - 1);
                txtExpr.requestFocusInWindow();
            }
        });
        cmdBrackets.setFont(cmdBrackets.getFont().deriveFont(Font.BOLD, 20f));

        // Layout: Clear spans both columns on row 0, then rows 1 to 3 each hold two buttons. The
        // same constraints object is reused for every button, so gridwidth has to be reset to 1
        // after Clear.
        panOperations = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;

        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 2;
        c.gridheight = 1;
        panOperations.add(cmdReset, c);

        c.gridx = 0;
        c.gridy = 1;
        c.gridwidth = 1;
        c.gridheight = 1;
        panOperations.add(cmdSum, c);

        c.gridx = 1;
        c.gridy = 1;
        panOperations.add(cmdSub, c);

        c.gridx = 0;
        c.gridy = 2;
        panOperations.add(cmdMult, c);

        c.gridx = 1;
        c.gridy = 2;
        panOperations.add(cmdDiv, c);

        c.gridx = 0;
        c.gridy = 3;
        panOperations.add(cmdPow, c);

        c.gridx = 1;
        c.gridy = 3;
        panOperations.add(cmdBrackets, c);

        // The list model is a Vector filled from the plugin's SED iterator at build time, in
        // iteration order. That order defines the $n numbering shown and inserted.
        Vector<SED> seds = new Vector<SED>();
        Iterator<SED> it = myPlugin.getSEDs();
        while (it.hasNext()) {
            seds.add(it.next());
        }
        lstSEDs = new JList(seds);
        lstSEDs.setOpaque(true);
        lstSEDs.setBackground(Color.LIGHT_GRAY);
        lstSEDs.setBorder(BorderFactory.createEmptyBorder());
        lstSEDs.setCellRenderer(new MySpectrumRenderer());
        lstSEDs.setVisibleRowCount(4);
        lstSEDs.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        lstSEDs.addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                // Intermediate adjusting events are skipped. The inserted reference is 1-based, so
                // index 0 gives "$1". clearSelection() lets the same SED be picked again, and the
                // event it fires has index -1, which the > -1 test ignores.
                if (!e.getValueIsAdjusting()
                        && lstSEDs.getSelectedIndex() > -1) {
                    // selection check OK !
                    txtExpr.replaceSelection("$"
                            + (lstSEDs.getSelectedIndex() + 1));
                    txtExpr.requestFocusInWindow();

                    lstSEDs.clearSelection();
                }

            }
        });
        lstSEDs.setFont(lstSEDs.getFont().deriveFont(Font.PLAIN));

        // The "[F5]" in the label matches the F5 key code handled in ExprKeyListener.keyPressed.
        cmdEvaluate = new JButton("Evaluate [F5]");
        cmdEvaluate.addActionListener(new EvaluateActionListener());

        // The label reads "Syntax ?" until the first evaluation. It has to be opaque for its GREEN
        // or RED background to be painted.
        lblOK = new JLabel("Syntax ?");
        lblOK.setOpaque(true);

        cmdCancel = new JButton("Close [Esc]");
        cmdCancel.addActionListener(new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                hideCalculator();
            }
        });

        JPanel panCommands = new JPanel();
        panCommands.add(cmdEvaluate);
        panCommands.add(lblOK);
        panCommands.add(cmdCancel);

        JPanel panContent = new JPanel(new BorderLayout());

        panContent.add(panName, BorderLayout.NORTH);
        panContent.add(panExpr, BorderLayout.SOUTH);
        // Name field on top, SED list in the centre, operator pad on the right, and the expression
        // area below them. The Evaluate, status and Close row lies under all of these.
        panContent.add(new JScrollPane(lstSEDs), BorderLayout.CENTER);
        panContent.add(panOperations, BorderLayout.EAST);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(panContent, BorderLayout.CENTER);
        getContentPane().add(panCommands, BorderLayout.SOUTH);

        this.setTitle("SED Calculator");
        // The title icon is set only when the resource exists. If it is missing, the frame keeps
        // its default icon.
        java.net.URL iconTitle = this.getClass().getResource(
                RalroVik.ICONS_DIR + "calculator.gif");
        if (iconTitle != null) {
            setIconImage(new ImageIcon(iconTitle).getImage());
        }

        // pack() sizes the frame to its components' preferred sizes. Resizing is then disabled, so
        // that layout stays fixed.
        pack();

        setResizable(false);
    }

    /**
     * Each icon is loaded only while its static field is still null, so later instances reuse it.
     * A missing resource leaves the field null, and the renderer then draws the cell without an
     * icon.
     */
    private final void buildSEDIcon() {
        if (icoPos == null) {
            java.net.URL urlIcon = this.getClass().getResource(
                    RalroVik.ICONS_DIR + "position.gif");
            if (urlIcon != null) {
                icoPos = new ImageIcon(urlIcon);
            }
        }
        if (icoCircle == null) {
            java.net.URL urlIcon = this.getClass().getResource(
                    RalroVik.ICONS_DIR + "circle.gif");
            if (urlIcon != null) {
                icoCircle = new ImageIcon(urlIcon);
            }
        }
        if (icoPolygon == null) {
            java.net.URL urlIcon = this.getClass().getResource(
                    RalroVik.ICONS_DIR + "polygon.gif");
            if (urlIcon != null) {
                icoPolygon = new ImageIcon(urlIcon);
            }
        }
        if (icoOperation == null) {
            java.net.URL urlIcon = this.getClass().getResource(
                    RalroVik.ICONS_DIR + "calculator.gif");
            if (urlIcon != null) {
                icoOperation = new ImageIcon(urlIcon);
            }
        }
        if (icoCatalog == null) {
            java.net.URL urlIcon = this.getClass().getResource(
                    RalroVik.ICONS_DIR + "source3.png");
            if (urlIcon != null) {
                icoCatalog = new ImageIcon(urlIcon);
            }
        }
    }

    /**
     * The frame is hidden, not disposed, so it can be shown again with the same state.
     */
    protected void hideCalculator() {
        setVisible(false);
    }

    /**
     * Interpret and evaluate the expression.
     */
    protected void evaluate() {
        // A blank or whitespace-only expression returns at once and leaves the status label and
        // its tooltip as they were.
        if (txtExpr.getText().trim().length() <= 0) {
            // aucune opération !
            return;
        }

        try {

            // Any SEDException thrown while building or evaluating the Operation goes to the catch
            // block below, which marks the label as a parsing failure.
            Operation op = new Operation(txtExpr.getText(), myPlugin);
            OperationToken result = op.getResult();

            lblOK.setBackground(Color.GREEN);
            lblOK.setText("SUCCESS");

            // The tooltip is HTML built from the expression's string form, followed by either the
            // constant or a table of the resulting SED.
            String resultString = "<html><p align=\"center\"><b>EVALUATED</b></p><p align=\"center\"><code>"
                    + op + "</code> <b>=</b> ";
            switch (result.type) {
            case CONSTANT:
                resultString += result + "</p>";
                break;
            case SED:
                // The result SED is named from the name field. When that field is blank, it is
                // named after the expression text instead.
                SED sp = op.getSED();
                if (txtName.getText().trim().length() <= 0) {
                    sp.setName(op + "");
                } else {
                    sp.setName(txtName.getText());
                }
                // The header cells are the unit symbols of the X and Y axes, and each point of the
                // SED adds one row.
                resultString += "</p><table border=\"1px\" align=\"center\"><tr><th>"
                        + sp.getXAxis().getUnit().symbol
                        + "</th><th>"
                        + sp.getYAxis().getUnit().symbol + "</th></tr>";
                for (SEDPoint spt : sp) {
                    resultString += "<tr><td>" + spt.getX() + "</td><td>"
                            + spt.getY() + "</td></tr>";
                }
                resultString += "</table>";
            }
            lblOK.setToolTipText(resultString + "</html>");
            // The second switch handles display and registration, separately from the tooltip
            // built above.
            switch (result.type) {

            case CONSTANT:
                JOptionPane.showMessageDialog(this,
                        "<html><code>" + op + "</code> = <b>" + result
                                + "</b></html>", "RESULT",
                        JOptionPane.INFORMATION_MESSAGE);
                break;

            case SED:
                // Only a non-null, non-empty SED is added to the plugin, plotted and counted. The
                // name field is reset either way, so after two added spectra it reads "Computed
                // spectrum (2)" even if the next result is empty.
                if (op.getSED() != null && !op.getSED().isEmpty()) {
                    // ADDITION DE SEDSOURCE DANS LA LISTE DU PLUGIN
                    myPlugin.addSEDSource(op);
                    // AFFICHAGE DE LA COURBE
                    myPlugin.showSED(op.getSED());

                    // ON AJOUTE D'UN SPECTRE DANS LE COMPTEUR
                    nbComputedSpectrums++;
                }
                txtName.setText("Computed spectrum (" + nbComputedSpectrums
                        + ")");

            }
        } catch (SEDException se) {
            // parsing ERROR

            lblOK.setBackground(Color.RED);
            // On failure the label turns red with "PARSING". The exception's HTML form goes into
            // the tooltip, and its message and title go into an error dialog.
            lblOK.setText("PARSING");

            lblOK.setToolTipText("<html>" + se.toHTMLString() + "</html>");

            JOptionPane.showMessageDialog(this, se.getMessage(), se.getTitle(),
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Listener for the "Evaluate" button.
     */
    private final class EvaluateActionListener implements ActionListener {

        /**
         * It delegates to evaluate(), the same path that F5 in the expression area uses.
         */
        public void actionPerformed(java.awt.event.ActionEvent e) {
            evaluate();
        }
    }

    /**
     * Listener for the expression field.
     * Typed superscript digits are replaced by the matching power operator;
     * F5 evaluates the expression and Escape closes the window.
     */
    private final class ExprKeyListener implements KeyListener {
        /**
         * Each superscript digit is swapped for a spaced power operator, so typing ² inserts " ^2
         * ". consume() stops the superscript character itself from also being inserted.
         */
        public void keyTyped(java.awt.event.KeyEvent e) {
            if (e.getKeyChar() == '\u2070') { // 0
                txtExpr.replaceSelection(" ^0 ");
                e.consume();
            } else if (e.getKeyChar() == '\u00b9') { // 1
                txtExpr.replaceSelection(" ^1 ");
                e.consume();
            } else if (e.getKeyChar() == '\u00b2') { // 2
                txtExpr.replaceSelection(" ^2 ");
                e.consume();
            } else if (e.getKeyChar() == '\u00b3') { // 3
                txtExpr.replaceSelection(" ^3 ");
                e.consume();
            } else if (e.getKeyChar() == '\u2074') {
                txtExpr.replaceSelection(" ^4 ");
                e.consume();
            } else if (e.getKeyChar() == '\u2075') {
                txtExpr.replaceSelection(" ^5 ");
                e.consume();
            } else if (e.getKeyChar() == '\u2076') {
                txtExpr.replaceSelection(" ^6 ");
                e.consume();
            } else if (e.getKeyChar() == '\u2077') {
                txtExpr.replaceSelection(" ^7 ");
                e.consume();
            } else if (e.getKeyChar() == '\u2078') {
                txtExpr.replaceSelection(" ^8 ");
                e.consume();
            } else if (e.getKeyChar() == '\u2079') {
                txtExpr.replaceSelection(" ^9 ");
                e.consume();
            }
        }

        /**
         * F5 and Escape produce no typed character, so they are caught here by key code instead of
         * in keyTyped.
         */
        public void keyPressed(java.awt.event.KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_F5) {
                evaluate();
            } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                hideCalculator();
            }
        }

        /**
         * Key releases are ignored; KeyListener requires this method.
         */
        public void keyReleased(java.awt.event.KeyEvent e) {
        }
    }

    /**
     * Used by 'lstSEDs' to render cells with an icon and a color depending on
     * the source type of each SED.
     */
    public class MySpectrumRenderer extends JButton implements ListCellRenderer {

        private static final long serialVersionUID = 1L;

        public MySpectrumRenderer() {
            super();
            // The rows are held at 20 pixels high, with a width of at least 100 and no upper
            // limit.
            setMinimumSize(new Dimension(100, 20));
            setMaximumSize(new Dimension(Integer.MAX_VALUE, 20));
        }

        /**
         * The JList reuses this single button for every cell. Each call therefore has to set the
         * selection, text, icon and colour again, or values left over from the previous cell would
         * show.
         */
        public Component getListCellRendererComponent(JList list, Object value,
                int index, boolean isSelected, boolean cellHasFocus) {

            this.setSelected(isSelected);
            SED sed = (SED) value;

            // The plugin's colour for the SED is the default. Circle and Polygon sources replace
            // it with their own shape colour.
            Color color = myPlugin.getColor(sed);
            // The cell shows the SED's string form and its 1-based reference, the same one a
            // selection inserts: index 2 shows "($3)".
            this.setText("<html><b>" + value.toString() + "</b><i> ($"
                    + (index + 1) + ")</i></html>");

            if (sed.getSource() != null) {
                SEDSource src = sed.getSource();
                String srcType = src.getType();
                // The source's type string decides the cast. A Circle or Polygon cast succeeds
                // only when the type string belongs to that class.
                if (srcType.equals(Circle.CIRCLE_TYPE)) {
                    this.setIcon(icoCircle);
                    color = ((Circle) src).getColor();
                } else if (srcType.equals(Polygon.POLYGON_TYPE)) {
                    this.setIcon(icoPolygon);
                    color = ((Polygon) src).getColor();
                } else if (srcType.equals(Operation.OPERATION_TYPE)) {
                    this.setIcon(icoOperation);
                } else {
                    this.setIcon(null);
                }

            } else {
                this.setIcon(null);
            }

            // The foreground carries the colour chosen above, either the plugin's or the shape's.
            this.setForeground(color);
            return this;
        }
    }
}
