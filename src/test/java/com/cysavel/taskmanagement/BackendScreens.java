package com.cysavel.taskmanagement;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import workboard.WorkboardServer;

// Drives the screens against the backend stand-in in stubs/, started fresh for each test.
@RunWith(RobolectricTestRunner.class)
public abstract class BackendScreens {

	WorkboardServer server;
	// A screen call that runs the main looper inside itself never returns, and no interrupt ends that loop:
	// a test still running after two minutes ends the run as failed instead of letting it hang.
	final Timer hang = new Timer(true);

	@Before
	public void startBackend() throws Exception {
		// Each test gets a new server, so tasks, users and outbox start from the same data.
		server = WorkboardServer.start();
		hang.schedule(new TimerTask() {
			@Override
			public void run() {
				System.err.println("A screen call never returned: the main looper runs nested in it.");
				Runtime.getRuntime().halt(1);
			}
		}, 120000);
	}

	@After
	public void stopBackend() {
		// Cancelled first so the timer cannot halt the run after a test that has ended.
		hang.cancel();
		// Frees port 80 for the next test's server.
		server.stop();
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	static void login(LoginActivity screen, String user, String password) {
		((EditText) screen.findViewById(R.id.edt_username)).setText(user);
		((EditText) screen.findViewById(R.id.edt_password)).setText(password);
		screen.findViewById(R.id.btn_login).performClick();
	}

	// Logs in on the login screen and gives what it started next.
	static Intent loginOpens(String user, String password) throws Exception {
		final LoginActivity screen = open(LoginActivity.class, null);
		login(screen, user, password);
		waitFor(() -> screen.isFinishing());
		return shadowOf(screen).getNextStartedActivity();
	}

	// The admin's task screen, once its sections, users and tasks are shown.
	TaskActivity openTasks() throws Exception {
		// Logs in as the admin, user 1, without going through the login screen.
		prefs().edit().putString("user_id", "1").putString("is_admin", "1").commit();
		final TaskActivity screen = open(TaskActivity.class, null);
		final int count = server.tasks.size();
		// Rows for every task and both spinners' adapters must be in place before a test reads
		// them.
		waitFor(() -> rows(screen).getChildCount() == count && screen.user_spinner.getAdapter() != null
				&& screen.spinner_task_section.getAdapter() != null);
		return screen;
	}

	static LinearLayout rows(TaskActivity screen) {
		return (LinearLayout) screen.findViewById(R.id.linear_task_main);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static void choose(Spinner spinner, int position) {
		spinner.setSelection(position);
		// Gives the selection listener and the work it posts a second of looper time.
		idle(1000);
	}

	static void idle(long millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	// The thread that each screen's client gets in the tests. One: loopj 1.4.4 runs all of a client's
	// requests on one shared HttpContext, where httpclient's interceptors read each other's connection, so
	// concurrent requests fail at random ("Connection has been shut down"). Holding every request: loopj
	// holds a reply's handler only weakly while the reply waits for the looper, and a GC in that wait
	// would drop the reply, which a device's looper takes at once.
	static class RequestThread extends ThreadPoolExecutor {
		final List<Runnable> requests = new ArrayList<Runnable>();

		RequestThread() {
			// One thread and an unbounded queue, so requests run one at a time in the order sent.
			super(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		}

		@Override
		public Future<?> submit(Runnable request) {
			// Never cleared, so every request stays reachable as long as this pool does.
			requests.add(request);
			return super.submit(request);
		}
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// Requests sent during setup() still use the client's own pool; only later ones go through
		// RequestThread.
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		// getField finds public fields only, so each screen needs a public field named client, or
		// the test fails here.
		try {
			((AsyncHttpClient) screen.getField("client").get(activity)).setThreadPool(new RequestThread());
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		idle(1000);
		return activity;
	}

	// Lets the screen's delayed work and the backend's replies run, on the looper's clock as in real time,
	// until done holds, then a little longer.
	static void waitFor(Callable<Boolean> done) throws Exception {
		// At most 300 rounds of 50 ms, about 15 s. A wait that runs out does not fail; the asserts
		// after it do.
		for (int i = 0; i < 300 && !done.call(); i++) {
			Thread.sleep(50);
			idle(50);
		}
		// Six more rounds, 300 ms, run even when done already holds, for work that follows the
		// awaited change.
		for (int i = 0; i < 6; i++) {
			Thread.sleep(50);
			idle(50);
		}
	}

	static boolean dialogTitled(String title) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A missing or dismissed dialog gives false.
		return dialog != null && dialog.isShowing() && title.equals(shadowOf(dialog).getTitle().toString());
	}

	static String alertMessage() {
		// Reads the latest alert even if it was dismissed; with none it throws.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(1000);
	}
}
