// STAND-IN: replaces the host's observer interface, which cannot be had here.
// The members the plug-in's AladinProxy implements, and no more.
package cds.tools;

public interface VOObserver {

	/** Called by the host when the user points at a sky position. */
	public void position(double ra, double dec);

	/** Called by the host when the user points at a pixel value. */
	public void pixel(double pixValue);
}
