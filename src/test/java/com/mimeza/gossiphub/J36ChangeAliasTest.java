package com.mimeza.gossiphub;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import android.view.View;
import android.widget.EditText;

import com.ixnorex.gossiphub.R;
import com.mimeza.gossiphub.utils.AppPreferenceManager;

public class J36ChangeAliasTest extends MenuTestBase {

	@Test
	public void penButtonSendsNewAliasAndShowsServerMessage() throws Exception {
		String token = signUp("Reader", "reader@mail.example");
		launchHome(token);
		View page = openProfile();
		((EditText) page.findViewById(R.id.edit_aliasname_s10)).setText("Whisper");
		page.findViewById(R.id.btn_pen_s10).performClick();
		waitForAlert("Your alias is now Whisper");
		assertEquals("Whisper", AppPreferenceManager.getUserInfo().getAlias());
		assertEquals("Whisper", api("/api/user/loginAuthorization/", "{}", token).getJSONObject("user_info").getString("alias"));
	}
}
