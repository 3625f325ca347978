/*
 * Shows one Serie as a fixed-height row of an SEDJList, with a checkbox that adds the series to or
 * removes it from its graph, a name label that a CardLayout swaps for a text area when renaming,
 * and a progress bar shown while the SED is being built. The item listens to a SwingWorker's
 * "state" and "progress" properties and to the list's selection events. Both of these, like the
 * checkbox, funnel into update(), which recomputes the icon, colour, border, background and font
 * from the SED and from the selected and current flags. Key and mouse events on the child
 * components are re-sourced to this item and then dispatched through its own process methods.
 */
package ralrovik.interfaceGraphique;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import ralrovik.graphe.Serie;
import ralrovik.plugin.RalroVik;
import ralrovik.sed.SED;
import ralrovik.sed.source.SEDSource;
import ralrovik.sed.source.aladin.Circle;
import ralrovik.sed.source.aladin.Polygon;
import ralrovik.sed.source.operation.Operation;

/**
 * Registered both as a property listener of the worker building the SED and as a selection
 * listener of the list, so it is driven by two event streams.
 */
public class SEDJListItem extends JPanel implements PropertyChangeListener, ListSelectionListener {

    private static final long serialVersionUID = 1L;

    /** Hauteur de l'element. */
    public static final int HEIGHT = 20;

    /** La liste contenant. */
    public final SEDJList parent;

    /** Le panneau de la case a cocher affichant/cachant la serie de la SED correspondante. */
    private JCheckBox chkDrawn;

    /** Le panneau contenant le nom de la SED et le JTextArea pour l'editer. */
    private JPanel cardsName;
    /** L'etiquette contenant le nom de la SED liee. */
    private JLabel lblName;
    /** Le champ de texte permettant d'editer le nom de la SED liee. */
    private JTextArea txtName;

    /** Le JProgressBar permettant d'indiquer l'avancement de la creation de la serie. */
    private JProgressBar progress;

    /** L'ecouteur de la souris. */
    private final ItemContentMouseListener mouseListener;
    /** L'ecouteur du clavier. */
    private final ItemContentKeyListener keyListener;

    /** La serie liee. */
    private final Serie serie;
    /** L'indice de l'element dans la liste. */
    private int index = 0;
    /** Vrai si cet element est selectionne. */
    private boolean selected = false;
    /** Vrai if cet element est l'element courant. */
    private boolean current = false;

    /**
     * Icons are shared by every item and loaded by the first constructor that finds the resource;
     * a missing resource leaves the icon null and is looked up again by the next construction.
     */
    private static ImageIcon icoPos = null;
    private static ImageIcon icoCircle = null;
    private static ImageIcon icoPolygon = null;
    private static ImageIcon icoOperation = null;
    private static ImageIcon icoCatalog = null;

    /**
     * The index must match the item's position in parent, since valueChanged and
     * fireContentsChanged rely on it.
     */
    public SEDJListItem(SEDJList parent, Serie s, int index) {
        setBackground(UIManager.getColor("List.background"));
        // Equal minimum and maximum heights keep every row HEIGHT pixels tall while letting it
        // stretch horizontally.
        setMinimumSize(new Dimension(100, HEIGHT));
        setMaximumSize(new Dimension(Integer.MAX_VALUE, HEIGHT));

        this.parent = parent;
        this.index = index;
        this.serie = s;

        // One instance of each forwarding listener is attached to the checkbox, the label and the
        // progress bar, so events on any of them reach the item.
        mouseListener = new ItemContentMouseListener(this);
        keyListener = new ItemContentKeyListener(this);

        // Initialisation des elements
        chkDrawn = new JCheckBox();
        chkDrawn.setOpaque(false);
        chkDrawn.addMouseListener(mouseListener);
        chkDrawn.addKeyListener(keyListener);
        // Only user clicks fire this; setSelected on the checkbox does not, which is why code that
        // toggles it calls updateGraph itself.
        chkDrawn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                updateGraph();
            }
        });

        lblName = new JLabel();
        // The label must be focusable to receive F2, Space and Enter through keyListener, and for
        // update() to move focus to a selected row.
        lblName.setFocusable(true);
        lblName.setRequestFocusEnabled(true);
        lblName.addKeyListener(keyListener);
        lblName.addMouseListener(mouseListener);
        // A single click only focuses the label; a second click within the same click count opens
        // the rename editor.
        lblName.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                lblName.requestFocus();
                if (evt.getClickCount() > 1) triggerRename();
            }
        });

        txtName = new JTextArea();
        txtName.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
                    // Enter writes the text into the SED before switching back, and update() then
                    // redisplays the new name; Escape and focus loss switch back without touching
                    // the SED, so the edit is discarded.
                    serie.getSED().setName(txtName.getText());
                    ((CardLayout) cardsName.getLayout()).show(cardsName, "DISPLAY");
                    update();
                } else if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    ((CardLayout) cardsName.getLayout()).show(cardsName, "DISPLAY");
                }
            }
        });
        txtName.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                ((CardLayout) cardsName.getLayout()).show(cardsName, "DISPLAY");
            }
        });

        // The 0 to 100 range matches the range of SwingWorker progress values forwarded in
        // propertyChange.
        progress = new JProgressBar(0, 100);
        progress.setStringPainted(true);
        progress.addMouseListener(mouseListener);
        progress.addKeyListener(keyListener);

        // Chargement des icones
        if (SEDJListItem.icoPos == null) {
            URL urlIcon = getClass().getResource(RalroVik.ICONS_DIR + "position.gif");
            if (urlIcon != null) SEDJListItem.icoPos = new ImageIcon(urlIcon);
        }
        if (SEDJListItem.icoCircle == null) {
            URL urlIcon = getClass().getResource(RalroVik.ICONS_DIR + "circle.gif");
            if (urlIcon != null) SEDJListItem.icoCircle = new ImageIcon(urlIcon);
        }
        if (SEDJListItem.icoPolygon == null) {
            URL urlIcon = getClass().getResource(RalroVik.ICONS_DIR + "polygon.gif");
            if (urlIcon != null) SEDJListItem.icoPolygon = new ImageIcon(urlIcon);
        }
        if (SEDJListItem.icoOperation == null) {
            URL urlIcon = getClass().getResource(RalroVik.ICONS_DIR + "calculator.gif");
            if (urlIcon != null) SEDJListItem.icoOperation = new ImageIcon(urlIcon);
        }
        if (SEDJListItem.icoCatalog == null) {
            URL urlIcon = getClass().getResource(RalroVik.ICONS_DIR + "source3.png");
            if (urlIcon != null) SEDJListItem.icoCatalog = new ImageIcon(urlIcon);
        }

        // Construction de l'interface
        this.setLayout(new CardLayout());

        JPanel pName = new JPanel(new BorderLayout());
        pName.setOpaque(false);

        cardsName = new JPanel(new CardLayout());
        cardsName.setOpaque(false);
        // These card names must match the strings passed to show() in triggerRename, the key
        // handlers and the text area listeners.
        cardsName.add(lblName, "DISPLAY");
        cardsName.add(txtName, "EDITOR");
        pName.add(cardsName, BorderLayout.CENTER);
        pName.add(chkDrawn, BorderLayout.WEST);
        this.add(pName, "NAME");

        JPanel pProgress = new JPanel(new BorderLayout());
        pProgress.setOpaque(false);
        pProgress.add(progress, BorderLayout.CENTER);
        this.add(pProgress, "PROGRESS");

        // Fills in the label text, icon and colours before the item is first displayed.
        update();
    }

    /**
     * Permet d'ajouter/enlever (suivant le status) cette serie du graph.
     */
    protected final void updateGraph() {
        // The graph returns its series list after the change, and parent.drawOnly receives that
        // list; update() then recolours the label to match the new checkbox state.
        Vector<Serie> series;
        if (chkDrawn.isSelected()) {
            series = serie.getGraph().addSerie(serie);
        } else series = serie.getGraph().removeSerie(serie);
        parent.drawOnly(series);
        update();
    }

    /**
     * Retourne l'indice de cet element dans la liste.
     * 
     * @return l'indice de cet element dans la liste
     */
    public final int getIndex() {
        return index;
    }

    /**
     * Must be called whenever the list reorders or removes items, otherwise selection events and
     * content-change notifications target the wrong row.
     */
    public final void setIndex(int index) {
        this.index = index;
    }

    /**
     * Retourne la serie de la SED liee.
     * 
     * @return la serie de la SED liee
     */
    public final Serie getSerie() {
        return serie;
    }

    /**
     * Applique un changement de la checkbox de la serie.
     * 
     * @param checked vrai si la serie doit etre dessinnee
     */
    public void setChecked(boolean checked) {
        // Changes only the checkbox; neither the graph nor the label colour is refreshed until
        // updateGraph or update is called.
        chkDrawn.setSelected(checked);
    }

    public void triggerRename() {
        // The editor is reloaded with the current SED name and fully selected, so typing replaces
        // it.
        txtName.setText(serie.getSED().getName());
        ((CardLayout) cardsName.getLayout()).show(cardsName, "EDITOR");
        txtName.requestFocus(true);
        txtName.selectAll();
    }

    /**
     * Met a jour les iformations graphiques de cet element.
     */
    public void update() {
        SED sed = serie.getSED();
        // The series colour is the default; Circle and Polygon sources override it with their own
        // colour, while Operation sources keep it.
        Color color = serie.getColor();
        // When the SED has no source, the icon set by an earlier call is left unchanged.
        if (sed.getSource() != null) {
            SEDSource src = sed.getSource();
            String srcType = src.getType();
            if (srcType.equals(Circle.CIRCLE_TYPE)) {
                lblName.setIcon(icoCircle);
                color = ((Circle) src).getColor();
            } else if (srcType.equals(Polygon.POLYGON_TYPE)) {
                lblName.setIcon(icoPolygon);
                color = ((Polygon) src).getColor();
            } else if (srcType.equals(Operation.OPERATION_TYPE)) {
                lblName.setIcon(icoOperation);
            } else lblName.setIcon(null);
        }
        if (current) {
            // Si cet element est l'element courant
            setBorder(new DottedBorder(UIManager.getColor("List.selectionBackground").brighter()));
        } else {
            // A one-pixel empty border matches the one-pixel DottedBorder, so the row does not
            // shift when it becomes current.
            setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        }

        // Only drawn series show their colour in the label; hidden ones use the list foreground.
        if (chkDrawn.isSelected()) lblName.setForeground(color);
        else lblName.setForeground(UIManager.getColor("List.foreground"));

        // Si cette serie est selectionnee
        if (selected) {
            // A selected row pulls focus to its label so that keyboard shortcuts apply to it.
            lblName.requestFocus();
            setBackground(UIManager.getColor("List.selectionBackground"));
        } else {
            setBackground(UIManager.getColor("List.background"));
        }

        // The font is plain only when a source exists and is not frozen; a null source or a frozen
        // one gives italic.
        if (sed.getSource() != null && !sed.getSource().isFrozen()) lblName.setFont(getFont().deriveFont(Font.PLAIN));
        else lblName.setFont(getFont().deriveFont(Font.ITALIC));

        lblName.setText(sed.getName());
        lblName.setToolTipText(sed.getName());
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // PENDING shows an indeterminate bar and STARTED resets it to 0. DONE switches back to the
        // name only when the SED exists and is not empty; otherwise the progress card stays
        // visible at 100.
        if (evt.getPropertyName().equals("state")) {
            SwingWorker.StateValue state = (SwingWorker.StateValue) evt.getNewValue();
            switch (state) {
                case PENDING:
                    ((CardLayout) getLayout()).show(this, "PROGRESS");
                    progress.setIndeterminate(true);
                    break;
                case STARTED:
                    ((CardLayout) getLayout()).show(this, "PROGRESS");
                    progress.setValue(0);
                    break;
                case DONE:
                    progress.setValue(100);
                    if (serie != null && serie.getSED() != null && !serie.getSED().isEmpty()) {
                        ((CardLayout) getLayout()).show(this, "NAME");
                        serie.build();
                        // If the graph holds no series yet, this one is checked and added
                        // automatically; if it is already drawn, the graph is redrawn with the
                        // rebuilt data.
                        if (serie.getGraph().getNbSeries() == 0) {
                            chkDrawn.setSelected(true);
                            updateGraph();
                        } else if (chkDrawn.isSelected()) serie.getGraph().update();
                        // A selected row notifies the list so that views of the selection refresh
                        // with the built series.
                        if (selected) parent.fireContentsChanged(index);
                    }
                    break;
                default:
                    break;
            }
        } else if (evt.getPropertyName().equals("progress")) {
            // The worker's progress value arrives boxed as an Integer within 0 to 100.
            progress.setValue((Integer) evt.getNewValue());
        }
    }

    @Override
    public void valueChanged(ListSelectionEvent evt) {
        // Adjusting events are ignored, so a drag updates the row once, when it ends.
        if (!evt.getValueIsAdjusting()) {
            // Si cet element se situe entre les indices modifies de la liste
            if (index >= evt.getFirstIndex() && index <= evt.getLastIndex()) {
                // When the selection flips, the current flag is re-read as well; when the
                // selection is unchanged, only a change of the current row triggers a redraw.
                if (parent.isSelectedIndex(index) != selected) {
                    selected = !selected;
                    current = parent.isCurrent(index);
                    update();
                } else if (parent.isCurrent(index) != current) {
                    current = !current;
                    update();
                }
            }
        }
    }

    /**
     * Bordure en pointilles marquant l'element courant.
     */
    private final class DottedBorder extends LineBorder {
        /**
         * Keeps LineBorder's one-pixel thickness and insets but paints the rectangle with a dash
         * pattern instead of a solid line.
         */
        private static final long serialVersionUID = 1L;

        public DottedBorder(Color color) {
            super(color);
        }

        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
            Graphics2D g2 = (Graphics2D) g;
            g2.setColor(lineColor);
            // The dash array {1} alternates one pixel drawn and one pixel skipped.
            g2.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1, new float[] { 1 }, 0));
            // Width and height are reduced by one so the right and bottom edges fall inside the
            // component.
            g2.drawRect(x, y, width - 1, height - 1);
        }
    }

    private final class ItemContentKeyListener implements KeyListener {

        private final SEDJListItem realSource;

        public ItemContentKeyListener(SEDJListItem item) {
            realSource = item;
        }

        /**
         * Updates the event with the real source : the items, not the contents panel.
         * 
         * @return the event with the modified source
         */
        private KeyEvent modifyEvent(KeyEvent evt) {
            evt.setSource(realSource);
            return evt;
        }

        /**
         * Shortcuts act only on bare keys, so Shift+Space or Ctrl+Enter reach the item without
         * toggling or renaming.
         */
        private boolean noModifier(KeyEvent evt) {
            return !evt.isAltDown() && !evt.isAltGraphDown() && !evt.isControlDown() && !evt.isMetaDown()
                    && !evt.isShiftDown();
        }

        @Override
        public void keyPressed(final KeyEvent evt) {
            if (noModifier(evt)) {
                // F2 opens the rename editor in the same steps as triggerRename.
                if (evt.getKeyCode() == KeyEvent.VK_F2) {
                    realSource.txtName.setText(realSource.serie.getSED().getName());
                    ((CardLayout) realSource.cardsName.getLayout()).show(realSource.cardsName, "EDITOR");
                    realSource.txtName.requestFocus(true);
                    realSource.txtName.selectAll();
                } else if (evt.getKeyCode() == KeyEvent.VK_SPACE || evt.getKeyCode() == KeyEvent.VK_ENTER) {
                    // Space or Enter toggles drawing; updateGraph is called explicitly because
                    // setSelected fires no action event.
                    realSource.chkDrawn.setSelected(!realSource.chkDrawn.isSelected());
                    realSource.updateGraph();
                }
            }
            // Every key event, shortcut or not, is then dispatched to the item's own key listeners
            // with the item as source.
            processKeyEvent(modifyEvent(evt));
        }

        @Override
        public void keyReleased(final KeyEvent evt) {
            processKeyEvent(modifyEvent(evt));
        }

        @Override
        public void keyTyped(final KeyEvent evt) {
            processKeyEvent(modifyEvent(evt));
        }
    }

    /**
     * <i>The class used to dispatch the mouseEvents</i>.
     * <p>
     * This class acts as a proxy for the events of the items of the list and forward them the SEDJList.
     * 
     */
    private final class ItemContentMouseListener implements MouseListener {

        private final SEDJListItem realSource;

        public ItemContentMouseListener(SEDJListItem item) {
            realSource = item;
        }

        /**
         * Updates the event with the real source : the items, not the contents panel.
         * 
         * @return the event with the modified source
         */
        private MouseEvent modifyEvent(MouseEvent evt) {
            // The event object is modified in place rather than copied, and processMouseEvent then
            // delivers it to the mouse listeners registered on the item itself.
            evt.setSource(realSource);
            return evt;
        }

        @Override
        public void mouseClicked(MouseEvent evt) {
            // Clicks, presses, releases, enters and exits are all forwarded unchanged apart from
            // the source.
            processMouseEvent(modifyEvent(evt));
        }

        @Override
        public void mouseEntered(MouseEvent evt) {
            processMouseEvent(modifyEvent(evt));
        }

        @Override
        public void mouseExited(MouseEvent evt) {
            processMouseEvent(modifyEvent(evt));
        }

        @Override
        public void mousePressed(MouseEvent evt) {
            processMouseEvent(modifyEvent(evt));
        }

        @Override
        public void mouseReleased(MouseEvent evt) {
            processMouseEvent(modifyEvent(evt));
        }

    }

}
