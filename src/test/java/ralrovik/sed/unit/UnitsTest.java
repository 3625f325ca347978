/*
 * Checks how the axes convert the points of a SED in place. A point added to a SED takes that
 * SED's axes, and changing an axis's quantity or unit recomputes the shown values, while the
 * original value and unit stay unchanged. Two of the tests drive UnitsCustomizeDialog on the event
 * thread to add a unit built from a model unit.
 */
package ralrovik.sed.unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.Test;

import ralrovik.HostFixture;
import ralrovik.interfaceGraphique.UnitsCustomizeDialog;
import ralrovik.sed.SED;
import ralrovik.sed.SEDPoint;
import ralrovik.sed.ToolBox;

/** J5: the axes convert the points of a SED when their quantity or unit changes. */
public class UnitsTest {

	@Test
	public void pointsFollowTheAbscissaQuantity() throws Exception {
		XAxis x = new XAxis();
		SED sed = new SED(x, new YAxis(x));
		SEDPoint micron = new SEDPoint(12, "um", 8, "MJy/sr"), nano = new SEDPoint(500, "nm", 8, "MJy/sr");
		sed.add(micron);
		sed.add(nano);
		// "nm" is none of the axis' units: only the unit converter knows it
		assertEquals(0.5, nano.getX(), 1e-12);

		x.setQuantity(XAxis.FREQUENCY);
		// For a frequency, 299792458 m/s divided by 12e-6 m is 2.4983e13 Hz, which is 24982.7 GHz.
		assertEquals(24982.7, micron.getX(), 0.1);
		assertEquals("GHz", micron.getXUnit());
	}

	@Test
	public void fluxUsesTheSurfaceOfThePoint() throws Exception {
		XAxis x = new XAxis();
		YAxis y = new YAxis(x);
		SEDPoint point = new SEDPoint(12, "um", 8, "MJy/sr", 100);
		new SED(x, y).add(point);
		y.setQuantity(YAxis.FLUX);
		// The value matches 8e6 Jy/sr times 100 arcsec² (about 2.3504e-9 sr), which is 0.0188035
		// Jy; switching back to intensity returns exactly 8.
		assertEquals(0.0188035, point.getY(), 1e-6);
		assertEquals("Jy", point.getYUnit());
		y.setQuantity(YAxis.INTENSITY);
		assertEquals(8, point.getY(), 1e-12);
	}

	@Test
	public void unitAddedWithOthersConvertsFromItsModel() throws Exception {
		XAxis x = new XAxis();
		SEDPoint point = new SEDPoint(12, "um", 8, "MJy/sr");
		new SED(x, new YAxis(x)).add(point);
		// model um, mm chosen, Add
		SwingUtilities.invokeLater(() -> new UnitsCustomizeDialog(null, x));
		HostFixture.await(() -> HostFixture.window(UnitsCustomizeDialog.class) != null);
		UnitsCustomizeDialog dialog = HostFixture.window(UnitsCustomizeDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			((JComboBox<?>)HostFixture.find(dialog, c -> c instanceof JComboBox && "mm".equals(((JComboBox<?>)c).getItemAt(4)))).setSelectedItem("mm");
			((JButton)HostFixture.find(dialog, c -> c instanceof JButton && "Add".equals(((JButton)c).getText()))).doClick();
		});
		// setUnit succeeds only because Add registered mm, and 12 um is 0.012 mm.
		assertTrue(x.setUnit("mm"));
		assertEquals(0.012, point.getX(), 1e-12);
	}

	@Test
	public void modelChosenWithTheKeyboardGivesTheFactors() throws Exception {
		XAxis x = new XAxis();
		x.setQuantity(XAxis.FREQUENCY);
		SwingUtilities.invokeLater(() -> new UnitsCustomizeDialog(null, x));
		HostFixture.await(() -> HostFixture.window(UnitsCustomizeDialog.class) != null);
		UnitsCustomizeDialog dialog = HostFixture.window(UnitsCustomizeDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			// model GHz chosen without the mouse, then kHz, Add
			((JComboBox<?>)HostFixture.find(dialog, c -> c instanceof JComboBox && ((JComboBox<?>)c).getItemAt(0) instanceof UnitDef)).setSelectedItem(new UnitDef("GHz"));
			((JComboBox<?>)HostFixture.find(dialog, c -> c instanceof JComboBox && "kHz".equals(((JComboBox<?>)c).getItemAt(10)))).setSelectedItem("kHz");
			((JButton)HostFixture.find(dialog, c -> c instanceof JButton && "Add".equals(((JButton)c).getText()))).doClick();
		});
		// kHz is given a factor of 1000 by the quantity.
		assertEquals(1000, x.getQuantity().getConvFactor("kHz"), 1e-9);
	}

	@Test
	public void clearedCustomUnitKeepsTheListedQuantity() throws Exception {
		XAxis x = new XAxis();
		x.setCustomUnit(new UnitDef("pc"));
		x.setQuantity(XAxis.FREQUENCY);
		// Clearing the custom unit leaves the frequency quantity chosen after it in place.
		x.setCustomUnit((UnitDef)null);
		assertTrue(x.isQuantity(XAxis.FREQUENCY));
	}

	@Test
	public void removedUnitsLeaveTheLastOneCurrent() throws Exception {
		PhysicalQuantity length = new PhysicalQuantity("length", new UnitDef("um"));
		length.add(new UnitDef("mm"), 1e3);
		length.add(new UnitDef("m"), 1e6);
		length.setCurrentUnit("m");
		// Both added units are removed, and the count removed is returned.
		assertEquals(2, length.remove(new int[]{1, 2}));
		// The current unit m was removed, so um, the only unit left, becomes current.
		assertEquals("um", length.getCurrentUnit().symbol);
	}

	@Test
	public void ordinateUnitsAreRecognized() {
		// MJy/sr and Jy are ordinate units, while um is an abscissa unit.
		assertTrue(ToolBox.isYUnit("MJy/sr"));
		assertTrue(ToolBox.isYUnit("Jy"));
		assertFalse(ToolBox.isYUnit("um"));
	}
}
