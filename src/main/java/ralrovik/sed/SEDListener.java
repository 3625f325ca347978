package ralrovik.sed;

import ralrovik.sed.source.SEDSource;

/** Interface à implémenter pour suivre les mises à jour des SEDs.
 */
public interface SEDListener {

	/** Méthode appelée dès qu'un SED prend en compte une forte modification (ajout d'un point, changement d'un paramètre, ...).
	 * @param updatedSed       le SED mis à jour
	 * @param source      la source ayant produit ce SED
	 */
	public void sedUpdated(final SED updatedSed, final SEDSource source);

}
