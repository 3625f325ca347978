package ralrovik.interfaceGraphique;

import java.beans.PropertyChangeListener;

import ralrovik.graphe.Serie;
import ralrovik.plugin.AladinImage;
import ralrovik.sed.SED;

/**
 * Interface du GUI.
 */
public interface ISEDPluginGI {

    /**
     * How to close the plugin.
     * Make sure that you deleted all the SEDs and images that you had added.
     */
    void close();

    /**
     * Show the plugin GUI if the activation is set to true.
     * 
     * @param activation
     *            true or false
     */
    void activatePlugin(boolean activation);

    /**
     * Makes the plugin window visible or not.
     * 
     * @param visible
     *            true to show the window, false to hide it
     */
    void setVisible(boolean visible);

    /**
     * Instantie une nouvelle instance de Serie à partir d'un SED et l'ajoute
     * dans le PlotManager.
     * 
     * @param sed
     *            SED à ajouter dans la collection
     */
    void addSerie(SED sed);

    /**
     * Supprime la Série correspondant au SED s'il existe dans le plugin.
     * 
     * @param sed
     *            SED à retirer de la collection
     */
    void removeSerie(SED sed);

    /**
     * Gives the serie that corresponds to the Computed SED.
     * Return null if the computed SED does not exist in the plugin.
     * 
     * @param sed
     *            source SED
     * @return the complete corresponding serie if exists, null if not.
     */
    Serie getSerie(SED sed);

    /**
     * Ajoute une image raster sur la carte du ciel.
     * 
     * @param image
     *            AladinImage à ajouter sur la carte du ciel
     */
    void addImage(AladinImage image);

    /**
     * Suppression d'une image raster sur la carte du ciel.
     * 
     * @param image
     *            image à supprimer
     */
    void removeImage(AladinImage image);

    /**
     * Give the listener for the Progress bar linked to Aladin (when querying
     * catalogs and images)
     * 
     * @return the listener related to Aladin
     */
    PropertyChangeListener getAladinProgressListener();

    /**
     * Change the synchronisation option between the plugin SEDFrame and Aladin.
     * 
     * @param synchronization
     *            true or false
     */
	void enableAladinSync(boolean synchronization);

}
