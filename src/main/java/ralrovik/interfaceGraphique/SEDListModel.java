package ralrovik.interfaceGraphique;

import java.util.HashMap;
import java.util.Vector;

import javax.swing.AbstractListModel;

import ralrovik.graphe.Graph;
import ralrovik.graphe.Serie;
import ralrovik.sed.SED;

/**
 * <i>The model of the SEDJList</i>
 * <p>
 * This class implements the model of the series and SEDs containing in a Graph, allowing a graphical interface to manage
 * them easyly through the {@link ralrovik.interfaceGraphique.SEDJList SEDJList} GUI representation.
 * </p>
 * 
 */
public class SEDListModel extends AbstractListModel {

    private static final long serialVersionUID = 1L;

    private final Graph graph;
    /**
     * seds and series hold the same series. The map finds a serie by its SED, and the vector gives
     * the list order.
     */
    private final HashMap<SED, Serie> seds = new HashMap<SED, Serie>();
    private final Vector<Serie> series = new Vector<Serie>();

    /**
     * Construction du model liant le graph.
     * 
     * @param graph le graph contenant les series correspondantes
     */
    public SEDListModel(Graph graph) {
        this.graph = graph;
    }

    /**
     * Permet d'ajouter une SED au model.
     * 
     * @param sed la SED a ajouter
     * @return la serie correspondante
     */
    public Serie addSED(SED sed) {
        // Null, or an SED already present, is ignored and gives null, so each SED has at most one
        // serie.
        if (sed != null && !seds.containsKey(sed)) {
            Serie newSerie = new Serie(sed, graph);
            seds.put(sed, newSerie);
            series.add(newSerie);
            // The new serie is always appended, so its index is the last one.
            fireIntervalAdded(newSerie, series.size() - 1, series.size() - 1);
            return newSerie;
        }
        return null;
    }

    public Serie getSerie(SED sed) {
        return seds.get(sed);
    }

    /**
     * Retourne l'indice de la serie correspondant SED supprimee, si elle etait dans la liste.
     * 
     * @param sed la SED a supprimer
     * @return l'indice de la serie supprimee, -1 sinon
     */
    public int removeSED(SED sed) {
        if (sed != null && seds.containsKey(sed)) {
            Serie s = seds.remove(sed);
            // The index is read before removal, so the caller gets the position the row had.
            int index = series.indexOf(s);
            removeSerie(index);
            return index;
        }
        return -1;
    }

    /**
     * Permet de supprimer une serie de la liste.
     * 
     * @param index l'indice de la serie a supprimer
     */
    public void removeSerie(int index) {
        // An out-of-range index, including -1, is ignored. Otherwise the serie is also removed
        // from the graph.
        if (index >= 0 && index < series.size()) {
            Serie s = series.remove(index);
            graph.removeSerie(s);
            fireIntervalRemoved(s, index, index);
        }
    }

    public int indexOf(Serie s) {
        return series.indexOf(s);
    }

    // METHODES DE PARCOURS :

    @Override
    public Object getElementAt(int index) {
        return series.get(index);
    }

    @Override
    public int getSize() {
        return series.size();
    }

}
