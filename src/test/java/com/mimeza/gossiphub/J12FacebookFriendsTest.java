/*
 * Robolectric test of the Friends page (home page 0): it shows an empty Facebook placeholder until
 * a Facebook session opens, and then lists gossip only from users linked as the viewer's Facebook
 * friends. The backend is seeded so that Bob is linked as Ann's friend and Cid is not.
 */
package com.mimeza.gossiphub;

import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.view.ViewGroup;

import com.facebook.AccessToken;
import com.facebook.Session;
import com.mimeza.gossiphub.gui.EmptyFBHomePager;
import com.mimeza.gossiphub.gui.InviteFacebookPager;
import com.mimeza.gossiphub.layout.ComplaintsFrag;

public class J12FacebookFriendsTest extends HomeFeedTestBase {

	@After
	public void closeFacebook() {
		// Clears the static active Facebook session so it cannot carry over into the next test.
		Session.setActiveSession(null);
	}

	@Test
	public void J12_openingAFacebookSessionShowsTheFriendsGossip() throws Exception {
		post(signUp("Bob", "bob@example.com"), "Bob's party #weekend", null);
		post(signUp("Cid", "cid@example.com"), "Cid's secret #weekend", null);
		server.linkUserToFacebook("bob@example.com", "fb-bob");
		server.linkFacebook("fb-token-ann", "fb-ann");
		server.addFacebookFriends("fb-ann", "fb-bob");

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		final ComplaintsFrag friends = page(home, 0);
		waitUntil(() -> friends.getView() != null);
		assertTrue(friends.mPagerItems.getChildAt(0) instanceof EmptyFBHomePager);

		// Opening the session with Ann's token makes the page reload; Cid's post must stay out,
		// and an invite pager follows the cards as the last child.
		Session.openActiveSessionWithAccessToken(RuntimeEnvironment.getApplication(), AccessToken.createFromExistingAccessToken(
				"fb-token-ann", null, null, null, Arrays.asList("public_profile", "user_friends")), null);
		assertCards(friends, "Bob's party #weekend");
		ViewGroup stack = friends.mPagerItems;
		assertTrue(stack.getChildAt(stack.getChildCount() - 1) instanceof InviteFacebookPager);
	}
}
