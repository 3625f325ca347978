package ralrovik.sed.source;

import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.Vector;

import ralrovik.sed.SED;

/** Cette classe implémente certaines fonctions génériques de {@link SEDSource}, et gère la liste des listeneurs de la source.<br>
 * L'objectif est de pouvoir créer de nouvelles sources en implémentant simplement
 * {@link #createEmptySED()}, {@link #isModified()}, {@link #createLoader()}
 * et {@link #updateModifiedFields()}.<br>
 * La création et la mise à jour du SED résultant se fait de façon automatique, et asynchrone, par les fonctions {@link #update()} et {@link #update(boolean)}.
 */
public abstract class AbstractSEDSource implements SEDSource {

	/** Le groupe contenant cette source. Peut être null si cette source n'a pas de parent. */
	protected final SourcesGroup parent;

	/** Indique si cette source est "froide". Cela n'influe pas sur le SED contenu, ni sur {@link #update(boolean)}. */
	protected boolean frozen=false;

	/** Le SED résultant courant de cette source. Sa valeur dépend du type réel de source. */
	protected SED sed=null;

	/** Le loader permettant d'effectuer la récupération de la source. S'il n'est pas terminé lors d'un appel à {@link #update(boolean)}, il est annulé. */
	private SEDLoader loader=null;

	/** Les listeners suivant l'évolution de la source. */
	protected final Vector<SEDSourceListener> listeners = new Vector<SEDSourceListener>();

	/** Construit une nouvelle source sans parent.<br>
	 * Pour créer une source avec un parent, utilisez
	 * {@link #AbstractSEDSource(SourcesGroup)}.
	 */
	public AbstractSEDSource(){
		parent=null;
	}

	/** Construit une nouvelle source.
	 * @param g	le groupe parent de cette source.
	 */
	public AbstractSEDSource(final SourcesGroup g){
		parent = g;
	}

	@Override
	public boolean addSEDSourceListener(final SEDSourceListener l) {
		// Duplicates are refused, so a listener is notified once per event.
		if( listeners.contains(l) ) return false;
		else return listeners.add(l);
	}
	@Override
	public boolean removeSEDSourceListener(final SEDSourceListener l) {
		return listeners.remove(l);
	}

	/** Cette fonction est appelée juste après la création d'un SED par {@link #createEmptySED()}.
	 * Informe le parent et tous les suiveurs de la création d'un nouveau SED.
	 */
	protected void sedAdded(){
		// The parent hears first. SourcesGroup.sedAdded also forces this source's frozen state to
		// the group's.
		if( parent != null ) parent.sedAdded(sed, this);
		for(SEDSourceListener l:listeners)
			l.sedAdded(sed, this);
	}

	/** Cette fonction est appelée lorsque le SED de cette source est supprimé (par exemple par {@link #removeSED()}).<br>
	 * Appelle la méthode {@link SourcesGroup#sedRemoved(SED, SEDSource)} du parent et les méthodes {@link SEDSourceListener#sedRemoved(SED, SEDSource)} des listeners.
	 * @param removedSed l'ancien SED supprimé
	 */
	protected void sedRemoved(final SED removedSed){
		if( parent != null ) parent.sedRemoved(removedSed, this);
		for(SEDSourceListener l:listeners)
			l.sedRemoved(removedSed, this);
	}

	@Override
	public void freeze(final boolean freezeIt) {
		frozen = freezeIt;
	}
	@Override
	public boolean isFrozen() {
		return frozen;
	}

	/**
	 * {@inheritDoc}<br>
	 * Attention ! Le SED retourné n'est en aucun cas une copie. C'est donc la même instance qui est retournée par chaque appel à cette fonction. Ne pas modifier ce SED à la légère, appelez plutôt {@link #removeSED()} pour effectuer la suppression d'un SED par exemple.
	 * <b>Remarque</b> : Cette fonction appelle automatiquement la fonction {@link #update()} si le SED
	 * courant est null.
	 */
	@Override
	public SED getSED() {
		// May start a load, so the SED returned can still be empty. It is null if createEmptySED
		// fails.
		if( sed == null ) update();
		return sed;
	}

	@Override
	public boolean hasSED() {
		// Unlike getSED, this never triggers an update.
		if( sed != null ) return true;
		else return false;
	}

	@Override
	public void removeSED() {
		if( sed != null){
			final SED removedSed = sed;
			// The field is cleared before notifying, so listeners calling hasSED() on this source
			// already get false.
			sed=null;
			removedSed.setSource(null);
			sedRemoved(removedSed);
		}
	}

	/** Indique si cette source a été modifiée et qu'il faudrait mettre à jour le résultat.
	 * @return <i>true</i> si la source a été modifée et qu'il faudrait mettre à jour le résultat, <i>false</i> sinon
	 */
	protected abstract boolean isModified();

	/** Enregistre les valeurs courantes des informations de la source, comme étant celles utilisées pour la création du SED résultant.
	 * Cette méthode est appelée par {@link #update(boolean)} juste avant la création du loader.
	 */
	protected abstract void updateModifiedFields();

	/** Génère un SED vide pour cette source. Ce SED sera rempli par le loader créé par {@link #createLoader()}.
	 * @return le nouveau SED ainsi créé ; ou null en cas d'échec.
	 */
	protected abstract SED createEmptySED();

	/** Crée le loader qui sera chargé de récupérer les informations puis de remplir le SED créé par {@link #createEmptySED()}.<br>
	 * Cette méthode ne doit pas déclencher le déroulement de ce worker. Mais juste le créer et initialiser si nécessaire ses données.
	 * @return le nouveau loader initialisé.
	 */
	protected abstract SEDLoader createLoader();

	/** Appelle {@link #update(boolean)} en spécifiant false.
	 * Attention !! Cette méthode va appeler la fonction {@link #createEmptySED()} qui doit être synchrone.
	 * @return false si le SED n'a pu être créé ou si le chargement en cours n'a pu être annulé, true sinon.
	 */
	@Override
	public boolean update(){
		return update(false);
	}

	/**
	 * {@inheritDoc}<br>
	 * <b>Remarque</b> : la case &laquo; {@link #frozen} &raquo; n'a aucune influence ici : la fonction s'exécutera même si l'attribut
	 * est à <i>true</i>.
	 * Attention !! Cette méthode va appeler la fonction {@link #createEmptySED()} qui doit être synchrone.
	 */
	@Override
	public boolean update(final boolean forceUpdate){
		if( sed == null ){ // On crée un SED vide
			// A new SED is announced to the parent and listeners before the loader has filled it.
			sed = createEmptySED();
			if( sed == null ) return false;
			sedAdded();
		}
		else if( forceUpdate || isModified() ) sed.clear(); // On vide le SED existant
		else return true; // Pas besoin de mettre à jour : retourne directement

		// A finished loader is dropped and a running one is cancelled. If cancelling fails, the
		// call returns false with the SED already created or cleared.
		if( loader != null ){
			if( loader.isDone() ) loader = null;
			else if( !loader.cancel(true) ) return false;
		}

		// Recorded before the loader is built, so isModified() treats the values being loaded as
		// current.
		updateModifiedFields();
		loader = createLoader();

		// The SED's load listeners are attached before execute() so none of the loader's property
		// changes is missed.
		for(final Iterator<PropertyChangeListener> it=sed.getLoadListeners(); it.hasNext(); )
			loader.addPropertyChangeListener(it.next());
		// This is the only call that starts the loader; createLoader must not.
		loader.execute();

		return true;
	}

}
