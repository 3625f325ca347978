/*
 * Checks the characterization editor. It shares the started plug-in. The editor opened from the
 * menu must offer the axes' units first. A field of a given type must list only the header
 * keywords of that type.
 */
package ralrovik.interfaceGraphique;

import static org.junit.Assert.assertEquals;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.Test;

import ralrovik.HostFixture;
import ralrovik.StartedPluginTest;
import ralrovik.characterization.HeaderFits;

/** J3: the fields of Tools > Characterization editor offer the axes' units and the image's keywords. */
public class CharacEditorTest extends StartedPluginTest {

	/**
	 * The first combo box nested in the field holds its choices.
	 */
	private static JComboBox<?> choices(JCharacField field) {
		return (JComboBox<?>)HostFixture.find(field, c -> c instanceof JComboBox);
	}

	@Test
	public void unitFieldsOfferTheUnitsOfTheAxes() throws Exception {
		// invokeAndWait returns after the menu action, so the editor is already shown when looked
		// up.
		SwingUtilities.invokeAndWait(() -> HostFixture.window(SEDFrame.class).mnuCharac.doClick());
		CharacEditor editor = HostFixture.window(CharacEditor.class);
		// Selecting the first image fills the fields.
		SwingUtilities.invokeAndWait(() -> editor.lstImages.setSelectedIndex(0));
		assertEquals("um", choices(editor.fldWlUnit).getItemAt(0).toString());
		// The unit choices start with the units of the plug-in's axes, not with header keywords.
		assertEquals("Jy/sr", choices(editor.fldFluxUnit).getItemAt(0).toString());
		SwingUtilities.invokeAndWait(() -> editor.setVisible(false));
	}

	@Test
	public void fieldOfOneTypeListsTheKeywordsOfThatType() throws Exception {
		// A numeric field, over a header with one numeric and one string keyword.
		JCharacField field = new JCharacField("Spectral value", "SpectralAxis.Coverage.Location.Coord.Spectral.Value", HeaderFits.NUMERIC);
		field.setHeaderFits(new HeaderFits("WAVELEN =                   12\nBUNIT   = 'MJy/sr'\nEND"));
		JComboBox<?> choices = choices(field);
		// BUNIT is a string, so only WAVELEN is offered.
		assertEquals(1, choices.getItemCount());
		assertEquals("WAVELEN", ((HeaderFits.HeaderItem)choices.getItemAt(0)).keyword);
	}
}
