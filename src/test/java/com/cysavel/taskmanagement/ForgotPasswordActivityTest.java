/*
 * Covers the forgot-password screen reached from the login screen's link. A known name gets one
 * email with its password and closes the screen, while an empty or unknown name gets a toast and
 * sends nothing.
 */
package com.cysavel.taskmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ForgotPasswordActivityTest extends BackendScreens {

	static ForgotPasswordActivity openFromLogin() {
		LoginActivity login = open(LoginActivity.class, null);
		login.findViewById(R.id.tv_forgot_password).performClick();
		return open(ForgotPasswordActivity.class, shadowOf(login).getNextStartedActivity());
	}

	static void submit(ForgotPasswordActivity screen, String user) {
		((EditText) screen.findViewById(R.id.edt_username)).setText(user);
		screen.findViewById(R.id.btn_submit).performClick();
	}

	@Test
	public void knownUserGetsPasswordEmailed() throws Exception {
		final ForgotPasswordActivity screen = openFromLogin();
		submit(screen, "john");
		waitFor(() -> screen.isFinishing());
		assertEquals("[email to john@workboard.example: Your password is john123]", server.outbox.toString());
	}

	@Test
	public void emptyOrUnknownUserIsSaid() throws Exception {
		ForgotPasswordActivity screen = openFromLogin();
		submit(screen, "");
		// The empty check runs before any request, so its toast can be read at once.
		assertEquals("Please enter username.", ShadowToast.getTextOfLatestToast());
		submit(screen, "nobody");
		// An unknown name gets an error reply from the backend, shown as the invalid-username
		// toast.
		waitFor(() -> "Invalid username!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Invalid username!", ShadowToast.getTextOfLatestToast());
		assertTrue(server.outbox.isEmpty());
	}
}
