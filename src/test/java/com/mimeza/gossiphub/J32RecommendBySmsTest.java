package com.mimeza.gossiphub;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ListView;

import com.ixnorex.gossiphub.R;

public class J32RecommendBySmsTest extends HomeTestBase {

	/** The phone book: two contacts with a number, one without. */
	public static class PhoneBook extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			if (uri.getPath().startsWith("/contacts")) {
				MatrixCursor c = new MatrixCursor(new String[] { "_id", "display_name", "has_phone_number" });
				c.addRow(new Object[] { 1, "Ben", "1" });
				c.addRow(new Object[] { 2, "anna", "1" });
				c.addRow(new Object[] { 3, "Carl", "0" });
				return c;
			}
			MatrixCursor c = new MatrixCursor(new String[] { "data1" }); // Phone.NUMBER of Phone.CONTACT_ID = ?
			c.addRow(new Object[] { "555-010" + args[0] });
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
	public void ricoSendsTheInviteToTheChosenContactsBySms() throws Exception {
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		final HomeActivity home = home(user("alice"));
		home.findViewById(R.id.bt_arrow_left).performClick();
		final ListView contacts = (ListView) home.findViewById(R.id.list_contact_s15);
		waitUntil(() -> contacts.getAdapter() != null && contacts.getAdapter().getCount() == 2);

		home.findViewById(R.id.bt_send_s15).performClick();
		assertEquals("Please choose contact.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		contacts.getAdapter().getView(1, null, contacts).findViewById(R.id.imgv_lips_off).performClick();
		assertEquals("(1) Ben", text(home.getWindow().getDecorView(), R.id.txt_list_send_s15));
		home.findViewById(R.id.bt_send_s15).performClick();
		Intent sms = shadowOf(home).getNextStartedActivity();
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals("555-0101", sms.getStringExtra("address"));
		assertEquals(home.getString(R.string.check_out_gossiphub_sms), sms.getStringExtra("sms_body"));
	}
}
