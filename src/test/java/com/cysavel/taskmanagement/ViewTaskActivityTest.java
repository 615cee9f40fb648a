package com.cysavel.taskmanagement;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;

public class ViewTaskActivityTest extends BackendScreens {

	@Test
	public void userSeesOnlyOwnTasks() throws Exception {
		final LoginActivity login = open(LoginActivity.class, null);
		((EditText) login.findViewById(R.id.edt_username)).setText("john");
		((EditText) login.findViewById(R.id.edt_password)).setText("john123");
		login.findViewById(R.id.btn_login).performClick();
		waitFor(() -> login.isFinishing());
		ViewTaskActivity screen = open(ViewTaskActivity.class, shadowOf(login).getNextStartedActivity());
		final LinearLayout rows = (LinearLayout) screen.findViewById(R.id.linear_task_main);
		waitFor(() -> rows.getChildCount() > 0);
		assertEquals(2, rows.getChildCount());
		for (int i = 0; i < rows.getChildCount(); i++) {
			assertEquals("john", ((TextView) rows.getChildAt(i).findViewById(R.id.tv_user_name)).getText().toString());
		}
	}
}
