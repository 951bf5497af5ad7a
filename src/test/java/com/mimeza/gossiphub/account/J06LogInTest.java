package com.mimeza.gossiphub.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import android.view.View;

import com.mimeza.gossiphub.HomeActivity;
import com.mimeza.gossiphub.StartingActivity;
import com.mimeza.gossiphub.utils.AppPreferenceManager;

public class J06LogInTest extends AccountTestBase {

	@Test
	public void premiumMemberLogsInAndGoesHome() throws Exception {
		String token = signUp("Bea", "bea@example.com");
		api("/api/user/updatePurchasedList/", "{\"item_id\":\"com.ixnorex.gossiphub.premium\",\"transaction_id\":\"t1\"}", token);
		StartingActivity a = starting();
		View login = openLogin(a);
		logIn(login, "bea@example.com", "secret1");
		assertEquals(HomeActivity.class.getName(), waitForNext(a));
		assertEquals("premium", AppPreferenceManager.getUserInfo().getMode());
		assertNull(shown(a, "DIALOG_TRAIL"));
		assertNull(shown(a, "DIALOG_SIGN_UP"));
	}
}
