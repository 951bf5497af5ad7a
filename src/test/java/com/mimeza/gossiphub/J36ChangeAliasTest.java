/*
 * Changes the alias with the profile page's pen button and checks the new alias in the alert, in
 * the local user info and in the server's login reply.
 */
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
		changeAliasTo("Whisper");
	}

	@Test
	public void aliasOutsideLatin1ReachesTheServerIntact() throws Exception {
		// The escapes are characters above U+00FF, so a Latin-1 encoding anywhere on the way would
		// alter the alias.
		changeAliasTo("Th\u01b0 Nguy\u1ec5n");
	}

	private void changeAliasTo(String alias) throws Exception {
		String token = signUp("Reader", "reader@mail.example");
		launchHome(token);
		View page = openProfile();
		((EditText) page.findViewById(R.id.edit_aliasname_s10)).setText(alias);
		page.findViewById(R.id.btn_pen_s10).performClick();
		waitForAlert("Your alias is now " + alias);
		assertEquals(alias, AppPreferenceManager.getUserInfo().getAlias());
		// Reads the alias back from the server, which shows that it was stored there and not only
		// cached.
		assertEquals(alias, api("/api/user/loginAuthorization/", "{}", token).getJSONObject("user_info").getString("alias"));
	}
}
