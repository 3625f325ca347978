/*
 * Checks the export dialog opened by Spectrum > Export. Before each test, open() clicks the menu
 * and waits for the dialog. type() fills the path the way a keystroke does. The tests then press
 * OK or Change file, and clean up by hiding the dialog or letting OK close it.
 */
package ralrovik.interfaceGraphique;

import static org.junit.Assert.assertEquals;
import static ralrovik.HostFixture.await;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

import ralrovik.HostFixture;
import ralrovik.StartedPluginTest;

/** J6: Spectrum > Export... writes the chosen SED in the file typed in its dialog. */
public class ExportDialogTest extends StartedPluginTest {

	private ExportDialog dialog;

	@Before
	public void open() throws Exception {
		SEDFrame frame = HostFixture.window(SEDFrame.class);
		// invokeLater returns at once, so the test thread only waits for the dialog to appear.
		SwingUtilities.invokeLater(() -> frame.mnuSpectrum_Export.doClick());
		await(() -> HostFixture.window(ExportDialog.class) != null);
		// Read again on the test thread, since the lambda above cannot return it.
		dialog = HostFixture.window(ExportDialog.class);
	}

	/** Types the path in the dialog's field, as a user does. */
	private void type(String path) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			dialog.txtPath.setText(path);
			// The key release makes the dialog react to the new text as it does to typing.
			dialog.txtPath.dispatchEvent(new KeyEvent(dialog.txtPath, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_A, 'a'));
		});
	}

	@Test
	public void exportActivatedWithoutThePointerWritesTheTypedFile() throws Exception {
		// A path without an extension: the export writes typed.xml, so the extension is added.
		type(new File(folder.getRoot(), "typed").getPath());
		// Enter on the focused button: no pointer ever crossed it
		SwingUtilities.invokeAndWait(() -> dialog.cmdOK.doClick());
		// The file must be written with some content and the dialog closed.
		await(() -> new File(folder.getRoot(), "typed.xml").length() > 0 && !dialog.isVisible());
	}

	@Test
	public void changeWithABareFileNameOpensTheChooserOnIt() throws Exception {
		type("bare.xml");
		SwingUtilities.invokeLater(() -> dialog.cmdChangeFile.doClick());
		await(() -> chooser() != null);
		JFileChooser chooser = chooser();
		// A bare name has no folder, so the chooser opens in the working directory with that name
		// selected.
		assertEquals(new File("").getAbsoluteFile(), chooser.getCurrentDirectory());
		assertEquals("bare.xml", chooser.getSelectedFile().getName());
		SwingUtilities.invokeAndWait(() -> {
			chooser.cancelSelection();
			dialog.setVisible(false);
		});
	}

	/**
	 * Searches every visible window, since the chooser may sit in a window of its own.
	 */
	private static JFileChooser chooser() {
		for (Window window : Window.getWindows()) {
			Component chooser = window.isVisible() ? HostFixture.find(window, c -> c instanceof JFileChooser) : null;
			if (chooser != null)
				return (JFileChooser)chooser;
		}
		return null;
	}
}
