/*
 * Lets a signed-in user ask for a balance top-up. On start it reads the stored "authorization"
 * token, sets it as the Bearer header of its one RequestNetwork and loads the payment methods with
 * GET; without a token it opens LoginActivity and closes. The method row hands the loaded list to
 * PaymentMethodsActivity, whose choice comes back through the static pm_pos and is shown in
 * onResume. The add button posts the amount and the chosen method's name, and both replies reach
 * one listener, which tells them apart by tag.
 */
package com.gallerel.app;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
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
 * Adds balance to the user's account: an amount, a payment method picked in
 * PaymentMethodsActivity, and POST /add_balance.
 */
public class AddBalanceActivity extends AppCompatActivity {

	/** The row of the chosen payment method, set by PaymentMethodsActivity; -1 while none is. */
	public static double pm_pos = -1;

	/**
	 * Holds the payment method rows from GET /payment_methods, and pm_pos indexes into this list.
	 * It stays empty until that reply arrives, so a picker opened earlier receives "[]".
	 */
	private ArrayList<HashMap<String, Object>> methods = new ArrayList<>();
	private HashMap<String, Object> map = new HashMap<>();

	private ImageView imageview1;
	private EditText amount;
	private LinearLayout method;
	private ImageView method_icon;
	private TextView method_txt;
	private LinearLayout add;

	private RequestNetwork request;
	private RequestNetwork.RequestListener _request_request_listener;
	private SharedPreferences configuration;
	private Intent intent = new Intent();

	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.add_balance);
		// pm_pos is static and outlives each screen, so a choice from an earlier visit is cleared
		// here. Without this, onResume could show an old method and add would accept it.
		pm_pos = -1;
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		initializeLogic();
	}

	private void initialize(Bundle _savedInstanceState) {
		imageview1 = (ImageView) findViewById(R.id.imageview1);
		amount = (EditText) findViewById(R.id.amount);
		method = (LinearLayout) findViewById(R.id.method);
		method_icon = (ImageView) findViewById(R.id.method_icon);
		method_txt = (TextView) findViewById(R.id.method_txt);
		add = (LinearLayout) findViewById(R.id.add);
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
				intent.putExtra("activityName", "AddBalanceActivity");
				startActivity(intent);
			}
		});

		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Only emptiness is checked. The text goes to the server as typed, so "500" is
				// sent as the string "500", not as a number.
				if (amount.getText().toString().isEmpty()) {
					SketchwareUtil.showMessage(getApplicationContext(), "Please Enter Amount.");
					return;
				}
				if (pm_pos < 0) {
					SketchwareUtil.showMessage(getApplicationContext(), "Please Select Payment Method.");
					return;
				}
				HashMap<String, Object> params = new HashMap<>();
				params.put("amount", amount.getText().toString());
				params.put("payment_method", methods.get((int) pm_pos).get("name").toString());
				// The Bearer header set in initializeLogic is still on this request object, so
				// this POST carries it too.
				request.setParams(params);
				request.startRequestNetwork("POST", getString(R.string.API_URL) + "/add_balance", "add_balance", _request_request_listener);
			}
		});

		_request_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _tag, String _response, HashMap<String, Object> _responseHeaders) {
				try {
					// The tag tells the two replies apart: only "payment_methods" replaces the
					// list, and any other reply is read as an object whose "message" is toasted. A
					// body that is not JSON, or that lacks "message", throws, and the raw body is
					// shown instead.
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
				SketchwareUtil.showMessage(getApplicationContext(), "Internet Connection Error 😔");
			}
		};
	}

	private void initializeLogic() {
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		getWindow().setStatusBarColor(0xFFFFFFFF);
		if (configuration.contains("authorization")) {
			HashMap<String, Object> head = new HashMap<>();
			head.put("Authorization", "Bearer " + configuration.getString("authorization", ""));
			request.setHeaders(head);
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
			// The range check also covers the call right after onCreate, when pm_pos is -1 and
			// methods may still be empty.
			method_txt.setText(methods.get((int) pm_pos).get("name").toString());
			Glide.with(getApplicationContext()).load(Uri.parse(String.valueOf(methods.get((int) pm_pos).get("icon")))).into(method_icon);
		}
	}
}
