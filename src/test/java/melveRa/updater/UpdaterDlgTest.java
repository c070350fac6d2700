package melveRa.updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JLabel;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Runs in surefire's working directory under target/, where each test writes the properties
// file that UpdaterDlg reads.
public class UpdaterDlgTest {
	public static final String NORMAL = "powerupdate.app.product.name=Example\n"
			+ "powerupdate.app.ui.mode=NORMAL\n";

	@Rule
	public TemporaryFolder _folder = new TemporaryFolder();
	private UpdaterDlg _dlg ;

	@After
	public void tearDown() {
		// Disposing here frees the window even when an assertion failed; the whisper test never
		// sets a dialog.
		if (_dlg != null) _dlg.dispose();
	}//tearDown

	static void write(File file, String text) throws IOException {
		FileWriter out = new FileWriter(file);
		out.write(text);
		out.close();
	}//write

	@Test
	public void normalModeRunsToUpdateCompleted() throws Exception {
		write(new File(Updater.getPropertiesFile()), NORMAL);
		_dlg = new UpdaterDlg(8);
		// The content pane holds the logo, the label, the bar and the OK button, in that order.
		JLabel label = (JLabel) _dlg.getContentPane().getComponent(1);
		JButton ok = (JButton) _dlg.getContentPane().getComponent(3);
		assertEquals(" Updating Example", _dlg.getTitle());
		assertEquals("Please wait ...", label.getText());
		assertEquals(0, _dlg._progressBar.getValue());
		assertFalse(ok.isVisible());

		_dlg.setBar(2);
		// Two of eight steps is 25%.
		assertEquals(25, _dlg._progressBar.getValue());
		_dlg.setBar();
		// setBar() adds one step: 3 of 8 is 37.5, shown as 37.
		assertEquals(37, _dlg._progressBar.getValue());

		_dlg.setFinished();
		assertEquals(100, _dlg._progressBar.getValue());
		assertEquals("Update completed", label.getText());
		assertTrue(ok.isVisible());
	}//normalModeRunsToUpdateCompleted

	@Test
	public void whisperModeLaunchesTheFileAndExits() throws Exception {
		File dir = _folder.newFolder();
		File marker = new File(dir, "launched");
		File script = new File(dir, "product.sh");
		write(script, "#!/bin/sh\ntouch '" + marker.getAbsolutePath() + "'\n");
		// The script must be executable to be launched.
		script.setExecutable(true);
		// Only the name after the last "/" counts: the file is taken from the working directory.
		write(new File(dir, Updater.getPropertiesFile()), "powerupdate.app.product.name=Example\n"
				+ "powerupdate.app.ui.mode=WHISPER\n"
				+ "powerupdate.app.launch.on.exit.file=/elsewhere/product.sh\n");

		// A separate JVM runs main in dir, so its exit does not end this test run.
		Process main = new ProcessBuilder(new String[] {System.getProperty("java.home") + "/bin/java",
				"-cp", System.getProperty("java.class.path"), UpdaterDlg.class.getName()})
				.directory(dir).inheritIO().start();
		assertTrue("main did not exit", main.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, main.exitValue());
		// The launched script may finish after main has exited, so poll up to ten seconds.
		for (int i=0; i<100 && !marker.exists(); i++) Thread.sleep(100);
		assertTrue("the launch file did not run", marker.exists());
	}//whisperModeLaunchesTheFileAndExits

	@Test
	public void escapedNameAndMissingModeKey() throws Exception {
		// Written so in the file, the name holds a backslash sequence; there is no mode key.
		write(new File(Updater.getPropertiesFile()), "powerupdate.app.product.name=Example\\\\u0020App\n");
		_dlg = new UpdaterDlg(8);
		assertEquals(" Updating Example App", _dlg.getTitle());
		assertFalse(_dlg._isAuto);
	}//escapedNameAndMissingModeKey

	@Test
	public void closingBeforeTheEndOnlyHidesTheWindow() throws Exception {
		write(new File(Updater.getPropertiesFile()), NORMAL);
		_dlg = new UpdaterDlg(8);
		_dlg.dispatchEvent(new WindowEvent(_dlg, WindowEvent.WINDOW_CLOSING));
		assertFalse(_dlg.isShowing());
		_dlg.setBar();
		_dlg.setBar(3);
		// Steps still count while hidden: 1 + 3 = 4 of 8 is 50%.
		assertEquals(50, _dlg._progressBar.getValue());
	}//closingBeforeTheEndOnlyHidesTheWindow

}//class
