/*
 * Asks for a temporary password for an existing account and checks that the one mailed to it works
 * as a login on the server.
 */
package com.mimeza.gossiphub.account;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import android.view.View;

import com.ixnorex.gossiphub.R;
import com.mimeza.gossiphub.StartingActivity;

public class J07ForgotPasswordTest extends AccountTestBase {

	@Test
	public void lostPasswordMailsATemporaryOneThatLogsIn() throws Exception {
		signUp("Eve", "eve@example.com");
		StartingActivity a = starting();
		View forgot = openForgot(a);
		type(forgot, R.id.edit_email_s11, "eve@example.com");
		click(forgot, R.id.bt_get_password_s11);
		// Idles 100 ms on each poll; the login dialog closing marks that the request was handled.
		waitUntil(() -> {
			idleFor(100);
			return loginDialog(a) == null;
		});
		// Pulls the eight digits after the leading non-digits out of the mail text by replacing
		// the match with its captured group.
		String temp = server.lastMail("eve@example.com").replaceAll("\\D*(\\d{8}).*", "$1");
		assertEquals("OK", api("/api/user/login/", "{\"email\":\"eve@example.com\",\"password\":\"" + temp + "\"}", null)
				.getString("status"));
	}
}
