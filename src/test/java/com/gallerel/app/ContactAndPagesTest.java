/*
 * Robolectric checks of the contact screen and the two text pages. The contact test waits for the
 * server's contact reply to fill the screen, then taps each of five rows and reads the intent each
 * one starts. A second test stores an authorization the server never issued and expects the screen
 * to show the server's refusal and close. The last test opens both pages from the main menu and
 * then launches a page with no extras, which must close at once.
 */
package com.gallerel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ContactAndPagesTest extends AppTestBase {

	/**
	 * Casts the view to TextView, so an id that names another kind of view throws
	 * ClassCastException instead of returning text.
	 */
	private static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void contactDetailsShowAndEachRowStartsItsIntent() throws Exception {
		signIn();
		ContactUsActivity screen = launch(ContactUsActivity.class, new Intent());
		// The contact details arrive asynchronously, so the test waits for the number to appear
		// before it checks the other fields.
		waitFor(() -> text(screen, R.id.number_txt).equals("+8801700000000"));
		assertEquals("Gallerel", text(screen, R.id.apk_name));
		assertEquals("Version: 1.0", text(screen, R.id.textview8));
		assertEquals("support@mail.example", text(screen, R.id.email_txt));

		// rows and uris are parallel arrays. The row at index i must start an intent carrying
		// uris[i], and only the first row, linear10, is expected to dial.
		int[] rows = {R.id.linear10, R.id.linear15, R.id.linear11, R.id.linear12, R.id.linear17};
		String[] uris = {"tel:+8801700000000", "https://wa.me/8801700000000", "mailto:support@mail.example", "https://www.example.com", "https://www.youtube.com/@example"};
		for (int i = 0; i < rows.length; i++) {
			screen.findViewById(rows[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each pass reads only the
			// intent that its own click started.
			Intent started = shadowOf(screen).getNextStartedActivity();
			assertEquals(i == 0 ? Intent.ACTION_DIAL : Intent.ACTION_VIEW, started.getAction());
			assertEquals(uris[i], started.getDataString());
		}
	}

	@Test
	public void replyWithoutDetailsIsShownAndTheScreenCloses() throws Exception {
		// "stale" was never returned by /login, so the stub server finds no session for it and
		// answers 401.
		context.getSharedPreferences("configuration", 0).edit().putString("authorization", "stale").commit();
		ContactUsActivity screen = launch(ContactUsActivity.class, new Intent());
		waitFor(() -> screen.isFinishing());
		// The toast is expected to show the whole JSON body of the 401 reply, not only its message
		// field.
		assertEquals("{\"message\":\"Please sign in again.\"}", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void menuOpensThePrivacyAndTermsPages() throws Exception {
		signIn();
		MainActivity main = launch(MainActivity.class, new Intent());
		main.findViewById(R.id.privacy).performClick();
		PageActivity privacy = (PageActivity) next(main);
		assertEquals("Privacy Policy", text(privacy, R.id.textview2));
		assertTrue(text(privacy, R.id.textview1).contains("1. Information We Collect"));

		main.findViewById(R.id.terms).performClick();
		PageActivity terms = (PageActivity) next(main);
		assertEquals("Terms & Conditions", text(terms, R.id.textview2));
		assertTrue(text(terms, R.id.textview1).contains("1. Acceptance of Terms"));

		// A PageActivity without extras finishes during launch, so the test checks isFinishing at
		// once, without waitFor.
		PageActivity none = launch(PageActivity.class, new Intent());
		assertTrue(none.isFinishing());
		assertEquals("Something Error 😔", ShadowToast.getTextOfLatestToast());
	}
}
