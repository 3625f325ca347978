package ralrovik.plugin;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.SwingWorker;

import ralrovik.errors.ErrorsLog;
import ralrovik.errors.SEDException;

/** Comportement similaire à la classe SwingWorker. */
public abstract class MySwingWorker {
	
	/**
	 * The state moves from PENDING to STARTED to DONE, with one property change for each step.
	 * done and DONE are set even when doInBackground throws, so get() still returns or throws.
	 */
	private class SwingWorkerTask extends Thread {

		@Override
		public void run() {
			MySwingWorker.this.state = SwingWorker.StateValue.STARTED;
			MySwingWorker.this.firePropertyChange("state",
												  SwingWorker.StateValue.PENDING,
												  SwingWorker.StateValue.STARTED);

			try {
				result = MySwingWorker.this.doInBackground();
			} catch(InterruptedException ex) {
				// Sets this thread's interrupt flag again. The exception is not logged.
				interrupt();
			} catch(Exception ex) {
				ErrorsLog.getCurrentInstance().addException(new SEDException(ex, "MySwingWorkerTask"));
			} finally {
				MySwingWorker.this.done = true;
				MySwingWorker.this.state = SwingWorker.StateValue.DONE;
				MySwingWorker.this.firePropertyChange("state",
													  SwingWorker.StateValue.STARTED,
													  SwingWorker.StateValue.DONE);
			}
		}
		
	}

	
	/** Thread qui gère les opérations à exécuter en tâche de fond. */
	private Thread task = null;
	/** Le résultat de la tâche de fond, si la tâche de fond s'est terminée normalement. En cas d'erreur/interruption, la valeur reste <i>null</i>. Pour l'obtenir, il faudra passer par la méthode {@link get()}. */
	private Object result = null;
	/** Vrai si la tâche de fond a terminée. */
	private volatile boolean done = false;
	/** Vrai si l'utilisateur a demandé l'annulation de la tâche de fond. */
	private volatile boolean cancel = false;
	/** Utiliser pour notifier n'importe quele personne intéressée par l'avancée du traitement de la tâche de fond. */
	private PropertyChangeSupport support;
	/** Progression en % de la tâche de fond. */
	private int progress = 0;
	/** Etat de la tâche de fond. */
	private SwingWorker.StateValue state = SwingWorker.StateValue.PENDING;
	
	/**
	 * Each worker owns a single thread, which can be started only once, so every synchronization
	 * needs a new worker.
	 */
	public MySwingWorker() {
		support = new PropertyChangeSupport(this);
		task = new SwingWorkerTask();
	}

	/** Adds a PropertyChangeListener to the listener list.
	 * The listener is registered for all properties.
	 * The same listener object may be added more than once, and will be called as many times as it is added.
	 * If listener is null, no exception is thrown and no action is taken.
	 *
	 * @param listener - The PropertyChangeListener to be added
	 */
	public final void addPropertyChangeListener(PropertyChangeListener listener) {
		support.addPropertyChangeListener(listener);
	}

    /** Removes a PropertyChangeListener from the listener list.
     * This removes a PropertyChangeListener that was registered for all properties.
     * If listener was added more than once to the same event source, it will be notified one less time after being removed.
     * If listener is null, or was never added, no exception is thrown and no action is taken.
     *
     * @param listener - The PropertyChangeListener to be removed
     */
	public final void removePropertyChangeListener(PropertyChangeListener listener) {
		support.removePropertyChangeListener(listener);
	}


    /** Reports a bound property update to any registered listeners. No event is fired if old and new are equal and non-null.
     * @param propertyName : The programmatic name of the property that was changed.
     * @param oldValue : The old value of the property.
     * @param newValue : The new value of the property.
     */
	public final void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		support.firePropertyChange(propertyName, oldValue, newValue);
	}

	/** Returns the PropertyChangeSupport for this SwingWorker.
	 * This method is intended to be used only from within a subclass of SwingWorker.
	 *
	 * @return the PropertyChangeSupport for this SwingWorker
	 */
	public final PropertyChangeSupport getPropertyChangeSupport() {
		return support;
	}
	
	
	/** A définir dans la classe filles : c'est la task qui sera éxécuté en tâche de fond par ce (MySwing)Worker.
	 * @return Objet contenant le résultat de la tâche de fond, sans quoi il sera impossible de le récupérer par la suite avec les méthodes {@link get} ou {@link get(long)}.
	 * @throws Exception .*/
	protected abstract Object doInBackground() throws Exception;

	/** Permet de mettre à jour la progression de la tâche. */
	protected final void setProgress(int progress) {
		// The event is fired before the field changes, so listeners receive both values.
		// PropertyChangeSupport sends nothing when the values are equal.
		firePropertyChange("progress",
				new Integer(this.progress),
				new Integer(progress));
		this.progress = progress;
	}

	/** Obtient la progression actuelle en % de la tâche.
	 * @return Progression en % de cette tâche.
	 */
	public final int getProgress() {
		return progress;
	}

	/** Obtient l'état actuele de la tâche.
	 * @return L'état actuel de cette tâche.
	 */
	public final SwingWorker.StateValue getState() {
		return state;
	}

	/** Indique si cette tâche s'est terminée ou non.
	 * @return <i>true</i> si cette tâche s'est terminée, <i>false</i> sinon.
	 */
	public final boolean isDone() {
		return done;
	}

	/** Tente d'annuler la tâche.
	 * Cette méthode regarde juste si la tache est terminée ou non, sans vérifier si elle s'est terminée normalement ou non.
	 * Donc si cette tâche a durée trop longtemps et que l'utilisateur du client aladin a préféré quitté l'application sans attendre la fin de l'exécution de la méthode {@link doInBackground}, il faut vérifier que le "status" de la tâche est <i>DONE</i> (via {@link getState()}). <b>Dans ce cas, <i>le résultat de la tache est indéterminé</i>.</b>
	 * @return <i>true</i> si la tâche a été correctement annulée, <i>false</i> sinon.
	 */
	public final boolean cancel(boolean mayInterruptIfRunning) {
		// A finished or already cancelled task returns false. Otherwise the cancel flag is raised
		// and the task gets 1.5 s to notice it. If interruption is allowed, the thread is then
		// interrupted and given another 0.5 s. The method returns true only if the task ended
		// within these waits, or if the caller was interrupted while waiting.
		if( done || cancel )
			return false;
		
		try {
			cancel = true;
			task.join(1500);
			// If the task has not ended, the flag falls back to false, so a task that is still
			// running no longer sees itself as cancelled.
			cancel = done;
		} catch (InterruptedException ie) {
			cancel = true;
		} catch(Throwable t) {
			cancel = false;
		}
		if( cancel )
			return true;

		if( mayInterruptIfRunning ) {
			try {
				task.interrupt();
				cancel = true;
				task.join(500);
				cancel = done;
			} catch (InterruptedException ie) {
				cancel = true;
			} catch(Throwable t) {
				cancel = false;
			}
			if( cancel )
				return true;
		}
		
		return cancel;
	}
	/** Indique si la tâche a été annulée ou non.
	 * @return <i>true</i> si la tâche a été annulée, <i>false</i> sinon ou si elle ne s'est pas encore terminée.
	 */
	public final boolean isCancelled() {
		return cancel;
	}

	/** Attend que la tâche de fond se soit terminée et renvoie alors le résultat de cette dernière.
	 * @return Le résultat de la tâche.
	 * @throws Exception En cas d'annulation de la tâche.
	 * @throws InterruptedException En cas d' interruption.
	 */
	public final synchronized Object get() throws Exception {
		// Polls every 500 ms, because the task sends no wake-up signal.
		while(!done)
			Thread.sleep(500);

		if( this.isCancelled() )
			throw new Exception("CANCELLED");
		else if( task.isInterrupted() )
			throw new InterruptedException("INTERRUPTED");

		return result;
	}

	/** Attend dans le timeout spécifié que la tâche de fond se soit terminée et renvoie alors le résultat de cette dernière.
	 * @param timeout -> durée d'attente (en ms) de la tache
	 * @return Le résultat de la tâche.
	 * @throws Exception Si la tâche n'est pas terminée à temps ou a été annulée.
	 * @throws InterruptedException En cas d' interruption.
	 */
	public final synchronized Object get(long timeout) throws Exception {
		long time = 0;

		// Each sleep is longer than the one before. For a timeout of 900, the sleeps are 300, 600
		// and 900 ms, so the total wait can reach twice the timeout.
		while(!done && time < timeout) {
			time += timeout/3;
			Thread.sleep(time);
		}
		// If the task has not finished in time, it is interrupted and an exception is thrown.
		if( !done ) {
			task.interrupt();
			throw new Exception("The result of this task has been requested in only "+timeout+"s !");
		}

		if( this.isCancelled() )
			throw new Exception("CANCELLED");
		else if( task.isInterrupted() )
			throw new InterruptedException("INTERRUPTED");

		return result;
	}

	/**
	 * Starts the background thread of this MySwingWorker, if it is still pending and has not been cancelled. Otherwise nothing is done.
	 */
	public final void execute() {
		// Does nothing once the thread has been started, even if it has not moved state past
		// PENDING yet, or after a cancel request.
		if( state == SwingWorker.StateValue.PENDING && !cancel && task.getState() == Thread.State.NEW )
			task.start();
	}
}
