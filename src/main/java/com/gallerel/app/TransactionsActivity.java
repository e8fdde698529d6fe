/*
 * Shows a pageable list of transactions fetched from a server. It reads a token from the
 * "configuration" preferences and sends it as a Bearer Authorization header on a GET to the API
 * URL's "/transactions" path. The JSON array reply becomes `listmap`, which a new adapter renders
 * as rows. Requests start on create, on resume, on pull-to-refresh and from a row button that
 * calls `_loadMore`; with no stored token the screen opens login and closes. The adapter reads
 * `page` and `limit`, so the last row can choose between its two footer blocks.
 */
package com.gallerel.app;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

public class TransactionsActivity extends AppCompatActivity {
	
	private LinearLayout header;
	private SwipeRefreshLayout swiperefreshlayout1;
	private ImageView imageview1;
	private TextView textview2;
	private LinearLayout linear5;
	private LinearLayout linear3;
	private RecyclerView recyclerview1;
	private TextView error_txt;
	
	/**
	 * `page` is the 1-based page number sent by `_loadMore`, and `limit` is the row count the
	 * adapter expects, kept at page * 10; after two `_loadMore` calls, page is 3 and limit is 30.
	 */
	private double page = 0;
	private double limit = 0;
	/**
	 * Each successful response replaces this list wholesale rather than appending to it.
	 */
	private ArrayList<HashMap<String, Object>> listmap = new ArrayList<>();
	
	private RequestNetwork request;
	private RequestNetwork.RequestListener _request_request_listener;
	private SharedPreferences configuration;
	/**
	 * Holds the scroll position across an adapter swap, so a reload does not jump back to the top.
	 */
	Parcelable state;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.transactions);
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		header = (LinearLayout) findViewById(R.id.header);
		swiperefreshlayout1 = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout1);
		imageview1 = (ImageView) findViewById(R.id.imageview1);
		textview2 = (TextView) findViewById(R.id.textview2);
		linear5 = (LinearLayout) findViewById(R.id.linear5);
		linear3 = (LinearLayout) findViewById(R.id.linear3);
		recyclerview1 = (RecyclerView) findViewById(R.id.recyclerview1);
		error_txt = (TextView) findViewById(R.id.error_txt);
		request = new RequestNetwork(this);
		configuration = getSharedPreferences("configuration", Activity.MODE_PRIVATE);
		
		imageview1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				finish();
			}
		});
		
		_request_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _tag, String _response, HashMap<String, Object> _responseHeaders) {
				// The spinner is stopped before parsing so it clears on the success, empty and
				// parse-failure paths alike.
				swiperefreshlayout1.setRefreshing(false);
				try {
					// Gson with Object values turns JSON numbers into Double, so an amount of -50
					// later prints as "-50.0"; a reply that is not a JSON array of objects throws
					// and lands in the catch below.
					listmap = new Gson().fromJson(_response, new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
					if (listmap.size() != 0) {
						// The state must be taken from the old layout manager before the next two
						// lines replace it, then applied to the new manager two lines on.
						state =  recyclerview1.getLayoutManager().onSaveInstanceState();
						recyclerview1.setAdapter(new Recyclerview1Adapter(listmap));
						recyclerview1.setLayoutManager(new LinearLayoutManager(TransactionsActivity.this));
						recyclerview1.getAdapter().notifyItemInserted(recyclerview1.getAdapter().getItemCount() - 1);
						recyclerview1.getLayoutManager().onRestoreInstanceState(state);
						linear3.setVisibility(View.GONE);
					}
					else {
						// An empty array shows the `linear3` panel without changing `error_txt`.
						linear3.setVisibility(View.VISIBLE);
					}
				}
				catch (Exception e) {
					// A body that cannot be parsed as a list is shown raw, both as a message and
					// in the panel text.
					SketchwareUtil.showMessage(getApplicationContext(), _response);
					error_txt.setText(_response);
					linear3.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onErrorResponse(String _tag, String _message) {
				// The listener's message is ignored; every network failure shows the same fixed
				// text.
				SketchwareUtil.showMessage(getApplicationContext(), "No internet connection 😔");
				linear3.setVisibility(View.VISIBLE);
				error_txt.setText("No internet connection 😔");
				swiperefreshlayout1.setRefreshing(false);
			}
		};
	}
	
	private void initializeLogic() {
		// Dark status-bar icons on a white bar.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		getWindow().setStatusBarColor(0xFFFFFFFF);
		// Start at page 1 with room for 10 rows, matching the 10-per-page step used by
		// `_loadMore`.
		page = 1;
		limit = 10;
		recyclerview1.setAdapter(new Recyclerview1Adapter(listmap));
		recyclerview1.setLayoutManager(new LinearLayoutManager(TransactionsActivity.this));
		linear3.setVisibility(View.GONE);
		// Without an "authorization" entry no request is sent; login opens and this screen
		// finishes.
		if (configuration.contains("authorization")) {
			String token_local = configuration.getString("authorization", "");
			HashMap<String, Object> head = new HashMap<>();
			head.put("Authorization", "Bearer " + token_local);
			request.setHeaders(head);
			request.startRequestNetwork("GET", getString(R.string.API_URL).concat("/transactions"), "", _request_request_listener);
		}
		else {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), LoginActivity.class);
			startActivity(intent);
			finish();
		}
		// Turned on here and turned off by either listener callback when the request completes.
		swiperefreshlayout1.setRefreshing(true);
		swiperefreshlayout1.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Refresh drops back to the first page; that URL carries no page parameter.
				page = 1;
				limit = 10;
				if (configuration.contains("authorization")) {
					String token_local = configuration.getString("authorization", "");
					HashMap<String, Object> head = new HashMap<>();
					head.put("Authorization", "Bearer " + token_local);
					request.setHeaders(head);
					request.startRequestNetwork("GET", getString(R.string.API_URL).concat("/transactions"), "", _request_request_listener);
				}
				else {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), LoginActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// `onResume` also runs right after `onCreate`, so opening the screen starts a second
		// identical request, and returning from another screen resets paging to page 1.
		recyclerview1.setAdapter(new Recyclerview1Adapter(listmap));
		recyclerview1.setLayoutManager(new LinearLayoutManager(TransactionsActivity.this));
		page = 1;
		limit = 10;
		linear3.setVisibility(View.GONE);
		if (configuration.contains("authorization")) {
			String token_local = configuration.getString("authorization", "");
			HashMap<String, Object> head = new HashMap<>();
			head.put("Authorization", "Bearer " + token_local);
			request.setHeaders(head);
			request.startRequestNetwork("GET", getString(R.string.API_URL).concat("/transactions"), "", _request_request_listener);
		}
		else {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), LoginActivity.class);
			startActivity(intent);
			finish();
		}
		swiperefreshlayout1.setRefreshing(true);
	}
	
	
	public void _loadMore() {
		// Example: from page 1, page becomes 2, limit becomes 20, and the URL ends in
		// "/transactions?page=2". The cast to long keeps "2.0" out of the query.
		page++;
		limit = page * 10;
		if (configuration.contains("authorization")) {
			String token_local = configuration.getString("authorization", "");
			HashMap<String, Object> head = new HashMap<>();
			head.put("Authorization", "Bearer " + token_local);
			request.setHeaders(head);
			request.startRequestNetwork("GET", getString(R.string.API_URL).concat("/transactions"+"?page=".concat(String.valueOf((long)(page)))), "", _request_request_listener);
		}
		else {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	
	/**
	 * Reads rows from the list it was given; each row is a map with optional "message", "date" and
	 * "amount" keys.
	 */
	public class Recyclerview1Adapter extends RecyclerView.Adapter<Recyclerview1Adapter.ViewHolder> {
		
		ArrayList<HashMap<String, Object>> _data;
		
		public Recyclerview1Adapter(ArrayList<HashMap<String, Object>> _arr) {
			_data = _arr;
		}
		
		@Override
		public TransactionsActivity.Recyclerview1Adapter.ViewHolder onCreateViewHolder(ViewGroup _viewGroup, int _viewType) {
			LayoutInflater _inflater = getLayoutInflater();
			// Inflated with no parent, so the layout params are set explicitly to make each row
			// fill the list width.
			View _v = _inflater.inflate(R.layout.transactions_list, null);
			RecyclerView.LayoutParams _lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
			_v.setLayoutParams(_lp);
			return new ViewHolder(_v);
		}
		
		@Override
		public void onBindViewHolder(ViewHolder _holder, final int _position) {
			View _view = _holder.itemView;
			
			final LinearLayout linear15 = (LinearLayout) _view.findViewById(R.id.linear15);
			final LinearLayout linear6 = (LinearLayout) _view.findViewById(R.id.linear6);
			final LinearLayout linear2 = (LinearLayout) _view.findViewById(R.id.linear2);
			final LinearLayout linear9 = (LinearLayout) _view.findViewById(R.id.linear9);
			final LinearLayout linear14 = (LinearLayout) _view.findViewById(R.id.linear14);
			final LinearLayout linear13 = (LinearLayout) _view.findViewById(R.id.linear13);
			final TextView name = (TextView) _view.findViewById(R.id.name);
			final TextView date = (TextView) _view.findViewById(R.id.date);
			final TextView amount = (TextView) _view.findViewById(R.id.amount);
			final LinearLayout btn = (LinearLayout) _view.findViewById(R.id.btn);
			final TextView textview2 = (TextView) _view.findViewById(R.id.textview2);
			final TextView textview16 = (TextView) _view.findViewById(R.id.textview16);
			// A row without "message" hides its content block, and a row with one shows it again,
			// since a recycled holder keeps its old visibility. The date and amount fields are each
			// optional.
			if (_data.get(_position).containsKey("message")) {
				linear6.setVisibility(View.VISIBLE);
				if (_data.get(_position).containsKey("message")) {
					name.setText(_data.get(_position).get("message").toString());
				}
				if (_data.get(_position).containsKey("date")) {
					date.setText(_data.get(_position).get("date").toString());
				}
				if (_data.get(_position).containsKey("amount")) {
					// An amount whose text contains "-" shows red, e.g. "-50.0 ৳". Any other
					// amount shows blue with a leading "+", e.g. "120.0" becomes "+120.0 ৳", and
					// "0.0" becomes "+0.0 ৳".
					String amount_text = _data.get(_position).get("amount").toString();
					amount.setText(amount_text.concat(" ৳"));
					if (amount_text.contains("-")) {
						amount.setTextColor(0xFFF44336);
					}
					else {
						amount.setTextColor(0xFF2196F3);
						amount.setText("+".concat(amount_text.concat(" ৳")));
					}
				}
			}
			else {
				linear6.setVisibility(View.GONE);
			}
			// Only the last row shows a footer block. `linear2` appears when the row count equals
			// `limit`, otherwise `linear9` appears. With limit 10, a reply of 10 rows shows
			// `linear2` and a reply of 7 shows `linear9`. The double-to-int comparison is exact
			// for these whole numbers.
			if (_position == _data.size() - 1) {
				if (limit == _data.size()) {
					linear2.setVisibility(View.VISIBLE);
					linear9.setVisibility(View.GONE);
				}
				else {
					linear2.setVisibility(View.GONE);
					linear9.setVisibility(View.VISIBLE);
				}
			}
			else {
				linear2.setVisibility(View.GONE);
				linear9.setVisibility(View.GONE);
			}
			// The listener is attached on every bind, so each row's `btn` calls `_loadMore`. After
			// that call the reply replaces the list, and `linear2` shows again only if the reply
			// holds exactly page * 10 rows.
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					_loadMore();
				}
			});
		}
		
		@Override
		public int getItemCount() {
			// Counts the list passed to the constructor, not the activity's current `listmap`.
			return _data.size();
		}
		
		public class ViewHolder extends RecyclerView.ViewHolder {
			public ViewHolder(View v) {
				super(v);
			}
		}
	}
}
