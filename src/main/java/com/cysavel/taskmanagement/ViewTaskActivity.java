package com.cysavel.taskmanagement;

// The task list of a user who is not admin: only the tasks assigned to that user.
public class ViewTaskActivity extends TaskActivity {

	@Override
	public void getTaskContent() {
		getTaskFilterList(mPrefs.getString("user_id", ""));
	}
}
