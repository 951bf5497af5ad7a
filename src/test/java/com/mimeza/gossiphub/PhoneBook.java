/*
 * Answers contact queries with fixed rows: a contacts query lists three people, and any other
 * query returns one phone row built from the contact id. Writes and type lookups do nothing.
 */
package com.mimeza.gossiphub;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

/** The device's phone book for tests: Ben 555-0101, anna 555-0102, and Carl with no number. */
public class PhoneBook extends ContentProvider {
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		// Any path starting with /contacts gets the same three rows; projection, selection and
		// sort are ignored.
		if (uri.getPath().startsWith("/contacts")) {
			MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.Contacts._ID,
					ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER });
			c.addRow(new Object[] { "1", "Ben", "1" });
			c.addRow(new Object[] { "2", "anna", "1" });
			c.addRow(new Object[] { "3", "Carl", "0" });
			return c;
		}
		MatrixCursor c = new MatrixCursor(new String[] { Phone.CONTACT_ID, Phone.NUMBER });
		// The first selection argument is taken as the contact id, so id "2" yields "555-0102" in
		// a single row.
		c.addRow(new Object[] { args[0], "555-010" + args[0] });
		return c;
	}

	@Override
	public boolean onCreate() {
		// Returning true marks the provider as loaded.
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
