/*
 * The login button checks that both fields are filled and posts them to /login. The single
 * listener then either keeps the token and moves on to MainActivity or shows the reply's
 * "message". No headers are set on the request, so /login is called without Authorization.
 */
package com.gallerel.app;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * Signs the user in with email and password. The token of the reply is stored under
 * "authorization" in "configuration", the key every other screen reads, and MainActivity opens.
 */
public class LoginActivity extends AppCompatActivity {

	private HashMap<String, Object> map = new HashMap<>();

	private EditText email;
	private EditText password;
	private LinearLayout login;

	private RequestNetwork request;
	private RequestNetwork.RequestListener _request_request_listener;
	private SharedPreferences configuration;

	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.login);
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		initializeLogic();
	}

	private void initialize(Bundle _savedInstanceState) {
		email = (EditText) findViewById(R.id.email);
		password = (EditText) findViewById(R.id.password);
		login = (LinearLayout) findViewById(R.id.login);
		request = new RequestNetwork(this);
		configuration = getSharedPreferences("configuration", Activity.MODE_PRIVATE);

		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Whitespace counts as filled: only a field with no characters at all is refused,
				// and then no request is made.
				if (email.getText().toString().isEmpty() || password.getText().toString().isEmpty()) {
					SketchwareUtil.showMessage(getApplicationContext(), "Please Fill All Information.");
					return;
				}
				HashMap<String, Object> params = new HashMap<>();
				params.put("email", email.getText().toString());
				params.put("password", password.getText().toString());
				request.setParams(params);
				request.startRequestNetwork("POST", getString(R.string.API_URL) + "/login", "login", _request_request_listener);
			}
		});

		_request_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _tag, String _response, HashMap<String, Object> _responseHeaders) {
				try {
					// A body that is not a JSON object throws and lands in the catch, which shows
					// the raw body. An empty body parses to null and also ends there, through the
					// null map.
					map = new Gson().fromJson(_response, new TypeToken<HashMap<String, Object>>(){}.getType());
					if (map.containsKey("token")) {
						// commit writes before it returns, so the token is in place when
						// MainActivity checks for it on start.
						configuration.edit().putString("authorization", map.get("token").toString()).commit();
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(), MainActivity.class);
						startActivity(intent);
						// Finishing keeps the login screen off the back stack, so back from
						// MainActivity does not return here.
						finish();
					}
					else {
						// A reply with neither "token" nor "message" throws here, and its raw body
						// is shown instead.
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
	}
}
