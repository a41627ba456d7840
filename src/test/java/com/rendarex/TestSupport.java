/*
 * Helpers the Robolectric tests share. One GameServer lives for the whole JVM and is pointed at
 * each test's folder, which Remote fills with the download list and files. Other helpers sign the
 * package, start the launcher or game host, and drive the main looper while worker threads finish.
 * The rest read back the engine's log lines, string resources and md5 digests that tests assert
 * on.
 */
package com.rendarex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.util.Base64;

import com.rendarex.SangoWar.SangoActivity;
import com.rendarex.update.GameActivity;
import com.snowfish.cn.ganga.helper.SFOnlineSplashActivity;

import gameserver.GameServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** What the tests share: the game server stand-in, the launch, the looper and the engine's log. */
public final class TestSupport {
	/** A self-signed X.509 certificate for CN=SangoWar, made for the tests. */
	public static final String CERT = "MIIBPzCB5qADAgECAgkAwS1eGDgTwY8wCgYIKoZIzj0EAwIwEzERMA8GA1UEAxMIU2FuZ29XYXIwIBcNMjYxMjE2MDUxOTIyWhgPMjEyNjExMjIwNTE5MjJaMBMxETAPBgNVBAMTCFNhbmdvV2FyMFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEXI5aWRNCZJBfWFXAZmgs5nDARNJiNij/i/hMiOd3qS2ZluVQXA6nqIsFEyc/d5LdkEAlcl1aYHNJX6rlto52LqMhMB8wHQYDVR0OBBYEFLt8nnftx1cOClf+vwdejaGHtKKEMAoGCCqGSM49BAMCA0gAMEUCIQDpBNaLj34ceCRVCpEMrEgnG9Ms92oqAilEX+6X6/7hwgIgT0qCDxn5Cy8qwknc2ePdStiXEgkF1FIvXktEF8c/uYE=";

	/**
	 * Made on first use and then reused; each serve points it at the new root and clears its
	 * request log, so a test sees only its own requests.
	 */
	private static GameServer server;

	/** The game server stand-in on the port that strings.xml names, now serving root. */
	public static GameServer serve(File root) throws IOException {
		if (server == null) {
			server = new GameServer(28080, root);
		}
		server.root = root;
		server.requests.clear();
		return server;
	}

	/** Signs the app, as an installed one is, with CERT. */
	public static void sign() {
		Context app = RuntimeEnvironment.getApplication();
		// Decodes CERT with flag 0, the default Base64 mode, and makes it the package's only
		// signature in Robolectric's package info.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] { new Signature(Base64.decode(CERT, 0)) };
	}

	/** Starts the launcher and lets its splash end. */
	public static SangoActivity launch() {
		SangoActivity launcher = Robolectric.buildActivity(SangoActivity.class).setup().get();
		// Lets the main looper's clock run for the splash's length, so the launcher's delayed
		// step, and with it its decision, has run on return.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SFOnlineSplashActivity.SPLASH_MILLIS));
		return launcher;
	}

	/** Starts the game host as the launcher does. */
	public static ActivityController<GameActivity> startGame() {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class);
		return Robolectric.buildActivity(GameActivity.class, it).setup();
	}

	/** Runs the main looper, its clock too, until done holds, for worker threads that post to it. */
	public static void idleUntil(Callable<Boolean> done) throws Exception {
		// A limit of 30 seconds by the wall clock, because worker threads run in real time while
		// the looper's clock moves only when idled.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			// Moving the clock 10 ms a pass also runs delayed posts, not only those already due.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (done.call()) {
				// One more idle, so work posted together with the awaited change has also run
				// before the caller asserts.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			// The sleep gives worker threads real time to progress between checks.
			Thread.sleep(10);
		}
	}

	/** What the engine stand-in was told, a line a call. */
	public static List<String> engineLog() {
		List<String> lines = new ArrayList<String>();
		// Only lines logged under the tag "client" count; each becomes one entry, compared whole
		// by the tests.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("client")) {
			lines.add(item.msg);
		}
		return lines;
	}

	public static String text(String name) {
		Context app = RuntimeEnvironment.getApplication();
		// Looks the name up at run time; an unknown name gives id 0, on which getString throws
		// Resources.NotFoundException.
		return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
	}

	public static String md5(byte[] bytes) throws Exception {
		// Signum 1 keeps the digest positive, and %032x pads with zeros, so a digest starting with
		// a zero byte still prints 32 digits.
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
	}

	/**
	 * A folder for the server: user/download_dir.php names v1, whose version.xml lists the bundled
	 * config.txt and the files added.
	 */
	public static final class Remote {
		public final File root;
		private final StringBuilder list = new StringBuilder();
		private int version = 1;
		/**
		 * Goes into the list's so_download element; the engine zip tests set 1.
		 */
		private int soDownload = 0;

		public Remote(File root) throws Exception {
			this.root = root;
			// download_dir.php answers "v1", the folder holding the list; sdk_login.php answers
			// status 1, which the login tests take as accepted.
			write("user/download_dir.php", "v1".getBytes());
			write("user/sdk_login.php", "{\"status\":1}".getBytes());
			InputStream bundled = RuntimeEnvironment.getApplication().getAssets().open("config.txt");
			// Listing the bundled config.txt with its own digest is what makes an untouched
			// install match the served list.
			file("", "config.txt", bundled.readAllBytes());
			bundled.close();
		}

		public Remote version(int version) {
			this.version = version;
			return this;
		}

		public Remote soDownload(int soDownload) {
			this.soDownload = soDownload;
			return this;
		}

		public Remote file(String dir, String name, byte[] bytes) throws Exception {
			// Lists the bytes' own md5; the four-argument form lets a test give a digest that does
			// not match.
			return file(dir, name, bytes, md5(bytes));
		}

		public Remote file(String dir, String name, byte[] bytes, String md5) throws IOException {
			// An empty dir puts the file straight under v1; dir "armeabi-v7a" and name
			// "libclient.zip" give v1/armeabi-v7a/libclient.zip.
			write("v1/" + (dir.isEmpty() ? "" : dir + "/") + name, bytes);
			// Each entry gives name, size in bytes, md5 and dir; "news" in dir "" adds
			// <n>news.txt</n><s>4</s> with its digest and an empty <d>.
			list.append("<f><n>" + name + "</n><s>" + bytes.length + "</s><m>" + md5 + "</m><d>" + dir + "</d></f>");
			return this;
		}

		public GameServer serve() throws IOException {
			// The list is written only here, so every file call must come before serve; files
			// added later are served but not listed.
			write("v1/version.xml", ("<update><version>" + version + "</version><so_download>" + soDownload
					+ "</so_download><download_url>http://127.0.0.1:28080/v1/</download_url>" + list + "</update>")
					.getBytes());
			return TestSupport.serve(root);
		}

		public void write(String path, byte[] bytes) throws IOException {
			File f = new File(root, path);
			// Makes parent folders, so nested paths such as v1/armeabi-v7a work.
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), bytes);
		}
	}
}
