package com.mimeza.gossiphub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.ixnorex.gossiphub.R;
import com.mimeza.gossiphub.layout.JuicyShopDialog;

/** A free user whose 30-day trial has run out: closing the shop brings the trial dialog back. */
public class ShopTrialGateTest extends MenuTestBase {

	@Test
	public void closingShopBringsTrialDialogBack() throws Exception {
		signUp("Late", "late@mail.example");
		// The server clock counts seconds: 31 × 24 × 3600 = 2,678,400, one day past the 30-day
		// trial.
		server.setClock(server.now() + 31 * 24 * 3600);
		// logs in on the start screen; the trial dialog then offers only the shop
		StartingActivity start = Robolectric.buildActivity(StartingActivity.class).setup().get();
		start.findViewById(R.id.keylogin_s2).performClick();
		idleFor(1000);
		inDialog(R.id.btn_login_s4).performClick();
		idleFor(1000);
		((EditText) inDialog(R.id.edittext_email_s3)).setText("late@mail.example");
		((EditText) inDialog(R.id.edittext_password_s3)).setText("secret1");
		inDialog(R.id.btn_login_s3).performClick();
		// Once the login reply comes in, the trial dialog offers the shop.
		waitUntil(() -> inDialog(R.id.btn_shop_trail) != null);
		inDialog(R.id.btn_shop_trail).performClick();
		idleFor(500);
		final JuicyShopDialog shop = (JuicyShopDialog) start.getSupportFragmentManager().findFragmentByTag("DIALOG_JUICYSHOP");
		waitUntil(() -> shop.getChildFragmentManager().findFragmentById(R.id.content_juicyshop) != null);
		// The trial dialog is off screen while the shop is open.
		assertNull(inDialog(R.id.btn_shop_trail));
		// Both key-down and key-up are sent, as a real Back press would send them.
		shop.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shop.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		waitUntil(() -> inDialog(R.id.btn_shop_trail) != null);
		// The trial is over, so Continue stays hidden and only the shop is offered.
		assertEquals(View.GONE, inDialog(R.id.btn_continue_trail).getVisibility());
	}

	/** The view with this id in a dialog on screen, or null. */
	private static View inDialog(int id) {
		// The shown-dialogs list may also hold dialogs that have since closed, so isShowing limits
		// the search to those on screen.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d.findViewById(id) != null)
				return d.findViewById(id);
		return null;
	}
}
