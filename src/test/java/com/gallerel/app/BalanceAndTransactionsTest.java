/*
 * Drives AddBalanceActivity, PaymentMethodsActivity and TransactionsActivity against the server
 * that stub runs, signing in first where a token is needed. Replies come from OkHttp threads, so
 * each check that depends on one goes through waitFor, which idles the main looper until its
 * condition holds. The cases cover a top-up from method choice to the transactions list, input
 * checks that send nothing, paging, row reuse, the error panel and the missing-token redirect.
 */
package com.gallerel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;

public class BalanceAndTransactionsTest extends AppTestBase {

	private TransactionsActivity transactions() {
		return launch(TransactionsActivity.class, new Intent());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void addedBalanceIsPostedAndLeadsTheTransactions() throws Exception {
		signIn();
		ActivityController<AddBalanceActivity> controller = Robolectric.buildActivity(AddBalanceActivity.class).setup();
		AddBalanceActivity screen = controller.get();
		Intent[] picker = new Intent[1];
		// The methods reply may not have arrived yet, so the method row is tapped again until the
		// picker's "data" holds the expected method. Each pass takes one started intent.
		waitFor(() -> {
			screen.findViewById(R.id.method).performClick();
			picker[0] = shadowOf(screen).getNextStartedActivity();
			return picker[0].getStringExtra("data").contains("bKash");
		});
		assertEquals("AddBalanceActivity", picker[0].getStringExtra("activityName"));
		PaymentMethodsActivity methods = launch(PaymentMethodsActivity.class, picker[0]);
		// Tapping the first row's linear2 makes the choice. Pausing and resuming then runs
		// onResume, which reads pm_pos and fills method_txt.
		row(methods.findViewById(R.id.recyclerview1), 0).findViewById(R.id.linear2).performClick();
		controller.pause().resume();
		assertEquals("bKash", ((TextView) screen.findViewById(R.id.method_txt)).getText().toString());

		((EditText) screen.findViewById(R.id.amount)).setText("500");
		screen.findViewById(R.id.add).performClick();
		// The toast is the server's "message" for this top-up, which the screen shows from the
		// reply.
		waitFor(() -> "500 will be added to your balance.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("500", stub.posted.get("/add_balance").get("amount"));
		assertEquals("bKash", stub.posted.get("/add_balance").get("payment_method"));

		RecyclerView list = transactions().findViewById(R.id.recyclerview1);
		// A fresh screen loads the first page of 10, and the top-up just posted appears first.
		waitFor(() -> list.getAdapter().getItemCount() == 10);
		assertEquals("+500 ৳", text(row(list, 0), R.id.amount));
	}

	@Test
	public void emptyAmountOrNoMethodSendsNothing() throws Exception {
		signIn();
		AddBalanceActivity screen = launch(AddBalanceActivity.class, new Intent());
		// Amount is checked before the method, so the first tap, with both missing, reports only
		// the amount.
		screen.findViewById(R.id.add).performClick();
		assertEquals("Please Enter Amount.", ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.amount)).setText("500");
		screen.findViewById(R.id.add).performClick();
		assertEquals("Please Select Payment Method.", ShadowToast.getTextOfLatestToast());
		assertNull(stub.posted.get("/add_balance"));
	}

	@Test
	public void fullPageOffersMoreAndShortPageEndsTheList() throws Exception {
		signIn();
		RecyclerView list = transactions().findViewById(R.id.recyclerview1);
		// The first page holds 10 rows, and a negative amount and a positive one get different
		// text colours.
		waitFor(() -> list.getAdapter().getItemCount() == 10);
		assertEquals("-85 ৳", text(row(list, 0), R.id.amount));
		assertEquals(0xFFF44336, ((TextView) row(list, 0).findViewById(R.id.amount)).getCurrentTextColor());
		assertEquals("+100 ৳", text(row(list, 1), R.id.amount));
		assertEquals(0xFF2196F3, ((TextView) row(list, 1).findViewById(R.id.amount)).getCurrentTextColor());
		// On the last row of a full page, linear2 is shown and linear9 is hidden. After btn loads
		// a page of 2, the last row flips both, marking the end of the list.
		assertEquals(View.VISIBLE, row(list, 9).findViewById(R.id.linear2).getVisibility());
		assertEquals(View.GONE, row(list, 9).findViewById(R.id.linear9).getVisibility());

		row(list, 9).findViewById(R.id.btn).performClick();
		waitFor(() -> list.getAdapter().getItemCount() == 12);
		assertEquals(View.GONE, row(list, 11).findViewById(R.id.linear2).getVisibility());
		assertEquals(View.VISIBLE, row(list, 11).findViewById(R.id.linear9).getVisibility());
	}

	@Test
	public void rowReusedFromOneWithoutMessageShowsItsTransaction() {
		TransactionsActivity screen = transactions();
		ArrayList<HashMap<String, Object>> rows = new Gson().fromJson("[{\"date\": \"2026-12-01\"}, {\"message\": \"Order\", \"amount\": \"-85\"}]",
				new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
		TransactionsActivity.Recyclerview1Adapter adapter = screen.new Recyclerview1Adapter(rows);
		TransactionsActivity.Recyclerview1Adapter.ViewHolder holder = adapter.createViewHolder(screen.findViewById(R.id.recyclerview1), 0);
		adapter.bindViewHolder(holder, 0);
		assertEquals(View.GONE, holder.itemView.findViewById(R.id.linear6).getVisibility());
		adapter.bindViewHolder(holder, 1);
		assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.linear6).getVisibility());
		assertEquals("Order", text(holder.itemView, R.id.name));
	}

	@Test
	public void refusedEmptyAndUnreachableRepliesShowTheErrorPanel() throws Exception {
		// A token the server does not accept puts the sign-in message into the error panel
		// linear3.
		context.getSharedPreferences("configuration", 0).edit().putString("authorization", "stale").commit();
		TransactionsActivity refused = transactions();
		TextView error = refused.findViewById(R.id.error_txt);
		waitFor(() -> error.getText().toString().contains("Please sign in again."));
		assertEquals(View.VISIBLE, refused.findViewById(R.id.linear3).getVisibility());

		// A freshly signed-in user with no history gets "No transactions". Once stub stops, the
		// request reaches no server and the offline text appears.
		signIn("new@gallerel.test", "new12345");
		TransactionsActivity empty = transactions();
		waitFor(() -> empty.findViewById(R.id.linear3).getVisibility() == View.VISIBLE);
		assertEquals("No transactions", ((TextView) empty.findViewById(R.id.error_txt)).getText().toString());

		stub.stop();
		TransactionsActivity offline = transactions();
		waitFor(() -> ((TextView) offline.findViewById(R.id.error_txt)).getText().toString().equals("No internet connection 😔"));
	}

	@Test
	public void withoutTokenTheLoginScreenOpens() {
		TransactionsActivity screen = transactions();
		assertTrue(screen.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
