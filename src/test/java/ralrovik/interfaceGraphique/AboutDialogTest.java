/*
 * Counts the image tags in the About text whose source is a file or jar-file URL. Splitting gives
 * one more piece than there are matches, hence the minus one, so the text must hold exactly three.
 */
package ralrovik.interfaceGraphique;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** J13: Help > About... shows its three images. */
public class AboutDialogTest {

	@Test
	public void imagesOfTheAboutTextResolve() {
		AboutDialog about = new AboutDialog(null);
		String text = about.aboutMsg;
		about.dispose();
		assertEquals(3, text.split("<img src=\"(jar:)?file:").length - 1);
	}
}
