package com.gallerel.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.gallerel.app.LoginActivity;
import com.gallerel.app.MainActivity;
import com.gallerel.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Stand-in for a phone, not a test: starts the stub server, launches the app's MainActivity under
 * Robolectric, the app's host here, and prints the text of the screen the user then sees. With
 * -Demail=... -Dpassword=... it types them into the login screen, taps Login and prints the next
 * screen too.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void run() throws Exception {
		Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
		String url = screen.getString(R.string.API_URL);
		StubServer server = new StubServer(Integer.parseInt(url.replaceAll(".*:", "")));
		server.start();
		try {
			screen = settle(screen);
			if (System.getProperty("email") != null && screen instanceof LoginActivity) {
				((EditText) screen.findViewById(R.id.email)).setText(System.getProperty("email"));
				((EditText) screen.findViewById(R.id.password)).setText(System.getProperty("password"));
				screen.findViewById(R.id.login).performClick();
				screen = settle(screen);
			}
		} finally {
			server.stop();
		}
	}

	/** Follows the screens the app opens until one stays, lets its replies arrive, prints it. */
	private static Activity settle(Activity screen) throws Exception {
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
			Intent next = shadowOf(screen).peekNextStartedActivity();
			if (screen.isFinishing() && next != null) {
				shadowOf(screen).getNextStartedActivity();
				screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			}
		}
		View root = screen.findViewById(android.R.id.content);
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 1920);
		System.out.println("== " + screen.getClass().getSimpleName());
		print(root);
		return screen;
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
			if (!shown.equals("[null]")) {
				System.out.println(view instanceof EditText ? "  " + shown + " (input)" : "  " + shown);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
