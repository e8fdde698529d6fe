/*
 * The home screen loads the package list with GET /packages, using the stored token as the Bearer
 * header, and shows it in recyclerview1 through Recyclerview1Adapter. Menu links go through _open,
 * which builds a fresh Intent each time. A tapped package row copies the PACKAGE_EXTRAS fields of
 * its JSON object into string extras for CartActivity. The single listener only handles the
 * packages reply: a body that does not parse as a list is toasted raw, and a failed connection
 * shows a fixed message.
 */
package com.gallerel.app;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The launcher and the screen a notification opens: lists the packages on sale and opens the
 * order form for a tapped one. Without a stored "authorization" token it opens LoginActivity and
 * closes.
 */
public class MainActivity extends AppCompatActivity {

	/** The extras CartActivity reads, each taken from the package row of the same name. */
	private static final String[] PACKAGE_EXTRAS = {"package_id", "package_name", "package_icon", "product_id", "product_name", "product_icon", "type", "price", "r_com"};

	/**
	 * Replaced whole by each packages reply. The adapter keeps a reference to the list it was
	 * built with, so a new adapter is set each time.
	 */
	private ArrayList<HashMap<String, Object>> listmap = new ArrayList<>();

	private TextView add_balance;
	private TextView transactions;
	private TextView contact_us;
	private TextView privacy;
	private TextView terms;
	private RecyclerView recyclerview1;

	private RequestNetwork request;
	private RequestNetwork.RequestListener _request_request_listener;
	private SharedPreferences configuration;
	/**
	 * Shared by _open and the row clicks. Both assign a new Intent before use, so extras from one
	 * launch never reach the next.
	 */
	private Intent intent = new Intent();

	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.main);
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		initializeLogic();
	}

	private void initialize(Bundle _savedInstanceState) {
		add_balance = (TextView) findViewById(R.id.add_balance);
		transactions = (TextView) findViewById(R.id.transactions);
		contact_us = (TextView) findViewById(R.id.contact_us);
		privacy = (TextView) findViewById(R.id.privacy);
		terms = (TextView) findViewById(R.id.terms);
		recyclerview1 = (RecyclerView) findViewById(R.id.recyclerview1);
		request = new RequestNetwork(this);
		configuration = getSharedPreferences("configuration", Activity.MODE_PRIVATE);

		add_balance.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_open(AddBalanceActivity.class, null);
			}
		});
		transactions.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_open(TransactionsActivity.class, null);
			}
		});
		contact_us.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_open(ContactUsActivity.class, null);
			}
		});
		privacy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_open(PageActivity.class, "privacy");
			}
		});
		terms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_open(PageActivity.class, "terms");
			}
		});

		_request_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _tag, String _response, HashMap<String, Object> _responseHeaders) {
				try {
					listmap = new Gson().fromJson(_response, new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
					// A fresh adapter per reply replaces the old one, so the rows always mirror
					// the latest list.
					recyclerview1.setAdapter(new Recyclerview1Adapter(listmap));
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
		// The layout manager is set before any adapter can arrive, because the packages request is
		// started only after this line.
		recyclerview1.setLayoutManager(new LinearLayoutManager(this));
		if (configuration.contains("authorization")) {
			HashMap<String, Object> head = new HashMap<>();
			head.put("Authorization", "Bearer " + configuration.getString("authorization", ""));
			request.setHeaders(head);
			// The tag is passed, but the listener ignores it, since this screen sends only this
			// one request.
			request.startRequestNetwork("GET", getString(R.string.API_URL) + "/packages", "packages", _request_request_listener);
		}
		else {
			Intent _loginIntent = new Intent();
			_loginIntent.setClass(getApplicationContext(), LoginActivity.class);
			startActivity(_loginIntent);
			finish();
		}
	}

	/** Opens a menu screen; PageActivity gets the page to show as its "page" extra. */
	public void _open(Class<?> _screen, String _page) {
		// A new Intent per call keeps a "page" extra from an earlier privacy or terms tap off the
		// other screens.
		intent = new Intent();
		intent.setClass(getApplicationContext(), _screen);
		if (_page != null) {
			intent.putExtra("page", _page);
		}
		startActivity(intent);
	}

	public class Recyclerview1Adapter extends RecyclerView.Adapter<Recyclerview1Adapter.ViewHolder> {

		ArrayList<HashMap<String, Object>> _data;

		public Recyclerview1Adapter(ArrayList<HashMap<String, Object>> _arr) {
			_data = _arr;
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup _viewGroup, int _viewType) {
			// This is the activity's inflater, reachable because the adapter is an inner class of
			// MainActivity.
			LayoutInflater _inflater = getLayoutInflater();
			// Inflating with a null parent drops the row layout's own root parameters, so full
			// width and wrapped height are set explicitly below.
			View _v = _inflater.inflate(R.layout.package_list, null);
			RecyclerView.LayoutParams _lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			_v.setLayoutParams(_lp);
			return new ViewHolder(_v);
		}

		@Override
		public void onBindViewHolder(ViewHolder _holder, final int _position) {
			View _view = _holder.itemView;
			final LinearLayout linear1 = (LinearLayout) _view.findViewById(R.id.linear1);
			final ImageView package_icon = (ImageView) _view.findViewById(R.id.package_icon);
			final TextView package_name = (TextView) _view.findViewById(R.id.package_name);
			final TextView product_name = (TextView) _view.findViewById(R.id.product_name);
			final TextView price = (TextView) _view.findViewById(R.id.price);
			// Rows are recycled, so every field and the click listener are set again on each bind.
			// The listener captures this row's map.
			final HashMap<String, Object> _row = _data.get(_position);

			package_name.setText(String.valueOf(_row.get("package_name")));
			product_name.setText(String.valueOf(_row.get("product_name")));
			// Gson reads JSON numbers in these maps as doubles, so a price of 150 shows as "৳
			// 150.0" and reaches CartActivity as "150.0".
			price.setText("৳ ".concat(String.valueOf(_row.get("price"))));
			Glide.with(getApplicationContext()).load(Uri.parse(String.valueOf(_row.get("package_icon")))).into(package_icon);
			linear1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					intent = new Intent();
					intent.setClass(getApplicationContext(), CartActivity.class);
					// A key missing from the row still becomes an extra, holding the text "null"
					// from String.valueOf.
					for (String _key : PACKAGE_EXTRAS) {
						intent.putExtra(_key, String.valueOf(_row.get(_key)));
					}
					startActivity(intent);
				}
			});
		}

		@Override
		public int getItemCount() {
			// Counts the list passed in; the adapter never copies or changes it.
			return _data.size();
		}

		public class ViewHolder extends RecyclerView.ViewHolder {
			public ViewHolder(View v) {
				super(v);
			}
		}
	}
}
