package com.mimeza.gossiphub.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnorex.gossiphub.R;
import com.mimeza.gossiphub.HomeActivity;
import com.mimeza.gossiphub.layout.SpreadContactFrag;
import com.mimeza.gossiphub.layout.SpreadSendFrag;
import com.mimeza.gossiphub.layout.StoryDetailFrag;

public class J27SpreadBySmsTest extends StoryTestBase {

	/** The phone book: Zoe 555-0101 and Amy 555-0202. */
	public static class PhoneBook extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			if (uri.getPath().startsWith("/contacts")) {
				MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.Contacts._ID,
						ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER });
				c.addRow(new Object[] { "1", "Zoe", "1" });
				c.addRow(new Object[] { "2", "Amy", "1" });
				return c;
			}
			MatrixCursor c = new MatrixCursor(new String[] { Phone.CONTACT_ID, Phone.NUMBER });
			c.addRow(new Object[] { args[0], "555-010" + args[0] });
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void cardAndDetailSpreadOpenSmsWithPickedContact() throws Exception {
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		postGossip(signUp("Ann", "ann@x.org"), "Guess what", "The boss is leaving #office");
		logIn("Bob", "bob@x.org");
		final HomeActivity home = home();

		cards(home).getChildAt(cards(home).getChildCount() - 1).findViewById(R.id.bt_spread).performClick();
		waitUntil(() -> find(home.getSupportFragmentManager(), SpreadSendFrag.class) != null);
		click(find(home.getSupportFragmentManager(), SpreadSendFrag.class), R.id.bt_add_to_circle);
		waitUntil(() -> find(home.getSupportFragmentManager(), SpreadContactFrag.class) != null);
		SpreadContactFrag picker = find(home.getSupportFragmentManager(), SpreadContactFrag.class);
		ListView people = (ListView) picker.getView().findViewById(R.id.list_contact_spread_contact);
		people.getAdapter().getView(0, null, people).findViewById(R.id.imgv_lips_off).performClick(); // Amy
		assertEquals("(1) Amy", ((TextView) picker.getView().findViewById(R.id.txt_list_send_spread_contact)).getText().toString());
		click(picker, R.id.btn_done_spread_contact);
		waitUntil(() -> find(home.getSupportFragmentManager(), SpreadSendFrag.class) != null);
		click(find(home.getSupportFragmentManager(), SpreadSendFrag.class), R.id.bt_send_s35);
		assertSms(shadowOf(home).getNextStartedActivity());

		// The detail's spread starts from the saved group.
		final StoryDetailFrag detail = openTopStory(home);
		click(detail, R.id.bt_spread);
		waitUntil(() -> find(detail.getChildFragmentManager(), SpreadSendFrag.class) != null);
		click(find(detail.getChildFragmentManager(), SpreadSendFrag.class), R.id.bt_send_s35);
		assertSms(shadowOf(home).getNextStartedActivity());
	}

	private static void assertSms(Intent sms) {
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals("555-0102", sms.getStringExtra("address"));
		String body = sms.getStringExtra("sms_body");
		assertTrue(body, body.startsWith("Gossip on GossipHub: \"Guess what\", posted ") && body.endsWith(" ago #office"));
	}
}
