/*
 * Covers the login screen: the checks on empty fields and which screen a login opens for an admin
 * and for another user. It also checks what is stored in the default shared preferences, a refused
 * password, a login from stored credentials, and the case of no network.
 */
package com.cysavel.taskmanagement;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends BackendScreens {

	@Test
	public void emptyFieldsAreAskedFor() {
		LoginActivity screen = open(LoginActivity.class, null);
		login(screen, "", "");
		// The username is checked first; the password toast shows only once a name is given.
		assertEquals("Please enter username.", ShadowToast.getTextOfLatestToast());
		login(screen, "john", "");
		assertEquals("Please enter password.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void adminOpensTaskScreenAndIsStored() throws Exception {
		assertEquals(TaskActivity.class.getName(), loginOpens("admin", "admin123").getComponent().getClassName());
		assertEquals("1", prefs().getString("user_id", ""));
		assertEquals("admin", prefs().getString("user_name", ""));
		assertEquals("admin123", prefs().getString("user_pwd", ""));
		assertEquals("1", prefs().getString("is_admin", ""));
	}

	@Test
	public void userWhoIsNotAdminOpensViewTaskScreen() throws Exception {
		// The second user is not admin, so that login leads to the view-task screen instead.
		assertEquals(ViewTaskActivity.class.getName(), loginOpens("mary", "mary123").getComponent().getClassName());
		assertEquals("0", prefs().getString("is_admin", ""));
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		LoginActivity screen = open(LoginActivity.class, null);
		login(screen, "john", "wrong");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Invalid username and password!", ShadowToast.getTextOfLatestToast());
		// The empty default shows that a refused login stores no user id.
		assertEquals("", prefs().getString("user_id", ""));
	}

	@Test
	public void storedCredentialsLogInByThemselvesAndStay() throws Exception {
		// A stored name and password alone make the screen log in as it opens, with no click.
		prefs().edit().putString("user_name", "john").putString("user_pwd", "john123").commit();
		final LoginActivity screen = open(LoginActivity.class, null);
		waitFor(() -> screen.isFinishing());
		assertEquals(ViewTaskActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals("john123", prefs().getString("user_pwd", ""));
	}

	@Test
	public void noNetworkIsSaid() {
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the toast is read straight after the click, with no wait, and no
		// screen is started.
		shadowOf(network).setActiveNetworkInfo(null);
		LoginActivity screen = open(LoginActivity.class, null);
		login(screen, "admin", "admin123");
		assertEquals("You are not currently connected to internet. Please try again.! ", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
	}
}
