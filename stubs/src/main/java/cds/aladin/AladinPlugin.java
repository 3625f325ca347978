// STAND-IN: replaces the host program's plug-in base class, which cannot be had here.
// The host sets the field aladin, then calls exec(); cleanup() releases nothing on the host side.
package cds.aladin;

public abstract class AladinPlugin {

	/** The host running this plug-in. */
	public Aladin aladin;

	/** Called by the host to start the plug-in. */
	public abstract void exec() throws AladinException;

	/** Called when the plug-in stops. The host has nothing to release, so it exits nothing. */
	public void cleanup() {
	}
}
