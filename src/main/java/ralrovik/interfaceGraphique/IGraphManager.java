package ralrovik.interfaceGraphique;

import java.util.Vector;

import ralrovik.graphe.Serie;

/**
 * Interface for a graphic drawer for SED plugin.
 */
public interface IGraphManager {

    /**
     * Dessin des lignes et points d'un vecteur de série.
     * 
     * @param vSeries
     *            the series to draw
     */
    public void drawingSeries(Vector<Serie> vSeries, boolean isPluginSeries);

    /**
     * Change la position de la souris sur le plan de la figure, en termes de
     * pixel et de coordonnées.
     * 
     * @param xPix
     *            position in X in pixel
     * @param yPix
     *            position in Y in pixel
     * @param xVal
     *            position in X in value (wavelength)
     * @param yVal
     *            position in Y in value (flux)
     */
    void changeMousePosition(double xPix, double yPix, double xVal, double yVal);

    /**
     * Gives a message to welcome the user within the graph title.
     * 
     * @return the welcome message
     */
    String getWelcomeMessage();

    /**
     * Highlight the given serie at the given point index.
     * 
     * @param selectedSerie
     *            serie to select
     * @param pointIndex
     *            index of the point to highlight
     */
    void highlightSeriePoint(Serie selectedSerie, int pointIndex);

}
