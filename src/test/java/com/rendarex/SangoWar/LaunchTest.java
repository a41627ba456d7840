/*
 * Checks what the launcher decides once its splash ends, against a served file list. An identical
 * list leads straight to the game host, and an extra file leads to the update screen with its size
 * counted. No network, a different list version or a list that is not XML each end in an error
 * dialog whose text must equal a string resource. The signing certificate's subject must also
 * reach the log.
 */
package com.rendarex.SangoWar;

import static com.rendarex.TestSupport.launch;
import static com.rendarex.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.rendarex.TestSupport;
import com.rendarex.TestSupport.Remote;
import com.rendarex.update.GameActivity;
import com.rendarex.update.UpdateActivity;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void sameListAsBundledGoesToGame() throws Exception {
		// Remote lists only the bundled config.txt with its own md5, so nothing differs from what
		// the device already has.
		new Remote(tmp.getRoot()).serve();
		SangoActivity launcher = launch();
		assertEquals(GameActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
		assertTrue(launcher.isFinishing());
		assertTrue(new File(launcher.getFilesDir(), "config.txt").exists());
		assertTrue(new File(launcher.getFilesDir(), "firstSo.xml").exists());
	}

	@Test
	public void fileTheDeviceLacksGoesToUpdate() throws Exception {
		new Remote(tmp.getRoot()).file("", "news.txt", "news".getBytes()).serve();
		SangoActivity launcher = launch();
		assertEquals(UpdateActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
		// totalSize counts the bytes left to fetch: "news" is 4 bytes and config.txt already
		// matches, so 4.
		assertEquals(4, SangoActivity.totalSize);
	}

	@Test
	public void noNetworkShowsItsDialogWhoseOkCloses() throws Exception {
		new Remote(tmp.getRoot()).serve();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the shadow reports having no connection at all.
		shadowOf(cm).setActiveNetworkInfo(null);
		SangoActivity launcher = launch();
		assertEquals(text("update_network"), errorText());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The click posts its work to the main looper, so the launcher finishes only once the
		// looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void otherRemoteVersionIsNotCompatible() throws Exception {
		// The list declares version 2, while Remote's default of 1 is what every other test
		// serves.
		new Remote(tmp.getRoot()).version(2).serve();
		launch();
		assertEquals(text("update_no_compatible"), errorText());
	}

	@Test
	public void remoteListThatIsNotXmlCannotBeParsed() throws Exception {
		Remote remote = new Remote(tmp.getRoot());
		remote.serve();
		// Written after serve, since serve writes version.xml itself, so the launcher fetches this
		// plain text in place of the list.
		remote.write("v1/version.xml", "Service Unavailable".getBytes());
		launch();
		assertEquals(text("update_parse_remote_data"), errorText());
	}

	@Test
	public void signingCertificateIsLogged() throws Exception {
		new Remote(tmp.getRoot()).serve();
		// Without sign the package has no signature to log; the expected subject is the one in
		// CERT.
		TestSupport.sign();
		launch();
		boolean logged = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(SangoActivity.TAG)) {
			// The |= lets any one matching entry pass, whatever else was logged under the tag.
			logged |= item.msg.equals("subjectDN:CN=SangoWar");
		}
		assertTrue(logged);
	}

	/**
	 * Reads the message of the latest alert dialog; if none was shown this throws a
	 * NullPointerException and fails the test.
	 */
	private static String errorText() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
