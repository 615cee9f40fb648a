/*
 * Covers the admin's task list: rows built from the backend's tasks, the user and section
 * spinners, the status swap, the call icon and logout. It also covers the selection mode a long
 * press enters, whose delete, summary and send icons act on the ticked rows. Rows are read in the
 * backend's task order. Each action that asks first is followed by confirm, and the test waits on
 * backend state or the outbox before checking the screen.
 */
package com.cysavel.taskmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

public class TaskActivityTest extends BackendScreens {

	// Long press, then the check marks of the given rows.
	static void select(TaskActivity screen, int... indexes) {
		// A long press enters selection mode; with no indexes given, select only enters the mode
		// and ticks nothing.
		rows(screen).getChildAt(0).performLongClick();
		for (int i : indexes) {
			rows(screen).getChildAt(i).findViewById(R.id.img_checkmark).performClick();
		}
	}

	@Test
	public void listsOneRowPerTaskOrSaysNone() throws Exception {
		TaskActivity screen = openTasks();
		View row = rows(screen).getChildAt(0);
		assertEquals("Fix login bug", text(row, R.id.tv_task_name));
		assertEquals(" Dec 15", text(row, R.id.tv_task_date));
		assertEquals("john", text(row, R.id.tv_user_name));
		assertEquals("Development", text(row, R.id.tv_task_type));
		assertEquals("The login fails on slow networks", text(row, R.id.tv_description));
		assertEquals("In Progress", text(row, R.id.tv_task_status));
		assertEquals("Completed", text(rows(screen).getChildAt(2), R.id.tv_task_status));

		server.tasks.clear();
		// With no tasks left, the list call answers with an error, which a fresh screen shows as
		// the Task not found alert.
		open(TaskActivity.class, null);
		waitFor(() -> dialogTitled("Alert"));
		assertEquals("Task not found!", alertMessage());
	}

	@Test
	public void userSpinnerFiltersAndAllBringsBackEveryTask() throws Exception {
		final TaskActivity screen = openTasks();
		assertEquals("john", screen.user_spinner.getItemAtPosition(2).toString());
		// Position 0 stands for all users and the users follow in backend order, so position 2 is
		// the second user, who has two tasks.
		choose(screen.user_spinner, 2);
		waitFor(() -> rows(screen).getChildCount() == 2);
		assertEquals(2, rows(screen).getChildCount());
		assertEquals("Write release notes", text(rows(screen).getChildAt(1), R.id.tv_task_name));
		choose(screen.user_spinner, 0);
		waitFor(() -> rows(screen).getChildCount() == 3);
		assertEquals(3, rows(screen).getChildCount());
	}

	@Test
	public void sectionSpinnerListsThatSectionsUsers() throws Exception {
		final TaskActivity screen = openTasks();
		assertEquals("Design", screen.spinner_task_section.getItemAtPosition(2).toString());
		choose(screen.spinner_task_section, 2);
		// Two items: the Design section's one user and the extra entry ahead of it.
		waitFor(() -> screen.user_spinner.getCount() == 2);
		assertEquals(2, screen.user_spinner.getCount());
		assertEquals("mary", screen.user_spinner.getItemAtPosition(1).toString());
	}

	@Test
	public void statusSwapsOnScreenAndBackend() throws Exception {
		TaskActivity screen = openTasks();
		TextView first = (TextView) rows(screen).getChildAt(0).findViewById(R.id.tv_task_status);
		TextView last = (TextView) rows(screen).getChildAt(2).findViewById(R.id.tv_task_status);
		first.performClick();
		confirm();
		last.performClick();
		confirm();
		// Requests run one at a time on the single request thread, so once the later request has
		// changed task 3, the earlier one has already changed task 1.
		waitFor(() -> server.tasks.get("3").status.equals("In Progress"));
		assertEquals("Completed", first.getText().toString());
		assertEquals("Completed", server.tasks.get("1").status);
		assertEquals("In Progress", last.getText().toString());
		assertEquals("In Progress", server.tasks.get("3").status);
	}

	@Test
	public void callIconCallsTheTasksUser() throws Exception {
		TaskActivity screen = openTasks();
		rows(screen).getChildAt(1).findViewById(R.id.img_call).performClick();
		confirm();
		Intent call = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The second row is the Design user's task, and the call goes to that user's mobile
		// number.
		assertEquals("tel:5550103", call.getData().toString());
	}

	@Test
	public void logoutClearsTheStoredUser() throws Exception {
		prefs().edit().putString("user_name", "admin").putString("user_pwd", "admin123").commit();
		TaskActivity screen = openTasks();
		screen.findViewById(R.id.tv_logout).performClick();
		confirm();
		assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// Reading with a default of x proves each key is stored as an empty string: a removed key
		// would add an x, giving up to xxx.
		assertEquals("", prefs().getString("user_id", "x") + prefs().getString("user_name", "x") + prefs().getString("user_pwd", "x"));
	}

	@Test
	public void longPressShowsSelectionAndBackHidesIt() throws Exception {
		TaskActivity screen = openTasks();
		select(screen);
		assertEquals(View.VISIBLE, screen.img_delete_icon.getVisibility());
		assertEquals(View.GONE, screen.img_add_task.getVisibility());
		assertEquals(View.VISIBLE, rows(screen).getChildAt(2).findViewById(R.id.img_checkmark).getVisibility());
		screen.img_backtoprevious.performClick();
		assertEquals(View.GONE, screen.img_delete_icon.getVisibility());
		assertEquals(View.VISIBLE, screen.img_add_task.getVisibility());
		assertEquals(View.GONE, rows(screen).getChildAt(2).findViewById(R.id.img_checkmark).getVisibility());
	}

	@Test
	public void deleteRemovesTheCheckedTasks() throws Exception {
		final TaskActivity screen = openTasks();
		select(screen, 0, 1);
		screen.img_delete_icon.performClick();
		confirm();
		// Rows 0 and 1 are tasks 1 and 2, so only task 3 is left, both on the backend and on the
		// screen.
		waitFor(() -> server.tasks.size() == 1 && rows(screen).getChildCount() == 1);
		assertEquals("[3]", server.tasks.keySet().toString());
		assertEquals(1, rows(screen).getChildCount());
		assertEquals("Write release notes", text(rows(screen).getChildAt(0), R.id.tv_task_name));
	}

	@Test
	public void summaryOfCheckedTasksIsEmailedToTheAdmin() throws Exception {
		TaskActivity screen = openTasks();
		select(screen, 0, 1);
		screen.img_setting.performClick();
		confirm();
		// The two ticked tasks reach the admin as one email that lists each task with its user and
		// status.
		waitFor(() -> server.outbox.size() == 1);
		assertEquals(1, server.outbox.size());
		assertTrue(server.outbox.get(0).startsWith("email to admin@workboard.example: Summary of tasks from 12/01/2026 to 12/15/2026:"));
		assertTrue(server.outbox.get(0).contains("Design logo - mary - In Progress"));
		assertTrue(dialogTitled("Thank You!"));
	}

	@Test
	public void confirmingWithNoTaskTickedSendsNothing() throws Exception {
		TaskActivity screen = openTasks();
		for (int icon : new int[] {R.id.img_email, R.id.img_sms, R.id.img_setting}) {
			// Each icon is tried in selection mode with no row ticked; idle gives each icon's work
			// two seconds of looper time before the next.
			select(screen);
			screen.findViewById(icon).performClick();
			confirm();
			idle(2000);
		}
		assertTrue(server.outbox.isEmpty());
	}

	@Test
	public void checkedTasksAreEmailedTextedAndPushed() throws Exception {
		TaskActivity screen = openTasks();
		int[] icons = {R.id.img_email, R.id.img_sms, R.id.img_notification};
		String[] sent = {"email to john@workboard.example: Task: Fix login bug", "sms to 5550102: Task: Write release notes", "push to device-john: Write release notes"};
		for (int i = 0; i < icons.length; i++) {
			// Only the first pass ticks rows 0 and 2; later passes re-enter selection without new
			// ticks, yet the outbox still grows by two, so those ticks stay on.
			select(screen, i == 0 ? new int[] {0, 2} : new int[0]);
			screen.findViewById(icons[i]).performClick();
			confirm();
			// Both ticked tasks belong to the same user, and each send gives one message per task:
			// 2, 4 and 6 after the three passes.
			final int count = 2 * (i + 1);
			waitFor(() -> server.outbox.size() == count);
			assertEquals(count, server.outbox.size());
			assertTrue(server.outbox.toString(), server.outbox.toString().contains(sent[i]));
			assertTrue(dialogTitled("Thank You!"));
		}
	}

	@Test
	public void pushToAUserWithoutDeviceIsAServerIssue() throws Exception {
		TaskActivity screen = openTasks();
		// Row 1's user has no device id on the backend, so the push call fails and nothing is
		// sent.
		select(screen, 1);
		screen.img_notification.performClick();
		confirm();
		waitFor(() -> dialogTitled("Error"));
		assertEquals("Server issue!", alertMessage());
		assertTrue(server.outbox.isEmpty());
	}
}
