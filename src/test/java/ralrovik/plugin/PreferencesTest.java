/*
 * Checks that the preferences and the error log are saved when the plug-in quits, and that an
 * option chosen in the preferences dialog is stored at once. Each test starts its own plug-in.
 * Stopping deletes the preferences file, so no test inherits another's settings.
 */
package ralrovik.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ralrovik.HostFixture.await;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ralrovik.HostFixture;
import ralrovik.errors.ErrorsLog;
import ralrovik.errors.SEDException;
import ralrovik.interfaceGraphique.PreferencesDialog;
import ralrovik.interfaceGraphique.SEDFrame;

/** J11 and J1 quit: the preferences and the error log are saved when the plug-in quits. */
public class PreferencesTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void preferencesAreSavedAtQuitAndReadAtTheNextStart() throws Exception {
		// No syncOnUserDemand, so no preferences file is written before the start.
		HostFixture host = new HostFixture(folder.getRoot()).start();
		UserPreferences.getCurrentInstance().setRefreshAllOn(UserPreferences.ON_ANY_ALADIN_MODIFICATION);
		UserPreferences.getCurrentInstance().setAskConfirmationBeforeSendToSamp(false);
		// cleanup alone quits and saves the preferences without deleting them, unlike stop().
		host.plugin.cleanup();
		String conf = new String(Files.readAllBytes(new File(RalroVik.RALROVIK_CONF_FILE).toPath()));
		// ON_ANY_ALADIN_MODIFICATION is written as 4 under refresh_all_on.
		assertTrue(conf.contains("refresh_all_on = 4"));

		// Restarting the same host reads back the file written at quit.
		host.start();
		assertEquals(UserPreferences.ON_ANY_ALADIN_MODIFICATION, UserPreferences.getCurrentInstance().whenAllRefreshing());
		assertFalse(UserPreferences.getCurrentInstance().askConfirmationBeforeSendToSamp());
		host.stop();
	}

	@Test
	public void optionChosenInTheDialogIsStoredAtOnce() throws Exception {
		HostFixture host = new HostFixture(folder.getRoot()).start();
		// as Plugin > Preferences... does
		SwingUtilities.invokeLater(() -> new PreferencesDialog(HostFixture.window(SEDFrame.class)).setVisible(true));
		await(() -> HostFixture.window(PreferencesDialog.class) != null);
		PreferencesDialog dialog = HostFixture.window(PreferencesDialog.class);
		// chosen without a plain left click, as with the keyboard
		SwingUtilities.invokeAndWait(() -> ((JRadioButton)HostFixture.find(dialog, c -> c instanceof JRadioButton && "On user demand".equals(((JRadioButton)c).getText()))).doClick());
		assertEquals(UserPreferences.ON_USER_DEMAND, UserPreferences.getCurrentInstance().whenAllRefreshing());
		SwingUtilities.invokeAndWait(() -> dialog.dispose());
		host.stop();
	}

	@Test
	public void errorsLogIsWrittenAtQuitWhenAsked() throws Exception {
		HostFixture host = new HostFixture(folder.getRoot()).start();
		// Saving the log at quit is switched on just before adding one refresh error.
		UserPreferences.getCurrentInstance().saveErrorsLogBeforeClosing(true);
		ErrorsLog.getCurrentInstance().addRefreshException(new SEDException("Wrapped title", "test", "test"));
		host.stop();
		// Exactly one log file must exist, so it is deleted after reading to keep later runs from
		// seeing two.
		File[] logs = new File(RalroVik.RALROVIK_DIR).listFiles((dir, name) -> name.startsWith("RalroVikErrors_"));
		assertEquals(1, logs.length);
		String log = new String(Files.readAllBytes(logs[0].toPath()));
		logs[0].delete();
		// A refresh error is logged under its own tag, with the title of the error it wraps.
		assertTrue(log.contains("[REFRESH ERROR] Wrapped title"));
	}
}
