/*
 * Logs in as a user who is not admin and opens the view-task screen with the Intent that login
 * started; the screen must list only that user's two tasks.
 */
package com.cysavel.taskmanagement;

import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;

public class ViewTaskActivityTest extends BackendScreens {

	@Test
	public void userSeesOnlyOwnTasks() throws Exception {
		ViewTaskActivity screen = open(ViewTaskActivity.class, loginOpens("john", "john123"));
		final LinearLayout rows = rows(screen);
		waitFor(() -> rows.getChildCount() > 0);
		assertEquals(2, rows.getChildCount());
		for (int i = 0; i < rows.getChildCount(); i++) {
			assertEquals("john", ((TextView) rows.getChildAt(i).findViewById(R.id.tv_user_name)).getText().toString());
		}
	}
}
