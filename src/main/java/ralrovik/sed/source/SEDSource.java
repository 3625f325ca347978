package ralrovik.sed.source;

import ralrovik.sed.Exportable;
import ralrovik.sed.SED;

/** Interface pour les sources des SEDs.<br>
 * <p>Un SEDSource possède les caractéristiques suivantes :
 * <ul>
 * 		<li> Elle possède un type ({@link #getType()}) et un nom ({@link #getName()})</li>
 * 		<li> Elle peut mettre à jour son SED ({@link #update()}, {@link #update(boolean)})</li>
 * 		<li> Elle peut être mise en évidence ({@link #highlight()})</li>
 * 		<li> Elle peut être figée ({@link #freeze(boolean)})</li>
 * </ul>
 * </p>
 * <p>
 * Enfin, cette interface définit les méthodes pour suivre les ajouts et suppressions de SED.
 * </p>
 */
public interface SEDSource extends Exportable{

	/** @return le type de cette source. */
	public String getType();

	/** @return le nom de cette source. */
	public String getName();

	/** Met à jour le SED de cette source. Équivalent à un appel à {@link #update(boolean)} avec <i>false</i>.
	 * @return true si la mise à jour s'est bien effectuée
	 */
	public boolean update();

	/** Met à jour le SED de cette source.
	 * Cet appel pourra déclencher un worker pour effectuer toutes les mises à jour nécessaires (notamment en cas de chargement lourd via le réseau). La récupération des données (donc l'appel à {@link #getSED()}) doit dans tous les cas être purement synchrone, c'est à dire que si un SED existe il doit être retourné (potentiellement vide) en cas d'appel à {@link #getSED()}.<br>
	 * @param forceUpdate	<i>false</i> si cette fonction doit être équivalente à {@link #update()} ;
	 * 				<i>true</i> si la mise à jour doit être forcée.
	 * @return <i>true</i> si la mise à jour a bien été prise en compte, <i>false</i> sinon.<br>
	 * 				Notez que cela ne concerne que la prise en compte de l'appel : le chargement
	 * 				peut encore être en cours.
	 */
	public boolean update(boolean forceUpdate);

	/** Met en évidence cette source. */
	public void highlight();

	/** Retourne le SED de cette source.
	 * <b>Attention !</b> Tant que la source n'est pas remplie, ce SED peut être vide.
	 * @return le premier SED
	 * @see #hasSED()
	 */
	public SED getSED();

	/** Informe si cette source possède un SED.<br>
	 * @return true si cette source a un SED, false sinon.
	 */
	public boolean hasSED();

	/** Supprime le SED de cette source.
	 * Les SEDSourceListener sont informés de cette suppression.
	 */
	public void removeSED();

	/** Indique si cette source doit être figée ou non.
	 * @param freezeOrNot <i>true</i> si cette source doit être figée, <i>false</i> sinon.<br>
	 */
	public void freeze(boolean freezeOrNot);
	/**
	 * @return <i>true</i> si cette source est figée, <i>false</i> sinon.
	 * @see #freeze(boolean)
	 */
	public boolean isFrozen();

	/** Ajoute l'auditeur donné à la liste des auditeurs.
	 * @param l	l'auditeur suivant les mises à jour du résultat de cette source
	 * @return <i>true</i> si l'ajout a réussi, <i>false</i> sinon (l'élément existe déjà par exemple)
	 * @see #removeSEDSourceListener(SEDSourceListener)
	 */
	public boolean addSEDSourceListener(SEDSourceListener l);
	/** Supprime l'auditeur donné de la liste des auditeurs.
	 * @param l	l'auditeur à retirer
	 * @return <i>true</i> si la suppression a réussi, <i>false</i> sinon (l'élément n'existe pas)
	 * @see #addSEDSourceListener(SEDSourceListener)
	 */
	public boolean removeSEDSourceListener(SEDSourceListener l);

}
