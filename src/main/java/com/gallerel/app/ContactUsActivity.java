/*
 * Shows a contact screen whose phone, WhatsApp, email, website, YouTube and about values come from
 * a GET to the API's /contact endpoint, sent with a bearer token kept in the "configuration"
 * preferences. onCreate binds the views and listeners in initialize. It then runs initializeLogic,
 * which fills the app name and version, shows a blocking progress dialog, and either starts the
 * request or sends the user to LoginActivity. The response listener parses the JSON into map. The
 * row click handlers later read map to build dial, WhatsApp, mail and browser intents.
 */
package com.gallerel.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class ContactUsActivity extends AppCompatActivity {
	
	/**
	 * Holds the parsed /contact response and stays empty until onResponse replaces it. A row
	 * tapped before loading gets null from get, and toString on it throws into that handler's
	 * catch.
	 */
	private HashMap<String, Object> map = new HashMap<>();
	
	private LinearLayout header;
	private ScrollView vscroll2;
	private ImageView imageview1;
	private TextView textview2;
	private LinearLayout linear8;
	private CardView cardview1;
	private TextView apk_name;
	private TextView textview8;
	private LinearLayout linear9;
	private LinearLayout linear13;
	private ImageView apk_img;
	private TextView textview9;
	private LinearLayout linear10;
	private LinearLayout linear15;
	private LinearLayout linear11;
	private LinearLayout linear12;
	private LinearLayout linear17;
	private ImageView imageview2;
	private TextView number_txt;
	private ImageView imageview6;
	private TextView whatsapp;
	private ImageView imageview3;
	private TextView email_txt;
	private ImageView imageview4;
	private TextView web_txt;
	private ImageView imageview8;
	private TextView textview17;
	private TextView textview13;
	private TextView about_txt;
	
	private RequestNetwork request;
	private RequestNetwork.RequestListener _request_request_listener;
	private SharedPreferences configuration;
	private ProgressDialog prog;
	/**
	 * One Intent is shared by all contact row handlers. Each handler sets both action and data
	 * before starting it, so values left from an earlier tap are overwritten.
	 */
	private Intent intent = new Intent();
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.contact_us);
		// Must run before initializeLogic, which needs the bound views, the request object, the
		// preferences and the response listener created there.
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		// The light status bar flag draws dark status icons, so they stay visible on the white bar
		// color set next.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		getWindow().setStatusBarColor(0xFFFFFFFF);
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		header = findViewById(R.id.header);
		vscroll2 = findViewById(R.id.vscroll2);
		imageview1 = findViewById(R.id.imageview1);
		textview2 = findViewById(R.id.textview2);
		linear8 = findViewById(R.id.linear8);
		cardview1 = findViewById(R.id.cardview1);
		apk_name = findViewById(R.id.apk_name);
		textview8 = findViewById(R.id.textview8);
		linear9 = findViewById(R.id.linear9);
		linear13 = findViewById(R.id.linear13);
		apk_img = findViewById(R.id.apk_img);
		textview9 = findViewById(R.id.textview9);
		linear10 = findViewById(R.id.linear10);
		linear15 = findViewById(R.id.linear15);
		linear11 = findViewById(R.id.linear11);
		linear12 = findViewById(R.id.linear12);
		linear17 = findViewById(R.id.linear17);
		imageview2 = findViewById(R.id.imageview2);
		number_txt = findViewById(R.id.number_txt);
		imageview6 = findViewById(R.id.imageview6);
		whatsapp = findViewById(R.id.whatsapp);
		imageview3 = findViewById(R.id.imageview3);
		email_txt = findViewById(R.id.email_txt);
		imageview4 = findViewById(R.id.imageview4);
		web_txt = findViewById(R.id.web_txt);
		imageview8 = findViewById(R.id.imageview8);
		textview17 = findViewById(R.id.textview17);
		textview13 = findViewById(R.id.textview13);
		about_txt = findViewById(R.id.about_txt);
		request = new RequestNetwork(this);
		// Same preferences file FCMService reads; its "authorization" entry decides whether the
		// contact request can be made at all.
		configuration = getSharedPreferences("configuration", MODE_PRIVATE);
		
		imageview1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				finish();
			}
		});
		
		linear10.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				try {
					intent.setAction(Intent.ACTION_DIAL);
					// Example: a stored number "5551234" gives "tel:5551234". ACTION_DIAL opens
					// the dialer prefilled without placing the call.
					intent.setData(Uri.parse("tel:".concat(map.get("number").toString())));
					startActivity(intent);
				} catch(Exception e) {
					SketchwareUtil.showMessage(getApplicationContext(), "Something Error \uD83D\uDE1E");
				}
			}
		});
		
		linear15.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				try {
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("https://wa.me/".concat(map.get("whatsapp").toString())));
					startActivity(intent);
				} catch(Exception e) {
					SketchwareUtil.showMessage(getApplicationContext(), "Something Error \uD83D\uDE1E");
				}
			}
		});
		
		linear11.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				try {
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("mailto:".concat(map.get("email").toString())));
					startActivity(intent);
				} catch(Exception e) {
					SketchwareUtil.showMessage(getApplicationContext(), "Something Error \uD83D\uDE1E");
				}
			}
		});
		
		linear12.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				try {
					intent.setAction(Intent.ACTION_VIEW);
					// The web value is used as a complete URI. Unlike the phone, WhatsApp and
					// email rows, no scheme prefix is added.
					intent.setData(Uri.parse(map.get("web").toString()));
					startActivity(intent);
				} catch(Exception e) {
					SketchwareUtil.showMessage(getApplicationContext(), "Something Error \uD83D\uDE1E");
				}
			}
		});
		
		linear17.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				try {
					intent.setAction(Intent.ACTION_VIEW);
					// The youtube value is read only here, since onResponse shows no text for it.
					// It must be a complete URI.
					intent.setData(Uri.parse(map.get("youtube").toString()));
					startActivity(intent);
				} catch(Exception e) {
					SketchwareUtil.showMessage(getApplicationContext(), "Something Error \uD83D\uDE1E");
				}
			}
		});
		
		_request_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _tag, String _response, HashMap<String, Object> _responseHeaders) {
				// The dialog is dismissed before parsing so that it closes whether parsing
				// succeeds or fails.
				_Progress_Dialog(false);
				try {
					map = new Gson().fromJson(_response, new TypeToken<HashMap<String, Object>>(){}.getType());
					number_txt.setText(map.get("number").toString());
					email_txt.setText(map.get("email").toString());
					web_txt.setText(map.get("web").toString());
					about_txt.setText(map.get("about").toString());
					whatsapp.setText(map.get("whatsapp").toString());
				} catch(Exception e) {
					// Reached when the body is not a JSON object or lacks one of the five keys
					// (toString on a null value throws). The raw response is shown as the message
					// and the screen closes.
					SketchwareUtil.showMessage(getApplicationContext(), _response);
					finish();
				}
			}
			
			@Override
			public void onErrorResponse(String _tag, String _message) {
				_Progress_Dialog(false);
				// On a network failure the activity closes rather than staying open with empty
				// fields.
				SketchwareUtil.showMessage(getApplicationContext(), "Internet Connection Error \uD83D\uDE14");
				finish();
			}
		};
	}
	
	private void initializeLogic() {
		try {
			// The package name is written out rather than read from getPackageName. A failed
			// lookup is ignored, and the layout's own texts stay in place.
			PackageInfo _maininfo = ContactUsActivity.this.getPackageManager().getPackageInfo("com.gallerel.app", PackageManager.GET_ACTIVITIES);
			apk_name.setText(ContactUsActivity.this.getPackageManager().getApplicationLabel(_maininfo.applicationInfo));
			textview8.setText("Version: ".concat(_maininfo.versionName));
		} catch(Exception e) {
		}
		// The dialog can't be cancelled, so it blocks the screen until onResponse or
		// onErrorResponse dismisses it. The else branch dismisses it at once.
		_Progress_Dialog(true);
		if (this.configuration.contains("authorization")) {
			String _authorization = this.configuration.getString("authorization", "");
			HashMap<String, Object> _authHeaders = new HashMap<>();
			// Example: a stored token "abc" gives the header "Bearer abc". The URL is the API_URL
			// string resource plus "/contact", sent with an empty tag and an empty body.
			_authHeaders.put("Authorization", "Bearer " + _authorization);
			this.request.setHeaders(_authHeaders);
			this.request.startRequestNetwork("GET", getString(R.string.API_URL).concat("/contact"), "", _request_request_listener);
		}
		else {
			_Progress_Dialog(false);
			// Without a stored token the user is sent to the login screen and this screen closes.
			Intent _loginIntent = new Intent();
			_loginIntent.setClass(getApplicationContext(), LoginActivity.class);
			startActivity(_loginIntent);
			finish();
		}
	}
	
	/**
	 * Creates one indeterminate, non-cancelable dialog on first use and reuses it for later shows.
	 * Passing false dismisses it only if it was ever created, so an early dismiss does nothing.
	 */
	public void _Progress_Dialog(boolean _setLoading) {
		if (_setLoading) {
			if (this.prog == null) {
				this.prog = new ProgressDialog(this);
				this.prog.setMax(100);
				this.prog.setIndeterminate(true); 
				this.prog.setCancelable(false);
				this.prog.setCanceledOnTouchOutside(false);
			}
			this.prog.setMessage("Loading");
			this.prog.show();
		}
		else {
			if (this.prog != null) {
				this.prog.dismiss();
			}
		}
	}
}
