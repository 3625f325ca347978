// STAND-IN: replaces the host's EPS writer, which cannot be had here.
// It hands on to xmlgraphics-commons, so the file written is a real EPS of what is drawn.
package cds.image;

import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;

import org.apache.xmlgraphics.java2d.GraphicContext;
import org.apache.xmlgraphics.java2d.ps.EPSDocumentGraphics2D;

public class EPSGraphics extends EPSDocumentGraphics2D {

	/** Starts an EPS document of the given size on <i>out</i>.
	 * The title, the third argument and the origin are not used by this stand-in. */
	public EPSGraphics(PrintStream out, String title, Object unused, int x, int y, int width, int height) {
		super(false);
		setGraphicContext(new GraphicContext());
		try {
			setupDocument(out, width, height);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Ends the document. */
	public void end() {
		try {
			finish();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
