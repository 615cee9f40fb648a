/*
 * Covers the edit screen opened from the first row of the admin's task list. The tests check its
 * fields filled from that task, the changes saved to the backend, the alerts that block a save,
 * and a failed user-list request. Each test begins with openEditOfFirstTask.
 */
package com.cysavel.taskmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import workboard.WorkboardServer;

public class EditTaskActivityTest extends BackendScreens {

	// A row's edit icon on the admin's task screen, then the edit screen with its sections and users loaded.
	EditTaskActivity openEditOfFirstTask() throws Exception {
		TaskActivity tasks = openTasks();
		rows(tasks).getChildAt(0).findViewById(R.id.img_edit).performClick();
		final EditTaskActivity screen = open(EditTaskActivity.class, shadowOf(tasks).getNextStartedActivity());
		// The first task is in section 1, whose one user plus the extra entry makes 2 items.
		waitFor(() -> screen.spinner_task_section.getCount() == 3 && screen.spinner_assign.getCount() == 2);
		return screen;
	}

	@Test
	public void editedTaskIsOnTheBackendAndTheListOpensAgain() throws Exception {
		final EditTaskActivity screen = openEditOfFirstTask();
		assertEquals("Fix login bug", screen.edt_enter_task.getText().toString());
		assertEquals("The login fails on slow networks", screen.edt_enter_description.getText().toString());
		choose(screen.spinner_task_section, 2);
		waitFor(() -> "mary".equals(screen.spinner_assign.getItemAtPosition(1).toString()));
		choose(screen.spinner_assign, 1);
		screen.edt_enter_task.setText("Fix login bug on slow networks");
		screen.tv_delegate_task.performClick();
		waitFor(() -> screen.isFinishing());
		// After a save the screen goes back by starting the task list again.
		assertEquals(TaskActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		WorkboardServer.Task task = server.tasks.get("1");
		assertEquals("Fix login bug on slow networks", task.title);
		assertEquals("3", task.userId);
		assertEquals("2", task.sectionId);
		// The test never touches the deadline, so the due date stays the one the task already had.
		assertEquals("2026-12-15", task.due.toString());
	}

	@Test
	public void emptiedNameGetsItsAlert() throws Exception {
		EditTaskActivity screen = openEditOfFirstTask();
		screen.edt_enter_task.setText("");
		screen.tv_delegate_task.performClick();
		assertEquals("Please enter task name!", alertMessage());
		// The title is unchanged, which shows the alert stopped the save before any request.
		assertEquals("Fix login bug", server.tasks.get("1").title);
	}

	@Test
	public void anotherSectionAsksForItsUserAgain() throws Exception {
		final EditTaskActivity screen = openEditOfFirstTask();
		choose(screen.spinner_task_section, 2);
		waitFor(() -> "mary".equals(screen.spinner_assign.getItemAtPosition(1).toString()));
		choose(screen.spinner_assign, 1);
		// With user 2 moved into section 2, section 1 has no users left, so the user chosen
		// earlier must not be kept.
		server.users.get("2").sectionId = "2";
		choose(screen.spinner_task_section, 1);
		waitFor(() -> screen.spinner_assign.getCount() == 1);
		screen.tv_delegate_task.performClick();
		assertEquals("Please select user!", alertMessage());
		assertEquals("1", server.tasks.get("1").sectionId);
	}

	@Test
	public void failedUserListLeavesNoProgressShowing() throws Exception {
		EditTaskActivity screen = openEditOfFirstTask();
		// With the backend stopped, the section change's user-list request cannot connect; this
		// must show the no-connection toast and leave no progress dialog showing.
		server.stop();
		choose(screen.spinner_task_section, 2);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("You are not currently connected to internet. Please try again.! ", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
