// STAND-IN: replaces the host's time library, which cannot be had here.
// The two static date conversions the plug-in calls, and no more.
package cds.astro;

public class Astrotime {

	/** Julian date of the Unix epoch (1970-01-01T00:00:00 UTC). */
	private static final double JD_UNIX_EPOCH = 2440587.5;

	/** Offset between a Julian date and a modified Julian date. */
	private static final double JD_MJD_OFFSET = 2400000.5;

	/** Julian date of a Unix time given in milliseconds. */
	public static double ms2JD(long ms) {
		return JD_UNIX_EPOCH + ms / 86400000.0;
	}

	/** Modified Julian date of a Julian date. */
	public static double JD2MJD(double jd) {
		return jd - JD_MJD_OFFSET;
	}
}
