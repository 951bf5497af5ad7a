/*
 * Covers the profile page of the menu: what it shows a new user, where its fragment lives, and how
 * it copes when the score request answers or fails after the app saved its state or after the menu
 * screen was removed. Score replies are observed through AppPreferenceManager.getmUserScore and
 * the shared UIUtils.isDialogLoading flag. The server address for the score request is switched
 * through the gossiphub.server system property.
 */
package com.mimeza.gossiphub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.app.Instrumentation;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.ixnorex.gossiphub.R;
import com.mimeza.gossiphub.layout.MenuFrag;
import com.mimeza.gossiphub.layout.ProfileDialog;
import com.mimeza.gossiphub.utils.AppPreferenceManager;
import com.mimeza.gossiphub.utils.UIUtils;

public class J35ProfileTest extends MenuTestBase {

	@Test
	public void profileShowsEmailLevelScoreAndBonusTable() throws Exception {
		String token = signUp("Reader", "reader@mail.example");
		// Marks one favourite tag before launch; with it, the new user is expected to show 5
		// points on the level outline.
		api("/api/tags/addFavourite/", "{\"tag\":\"news\"}", token);
		launchHome(token);
		View page = openProfile();
		assertEquals("reader@mail.example", text(page, R.id.textvalue_email_s10));
		assertEquals("Newbie", text(page, R.id.text_namelevel_s10));
		assertEquals("5 points", text(page.findViewById(R.id.layout_outlinelevel_10), R.id.textvalue_point_s10));
		// Tapping the outline fills the bonus table, which is expected to hold six rows, the first
		// worth 10 points.
		page.findViewById(R.id.view_clickoutline_s10).performClick();
		ViewGroup bonus = (ViewGroup) page.findViewById(R.id.contentbonus_s10);
		assertEquals(6, bonus.getChildCount());
		assertEquals("Spread a gossip", text(bonus.getChildAt(0), R.id.text_content_s10));
		assertEquals("10 points", text(bonus.getChildAt(0), R.id.textnumber_point_s10));
	}

	@Test
	public void profileTabPageBelongsToTheMenuPage() throws Exception {
		launchHome(signUp("Reader", "reader@mail.example"));
		ProfileDialog profile = (ProfileDialog) openTab(3);
		// The profile is a child of the menu page fragment, not of the activity's own fragment
		// manager.
		assertTrue(home.mHomePagerAdapter.mMenuFrag.getChildFragmentManager().getFragments().contains(profile));
	}

	@Test
	public void scoreReplyAfterTheStateIsSavedIsHandled() throws Exception {
		launchHome(signUp("Reader", "reader@mail.example"));
		ProfileDialog profile = (ProfileDialog) openTab(3);
		waitUntil(() -> profile.getChildFragmentManager().findFragmentById(R.id.content_profile) != null);
		// The system restores the profile in a new process, where no score is cached; it asks for
		// the score, and the user switches apps before the reply.
		AppPreferenceManager.setmUserScore(null);
		ProfileDialog restored = new ProfileDialog();
		restored.setInitialSavedState(profile.getFragmentManager().saveFragmentInstanceState(profile));
		home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, restored).commit();
		home.getSupportFragmentManager().executePendingTransactions();
		// Saving the activity's state after the restored profile was added makes the score reply
		// land after the state is saved; the wait passes only if the reply is still stored and the
		// loading flag cleared.
		new Instrumentation().callActivityOnSaveInstanceState(home, new Bundle());
		waitUntil(() -> AppPreferenceManager.getmUserScore() != null && !UIUtils.isDialogLoading);
	}

	@Test
	public void menuProfileButtonOpensTheProfile() throws Exception {
		launchHome(signUp("Reader", "reader@mail.example"));
		MenuFrag menu = showMenu();
		menu.getView().findViewById(R.id.bt_profile).performClick();
		// The tap commits the profile dialog asynchronously, so the pending child transactions run
		// before it is looked up by tag.
		menu.getChildFragmentManager().executePendingTransactions();
		assertTrue(menu.getChildFragmentManager().findFragmentByTag("DIALOG_PROFILE") instanceof ProfileDialog);
	}

	@Test
	public void scoreFailureAfterLeavingTheMenuProfileIsQuiet() throws Exception {
		// Port 1 on the loopback address is used so that the score request fails on the network.
		leaveMenuProfileBeforeTheScoreReply("http://127.0.0.1:1");
		// The waiting dialog is the score request's own: the home screen is done loading.
		assertTrue(UIUtils.isDialogLoading);
		waitUntil(() -> !UIUtils.isDialogLoading);
	}

	@Test
	public void scoreReplyAfterLeavingTheMenuProfileIsQuiet() throws Exception {
		// This time the real test server is used, so the score reply arrives after the menu is
		// gone.
		leaveMenuProfileBeforeTheScoreReply(server.getBaseUrl());
		waitUntil(() -> AppPreferenceManager.getmUserScore() != null);
	}

	/** Opens the profile from the menu screen, then leaves that screen before the score reply from serverUrl. */
	private void leaveMenuProfileBeforeTheScoreReply(String serverUrl) throws Exception {
		launchWithoutScore();
		MenuFrag menu = showMenu();
		// Set only after launchWithoutScore, so home's own loading used the default server and
		// only the profile's score request goes to serverUrl.
		System.setProperty("gossiphub.server", serverUrl);
		menu.getView().findViewById(R.id.bt_profile).performClick();
		menu.getChildFragmentManager().executePendingTransactions();
		// Removing the menu fragment right after the profile opens means the score reply, or its
		// failure, finds the profile's screen already gone.
		home.getSupportFragmentManager().beginTransaction().remove(menu).commit();
		home.getSupportFragmentManager().executePendingTransactions();
	}

	/** Home of a new user, done loading, whose score the profile has still to ask for. */
	private void launchWithoutScore() throws Exception {
		launchHome(signUp("Reader", "reader@mail.example"));
		// Waiting for both the score and the loading flag makes sure home's own requests are done
		// before the score is cleared.
		waitUntil(() -> AppPreferenceManager.getmUserScore() != null && !UIUtils.isDialogLoading);
		// Clearing the cached score makes the profile request it again when it opens.
		AppPreferenceManager.setmUserScore(null);
	}

	/** Shows the menu screen (MenuFrag) over the home screen. */
	private MenuFrag showMenu() {
		MenuFrag menu = new MenuFrag();
		// Added to the content frame and executed at once so that getView is ready for the caller.
		home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, menu).commit();
		home.getSupportFragmentManager().executePendingTransactions();
		return menu;
	}
}
