/*
 * Drives the recommend-by-SMS screen while the PhoneBook provider is registered under the contacts
 * authority. The first test walks the send flow: it sends with nothing chosen, then chooses one
 * contact and checks the SMS intent that results. The second dismisses the dialog while its
 * contacts are still loading.
 */
package com.mimeza.gossiphub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import android.content.Intent;
import android.provider.ContactsContract;
import android.widget.ListView;

import com.ixnorex.gossiphub.R;
import com.mimeza.gossiphub.layout.RicoDialog;

public class J32RecommendBySmsTest extends HomeTestBase {

	@Test
	public void ricoSendsTheInviteToTheChosenContactsBySms() throws Exception {
		// Registered before launch so that the screen's contact queries are answered by PhoneBook.
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		final HomeActivity home = launchHome(user("alice"));
		home.findViewById(R.id.bt_arrow_left).performClick();
		final ListView contacts = (ListView) home.findViewById(R.id.list_contact_s15);
		// PhoneBook lists three people but Carl has no number, so the list is expected to settle
		// at two rows.
		waitUntil(() -> contacts.getAdapter() != null && contacts.getAdapter().getCount() == 2);

		home.findViewById(R.id.bt_send_s15).performClick();
		assertEquals("Please choose contact.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// Position 1 is expected to hold Ben, whose number PhoneBook builds as "555-010" + "1" =
		// "555-0101", the address checked below.
		contacts.getAdapter().getView(1, null, contacts).findViewById(R.id.imgv_lips_off).performClick();
		assertEquals("(1) Ben", text(home.getWindow().getDecorView(), R.id.txt_list_send_s15));
		home.findViewById(R.id.bt_send_s15).performClick();
		Intent sms = shadowOf(home).getNextStartedActivity();
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals("555-0101", sms.getStringExtra("address"));
		assertEquals(home.getString(R.string.check_out_gossiphub_sms), sms.getStringExtra("sms_body"));
	}

	@Test
	public void recommendDialogClosedWhileContactsLoadIgnoresThem() throws Exception {
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		HomeActivity home = launchHome(user("alice"));
		RicoDialog rico = new RicoDialog();
		rico.show(home.getSupportFragmentManager(), "rico");
		home.getSupportFragmentManager().executePendingTransactions(); // starts loading
		rico.dismiss();
		home.getSupportFragmentManager().executePendingTransactions();
		final long end = System.currentTimeMillis() + 2000;
		// This waits two seconds of wall-clock time rather than for a condition, because the point
		// is that nothing should happen when the load finishes.
		waitUntil(() -> System.currentTimeMillis() > end); // the loading ends meanwhile
		assertNull(home.getSupportFragmentManager().findFragmentByTag("rico"));
	}
}
