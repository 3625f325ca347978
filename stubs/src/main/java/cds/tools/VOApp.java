// STAND-IN: replaces the host's application interface, which cannot be had here.
// The members the plug-in's AladinProxy implements, and no more.
package cds.tools;

import java.io.InputStream;

public interface VOApp {

	public void addObserver(VOObserver app, int eventMasq);

	public InputStream getFITS(String dataID);

	public InputStream getVOTable(String dataID);

	public String putFITS(InputStream in, String label);

	public String putVOTable(InputStream in, String label);

	public String putVOTable(VOApp app, InputStream in, String label);

	public void selectVOTableObject(String[] oid);

	public void showVOTableObject(String[] oid);

	public void setVisible(boolean flag);

	/** The host tells an observer of a stack change through this call ("info stackEvent"). */
	public String execCommand(String cmd);
}
