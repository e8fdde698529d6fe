/*
 * Shows the reseller program and joins it when join is tapped. initializeLogic only sets the
 * Bearer header from the stored token, or opens LoginActivity and closes when there is none. The
 * POST /reseller carries no params, so its body is "{}". The listener toasts the reply's "message"
 * and, when "isReseller" is true, records it and closes.
 */
package com.gallerel.app;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * Tells about the reseller program and joins it with POST /reseller. A reply that says
 * "isReseller" stores that key in "configuration", where CartActivity looks for it.
 */
public class ResellerProgramActivity extends AppCompatActivity {

	private HashMap<String, Object> map = new HashMap<>();

	private ImageView imageview1;
	private LinearLayout join;

	private RequestNetwork request;
	private RequestNetwork.RequestListener _request_request_listener;
	private SharedPreferences configuration;

	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.reseller_program);
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		initializeLogic();
	}

	private void initialize(Bundle _savedInstanceState) {
		imageview1 = (ImageView) findViewById(R.id.imageview1);
		join = (LinearLayout) findViewById(R.id.join);
		request = new RequestNetwork(this);
		configuration = getSharedPreferences("configuration", Activity.MODE_PRIVATE);

		imageview1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				finish();
			}
		});

		join.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				request.startRequestNetwork("POST", getString(R.string.API_URL) + "/reseller", "reseller", _request_request_listener);
			}
		});

		_request_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _tag, String _response, HashMap<String, Object> _responseHeaders) {
				try {
					// A body that is not a JSON object, or one without "message", throws before
					// the flag is read. Then nothing is stored and the raw body is shown.
					map = new Gson().fromJson(_response, new TypeToken<HashMap<String, Object>>(){}.getType());
					SketchwareUtil.showMessage(getApplicationContext(), map.get("message").toString());
					// Accepts a JSON true or the string "true" in any letter case, since both
					// print as "true". A missing key prints "null" and counts as false, so
					// {"message":"Pending"} only shows its toast.
					if (Boolean.parseBoolean(String.valueOf(map.get("isReseller")))) {
						// Stored as the string "true", and commit finishes the write before this
						// screen closes.
						configuration.edit().putString("isReseller", "true").commit();
						finish();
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
		// Unlike the other screens, no request is started here. The header only waits on the
		// request object for the join tap.
		if (configuration.contains("authorization")) {
			HashMap<String, Object> head = new HashMap<>();
			head.put("Authorization", "Bearer " + configuration.getString("authorization", ""));
			request.setHeaders(head);
		}
		else {
			Intent _loginIntent = new Intent();
			_loginIntent.setClass(getApplicationContext(), LoginActivity.class);
			startActivity(_loginIntent);
			finish();
		}
	}
}
