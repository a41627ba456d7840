/*
 * Runs the update screen against Remote folders served locally. The launcher sees a difference and
 * starts UpdateActivity, which fetches listed files, checks their md5, unzips an engine zip into
 * libs, saves the new list and starts the game host. An update over six megabytes asks first. A
 * wrong md5, a cut engine zip or a zip entry leaving libs ends in the download error text, with
 * the list left unsaved.
 */
package com.rendarex.update;

import static com.rendarex.TestSupport.idleUntil;
import static com.rendarex.TestSupport.launch;
import static com.rendarex.TestSupport.md5;
import static com.rendarex.TestSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.rendarex.SangoWar.SangoActivity;
import com.rendarex.TestSupport.Remote;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The launcher finds the update and opens this screen, whose size check then runs. */
	private UpdateActivity open(Remote remote) throws Exception {
		remote.serve();
		Intent next = shadowOf(launch()).getNextStartedActivity();
		assertEquals(UpdateActivity.class.getName(), next.getComponent().getClassName());
		// Built from the launcher's own intent, so the extras it passed reach the screen.
		UpdateActivity screen = Robolectric.buildActivity(UpdateActivity.class, next).setup().get();
		// 100 ms of looper time lets the screen's size check run before the test looks at it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return screen;
	}

	private static View view(UpdateActivity screen, String name) {
		return screen.findViewById(screen.getResources().getIdentifier(name, "id", screen.getPackageName()));
	}

	private static void awaitGame(final UpdateActivity screen) throws Exception {
		// Downloads run on another thread, so the test waits until the screen has started its next
		// activity.
		idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
		assertEquals(GameActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	private static void awaitDownloadError(UpdateActivity screen) throws Exception {
		final TextView status = (TextView) view(screen, "txt_update");
		// An error is seen only as the status text turning into the download error string.
		idleUntil(() -> status.getText().toString().equals(text("update_download_file")));
	}

	@Test
	public void smallUpdateDownloadsSavesTheListAndStartsTheGame() throws Exception {
		byte[] news = "new season".getBytes();
		UpdateActivity screen = open(new Remote(tmp.getRoot()).file("", "news.txt", news));
		awaitGame(screen);
		File got = new File(screen.getFilesDir(), "news.txt");
		// Compares digests, so the saved file must match the served bytes exactly.
		assertEquals(md5(news), md5(Files.readAllBytes(got.toPath())));
		String list = new String(Files.readAllBytes(new File(screen.getFilesDir(), "version.xml").toPath()));
		assertTrue(list.contains("<n>news.txt</n>"));
		assertEquals(text("update_no_error"), ((TextView) view(screen, "txt_update")).getText().toString());
	}

	@Test
	public void updateOverSixMegabytesAsksFirstThenDownloads() throws Exception {
		// 7,000,000 bytes over 1024 twice is about 6.676, shown as "6.68" on the confirm screen.
		byte[] big = new byte[7000000];
		UpdateActivity screen = open(new Remote(tmp.getRoot()).file("", "big.bin", big));
		assertEquals(text("update_file_size") + "6.68" + text("update_file_size_end"), ((TextView) view(screen, "txt_update")).getText().toString());
		assertEquals(View.VISIBLE, view(screen, "btn_left").getVisibility());
		assertEquals(View.VISIBLE, view(screen, "btn_right").getVisibility());
		// Nothing is fetched until the user answers.
		assertFalse(new File(screen.getFilesDir(), "big.bin").exists());
		view(screen, "btn_right").performClick();
		awaitGame(screen);
		assertEquals(big.length, new File(screen.getFilesDir(), "big.bin").length());
	}

	@Test
	public void fileNotMatchingItsMd5IsNotKeptAndRestartRelaunches() throws Exception {
		// The server sends "new season" but lists the md5 of "old season", so the check must fail.
		final UpdateActivity screen = open(new Remote(tmp.getRoot()).file("", "news.txt", "new season".getBytes(), md5("old season".getBytes())));
		awaitDownloadError(screen);
		assertFalse(new File(screen.getFilesDir(), "news.txt").exists());
		assertEquals(View.VISIBLE, view(screen, "btn_start").getVisibility());
		view(screen, "btn_start").performClick();
		assertEquals(SangoActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// Restarting both starts the launcher and kills the process.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	private static byte[] zip(String entry, byte[] bytes) throws Exception {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(zip);
		out.putNextEntry(new ZipEntry(entry));
		out.write(bytes);
		// Closing writes the zip's central directory; without it the bytes would not unzip.
		out.close();
		return zip.toByteArray();
	}

	private UpdateActivity openEngineZip(byte[] zip) throws Exception {
		// so_download 1 and the dir armeabi-v7a are what make the file the engine zip.
		return open(new Remote(tmp.getRoot()).soDownload(1).file("armeabi-v7a", "libclient.zip", zip));
	}

	@Test
	public void engineZipIsUnzippedIntoLibs() throws Exception {
		byte[] so = "ELF engine".getBytes();
		UpdateActivity screen = openEngineZip(zip("libclient.so", so));
		awaitGame(screen);
		// getDir("libs", 0) is where the engine library must end up after unzipping.
		assertArrayEquals(so, Files.readAllBytes(new File(screen.getDir("libs", 0), "libclient.so").toPath()));
	}

	@Test
	public void engineZipThatCannotBeUnzippedWhollyShowsAnErrorAndKeepsTheOldList() throws Exception {
		byte[] whole = zip("libclient.so", new byte[100000]);
		// A local header is 30 bytes plus the 12 of "libclient.so", so 60 bytes keep the header
		// and only 18 bytes of data.
		byte[] cut = Arrays.copyOf(whole, 60);
		UpdateActivity screen = openEngineZip(cut);
		awaitDownloadError(screen);
		assertFalse(new String(Files.readAllBytes(new File(screen.getFilesDir(), "version.xml").toPath())).contains("libclient.zip"));
		// No next activity, so the game host is not started after the failure.
		assertNull(shadowOf(screen).getNextStartedActivity());

		// escaped.so would sit beside libs, in the folder above it.
		File outside = new File(screen.getDir("libs", 0).getParentFile(), "escaped.so");
		// A second run in the same folder; Remote rebuilds the list, so only the new zip is
		// listed. Its entry "../escaped.so" must not be written above libs.
		awaitDownloadError(openEngineZip(zip("../escaped.so", "ELF engine".getBytes())));
		assertFalse(outside.exists());
	}
}
