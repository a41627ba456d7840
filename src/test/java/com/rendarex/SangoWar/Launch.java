/*
 * Walks a whole launch and prints each step instead of asserting. It points the local game server
 * at stubs/server, signs the package and runs the launcher through its splash. It then builds each
 * activity that the previous one started until none starts another. Last it prints any dialog left
 * showing and every request the server logged.
 */
package com.rendarex.SangoWar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rendarex.TestSupport;
import com.rendarex.update.UpdateActivity;

import gameserver.GameServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app as a person would: the launcher under Robolectric, its host, against the game
 * server stand-in serving stubs/server, following each screen it goes on to. Not part of the test
 * run: start it with mvn test -Dtest=Launch.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void start() throws Exception {
		GameServer server = TestSupport.serve(new File("stubs/server"));
		TestSupport.sign();
		Activity screen = TestSupport.launch();
		System.out.println("launcher: splash over, update checked");
		Intent next = shadowOf(screen).getNextStartedActivity();
		while (next != null) {
			// Builds the class the intent names with that same intent, so its extras reach the new
			// screen; setup runs create, start and resume.
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			System.out.println("-> " + screen.getClass().getSimpleName());
			final Activity shown = screen;
			if (screen instanceof UpdateActivity) {
				// The update screen works on another thread, so without waiting here
				// getNextStartedActivity would still be null and the walk would stop at this
				// screen.
				TestSupport.idleUntil(() -> shadowOf(shown).peekNextStartedActivity() != null);
				int id = screen.getResources().getIdentifier("txt_update", "id", screen.getPackageName());
				System.out.println("   update screen says: " + ((TextView) screen.findViewById(id)).getText());
			} else {
				// For any other screen the class of its root content view tells what it shows, for
				// instance the engine's GL view in the game host.
				System.out.println("   shows " + ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0).getClass().getName());
			}
			// getNextStartedActivity takes the intent off the queue, so each started screen is
			// followed once, and null ends the walk.
			next = shadowOf(screen).getNextStartedActivity();
		}
		// The latest dialog of the whole run, such as a launcher error, or null when none was
		// shown.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null) {
			System.out.println("dialog: " + shadowOf(dialog).getMessage());
		}
		System.out.println("game server saw: " + server.requests);
	}
}
