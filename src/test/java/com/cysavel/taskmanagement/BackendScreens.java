package com.cysavel.taskmanagement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.Scheduler;

import workboard.WorkboardServer;

// Drives the screens against the backend stand-in in stubs/, started fresh for each test.
@RunWith(RobolectricTestRunner.class)
public abstract class BackendScreens {

	WorkboardServer server;

	@Before
	public void startBackend() throws Exception {
		server = WorkboardServer.start();
	}

	@After
	public void stopBackend() {
		server.stop();
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	static void signIn(String userId, String isAdmin) {
		prefs().edit().putString("user_id", userId).putString("is_admin", isAdmin).commit();
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		idle(2000);
		return activity;
	}

	// Runs the main looper's due work one message after another, as a device does: Robolectric's legacy
	// scheduler would run a message posted inside another one nested within it.
	static void idle(final long millis) {
		final Scheduler scheduler = ShadowLooper.getShadowMainLooper().getScheduler();
		scheduler.post(() -> scheduler.advanceBy(millis, TimeUnit.MILLISECONDS));
	}

	// Lets the screen's delayed work and the backend's replies run until done holds, then a little longer.
	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(50);
			idle(1000);
		}
		for (int i = 0; i < 6; i++) {
			Thread.sleep(50);
			idle(1000);
		}
	}

	static boolean dialogTitled(String title) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing() && title.equals(org.robolectric.Shadows.shadowOf(dialog).getTitle().toString());
	}

	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(2000);
	}
}
