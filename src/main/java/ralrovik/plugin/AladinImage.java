package ralrovik.plugin;

import cds.aladin.AladinData;
import cds.aladin.AladinException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;

import ralrovik.characterization.Characterization;
import ralrovik.characterization.HeaderFits;
import ralrovik.errors.ErrorsLog;
import ralrovik.errors.SEDException;
import ralrovik.sed.source.aladin.Drawing;

/**
 * Wraps one Aladin image plane with its label, URL, FITS header and characterization. The plane
 * and URL become null once the image is removed.
 */
public class AladinImage {
	protected final AladinProxy proxy;
	protected AladinData plane = null;
	protected String label = null;
	protected URL url;
	protected HeaderFits headerFits;
	protected Characterization characterization;
	protected String fileType=null;
	
	protected final boolean isAllSky;

	public AladinImage(final AladinData ad, final AladinProxy aladinProxy) {
		super();
		proxy = aladinProxy;
		this.plane = ad;
		label = ad != null ? ad.getLabel() : "";

		// isAllSky is true only when the plane is non-null, has a type, and that type equals
		// IMAGE_ALL_SKY_PLAN. A null plane type gives false.
		isAllSky = ad != null && ad.getPlaneType() != null ? ad.getPlaneType().equals(AladinProxy.IMAGE_ALL_SKY_PLAN) : false;
		// For an all-sky plane the origin string is preferred as the image URL. If the origin does
		// not parse as a URL, the plane's own URL is used instead.
		if( isAllSky && ad.getOrigin() != null ) {
			try {
				url = new URL(ad.getOrigin());
			} catch (MalformedURLException mue) {
				url = ad.getUrl();
			}
		} else
			url = ad.getUrl();

		loadHeaderFits();

		characterization = null;
	}

	protected void loadHeaderFits() {
		if( plane == null )
		return;

		// The header is reset first so that a failed read leaves null rather than an earlier
		// header. Read failures are logged as refresh exceptions and are not thrown.
		this.headerFits = null;
		try {
			this.headerFits = new HeaderFits(plane.getFitsHeader());
		} catch(IOException e) {
			ErrorsLog.getCurrentInstance().addRefreshException(new SEDException(e, "While getting the FITS header of \"" + label + "\"."));
		} catch(AladinException e) {
			ErrorsLog.getCurrentInstance().addRefreshException(new SEDException(e, "While getting the FITS header of \"" + label + "\"."));
		}
	}

	public final AladinData getPlane() {
		return plane;
	}
	public final boolean isAllSky() {
		return isAllSky;
	}

	/** Assure la mise à jour du nom de l'image. */
	public final void updateName() {
		if( plane != null )
			label = plane.getLabel();
	}

	/** A appeler juste avant la suppression complète de cette image. */
	public final void noMoreImage() {
		if( plane != null )
			label = plane.getLabel();
		// The label is read before the plane is dropped, so getName and toString keep the last
		// known name.
		this.plane = null;
		this.url = null;
	}

	/** Ré-initialise cette image avec les informations de l'image <i>img</i>.<br />
	 * Si <i>img</i> est <i>null</i> ou si <i>indPlan</i> est négatif, cette image est considérée comme supprimée.
	 * @param img la nouvelle image trouvée
	 * @param indPlan la nouvelle position de cette image dans la pile
	 */
	public final void setImage(final AladinData img, final int indPlan) {
		if( img == null || indPlan < 0 ) {
			this.noMoreImage();
		} else {
			this.plane = img;
			this.label = img.getLabel();
			this.url = this.plane.getUrl();
			this.loadHeaderFits();
			// A new plane makes the old characterization stale, so it is dropped until
			// setCharacterization is called again.
			this.characterization = null;
		}
	}

	public final String getName() {
		return label;
	}

	public final URL getImageUrl() {
		return url;
	}

	public final HeaderFits getHeaderFits() {
		return headerFits;
	}

	public final boolean hasCharacterization() {
		if( characterization != null )
			return true;
		return false;
	}
	public final Characterization getCharacterization() {
		return characterization;
	}
	public final void setCharacterization(final Characterization charac) {
		characterization = charac;
		// Setting the characterization always refreshes the related drawings, even when the new
		// value is null or unchanged.
		characterizationUpdated();
	}
	/** A appeler lorsque l'objet (l'instance) {@link Characterization} de cette image a été mis à jour. */
	public final void characterizationUpdated() {
		// Each drawing that the proxy returns for this plane (the drawings stacked after it) is
		// refreshed with update(true).
		Iterator<Drawing> it = proxy.getDrawings(plane).iterator();
		while(it.hasNext()) {
			it.next().update(true);
		}
	}

	public final String getImageType() {
		return fileType;
	}
	public final void setImageType(final String type) {
		fileType = type;
	}

	/**
	 * Returns an Aladin command which will reproduce this image.
	 * @param drawIfRequired <i>true</i> to allow this function to draw the corresponding SED if it needs, <i>false</i> otherwise.
	 * @return An Aladin command which reverses the content of this image.
	 */
	public String toAladinCommand(final boolean drawIfRequired) {
		return "";
	}
	@Override
	public String toString() { return label; }
	
}
