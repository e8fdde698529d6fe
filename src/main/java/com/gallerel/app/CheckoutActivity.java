/*
 * Places an order for a package once the user picks a payment method. The "information" extra, a
 * JSON array of name/value rows, is shown as text and later sent back unchanged with the order.
 * With a stored token the screen sets the Bearer header and loads payment methods with GET,
 * showing a blocking progress dialog until a reply or an error arrives; without a token it opens
 * LoginActivity and closes. The chosen method comes back through the static pm_pos and appears in
 * onResume. Place then posts the product, package, method name and information to /orders through
 * the same listener.
 */
package com.gallerel.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the order summary that CartActivity hands over as "information", lets the user pick a
 * payment method and places the order.
 */
public class CheckoutActivity extends AppCompatActivity {

	/** The row of the chosen payment method, set by PaymentMethodsActivity; -1 while none is. */
	public static double pm_pos = -1;

	/**
	 * Parsed from the "information" extra only to build info_txt. The order sends the extra's
	 * original string, not this list.
	 */
	private ArrayList<HashMap<String, Object>> information = new ArrayList<>();
	private ArrayList<HashMap<String, Object>> methods = new ArrayList<>();
	private HashMap<String, Object> map = new HashMap<>();

	private ImageView imageview1;
	private TextView info_txt;
	private LinearLayout method;
	private ImageView method_icon;
	private TextView method_txt;
	private LinearLayout place;

	private RequestNetwork request;
	private RequestNetwork.RequestListener _request_request_listener;
	private SharedPreferences configuration;
	private ProgressDialog prog;
	private Intent intent = new Intent();

	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.checkout);
		// Cleared for each new screen because the static value survives from an earlier checkout.
		// Otherwise place could send a method chosen before.
		pm_pos = -1;
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		initializeLogic();
	}

	private void initialize(Bundle _savedInstanceState) {
		imageview1 = (ImageView) findViewById(R.id.imageview1);
		info_txt = (TextView) findViewById(R.id.info_txt);
		method = (LinearLayout) findViewById(R.id.method);
		method_icon = (ImageView) findViewById(R.id.method_icon);
		method_txt = (TextView) findViewById(R.id.method_txt);
		place = (LinearLayout) findViewById(R.id.place);
		request = new RequestNetwork(this);
		configuration = getSharedPreferences("configuration", Activity.MODE_PRIVATE);

		imageview1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				finish();
			}
		});

		method.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				intent.setClass(getApplicationContext(), PaymentMethodsActivity.class);
				intent.putExtra("data", new Gson().toJson(methods));
				intent.putExtra("activityName", "CheckoutActivity");
				startActivity(intent);
			}
		});

		place.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				if (pm_pos < 0) {
					SketchwareUtil.showMessage(getApplicationContext(), "Please Select Payment Method.");
					return;
				}
				HashMap<String, Object> params = new HashMap<>();
				params.put("product_id", getIntent().getStringExtra("product_id"));
				params.put("package_id", getIntent().getStringExtra("package_id"));
				params.put("payment_method", methods.get((int) pm_pos).get("name").toString());
				params.put("information", getIntent().getStringExtra("information"));
				request.setParams(params);
				// The dialog is shown before the request, and since it cannot be cancelled it
				// blocks a second tap until onResponse or onErrorResponse dismisses it.
				_Progress_Dialog(true);
				request.startRequestNetwork("POST", getString(R.string.API_URL) + "/orders", "orders", _request_request_listener);
			}
		});

		_request_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _tag, String _response, HashMap<String, Object> _responseHeaders) {
				// Dismissed first on every reply, whatever its tag, so a parse failure below still
				// leaves the screen usable.
				_Progress_Dialog(false);
				try {
					// Only the payment methods reply fills the list. The /orders reply, or any
					// other tag, is read as an object whose "message" is toasted, and a body that
					// is not such JSON is toasted raw.
					if (_tag.equals("payment_methods")) {
						methods = new Gson().fromJson(_response, new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
					}
					else {
						map = new Gson().fromJson(_response, new TypeToken<HashMap<String, Object>>(){}.getType());
						SketchwareUtil.showMessage(getApplicationContext(), map.get("message").toString());
					}
				} catch (Exception e) {
					SketchwareUtil.showMessage(getApplicationContext(), _response);
				}
			}

			@Override
			public void onErrorResponse(String _tag, String _message) {
				_Progress_Dialog(false);
				SketchwareUtil.showMessage(getApplicationContext(), "Internet Connection Error 😔");
			}
		};
	}

	private void initializeLogic() {
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		getWindow().setStatusBarColor(0xFFFFFFFF);
		// One "name: value" line for each summary row, in the order CartActivity wrote them.
		information = new Gson().fromJson(getIntent().getStringExtra("information"), new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
		// For rows [{"name":"ID","value":"42"},{"name":"Zone","value":"Asia"}] the loop builds
		// "ID: 42\nZone: Asia\n", and trim drops the last newline. Gson reads unquoted numbers in
		// these maps as doubles, so an unquoted 42 would show as 42.0.
		String text = "";
		for (HashMap<String, Object> row : information) {
			text = text.concat(row.get("name") + ": " + row.get("value") + "\n");
		}
		info_txt.setText(text.trim());
		if (configuration.contains("authorization")) {
			HashMap<String, Object> head = new HashMap<>();
			head.put("Authorization", "Bearer " + configuration.getString("authorization", ""));
			request.setHeaders(head);
			_Progress_Dialog(true);
			request.startRequestNetwork("GET", getString(R.string.API_URL) + "/payment_methods", "payment_methods", _request_request_listener);
		}
		else {
			Intent _loginIntent = new Intent();
			_loginIntent.setClass(getApplicationContext(), LoginActivity.class);
			startActivity(_loginIntent);
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Back from PaymentMethodsActivity: show the method it chose.
		if (pm_pos >= 0 && pm_pos < methods.size()) {
			method_txt.setText(methods.get((int) pm_pos).get("name").toString());
			Glide.with(getApplicationContext()).load(Uri.parse(String.valueOf(methods.get((int) pm_pos).get("icon")))).into(method_icon);
		}
	}

	public void _Progress_Dialog(final boolean _visibility) {
		if (_visibility) {
			// The dialog is built once and reused. Back and outside touches cannot cancel it, so
			// only a call with false closes it.
			if (prog == null) {
				prog = new ProgressDialog(this);
				prog.setIndeterminate(true);
				prog.setCancelable(false);
				prog.setCanceledOnTouchOutside(false);
			}
			prog.setMessage("Loading");
			prog.show();
		}
		else {
			// A hide before any show does nothing, because prog is still null.
			if (prog != null) {
				prog.dismiss();
			}
		}
	}
}
