/*
 * Spreads a gossip by SMS. The first test goes from a card's spread button to the send screen, the
 * contact picker, back to the send screen and then send, and checks the SMS intent that was
 * started. It then spreads again from the story detail, whose send screen sits among the detail's
 * child fragments and starts from the saved group. The second test stops the activity after asking
 * for contacts and checks that the picker still lists both contacts once resumed.
 */
package com.mimeza.gossiphub.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnorex.gossiphub.R;
import com.mimeza.gossiphub.HomeActivity;
import com.mimeza.gossiphub.PhoneBook;
import com.mimeza.gossiphub.layout.SpreadContactFrag;
import com.mimeza.gossiphub.layout.SpreadSendFrag;
import com.mimeza.gossiphub.layout.StoryDetailFrag;

public class J27SpreadBySmsTest extends StoryTestBase {

	@Test
	public void cardAndDetailSpreadOpenSmsWithPickedContact() throws Exception {
		// Registers PhoneBook under the contacts authority, so the app's contact queries read its
		// rows.
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		post(signUp("Ann", "ann@x.org"), "Guess what", new JSONObject().put("message", "The boss is leaving #office"));
		logIn("Bob", "bob@x.org");
		final HomeActivity home = home();

		// The last child of the stack is the top card; its own spread button starts the flow.
		cards(home).getChildAt(cards(home).getChildCount() - 1).findViewById(R.id.bt_spread).performClick();
		waitUntil(() -> find(home.getSupportFragmentManager(), SpreadSendFrag.class) != null);
		click(find(home.getSupportFragmentManager(), SpreadSendFrag.class), R.id.bt_add_to_circle);
		waitUntil(() -> find(home.getSupportFragmentManager(), SpreadContactFrag.class) != null);
		SpreadContactFrag picker = find(home.getSupportFragmentManager(), SpreadContactFrag.class);
		ListView people = (ListView) picker.getView().findViewById(R.id.list_contact_spread_contact);
		// Builds row 0 through the adapter and taps its lips toggle to pick that contact.
		people.getAdapter().getView(0, null, people).findViewById(R.id.imgv_lips_off).performClick(); // anna
		// The picker's header shows the count of picked contacts in brackets, then their names.
		assertEquals("(1) anna", ((TextView) picker.getView().findViewById(R.id.txt_list_send_spread_contact)).getText().toString());
		click(picker, R.id.btn_done_spread_contact);
		waitUntil(() -> find(home.getSupportFragmentManager(), SpreadSendFrag.class) != null);
		// Sending starts an activity; Robolectric records it for getNextStartedActivity instead of
		// launching anything.
		click(find(home.getSupportFragmentManager(), SpreadSendFrag.class), R.id.bt_send_s35);
		assertSms(shadowOf(home).getNextStartedActivity());

		// The detail's spread starts from the saved group.
		final StoryDetailFrag detail = openTopStory(home);
		click(detail, R.id.bt_spread);
		// From the detail, the send screen lives in the detail's child fragment manager, not the
		// activity's.
		waitUntil(() -> find(detail.getChildFragmentManager(), SpreadSendFrag.class) != null);
		click(find(detail.getChildFragmentManager(), SpreadSendFrag.class), R.id.bt_send_s35);
		assertSms(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void contactsLoadedWhileInBackgroundStillOpenThePicker() throws Exception {
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		post(signUp("Ann", "ann@x.org"), "Guess what #office", null);
		logIn("Bob", "bob@x.org");
		// A controller is kept so the test can drive the activity's lifecycle by hand.
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		final HomeActivity home = controller.get();
		cards(home).getChildAt(cards(home).getChildCount() - 1).findViewById(R.id.bt_spread).performClick();
		waitUntil(() -> find(home.getSupportFragmentManager(), SpreadSendFrag.class) != null);
		click(find(home.getSupportFragmentManager(), SpreadSendFrag.class), R.id.bt_add_to_circle);
		// Pauses, saves state and stops the activity while the picker's contacts are still
		// loading.
		controller.pause().saveInstanceState(new Bundle()).stop();
		waitUntil(() -> find(home.getSupportFragmentManager(), SpreadContactFrag.class) != null);
		controller.start().resume();
		// Both contacts must reach the picker's list after the restart.
		assertEquals(2, ((ListView) find(home.getSupportFragmentManager(), SpreadContactFrag.class).getView()
				.findViewById(R.id.list_contact_spread_contact)).getAdapter().getCount());
	}

	/**
	 * Checks the started intent: the messaging MIME type, the picked contact's number as address,
	 * and a body whose middle, the post's age, varies, so only its start and end are compared.
	 */
	private static void assertSms(Intent sms) {
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals("555-0102", sms.getStringExtra("address"));
		String body = sms.getStringExtra("sms_body");
		assertTrue(body, body.startsWith("Gossip on GossipHub: \"Guess what\", posted ") && body.endsWith(" ago #office"));
	}
}
