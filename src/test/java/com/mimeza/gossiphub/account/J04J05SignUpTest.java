package com.mimeza.gossiphub.account;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

import android.content.Intent;
import android.view.View;

import com.ixnorex.gossiphub.R;
import com.mimeza.gossiphub.HomeActivity;
import com.mimeza.gossiphub.StartingActivity;
import com.mimeza.gossiphub.utils.AppPreferenceManager;

public class J04J05SignUpTest extends AccountTestBase {

	@Test
	public void signUpStoresTheSessionAndGoesHome() throws Exception {
		StartingActivity a = starting();
		View form = openSignUp(a);
		type(form, R.id.edittext_alias_s4, "Dee");
		type(form, R.id.edittext_email_s4, "dee@example.com");
		type(form, R.id.edittext_password_s4, "pass12");
		click(form, R.id.btn_sign_up_s4);
		assertEquals(HomeActivity.class.getName(), waitForNext(a));
		assertEquals("Dee", AppPreferenceManager.getUserInfo().getAlias());
		JSONObject login = api("/api/user/login/", "{\"email\":\"dee@example.com\",\"password\":\"pass12\"}", null);
		assertEquals("OK", login.getString("status"));
	}

	@Test
	public void termsAndPrivacyLinksOpenThePolicyInTheBrowser() throws Exception {
		StartingActivity a = starting();
		View form = openSignUp(a);
		for (int link : new int[] { R.id.text_by_terms_of_service, R.id.text_privacy_policy }) {
			click(form, link);
			Intent web = nextStarted(a);
			assertEquals(Intent.ACTION_VIEW, web.getAction());
			assertEquals("http://www.chatter-portal.example/privacy", web.getDataString());
		}
	}
}
