/*
 * Robolectric tests of signing in, starting from MainActivity with no stored authorization, which
 * is expected to hand over to LoginActivity. A good email and password must store a non-empty
 * authorization in the "configuration" preferences and lead to a MainActivity that lists three
 * packages. Tapping a package row must start CartActivity with that package's ids, name, price and
 * commission as string extras. An empty field must be refused before any request is sent, and a
 * wrong password must leave the user on the login screen with nothing stored.
 */
package com.gallerel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

	/**
	 * Asserting isFinishing here makes a MainActivity that doesn't redirect fail at this point,
	 * rather than later at a wrong cast.
	 */
	private LoginActivity loginScreen() throws Exception {
		MainActivity main = launch(MainActivity.class, new Intent());
		assertTrue(main.isFinishing());
		return (LoginActivity) next(main);
	}

	/**
	 * Taps Login even when a field is empty, so any refusal must come from the screen's own check.
	 */
	private void type(LoginActivity login, String email, String password) {
		((EditText) login.findViewById(R.id.email)).setText(email);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login).performClick();
	}

	@Test
	public void signInListsPackagesAndOpensTheOrderForm() throws Exception {
		LoginActivity login = loginScreen();
		type(login, "demo@gallerel.test", "demo1234");
		waitFor(() -> login.isFinishing());
		// The "" default turns a missing key into a zero length, so the assertion fails unless a
		// token was actually stored.
		assertTrue(context.getSharedPreferences("configuration", Context.MODE_PRIVATE).getString("authorization", "").length() > 0);

		MainActivity main = (MainActivity) next(login);
		RecyclerView list = main.findViewById(R.id.recyclerview1);
		// The adapter stays null until the packages reply arrives, so the null check comes first
		// to avoid an exception while waiting for three rows.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
		assertEquals("520 Diamonds", ((TextView) row(list, 1).findViewById(R.id.package_name)).getText().toString());

		row(list, 1).findViewById(R.id.linear1).performClick();
		// The CartActivity is read from the queue of started intents but not launched. Only its
		// extras are checked.
		Intent cart = shadowOf(main).getNextStartedActivity();
		assertEquals(CartActivity.class.getName(), cart.getComponent().getClassName());
		assertEquals("12", cart.getStringExtra("package_id"));
		assertEquals("1", cart.getStringExtra("product_id"));
		assertEquals("Free Fire", cart.getStringExtra("product_name"));
		assertEquals("400", cart.getStringExtra("price"));
		assertEquals("20", cart.getStringExtra("r_com"));
	}

	@Test
	public void emptyFieldOrWrongPasswordKeepsTheUserOut() throws Exception {
		LoginActivity login = loginScreen();
		type(login, "demo@gallerel.test", "");
		// The empty-field toast is checked at once, because the refusal happens on the click
		// itself. No /login body was posted.
		assertEquals("Please Fill All Information.", ShadowToast.getTextOfLatestToast());
		assertNull(stub.posted.get("/login"));

		type(login, "demo@gallerel.test", "wrong");
		// This toast carries the message from the stub's 401 reply, so the test must wait for the
		// reply to arrive.
		waitFor(() -> "Wrong email or password.".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		// A failed login must not create the authorization key at all, not even as an empty value.
		assertFalse(context.getSharedPreferences("configuration", Context.MODE_PRIVATE).contains("authorization"));
	}
}
