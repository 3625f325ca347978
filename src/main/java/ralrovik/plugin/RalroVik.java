package ralrovik.plugin;

import cds.aladin.AladinException;
import cds.aladin.AladinPlugin;

import java.awt.Color;
import java.io.File;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.astrogrid.samp.Client;
import org.astrogrid.samp.Message;
import org.astrogrid.samp.Metadata;
import org.astrogrid.samp.Response;
import org.astrogrid.samp.client.DefaultClientProfile;
import org.astrogrid.samp.client.HubConnector;
import org.astrogrid.samp.client.ResultHandler;
import org.astrogrid.samp.client.SampException;

import ralrovik.errors.ErrorsLog;
import ralrovik.errors.ErrorsNotifier;
import ralrovik.errors.SEDException;
import ralrovik.graphe.FrameOfReference;
import ralrovik.graphe.Serie;
import ralrovik.interfaceGraphique.ISEDPluginGI;
import ralrovik.interfaceGraphique.SEDFrame;
import ralrovik.sed.SED;
import ralrovik.sed.source.SEDSource;
import ralrovik.sed.source.SEDSourceListener;
import ralrovik.sed.source.SourcesGroup;
import ralrovik.sed.source.aladin.PhotometrySource;
import ralrovik.sed.source.operation.Operation;
import ralrovik.sed.unit.XAxis;
import ralrovik.sed.unit.YAxis;

/**
 * <p><b> Aladin plugin which generates SEDs (Spectral Energy Distributions) from images
 * loaded in Aladin. </b></p>
 * <p>Built SEDs can be shown in the plugin GUI and sent to SAMP compatible applications.</p>
 */
public class RalroVik extends AladinPlugin implements SEDSourceListener {
	
	/** Plugin version */
	public static final String VERSION = "v2.0 - 15/06/2012 - Aladin v7.510";
	
	/** Directory of the icons of the plugin */
	public static final String ICONS_DIR = "/ralrovik/interfaceGraphique/icons/";
	
	/** Directory of the plugin which contains its configuration */
	public static final String RALROVIK_DIR = System.getProperty("user.home") + File.separatorChar + ".aladin" + File.separatorChar + "RalroVik";
	
	/** Complete filename of the configuration of the plugin */
	public static final String RALROVIK_CONF_FILE = RALROVIK_DIR + File.separatorChar + "RalroVik.conf";

	/** Constant which identifies a SAMP command to send a VOTable. */
	protected static final String SEND_VOTABLE = "table.load.votable";

	/** Constant which identifies a SAMP command to send a spectrum. */
	protected static final String SEND_SSA = "spectrum.load.ssa-generic";

	/** Number of spectrums or votables sent. It is used to name the different sent files. */
	protected static int nbFileSentBySamp = 0;
	
	/** Object managing the SAMP connection. */
	protected HubConnector sampConnector = null;
	
	/** Indicates whether the plugin is running. */
	protected boolean running = false;
	
	/** Object allowing to manage, in light way, Aladin data/GUI. */
	protected AladinProxy proxy = null;
	
	/** The abscissa axis. */
	protected XAxis abscissa = null;
	/** The ordinate axis. */
	protected YAxis ordinate = null;
	
	/** List of the SED sources. */
	protected SEDSourcesList sedSources = null;
	
	/** GUI of the plugin. */
	protected ISEDPluginGI gui = null;

	/** Returns the name of the menu item which launches the plugin. */
	public String menu() {
		return "RalroVik";
	}

	/** <p>Returns the name (or title) of the category of this plugin.</p>
	 * 
	 * @return	null: this plugin doesn't belong to a particular category. */
	public String category() {
		return null;
	}

	/** Returns the description of the plugin. */
	public String description() {
		return "    RalroVik is an Aladin plugin which allows to generate interactively SED (Spectral Energy Distribution) from images loaded in Aladin.\n\n"
				+ "    Built spectrums can be exported in several formats (ASCII, XML, VOTable) or they can be sent to SAMP compatible application (i.e. VOSpec, Splat-VO, Topcat).";
	}

	/** Returns the plugin's author. */
	public String author() {
		return "Sample Author [CDS]";
	}

	/** Returns the plugin's version. */
	public String version() {
		return VERSION;
	}

	/** <p>Returns the URL of the plugin's webpage.</p>
	 * @return	an empty string: no web page. */
	public String url() {
		return "";
	}

	/** Returns the script command of this plugin. */
	public String scriptCommand() {
		return "ralroVik";
	}

	/** Returns the usage of the script command. */
	public String scriptHelp() {
		return " USAGE: " + scriptCommand() + "\nStart the plugin \"RalroVik\".";
	}

	/** Indicates if the plugin is running or not. */
	public boolean isRunning() { return running; }

	/** <p>Launch the plugin and create all the objects needed.</p>
	 * <p>Called when Aladin launches the plugin.</p> */
	public void exec() throws AladinException {
		// A second launch is ignored. The flag is set before setup and reset only if the axes
		// cannot be built, in which case the GUI and proxy are never created.
		if (running) return;
		running = true;

		// Load plugin configuration (its directory is created on a first use, so that it can be saved):
		new File(RALROVIK_DIR).mkdirs();
		UserPreferences.setCurrentInstance(new File(RALROVIK_CONF_FILE));

		// Register to SAMP:
		registerToSamp();

		// Create the two axis:
		try {
			abscissa = new XAxis();
			ordinate = new YAxis(abscissa);
		}catch(SEDException se){
			se.printStackTrace();
			running = false;
			// cleanup() is not run for a plugin which is not running: SAMP is left here.
			unregisterFromSamp();
			return;
		}

		// Create the lists of SED sources:
		sedSources = new SEDSourcesList(5);

		// Create a proxy to manage Aladin Data/GUI in a light way:
		proxy = new AladinProxy(aladin, this);

		// Create the main GUI and the plotter:
		gui = new SEDFrame(this, new FrameOfReference(abscissa, ordinate));
		// The GUI object must also implement ErrorsNotifier, otherwise this cast fails.
		ErrorsLog.getCurrentInstance().setNotifier((ErrorsNotifier)gui);

		// Link the progress listener of the main GUI to the proxy:
		proxy.setLoaderListener(gui.getAladinProgressListener());

		gui.setVisible(true);

		// Add Aladin plugin listeners:
		aladin.addObserver(proxy, 4);
		aladin.addObserver(proxy, 8);

		// Synchronization runs last, once the listeners, the progress listener and the visible GUI
		// all exist.
		proxy.synchronize();
	}

	/** <p>Close the GUI, unregister from SAMP, stop the synchronization with Aladin,
	 * save the configuration and clear the error log.</p>
	 * 
	 * <p><i>super.cleanup() is called at the end to really quit the plugin.</i></p> */
	@Override
	public void cleanup() {
		// When the plugin is not running, super.cleanup() is not called either.
		if (!running) return;

		// The GUI is closed while the plugin is still flagged as running.
		gui.close();

		running = false;

		unregisterFromSamp();
		
		// Remove Aladin plugin listeners:
		aladin.addObserver(proxy, 0);
		// Synchronization is stopped before the proxy reference is dropped.
		proxy.stopSynchronizing();
		proxy = null;
		
		// Clear the SED sources list:
		sedSources = null;
		
		// Clear the two axis:
		abscissa = null;
		ordinate = null;

		// Save the plugin configuration (modified by the user in the plugin):
		UserPreferences.saveCurrentInstance(new File(RALROVIK_CONF_FILE));

		// Save the error log, if the user preferences ask for it:
		if (UserPreferences.getCurrentInstance().saveErrorsLog)
			ErrorsLog.getCurrentInstance().writeLog(new File(RALROVIK_DIR));

		// Clear the error log:
		ErrorsLog.getCurrentInstance().clear();
		// The GUI that acted as notifier has been closed above, so it is detached from the error
		// log.
		ErrorsLog.getCurrentInstance().setNotifier(null);
		ErrorsLog.setCurrentInstance(null);

		UserPreferences.setCurrentInstance((UserPreferences)null);

		// This must stay last, after every plugin resource has been released.
		super.cleanup();
	}

	/**
	 * @return	The Abscissa axis.
	 * 
	 * @see XAxis
	 */
	public final XAxis getXAxis(){ return abscissa; }
	/**
	 * @return	The Ordinate axis.
	 * 
	 * @see YAxis
	 */
	public final YAxis getYAxis(){ return ordinate; }
	/**
	 * @return	The Aladin Proxy.
	 * 
	 * @see AladinProxy
	 */
	public final AladinProxy getAladinProxy(){ return proxy; }
	
	/* ************************************************** */
	/* *************** SED SOURCES METHODS ************** */
	/* ************************************************** */
	/**
	 * Add the given SED source to the list.
	 * 
	 * @param src	The SED source to add.
	 * 
	 * @return	true if the source has been added successfully to the list of SEDS sources.
	 */
	public boolean addSEDSource(final SEDSource src) {
		// A null source or one the list refuses is rejected. The listener is attached only when
		// the source was actually added.
		if (src != null && sedSources.add(src)) {
			src.addSEDSourceListener(this);
			return true;
		}else
			return false;
	}
	
	/**
	 * Get the index-th SED source.
	 * 
	 * @param index	The index of the SED source to get.
	 * 
	 * @return	The asked SED source.
	 */
	public final SEDSource getSEDSource(final int index) {
		return sedSources.get(index);
	}
	
	/**
	 * Get an iterator over SED sources.
	 * 
	 * @return	An iterator over all SED sources.
	 */
	public final Iterator<SEDSource> getSEDSources() {
		return sedSources.iterator();
	}
	
	/**
	 * Get an array of all SED sources.
	 * 
	 * @return	The array of all SED sources.
	 */
	public SEDSource[] getAllSEDSources() {
		return sedSources.toArray();
	}
	
	
	/**
	 * Get the number of SED sources available.
	 * 
	 * @return	The number of SED sources.
	 */
	public final int getNbSEDSources() {
		return sedSources.size();
	}
	
	/**
	 * Remove the given SED source.
	 * 
	 * @param sedSrc	The SED source to remove.
	 * 
	 * @return	true if the source has been removed successfully from the list of SED sources.
	 */
	public final boolean removeSEDSource(final SEDSource sedSrc) {
		if(sedSrc != null) {
			// The listener is removed and an Operation stops watching its SEDs even if the source
			// was not found in the list.
			boolean removed = sedSources.remove(sedSrc);
			sedSrc.removeSEDSourceListener(this);
			
			if(sedSrc instanceof Operation) {
				((Operation)sedSrc).unwatchSEDs();
			}
			
			return removed;
		}else
			return false;
	}

	/**
	 * Remove the index-th SED source.
	 * 
	 * @param index	The index of the SED source to remove.
	 * 
	 * @return	true if a source has been removed successfully from the list, false either.
	 */
	public final boolean removeSEDSource(final int index) {
		// Success is judged only by a non-null returned source.
		SEDSource sedSrc = sedSources.remove(index);
		if (sedSrc != null) {
			sedSrc.removeSEDSourceListener(this);
			// As in removeSEDSource(SEDSource), an Operation stops watching its SEDs.
			if(sedSrc instanceof Operation)
				((Operation)sedSrc).unwatchSEDs();
			return true;
		}else
			return false;
	}
	
	/**
	 * Remove all the SED sources at the given indexes.
	 * 
	 * @param indexes	The indexes of the SED sources to remove.
	 */
	public final void removeSEDSources(final int[] indexes){
		// Indexes are removed from last to first so that each removal does not shift the positions
		// still to be removed. This only works if the array is sorted in ascending order. For
		// example, {1, 3} removes index 3 and then index 1, whereas going forwards would remove
		// index 1 and then the element that was originally at index 4.
		for(int i=indexes.length-1; i>=0; i--)
			removeSEDSource(indexes[i]);
	}
	
	/**
	 * See {@link SEDSourceListener#sedAdded(SED, SEDSource)}.
	 */
	public void sedAdded(final SED newSed, final SEDSource src){
		showSED(newSed);
		
		// Aladin synchronization is turned off only when this preference is AFTER_EACH_ONE.
		if(UserPreferences.getCurrentInstance().whenDeactivatingInteractions() == UserPreferences.AFTER_EACH_ONE)
			gui.enableAladinSync(false);
	}
	
	/**
	 * See {@link SEDSourceListener#sedRemoved(SED, SEDSource)}.
	 */
	public void sedRemoved(final SED removedSed, final SEDSource src){
		// The SED is hidden only once it is empty, so a SED that still holds points stays on the
		// plot.
		if(removedSed != null && removedSed.isEmpty())
			hideSED(removedSed);
	}
	
	/* ************************************************** */
	/* **************** SEDS LIST METHODS *************** */
	/* ************************************************** */
	/**
	 * Get an iterator over all SEDs created.
	 * 
	 * @return	An iterator over all SEDs created.
	 */
	public final Iterator<SED> getSEDs() { return sedSources.getSEDs(); }
	
	/**
	 * Get the number of SEDs available.
	 * 
	 * @return	The number of SEDs.
	 */
	public final int getNbSEDs() {
		// The count is found by walking the whole iterator, so it costs time linear in the number
		// of SEDs.
		int count = 0;
		Iterator<SED> it = getSEDs();
		
		while(it.hasNext()) {
			count++;
			it.next();
		}
		
		return count;
	}
	
	/**
	 * Show the given SED on the plotter area.
	 * 
	 * @param sed	The SED to show.
	 */
	public final void showSED(final SED sed) {
		if (sed != null)
			gui.addSerie(sed);
	}
	
	/**
	 * Hide the given SED from the plotter area.
	 * 
	 * @param sed	The SED to hide.
	 */
	public final void hideSED(final SED sed) {
		if (sed != null) {
			gui.removeSerie(sed);

			SEDSource src = sed.getSource();
			if (src != null) {
				// A photometry source still connected to Aladin is kept in the list, but it is
				// frozen and only loses its SED. Any other source is removed from the list
				// entirely.
				if (src instanceof PhotometrySource && !((PhotometrySource)src).isDisconnectedFromAladin()) {
					src.freeze(true);
					src.removeSED();
				}else
					removeSEDSource(src);
			}
		}
	}
	
	/**
	 * Hide the given SEDs from the plotter area.
	 * 
	 * @param seds	The SEDs to hide.
	 */
	public final void hideSEDs(final SED[] seds) {
		for(SED s : seds)
			hideSED(s);
	}

	/**
	 * Hide the SED(s) linked with the given SED source from the plotter.
	 * 
	 * @param sedSrc	The SED source whose SED(s) must be hidden.
	 */
	public final void hideSEDs(final SEDSource sedSrc) {
		if(sedSrc == null)
			return;
		
		if (sedSrc instanceof SourcesGroup) {
			Iterator<SED> it = ((SourcesGroup)sedSrc).getSEDs();
			while(it.hasNext())
				hideSED(it.next());
		}else
			hideSED(sedSrc.getSED());
	}
	
	/**
	 * Get the color of the given SED.
	 * 
	 * @param sed	The SED to get its color.
	 * 
	 * @return	The Color object, or null if the SED isn't displayed.
	 */
	public final Color getColor(final SED sed){
		Serie serie = gui.getSerie(sed);
		return serie == null ? null : serie.getColor();
	}
	
	/* ************************************************** */
	/* ************** AladinImage METHODS *************** */
	/* ************************************************** */
	/**
	 * Add the given image to the GUI.
	 * 
	 * @param img	The AladinImage to add.
	 */
	public void addImage(final AladinImage img){
		if(img != null)
			gui.addImage(img);
	}
	
	/**
	 * Remove the given image from the GUI.
	 * 
	 * @param img	The AladinImage to remove.
	 */
	public void removeImage(final AladinImage img){
		if(img != null)
			gui.removeImage(img);
	}
	
	/* ************************************************** */
	/* ****************** SAMP METHODS ****************** */
	/* ************************************************** */
	/**
	 * Indicates if the plugin is actually registered to SAMP.
	 * 
	 * @return	true if the plugin is registered to SAMP.
	 */
	public final boolean isSampConnected(){
		// This returns false before the first registration and after cleanup(), when the connector
		// is null.
		if(sampConnector != null && sampConnector.isConnected()){
			return true;
		}
		return false;
	}
	
	/**
	 * <p>Register the RalroVik to SAMP network if it isn't yet.</p>
	 * @return	true if the plugin is registered to SAMP.
	 */
	private final boolean registerToSamp() {
		if(!isSampConnected()) {
			sampConnector = new HubConnector( DefaultClientProfile.getProfile() );

			Metadata metadata = new Metadata();
			metadata.setName("Aladin/SED Plugin");  
			metadata.setDescriptionText("Aladin plugin to generate SED from loaded images.");
			metadata.setIconUrl("http://icons.example/images/chart.gif");
			sampConnector.declareMetadata( metadata );

			sampConnector.declareSubscriptions( sampConnector.computeSubscriptions() );

			sampConnector.setActive(true);
			// With autoconnect set, the connector keeps retrying every 3 seconds, so a hub started
			// later is still joined.
			sampConnector.setAutoconnect(3); // automatically reconnects if hub is stopped/started
		}
		
		// If no hub is running, registration fails; this is only logged and the plugin keeps
		// working without SAMP.
		if(!isSampConnected()) {
			ErrorsLog.getCurrentInstance().addException(
				new SEDException("No SAMP connection",
					"SAMP registering",
					"RalroVik is NOT registered to SAMP !"
				)
			);
		}

		return isSampConnected();
	}
	
	/**
	 * <p>Disconnects the RalroVik from the SAMP network and deletes the sent files.</p>
	 * @return	true.
	 */
	private final boolean unregisterFromSamp(){
		// The connector is assumed non-null here, which holds once exec() has called
		// registerToSamp().
		sampConnector.setActive(false);
		sampConnector = null;

		//remove all 'sent spectrum' files :
		for (int i = 0; i < nbFileSentBySamp; i++) {
			File f = new File("spectrumRalroVikForSamp"+i+".xml");
			if (f.exists()) f.delete();
		}
		nbFileSentBySamp = 0;

		return true;
	}
	
	/**
	 * Retrieve all the SAMP clients subscribed to the supported MTypes.
	 * 
	 * @return	An object containing all needed info of the list. <br/><br/>{<lv1_KEY, lev1-Object>}<br/>
	 * 			where lv1_KEY = the MType and lev1_OBJECT = {<lv2_KEY, lev2_OBJECT>} where<br/>
	 * 			lv2_KEY = the SAMP id of a client and lev2_OBJECT = {name/image url}.<br/>
	 */
	public final Map<String, HashMap<String, Object[]>> getSampClients(){
		if(isSampConnected()){
			try{
				HashMap<String, HashMap<String, Object[]>> mtypeToClients = new HashMap<String, HashMap<String, Object[]>>();
				// Icon URLs are returned only when a network interface is up. Otherwise null is
				// stored in their place.
				boolean networkOK = hasInternetConnection();
				
				// The order of this array matters. Because a client is kept only under the first
				// MType it appears in, a client subscribed to both is listed under
				// table.load.votable and never under the SSA MType.
				String[] mtypes = { SEND_VOTABLE, SEND_SSA };
				Map<String, Client> allClients = sampConnector.getClientMap();
				Iterator<String> itIds = null;
				HashMap<String, Object[]> clientsTmp = null;
				ArrayList<String> vAdded = new ArrayList<String>();
				String id = null;
				Metadata metadata = null;

				for(int i = 0; i < mtypes.length; i++) {
					itIds = sampConnector.getConnection().getSubscribedClients(mtypes[i]).keySet().iterator();
					clientsTmp = new HashMap<String, Object[]>();
					
					while(itIds.hasNext()) {
						id = itIds.next();
						// Every subscribed id is assumed to be present in the client map.
						metadata = allClients.get(id).getMetadata();
						
						// A client is listed only under the first MType it is subscribed to:
						if(!vAdded.contains(id)) {
							clientsTmp.put(id, new Object[]{metadata.getName(), (networkOK ? metadata.getIconUrl() : null)});
							vAdded.add(id);
						}
					}
					
					mtypeToClients.put(mtypes[i], clientsTmp);
				}
				
				return mtypeToClients;
			}catch(SampException e){
				e.printStackTrace();
				ErrorsLog.getCurrentInstance().addException(new SEDException(e, "Getting SAMP receivers list"));
			}
		}
		
		// An empty map, never null, is returned when SAMP is not connected or the query failed.
		return new HashMap<String, HashMap<String, Object[]>>();
	}
	
	/**
	 * <p>Returns the name of the next file which would be sent to an external application (SAMP).</p>
	 * @return	The name of the next file which will be sent.
	 */
	public final static String getNextSendFileName(){
		// The counter only advances in a ResultHandler's done(), so this name stays the same until
		// a pending send completes. With the counter at 2 this returns
		// "spectrumRalroVikForSamp2.xml".
		return "spectrumRalroVikForSamp"+nbFileSentBySamp+".xml";
	}
	
	/**
	 * Send a file, which contains a spectrum or a table, to a SAMP external client.
	 * 
	 * @param mtype		MType of the message.
	 * @param clientId	ID of the receiver client.
	 * @param f			The file to send.
	 * @param name		The VOTable/SSA name.
	 * 
	 * @see #SEND_SSA
	 * @see #SEND_VOTABLE
	 */
	public void sendTo(final String mtype, final String clientId, final File f, final String name){
		// A null mtype throws here. An unknown one is only logged.
		if(mtype.equals(SEND_VOTABLE))
			sendVOTable(clientId, f, name);
		else if(mtype.equals(SEND_SSA))
			sendSSA(clientId, f, name);
		else{
			ErrorsLog.getCurrentInstance().addException(
				new SEDException("Nothing has been sent",
					"Sending the spectrum named \""+name+"\" via SAMP",
					"The spectrum hasn't been sent because the given MType is unknown: \""+mtype+"\"."
				)
			);
		}
	}
	
	/**
	 * <p>Send a spectrum to a SAMP external client.</p>
	 * 
	 * @param clientId	ID of the receiver client.
	 * @param f			The file to send.
	 * @param name		The VOTable/SSA name.
	 */
	public void sendSSA(final String clientId, final File f, final String name){
		// Nothing is sent, and nothing is logged, when SAMP is down or the client id is null or
		// blank.
		if(isSampConnected() && clientId != null && clientId.trim().length() > 0){
			Map<String, String> ssaMeta = new HashMap<String, String>();
			ssaMeta.put("VOX:Image_Title", name);
			ssaMeta.put("DATA_LINK", "file:"+f.getAbsolutePath());
			
			Message msg = new Message(SEND_SSA);
			msg.addParam("url", "file:"+f.getAbsolutePath());
			msg.addParam("meta", ssaMeta);
			msg.addParam("spectrum-id", name);
			msg.addParam("name", name);
			
			// Response of the SAMP application receiving the spectrum:
			ResultHandler sendResHandler = new ResultHandler() {		
				public void result(Client responder, Response response){}
				// The counter advances whenever the call finishes, whatever the receiver answered,
				// so that the next file gets a new name. The counter is static, so it is shared by
				// every plugin instance.
				public void done(){ nbFileSentBySamp++; }
			};
			
			try {
				// The call is asynchronous and times out after 10 seconds. Only failures raised at
				// once are caught here.
				sampConnector.call(clientId, msg, sendResHandler, 10);
			}catch(SampException e){
				ErrorsLog.getCurrentInstance().addException(
					new SEDException("Nothing has been sent",
						"Sending the spectrum named \""+name+"\" in SSA via SAMP",
						"The spectrum hasn't been sent because: "+e.getMessage()
					)
				);
			}
		}
	}
	
	/**
	 * <p>Send a VOTable to a SAMP external client.</p>
	 * 
	 * @param clientId	ID of the receiver client.
	 * @param f			The file to send.
	 * @param name		The VOTable name.
	 */
	public void sendVOTable(final String clientId, final File f, final String name){
		if(isSampConnected() && clientId != null && clientId.trim().length() > 0){
			Message msg = new Message(SEND_VOTABLE);
			msg.addParam("name", name);
			msg.addParam("table-id", name);
			msg.addParam("url", "file:"+f.getAbsolutePath());

			// Response of the SAMP application receiving the spectrum:
			ResultHandler sendResHandler = new ResultHandler() {
				public void result(Client responder, Response response) {}
				public void done(){ nbFileSentBySamp++; }
			};

			try {
				sampConnector.call(clientId, msg, sendResHandler, 10);
			}catch(SampException e){
				ErrorsLog.getCurrentInstance().addException(
					new SEDException("Nothing has been sent",
						"Sending the spectrum named \""+name+"\" in VOTable via SAMP",
						"The spectrum hasn't been sent because: "+e.getMessage()
					)
				);
			}
		}
	}
	
	/**
	 * <p>Indicates if a non-loopback network interface is up.</p>
	 * @return	true if a connection is available.
	 */
	public static final boolean hasInternetConnection(){
		boolean networkOK = false;
		
		try{
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while(interfaces.hasMoreElements()){
				NetworkInterface interfac = interfaces.nextElement();
				// Loopback interfaces are ignored, and any non-loopback interface that is up
				// counts. This shows a network is present, not that a given host can be reached.
				if(!interfac.isLoopback())
					networkOK = interfac.isUp() || networkOK;
			}
			return networkOK;
		}catch(Exception ex){
			networkOK = false;
		}
		
		return networkOK;
	}
}
