package ralrovik.plugin;

import cds.aladin.Aladin;
import cds.aladin.AladinData;
import cds.aladin.AladinException;
import cds.tools.VOApp;
import cds.tools.VOObserver;

import java.beans.PropertyChangeListener;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.SwingWorker;

import ralrovik.characterization.CharacManager;
import ralrovik.errors.CharacterizationException;
import ralrovik.errors.ErrorsLog;
import ralrovik.errors.SEDException;
import ralrovik.interfaceGraphique.SEDFrame;
import ralrovik.sed.source.aladin.Drawing;

/**
 * Mirrors the Aladin stack. Images and drawings are keyed by plane hash code, and allPlanes holds
 * those codes in stack order as rebuilt by the last synchronization.
 */
public class AladinProxy implements VOApp, VOObserver {

	/** Type d'un plan image.*/
	public static final String IMAGE_PLAN = "Image";
	public static final String IMAGE_ALGO_PLAN = "Image/Algo";
	public static final String IMAGE_RESAMP_PLAN = "Image/Resampled";
	public static final String IMAGE_ALL_SKY_PLAN = "Image/AllskyImage";
	/** Type d'un plan dessin (grille, coordonnées).*/
	public static final String DRAWING_PLAN = "Overlay/Tool";
	/** Type d'un plan catalogue.*/
	public static final String CATALOG_PLAN = "Overlay/Catalog";
	/** Type d'un masque.*/
	public static final String MEASURES_PLAN = DRAWING_PLAN;
	public static final String CIRCLE_OBJECT = "Tag";
	public static final String PHOT_OBJECT = "Phot";
	public final static String CIRCLE_OBJECTBis = "Circle";
	public static final String POLYGON_OBJECT = "Line+";
	public static final String POLYGON_END = "Line";

	public static enum PlaneType {
		DRAWING, IMAGE, CATALOG;

		/**
		 * Drawing and catalog types match ignoring case, while the image types must equal one of
		 * the four image constants exactly. A null type never matches.
		 */
		public boolean hasSameType(final String planeType) {
			if( planeType == null ) return false;
			switch(this) {
				case DRAWING:
					return planeType.equalsIgnoreCase(DRAWING_PLAN);
				case IMAGE:
					if( planeType.equals(IMAGE_PLAN) || planeType.equals(IMAGE_ALGO_PLAN) || planeType.equals(IMAGE_RESAMP_PLAN) || planeType.equals(IMAGE_ALL_SKY_PLAN) )
						return true;
					return false;
				case CATALOG:
					return planeType.equalsIgnoreCase(CATALOG_PLAN);
			}
			return false;
		}
	}

	protected final RalroVik plugin;

	protected final Aladin aladin;
	protected final HashMap<Integer,Drawing> drawings;
	protected final HashMap<Integer,AladinImage> images;
	protected final ArrayList<Integer> allPlanes;
	
	
	
	protected boolean interacting = true;

	public AladinProxy(final Aladin aladin, final RalroVik plugin) {
		this.plugin = plugin;
		this.aladin = aladin;
		drawings = new HashMap<Integer,Drawing>(2);
		images = new HashMap<Integer,AladinImage>(10);
		allPlanes = new ArrayList<Integer>(10);

	}

	public final boolean isInteracting() {
		return interacting;
	}
	public final void setIsInteracting(final boolean interact) {
		interacting = interact;
	}
	protected MySwingWorker loader = null;
	protected PropertyChangeListener loaderListener = null;
	/**
	 * Allows to reproduce the state of Aladin (images and drawings). If this function is being called, and it can not be, this instance is oriented to the result of this function. So, any call to this method stops the precedent one and, after this, starts a new synchronization.
	 */
	public synchronized void synchronize() {
		// If the running worker cannot be cancelled, or a cancel is already pending, this call is
		// dropped and the running synchronization goes on.
		if( loader != null ) {
			if( !loader.isDone() && !loader.cancel(true) )
				return;
			loader = null;
		}
		loader = new SynchronizeWorker();
		// The listener moves onto each new worker. The cast requires any listener set here to be a
		// SEDFrame.SynchronizePropertyChangeListener.
		if( loaderListener != null ){
			loader.addPropertyChangeListener(loaderListener);
			((SEDFrame.SynchronizePropertyChangeListener)loaderListener).setTask(loader);
		}
		loader.execute();
	}

	/**
	 * Try to cancel the synchronization task, if it is running.
	 */
	public void stopSynchronizing() {
		if( isSynchronizing() )
			loader.cancel(true);
	}
	/**
	 * Tells whether the synchronization task is running or not.
	 * 
	 * @return <i>true</i> if a synchronization task is running, <i>false</i> otherwise.
	 */
	public boolean isSynchronizing() {
		// Only STARTED counts, so a pending or finished worker reports false.
		if( loader != null && loader.getState() == SwingWorker.StateValue.STARTED )
			return true;
		return false;
	}
	/** Ajoute le listener chargé de suivre l'avancement de la synchronisation.
	 * Si un autre listener était déjà enregistré, il est automatiquement retiré et remplacé par celui en paramètre. */
	public void setLoaderListener(final PropertyChangeListener listener) {
		if( loader != null && loaderListener != null ) { 
			loader.removePropertyChangeListener(loaderListener);
			loaderListener = null;
		}
		if( loader != null && listener != null )
			loader.addPropertyChangeListener(listener);
		loaderListener = listener;
	}
	public AladinImage getImage(final AladinData plane) {
		// Looks up by plane hash code, so plane must not be null.
		synchronized( allPlanes ) {
			return images.get(new Integer(plane.getPlaneHashCode()));
		}
	}
	/**
	 * Returns the images before limit in stack order, excluding limit itself. A null limit, or one
	 * absent from allPlanes, gives all images.
	 */
	public ArrayList<AladinImage> getImages(final AladinData limit) {
		ArrayList<AladinImage> lstImages = new ArrayList<AladinImage>();
		Integer hashCodeLimit = limit == null ? null : new Integer(limit.getPlaneHashCode());
		synchronized( allPlanes ) {
			Iterator<Integer> allPlanesIt = allPlanes.iterator();
			while(allPlanesIt.hasNext()) {
				final Integer i = allPlanesIt.next();
				if( hashCodeLimit != null && hashCodeLimit.equals(i) )
					return lstImages;
				if( images.get(i) != null )
					lstImages.add(images.get(i));
			}
		}
		return lstImages;
	}
	public int countImages(final AladinData limit) {
		int nbImages = 0;
		Integer hashCodeLimit = limit == null ? null : new Integer(limit.getPlaneHashCode());
		synchronized( allPlanes ) {
			Iterator<Integer> allPlanesIt = allPlanes.iterator();
			while(allPlanesIt.hasNext()) {
				final Integer i = allPlanesIt.next();
				if( hashCodeLimit != null && hashCodeLimit.equals(i) )
					return nbImages;
				if( images.get(i) != null )
					nbImages++;
			}
		}
		return nbImages;
	}
	/**
	 * Unlike getImages, this returns the drawings stacked after limit, excluding limit itself. A
	 * null limit gives all drawings, and a limit absent from allPlanes gives an empty list.
	 */
	public ArrayList<Drawing> getDrawings(final AladinData limit) {
		ArrayList<Drawing> lstDrawings = new ArrayList<Drawing>();
		Integer hashCodeLimit = limit == null ? null : new Integer(limit.getPlaneHashCode());
		boolean found = hashCodeLimit == null;
		synchronized( allPlanes ) {
			Iterator<Integer> allPlanesIt = allPlanes.iterator();
			while(allPlanesIt.hasNext()) {
				final Integer i = allPlanesIt.next();
				if( !found )
					found = hashCodeLimit.equals(i);
				else if( drawings.containsKey(i) )
					lstDrawings.add(drawings.get(i));
			}
		}
		return lstDrawings;
	}

	public void centerPosition(final double ra, final double dec) {
		if( interacting )
			aladin.execCommand("draw mode(RADEC) ; "+ra+" "+dec);
	}
	public void highlightImage(AladinImage io) {
		if( interacting )
			aladin.execAsyncCommand("setconf Sync=off ; cview \""+io.getName()+"\" ; setconf Sync=on");
	}
	
	protected class SynchronizeWorker extends MySwingWorker {
		
		@Override
		protected Void doInBackground() throws Exception {
			final String[] stack = aladin.getAladinStack();
			int prg;
			String oldPrgMsg;
			String progressMessage = "Synchronizing...";
			AladinData ad;
			// Every plane known before starts as a candidate for removal. Each plane still found
			// in the stack leaves this list, and the planes that remain are unloaded in step 2.
			ArrayList<Integer> planesToRemove = new ArrayList<Integer>(allPlanes);

			// Only this worker changes the planes, images and drawings. It does so holding the lock
			// on allPlanes, which the other threads hold to read them.
			synchronized( allPlanes ) { allPlanes.clear(); }

			ErrorsLog.getCurrentInstance().clearLastExceptions();

			// 1st STEP : LOAD ALL PLANES ////////////////////////////////////////////
			prg = 0;
			oldPrgMsg = "";
			this.setProgress(prg);
			firePropertyChange("ProgressMessage", oldPrgMsg, progressMessage);
			// Share of the progress (in %) given to the loading step
			final int loadingShare = 40;

			for(int i=0; i < stack.length; i++) {
				try {
					if( isCancelled() ) break;
					ad = aladin.getAladinData(stack[i]);
					// Planes that are not ready never enter allPlanes. If such a plane was known
					// before, it is unloaded as removed.
					if( ad.isReady() ) {
						if( isCancelled() ) break;
						Integer hashCode = new Integer(ad.getPlaneHashCode());
						synchronized( allPlanes ) { allPlanes.add(hashCode); }
						planesToRemove.remove(hashCode);

						final String planeType = ad.getPlaneType();
						oldPrgMsg = progressMessage;
						progressMessage = stack[i];
						firePropertyChange("ProgressMessage", oldPrgMsg, progressMessage);
						if( planeType.equals(DRAWING_PLAN) ) {
							if( isCancelled() ) break;
							// Existing wrappers are kept as they are. Only new hash codes create a
							// wrapper and register it with the plugin.
							if( !drawings.containsKey(hashCode) ) {
								Drawing newDrawing = new Drawing(ad, AladinProxy.this, plugin);
								synchronized( allPlanes ) { drawings.put(hashCode, newDrawing); }
								plugin.addSEDSource(newDrawing);
							}
						} else if( planeType.equals(AladinProxy.IMAGE_PLAN) || planeType.equals(AladinProxy.IMAGE_ALGO_PLAN) || planeType.equals(AladinProxy.IMAGE_RESAMP_PLAN) || planeType.equals(AladinProxy.IMAGE_ALL_SKY_PLAN) ) {
							if( isCancelled() ) break;
							AladinImage ai = images.get(hashCode);
							if( ai == null ) {
								ai = new AladinImage(ad, AladinProxy.this);
								try {
									// A characterization failure is logged, but the image is still
									// stored and added to the plugin.
									ai.setCharacterization(CharacManager.getCharacterization(ai));
								} catch (CharacterizationException ce) {
									ErrorsLog.getCurrentInstance().addRefreshException(ce);
								}
								synchronized( allPlanes ) { images.put(hashCode, ai); }
								plugin.addImage(ai);
							}
						}
					}
				} catch( AladinException e ) {
					System.out.println("((X)) [RalroVik] Unable to load the "+(i+1)+"-th plane, named \""+stack[i]+"\" because: "+e.getMessage()+" !");
					ErrorsLog.getCurrentInstance().addRefreshException(new SEDException(e, "Unable to load the "+(i+1)+"-th plane (named \""+stack[i]+"\") of the Aladin stack !"));
				}
				// Step 1 takes the first 40 percent. With 10 planes, i = 4 gives 4/10 * 40 = 16.
				this.setProgress((int)((double)i/stack.length * loadingShare));
			}

			// 2nd STEP : UNLOAD REMOVED PLANES //////////////////////////////////////
			// A synchronization cancelled in step 1 unloads nothing: the planes it has not scanned
			// yet stay known, for the next synchronization to scan.
			if( isCancelled() ) {
				synchronized( allPlanes ) { allPlanes.addAll(planesToRemove); }
				return null;
			}
			oldPrgMsg = progressMessage;
			progressMessage = "Cleaning...";
			firePropertyChange("ProgressMessage", oldPrgMsg, progressMessage);			
			Iterator<Integer> itIntCleaner = planesToRemove.iterator();

			int count = 0;
			while(itIntCleaner.hasNext()) {
				Integer i = itIntCleaner.next();
				// removeSEDSource is called even when no drawing was stored under this hash code.
				Drawing d;
				AladinImage img;
				synchronized( allPlanes ) {
					d = drawings.remove(i);
					img = images.remove(i);
				}
				plugin.removeSEDSource(d);
				if( d != null )
					d.disconnectFromAladin();
				if( img != null ) {
					plugin.removeImage(img);
				}
				count++;
				// Step 2 takes the share from 40 to 70 percent, since 100 - 40 - 30 = 30. With 4
				// planes to remove, the second one gives 40 + 0.5 * 30 = 55.
				this.setProgress((int)(loadingShare+(double)count/planesToRemove.size() * (100 - loadingShare - 30)));
			}

			// 3rd STEP : UPDATE DRAWING SOURCES /////////////////////////////////////
			if( isCancelled() ) return null;
			oldPrgMsg = progressMessage;
			progressMessage = "Updating drawings...";
			firePropertyChange("ProgressMessage", oldPrgMsg, progressMessage);			
			Iterator<Drawing> drawingsIt = drawings.values().iterator();

			count = 0;
			while(drawingsIt.hasNext()) {
				if( isCancelled() ) return null;
				Drawing d = drawingsIt.next();
				// Frozen drawings keep their content and are not updated.
				if( !d.isFrozen() )
					d.update();
				count++;
				// Step 3 takes the last 30 percent. With 2 drawings, the first one gives 70 + 0.5
				// * 30 = 85.
				this.setProgress((int)(70.0 + (double)count/drawings.size() * 30.0));
			}

			if( !isCancelled() )
				this.setProgress(100);
			firePropertyChange("ProgressMessage", progressMessage, isCancelled() ? "Cancelled !" : "Synchronized !");
			// loader is cleared only when step 3 ends, and only if it is still this worker. An early
			// return on cancel leaves it set.
			if( loader == this )
				loader = null;
			return null;
		}
	}

	@Override
	public void addObserver(final VOObserver app, final int eventMasq) {
	}

	@Override
	public InputStream getFITS(final String dataID) {
		return null;
	}
	@Override
	public InputStream getVOTable(final String dataID) {
		return null;
	}
	@Override
	public String putFITS(final InputStream in, final String label) {
		return null;
	}
	@Override
	public String putVOTable(final InputStream in, final String label) {
		return null;
	}
	@Override
	public String putVOTable(final VOApp app, final InputStream in, final String label) {
		return null;
	}
	@Override
	public void selectVOTableObject(final String[] oid) {
	}

	@Override
	public void setVisible(final boolean flag) {
	}
	@Override
	public void showVOTableObject(final String[] oid) {
	}

	@Override
	public void pixel(final double pixValue) {
	}

	@Override
	public void position(final double ra, final double dec) {
	}

	public String execCommand(final String cmd) {
		// Commands are handled only while interacting and while whenAllRefreshing() returns
		// ON_ANY_ALADIN_MODIFICATION.
		// Both "info stackEvent" and any "set " command start a synchronization. The result is
		// always an empty string.
		if( !interacting
			|| UserPreferences.getCurrentInstance().whenAllRefreshing() != UserPreferences.ON_ANY_ALADIN_MODIFICATION )
			return "";

		if( cmd.equals("info stackEvent") ) {
			if( UserPreferences.getCurrentInstance().whenAllRefreshing() == UserPreferences.ON_ANY_ALADIN_MODIFICATION ) { 
				synchronize();
			}
		} else if( cmd.startsWith("set ") ) {
			synchronize();
		}
		return "";
	}
}
