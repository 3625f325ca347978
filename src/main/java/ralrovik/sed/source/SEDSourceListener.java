package ralrovik.sed.source;

import ralrovik.sed.SED;

/** Interface pour les objets souhaitant suivre l'évolution du SED d'une source.<br>
 * Ces fonctions sont appelées à chaque ajout ou suppression de SED par une source.
 */
public interface SEDSourceListener {

	/** Notifie que le nouveau SED donné a été ajouté à sa source.<br>
	 * <b>Attention !!</b> Le SED donné peut ne pas encore contenir tous ses points. Il ne le sera qu'à la fin de son chargement.
	 * @param newSed       le nouveau SED ajouté
	 * @param src      la source ayant indiqué le nouveau SED
	 */
	public void sedAdded(final SED newSed, final SEDSource src);

	/** Notifie que le SED donné a été supprimé de sa source.
	 * @param removedSed	le SED supprimé
	 * @param src		la source ayant supprimé le SED
	 */
	public void sedRemoved(final SED removedSed, final SEDSource src);

}
