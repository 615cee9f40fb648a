/*
 * Covers the add-task screen reached from the admin's task list. The tests check delegating a
 * task, the alert for each missing field, and the email, push and SMS sends of the notify screen
 * that follows an add. openAdd builds on openTasks from BackendScreens and on the Intent the add
 * icon starts. delegate drives one whole add and returns the notify screen, so later tests can
 * check the backend's outbox.
 */
package com.cysavel.taskmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import workboard.WorkboardServer;

public class AddTaskActivityTest extends BackendScreens {

	// The task screen's add icon, then the add screen with its sections and every user loaded.
	AddTaskActivity openAdd() throws Exception {
		TaskActivity tasks = openTasks();
		tasks.img_add_task.performClick();
		final AddTaskActivity screen = open(AddTaskActivity.class, shadowOf(tasks).getNextStartedActivity());
		// The counts are the backend's two sections and three users, each list with one extra
		// entry ahead of them, so the first real item sits at position 1.
		waitFor(() -> screen.spinner_task_section.getCount() == 3 && screen.spinner_assign.getCount() == 4);
		return screen;
	}

	static void chooseSection(final AddTaskActivity screen, int position, final String firstUser) throws Exception {
		choose(screen.spinner_task_section, position);
		// Choosing a section reloads the user list; waiting until position 1 holds the expected
		// name makes sure the list is that section's, not the previous one.
		waitFor(() -> firstUser.equals(screen.spinner_assign.getItemAtPosition(1).toString()));
	}

	static String alertAfterDelegate(AddTaskActivity screen) {
		screen.tv_delegate_task.performClick();
		// No wait is needed: the field checks raise their alert at once, before any request.
		return alertMessage();
	}

	// Adds a task for the only user of the chosen section and opens the notify screen that follows.
	NotifyActivity delegate(int section, String user) throws Exception {
		final AddTaskActivity screen = openAdd();
		screen.edt_enter_task.setText("Plan the sprint");
		screen.edt_enter_description.setText("Pick the stories for next week");
		chooseSection(screen, section, user);
		choose(screen.spinner_assign, 1);
		screen.tv_deadline.performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so 11 is the twelfth month, and the backend then
		// holds the due date with month 12.
		picker.updateDate(2026, 11, 24);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(1000);
		screen.tv_delegate_task.performClick();
		// The notify screen's Intent is read only after the add screen has finished.
		waitFor(() -> screen.isFinishing());
		return open(NotifyActivity.class, shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void delegatedTaskIsOnTheBackendAndShownForNotifying() throws Exception {
		View shown = delegate(2, "mary").linear_task_main;
		// The backend numbers tasks from 1 and starts with three, so the new task is 4; user 3 and
		// section 2 are the Design ones.
		WorkboardServer.Task task = server.tasks.get("4");
		assertEquals("Plan the sprint", task.title);
		assertEquals("3", task.userId);
		assertEquals("2", task.sectionId);
		assertEquals("2026-12-24", task.due.toString());
		assertEquals("Plan the sprint", text(shown, R.id.tv_task_name));
		assertEquals("Pick the stories for next week", text(shown, R.id.tv_description));
		assertEquals("mary", text(shown, R.id.tv_user_name));
		assertEquals("Design", text(shown, R.id.tv_task_type));
		assertEquals("December 24", text(shown, R.id.tv_task_date));
	}

	@Test
	public void eachMissingFieldGetsItsAlert() throws Exception {
		AddTaskActivity screen = openAdd();
		assertEquals("Please enter task name!", alertAfterDelegate(screen));
		screen.edt_enter_task.setText("Plan the sprint");
		assertEquals("Please enter task description!", alertAfterDelegate(screen));
		screen.edt_enter_description.setText("Pick the stories");
		assertEquals("Please select task section!", alertAfterDelegate(screen));
		chooseSection(screen, 1, "john");
		assertEquals("Please select user!", alertAfterDelegate(screen));
		// a user chosen, then another section: one with users, then one that has none now
		choose(screen.spinner_assign, 1);
		chooseSection(screen, 2, "mary");
		assertEquals("Please select user!", alertAfterDelegate(screen));
		choose(screen.spinner_assign, 1);
		// Moving user 2 into section 2 leaves section 1 with no users, so after the reload only
		// the extra entry is left and the earlier choice must not survive.
		server.users.get("2").sectionId = "2";
		choose(screen.spinner_task_section, 1);
		waitFor(() -> screen.spinner_assign.getCount() == 1);
		assertEquals("Please select user!", alertAfterDelegate(screen));
		// Three is the backend's starting count, so none of the alert cases added a task.
		assertEquals(3, server.tasks.size());
	}

	@Test
	public void assigneeIsEmailedTextedAndPushed() throws Exception {
		NotifyActivity screen = delegate(1, "john");
		int[] icons = {R.id.img_email, R.id.img_notification, R.id.img_sms};
		String[] sent = {"email to john@workboard.example: Task: Plan the sprint", "push to device-john: Plan the sprint", "sms to 5550102: Task: Plan the sprint"};
		for (int i = 0; i < icons.length; i++) {
			screen.findViewById(icons[i]).performClick();
			// Each icon asks first; confirm presses that dialog's positive button.
			confirm();
			final int count = i + 1;
			// Each send adds one outbox line, so count is the number sent so far: 1, 2, then 3.
			waitFor(() -> server.outbox.size() == count && dialogTitled("Thank You!"));
			assertTrue(server.outbox.get(i), server.outbox.get(i).startsWith(sent[i]));
			assertTrue(dialogTitled("Thank You!"));
		}
		screen.img_backtoprevious.performClick();
		assertEquals(TaskActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pushToAnAssigneeWithoutDeviceIsAServerIssue() throws Exception {
		// The Design user has no device id on the backend, so the push call answers with an error.
		NotifyActivity screen = delegate(2, "mary");
		screen.img_notification.performClick();
		confirm();
		waitFor(() -> dialogTitled("Error"));
		assertEquals("Server issue!", alertMessage());
		assertTrue(server.outbox.isEmpty());
	}
}
