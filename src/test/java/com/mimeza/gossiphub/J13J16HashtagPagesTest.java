/*
 * Robolectric tests of the home screen's favourite-hashtag pages, which begin at pager index 3,
 * and of SearchHashTagActivity, which picks their tag. A test seeds Ann's gossip and favourites
 * and launches home. It then opens the search for a result, types a query, taps a row and passes
 * the result back to home. Finally it checks both the server's favourite list and the cards on the
 * page. Intents go through a Parcel in both directions so extras behave as they do across
 * processes.
 */
package com.mimeza.gossiphub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ixnorex.gossiphub.R;
import com.mimeza.gossiphub.layout.ComplaintsFrag;
import com.mimeza.gossiphub.layout.ExploreDialog;

/** J13 read a favourite #tag page, J14 search hashtags, J15 add or replace a tag page, J16 delete it. */
public class J13J16HashtagPagesTest extends HomeFeedTestBase {

	/**
	 * Ann's sign-in token, set by annAtHome or by a test, and sent with each favourite-list
	 * request.
	 */
	private String token;
	private HomeActivity home;
	/**
	 * The start-for-result captured from home; pick uses its intent to route the search result
	 * back to the right request.
	 */
	private IntentForResult started;
	/**
	 * The search screen built from that intent; searchFor, rows and pick all read from it.
	 */
	private SearchHashTagActivity search;

	/** Ann, with gossip on #food (2), #football and #sport; she starts home signed in. */
	private void annAtHome(String... favourites) throws Exception {
		token = signUp("Ann", "ann@example.com");
		post(token, "Food fight #food", null);
		post(token, "Pizza day #food", null);
		post(token, "Derby #football", null);
		post(token, "Marathon #sport", null);
		// Favourites are added through the API before home launches, so the tag pages are built
		// with them from the start.
		for (String tag : favourites)
			api("/api/tags/addFavourite/", "{\"tag\":\"" + tag + "\"}", token);
		home = launchHome(token);
		// Page 3 is the first tag page; waiting for its view makes mPagerItems and the header
		// lookups non-null.
		waitUntil(() -> page(home, 3).getView() != null);
	}

	/** Taps a view of the home screen that opens the hashtag search, and opens that screen. */
	private void openSearch(View v) {
		v.performClick();
		// Takes the request that the click just made, so its intent and request code can be
		// checked and matched later.
		started = shadowOf(home).getNextStartedActivityForResult();
		// The intent goes through crossProcess first, so the search screen sees only what survives
		// parceling.
		search = Robolectric.buildActivity(SearchHashTagActivity.class, crossProcess(started.intent)).setup().get();
	}

	/** Types the query, presses Enter and waits until these rows are listed. */
	private void searchFor(String query, String... expected) throws Exception {
		EditText box = (EditText) search.findViewById(R.id.txt_box_search);
		box.setText(query);
		// An Enter key-down on the box is what starts the query.
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		awaitRows(expected);
	}

	/** Waits until the search lists these rows ("#tag count"). */
	private void awaitRows(String... expected) throws Exception {
		final List<String> want = Arrays.asList(expected);
		// waitUntil is tried first; on a timeout the same comparison is repeated with
		// assertEquals, so the failure shows the expected and actual rows instead of a bare
		// timeout.
		try {
			waitUntil(() -> rows().equals(want));
		} catch (AssertionError e) {
			assertEquals(want, rows());
		}
	}

	/** The result rows as shown: "#tag count". */
	private List<String> rows() {
		ListView list = (ListView) search.findViewById(R.id.list_view);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// Each row is built through the adapter with no convertView, so it can be read even if
			// the ListView has not laid it out.
			View row = list.getAdapter().getView(i, null, list);
			// For example, title "#food" and total "2" give "#food 2".
			rows.add(text(row, R.id.txt_item_explore_title) + " " + text(row, R.id.txt_total_items));
		}
		return rows;
	}

	/** Taps the row at position; its result goes back to home as a finished search does. */
	private void pick(int position) {
		ListView list = (ListView) search.findViewById(R.id.list_view);
		// The position is passed as both the position and the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
		// Delivers the search's result to home under the original request intent, parceled as a
		// real cross-process result would be.
		shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, crossProcess(shadowOf(search).getResultIntent()));
	}

	/** An intent as the other side gets it: written to a Parcel and read back, as Binder does. */
	private static Intent crossProcess(Intent intent) {
		Parcel p = Parcel.obtain();
		intent.writeToParcel(p, 0);
		// Rewinds to the start so createFromParcel reads back what was just written.
		p.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(p);
		// Returns the Parcel to its pool once the copy has been read.
		p.recycle();
		// Extras are unparceled lazily with this loader, so app classes inside them can be found.
		copy.setExtrasClassLoader(HomeActivity.class.getClassLoader());
		return copy;
	}

	/** Waits until the server keeps exactly these favourite tags for Ann. */
	private void assertFavourites(String... tags) throws Exception {
		// The expected JSON text, e.g. ["food"], or [] when no tags are given, is compared with
		// favourites() as strings.
		final String want = new JSONArray(Arrays.asList(tags)).toString();
		// On a timeout, assertEquals reports the server's list against the wanted JSON, as
		// awaitRows does for rows.
		try {
			waitUntil(() -> favourites().equals(want));
		} catch (AssertionError e) {
			assertEquals(want, favourites());
		}
	}

	private String favourites() throws Exception {
		// Each server tag object is reduced to its "tag" name, in server order.
		JSONArray tags = api("/api/tags/getFavouriteTagList/", "{}", token).getJSONArray("tags");
		JSONArray names = new JSONArray();
		for (int i = 0; i < tags.length(); i++)
			names.put(tags.getJSONObject(i).getString("tag"));
		return names.toString();
	}

	/** Ann picks #food for the blank tag page; waits until the server keeps it and the page shows its gossip. */
	private void annPicksFoodForTheBlankPage() throws Exception {
		annAtHome();
		// A tap on the blank page's card area opens the search.
		openSearch(page(home, 3).mPagerItems);
		searchFor("food", "#food 2");
		pick(0);
		assertFavourites("food");
		// Both #food cards are shown, newest first.
		assertCards(page(home, 3), "Pizza day #food", "Food fight #food");
	}

	private static String header(ComplaintsFrag page) {
		return text(page.getView(), R.id.txt_search);
	}

	@Test
	public void J13_favouriteTagPageShowsItsGossipAndTheEditHint() throws Exception {
		annAtHome("food");
		ComplaintsFrag food = page(home, 3);
		assertCards(food, "Pizza day #food", "Food fight #food");
		// The header shows the tag upper-cased after two spaces, e.g. "food" becomes "  FOOD".
		assertEquals("  FOOD", header(food));

		((ViewPager) home.findViewById(R.id.custom_profile_pager)).setCurrentItem(3);
		// Moving the pager onto the tag page opens an alert whose message is the edit hint,
		// including its line break.
		assertEquals("To edit this favorite \nTap again your Hashtag",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void J14_searchListsMatchingTagsMostUsedFirst() throws Exception {
		annAtHome();
		openSearch(page(home, 3).mPagerItems);
		assertEquals(SearchHashTagActivity.class.getName(), started.intent.getComponent().getClassName());
		// Home starts the search with request code 100.
		assertEquals(100, started.requestCode);
		// The "#" in the query is ignored; #food, with two posts, is listed before #football, with
		// one.
		searchFor("#foo", "#food 2", "#football 1");

		// A query with no match lists no rows and shows txt_no_result.
		searchFor("opera");
		assertEquals(View.VISIBLE, search.findViewById(R.id.txt_no_result).getVisibility());
		// Closing without a pick finishes the search with RESULT_CANCELED.
		search.findViewById(R.id.bt_explore_close).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(search).getResultCode());
		assertTrue(search.isFinishing());
	}

	@Test
	public void J15_tagPickedForTheBlankPageIsAddedThenReplaced() throws Exception {
		annPicksFoodForTheBlankPage();
		// After the first pick, page 4 is a new blank page with no tag.
		assertNull(page(home, 4).getFavoriteTag());

		// Reopening from bt_search_home fills the box with the page's current tag and lists its
		// match before anything is typed.
		openSearch(page(home, 3).getView().findViewById(R.id.bt_search_home));
		assertEquals("food", ((EditText) search.findViewById(R.id.txt_box_search)).getText().toString());
		awaitRows("#food 2");
		searchFor("sport", "#sport 1");
		pick(0);
		// Picking #sport replaces #food on page 3 instead of adding a page, and the server keeps
		// only "sport".
		assertCards(page(home, 3), "Marathon #sport");
		assertEquals("  SPORT", header(page(home, 3)));
		assertFavourites("sport");
	}

	@Test
	public void J16_longPressDeletesATagPageAddedInTheSameSession() throws Exception {
		annPicksFoodForTheBlankPage();

		// A long press on the tag page's search button asks to delete that favourite.
		page(home, 3).getView().findViewById(R.id.bt_search_home).performLongClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete your favorite \"food\" ?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> page(home, 3).getFavoriteTag() == null);
		// After the delete, four fragments remain under the home screen fragment, and the server's
		// favourite list becomes empty.
		assertEquals(4, home.mHomePagerAdapter.mHomeScreenFrag.getFragments().size());
		assertFavourites();
	}

	@Test
	public void J13_pullingATagPageDownOfflineClosesTheWaitingDialog() throws Exception {
		annAtHome("food");
		assertCards(page(home, 3), "Pizza day #food", "Food fight #food");
		pullDownOffline(page(home, 3));
	}

	@Test
	public void J15_guestPicksATagForTheBlankPageAfterTheHomePageViewIsRebuilt() throws Exception {
		post(signUp("Ann", "ann@example.com"), "Pizza day #food", null);
		// Built with no intent, so home has no token; the pick must still fill page 3 and leave
		// page 4 without a tag.
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		waitUntil(() -> page(home, 3).getView() != null);
		// The home page's view goes and comes back on the same fragment, as a pager does with it.
		rebuildView(home.mHomePagerAdapter.mHomeScreenFrag);

		// The search is opened from the rebuilt view, which checks that the page still reacts to
		// the tap and takes the result.
		openSearch(page(home, 3).mPagerItems);
		searchFor("food", "#food 1");
		pick(0);
		assertCards(page(home, 3), "Pizza day #food");
		assertNull(page(home, 4).getFavoriteTag());
	}

	@Test
	public void J13_J14_homeWithATagPageAndTheTagSearchOpenIsRecreated() throws Exception {
		token = signUp("Ann", "ann@example.com");
		post(token, "Pizza day #food", null);
		api("/api/tags/addFavourite/", "{\"tag\":\"food\"}", token);
		// homeIntent carries the token, so home starts signed in with the #food page.
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, homeIntent(token)).setup();
		home = c.get();
		assertCards(page(home, 3), "Pizza day #food");
		// The dialog is shown under the tag "explore" so it can be looked up after recreate.
		new ExploreDialog(page(home, 3).getFavoriteTag(), home.mHomePagerAdapter.mHomeScreenFrag)
				.show(home.getSupportFragmentManager(), "explore");
		idleFor(1000);

		c.recreate(); // e.g. the device is turned
		idleFor(1000);
		// The fragment manager restores the dialog under the same tag, and the recreated activity
		// must build it without error.
		assertTrue(c.get().getSupportFragmentManager().findFragmentByTag("explore") instanceof ExploreDialog);
	}

	/**
	 * Detaches and then reattaches the fragment, running each transaction at once, so its view is
	 * destroyed and created again while the same instance is kept.
	 */
	private void rebuildView(Fragment f) {
		FragmentManager fm = home.getSupportFragmentManager();
		fm.beginTransaction().detach(f).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(f).commit();
		fm.executePendingTransactions();
	}
}
