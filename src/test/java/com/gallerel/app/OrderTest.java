/*
 * Robolectric tests of the order flow. CartActivity loads a product's custom fields and the
 * product itself, then checks that the fields are filled in. Continuing then starts
 * CheckoutActivity with the form encoded as a JSON "information" extra. A method is chosen in
 * PaymentMethodsActivity, and placing the order posts /orders. The tests also cover the row order
 * with and without a reseller commission, and a loading dialog that waits for both replies. They
 * check a button field that loads another form, the how-to link and rules, launches missing extras
 * or a token, and joining the reseller program.
 */
package com.gallerel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class OrderTest extends AppTestBase {

	/** The order form for "100 Diamonds" of product 1, as MainActivity opens it. */
	private CartActivity cart() throws Exception {
		// Package 11 of product 1 is expected to give five fields and the product name "Free Fire"
		// from the server.
		return cart("11", "1", "Free Fire", 5);
	}

	/**
	 * Mimics the extras MainActivity sends. The price of "85" and r_com of "5" later appear as the
	 * rows "৳ 85" and "৳ 5".
	 */
	private static Intent form(String packageId, String productId) {
		return new Intent().putExtra("package_id", packageId).putExtra("package_name", "100 Diamonds").putExtra("product_id", productId)
				.putExtra("product_name", "FF").putExtra("type", "Game Top-Up").putExtra("price", "85").putExtra("r_com", "5")
				.putExtra("package_icon", "x").putExtra("product_icon", "x");
	}

	/**
	 * fieldCount is the number of rows the custom-fields reply gives for this product. The method
	 * returns only once both that reply and the product reply have been applied.
	 */
	private CartActivity cart(String packageId, String productId, String productName, int fieldCount) throws Exception {
		CartActivity cart = launch(CartActivity.class, form(packageId, productId));
		RecyclerView fields = cart.findViewById(R.id.recyclerview1);
		TextView product = cart.findViewById(R.id.product_name);
		// The extras name the product "FF"; the server's product reply gives its real name.
		waitFor(() -> fields.getAdapter().getItemCount() == fieldCount && product.getText().toString().equals(productName));
		return cart;
	}

	/**
	 * Fills the fields by position, expecting text, a second text field, a dropdown and a switch.
	 * Clicking the switch turns it on, so its row later reads "true".
	 */
	private void fillAndContinue(CartActivity cart) {
		RecyclerView fields = cart.findViewById(R.id.recyclerview1);
		((EditText) row(fields, 0).findViewById(R.id.edittext1)).setText("12345");
		((EditText) row(fields, 1).findViewById(R.id.edittext2)).setText("Fast please");
		((AutoCompleteTextView) row(fields, 2).findViewById(R.id.ddown)).setText("Asia");
		((Switch) row(fields, 3).findViewById(R.id.switch1)).performClick();
		cart.findViewById(R.id.linear15).performClick();
	}

	/**
	 * Gson parses the JSON array into maps. The values checked here are strings, so they compare
	 * directly with string literals.
	 */
	private List<Map<String, Object>> information(Intent checkout) {
		return new Gson().fromJson(checkout.getStringExtra("information"), List.class);
	}

	@Test
	public void orderIsPlacedWithTheFormAndTheChosenMethod() throws Exception {
		signIn();
		CartActivity cart = cart();
		fillAndContinue(cart);
		// The checkout intent is removed from the queue without being launched, so the test can
		// build CheckoutActivity itself with a controller.
		Intent next = shadowOf(cart).getNextStartedActivity();
		assertEquals("11", next.getStringExtra("package_id"));

		// Holding the controller lets the test pause and resume the checkout later, as if the user
		// came back to it.
		ActivityController<CheckoutActivity> controller = Robolectric.buildActivity(CheckoutActivity.class, next).setup();
		CheckoutActivity checkout = controller.get();
		// Waits for the latest dialog, the loading dialog, to close before reading the order
		// summary.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(((TextView) checkout.findViewById(R.id.info_txt)).getText().toString().startsWith("Product Name: Free Fire\nPackage Name: 100 Diamonds"));
		checkout.findViewById(R.id.method).performClick();
		PaymentMethodsActivity methods = (PaymentMethodsActivity) next(checkout);
		// Picks the second payment method. Picking one must close the methods screen.
		row(methods.findViewById(R.id.recyclerview1), 1).findViewById(R.id.linear2).performClick();
		assertTrue(methods.isFinishing());
		// The methods screen was never really returned from, so the pause and resume play the
		// return to checkout. The chosen method must show after that.
		controller.pause().resume();
		assertEquals("Nagad", ((TextView) checkout.findViewById(R.id.method_txt)).getText().toString());

		checkout.findViewById(R.id.place).performClick();
		// The stub builds this message from the payment_method field that the order posted.
		waitFor(() -> "Your order is placed. Pay by Nagad.".equals(ShadowToast.getTextOfLatestToast()));
		Map<String, Object> order = stub.posted.get("/orders");
		assertEquals("1", order.get("product_id"));
		assertEquals("11", order.get("package_id"));
		assertEquals("Nagad", order.get("payment_method"));
		// The order must post the "information" JSON exactly as CartActivity passed it on.
		assertEquals(next.getStringExtra("information"), order.get("information"));
		assertTrue(order.get("information").toString().contains("\"value\":\"Asia\""));
	}

	@Test
	public void informationRowsComeInOrderWithCommissionForResellers() throws Exception {
		signIn();
		CartActivity cart = cart();
		fillAndContinue(cart);
		List<Map<String, Object>> rows = information(shadowOf(cart).getNextStartedActivity());
		// For a non-reseller there are eight rows. Price sits at index 2, the first field at index
		// 3, and the switch's "true" at index 6.
		assertEquals(8, rows.size());
		assertEquals("Price", rows.get(2).get("name"));
		assertEquals("৳ 85", rows.get(2).get("value"));
		assertEquals("Player ID", rows.get(3).get("name"));
		assertEquals("true", rows.get(6).get("value"));

		// With the isReseller flag stored, a new cart inserts "Reseller Commission" at index 3,
		// which pushes "Player ID" to index 4.
		context.getSharedPreferences("configuration", Context.MODE_PRIVATE).edit().putString("isReseller", "true").commit();
		cart = cart();
		fillAndContinue(cart);
		rows = information(shadowOf(cart).getNextStartedActivity());
		assertEquals("Reseller Commission", rows.get(3).get("name"));
		assertEquals("৳ 5", rows.get(3).get("value"));
		assertEquals("Player ID", rows.get(4).get("name"));
	}

	@Test
	public void emptyFieldAndMissingMethodSendNothing() throws Exception {
		signIn();
		CartActivity cart = cart();
		// Tapping continue with every field empty must be refused at once, and no activity may be
		// started.
		cart.findViewById(R.id.linear15).performClick();
		assertEquals("Please Fill All Information.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(cart).getNextStartedActivity());

		fillAndContinue(cart);
		CheckoutActivity checkout = (CheckoutActivity) next(cart);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// No payment method has been chosen, so placing the order must be refused before anything
		// is posted to /orders.
		checkout.findViewById(R.id.place).performClick();
		assertEquals("Please Select Payment Method.", ShadowToast.getTextOfLatestToast());
		assertNull(stub.posted.get("/orders"));
	}

	@Test
	public void loadingStaysUntilTheProductIsInAfterTheFields() throws Exception {
		signIn();
		CountDownLatch product = new CountDownLatch(1);
		// The stub holds its reply to /products/1 until this latch opens, which makes the fields
		// reply arrive first.
		stub.held.put("/products/1", product);
		CartActivity cart = launch(CartActivity.class, form("11", "1"));
		RecyclerView fields = cart.findViewById(R.id.recyclerview1);
		waitFor(() -> fields.getAdapter().getItemCount() == 5);
		// The fields are already in, but the loading dialog must stay open until the product reply
		// also arrives.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		product.countDown();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Free Fire", ((TextView) cart.findViewById(R.id.product_name)).getText().toString());
	}

	@Test
	public void buttonFieldLoadsTheFormItPointsTo() throws Exception {
		signIn();
		CartActivity cart = cart();
		RecyclerView fields = cart.findViewById(R.id.recyclerview1);
		row(fields, 4).findViewById(R.id.materialbutton1).performClick();
		waitFor(() -> fields.getAdapter().getItemCount() == 2);
		assertEquals("demo@gallerel.test", ((EditText) row(fields, 0).findViewById(R.id.edittext1)).getText().toString());
	}

	@Test
	public void howToLinkAndRulesOpenOrSayTheyAreMissing() throws Exception {
		signIn();
		CartActivity cart = cart();
		// linear5 opens the how-to link as a view intent, and linear4 shows the rules in an alert
		// dialog.
		cart.findViewById(R.id.linear5).performClick();
		assertEquals("https://www.example.com/how-to-order", shadowOf(cart).getNextStartedActivity().getDataString());
		cart.findViewById(R.id.linear4).performClick();
		assertEquals("Check your player ID before you order. Orders are delivered within 30 minutes.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Product 2, with a single field, has no link and no rules, so both taps give a toast
		// instead.
		CartActivity bare = cart("21", "2", "PUBG Mobile", 1);
		bare.findViewById(R.id.linear5).performClick();
		assertEquals("Invalid Link 🔗", ShadowToast.getTextOfLatestToast());
		bare.findViewById(R.id.linear4).performClick();
		assertEquals("No Rules & Conditions Available", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void missingPackageOrTokenClosesTheForm() throws Exception {
		// With no extras at all, the form must close with the "Invalid Request" toast.
		CartActivity invalid = launch(CartActivity.class, new Intent());
		assertTrue(invalid.isFinishing());
		assertEquals("Invalid Request 😞", ShadowToast.getTextOfLatestToast());

		CartActivity noToken = launch(CartActivity.class, new Intent().putExtra("package_id", "11").putExtra("package_name", "P").putExtra("product_name", "X")
				.putExtra("price", "1").putExtra("r_com", "1").putExtra("package_icon", "x").putExtra("product_icon", "x"));
		assertTrue(noToken.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(noToken).getNextStartedActivity().getComponent().getClassName());
		// The second poll returning null shows that the form started only LoginActivity.
		assertNull(shadowOf(noToken).getNextStartedActivity());
	}

	@Test
	public void joiningTheResellerProgramStoresTheFlag() throws Exception {
		signIn();
		CartActivity cart = cart();
		// Tapping NotReseller opens the reseller screen, where joining closes it and stores the
		// flag. Only the key's presence is checked, not its value.
		cart.findViewById(R.id.NotReseller).performClick();
		ResellerProgramActivity reseller = (ResellerProgramActivity) next(cart);
		reseller.findViewById(R.id.join).performClick();
		waitFor(() -> reseller.isFinishing());
		assertTrue(context.getSharedPreferences("configuration", Context.MODE_PRIVATE).contains("isReseller"));
	}
}
