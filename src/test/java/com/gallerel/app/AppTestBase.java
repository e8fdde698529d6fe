package com.gallerel.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.gallerel.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** Runs the app's screens under Robolectric against the stand-in server at API_URL's port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected StubServer stub;
	protected Context context;

	@Before
	public void startStub() throws Exception {
		context = RuntimeEnvironment.getApplication();
		stub = new StubServer(Integer.parseInt(context.getString(R.string.API_URL).replaceAll(".*:", "")));
		stub.start();
	}

	@After
	public void stopStub() {
		stub.stop();
	}

	/** Signs a user (the demo user by default) in on the stub and stores the token as LoginActivity does. */
	protected void signIn() throws Exception {
		signIn("demo@gallerel.test", "demo1234");
	}

	protected void signIn(String email, String password) throws Exception {
		String body = new OkHttpClient().newCall(new Request.Builder()
				.url(context.getString(R.string.API_URL) + "/login")
				.post(RequestBody.create("{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}", MediaType.get("application/json")))
				.build()).execute().body().string();
		String token = body.replaceAll(".*\"token\":\"([^\"]+)\".*", "$1");
		context.getSharedPreferences("configuration", Context.MODE_PRIVATE).edit().putString("authorization", token).commit();
	}

	/** Runs the main looper until the condition holds, as replies arrive from OkHttp's threads. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static <T extends Activity> T launch(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	/** The next screen the activity started, built and shown as Android would. */
	protected static Activity next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	/** Lays the list out and returns the row view at the position. */
	protected static View row(RecyclerView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 20000);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}
}
