/*
 * Lists payment methods passed in as a JSON array in the "data" intent extra and records the one
 * the user taps. initializeLogic parses that JSON with Gson into a list of string-keyed maps,
 * stores the "activityName" extra and hands the list to Recyclerview1Adapter. Each row shows its
 * map's "name" text and loads its "icon" URI with Glide. A tap writes the row position into the
 * static pm_pos field of CheckoutActivity or AddBalanceActivity, whichever activityName names, and
 * then closes the screen.
 */
package com.gallerel.app;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

public class PaymentMethodsActivity extends AppCompatActivity {
	
	private String pos = "";
	/**
	 * Set from the "activityName" extra and compared by exact string in the row click handler to
	 * decide which activity's pm_pos receives the choice.
	 */
	private String activityName = "";
	
	/**
	 * Replaced by the parsed list; each element maps keys such as "name" and "icon" to the values
	 * Gson produced, with JSON numbers arriving as Double.
	 */
	private ArrayList<HashMap<String, Object>> listmap = new ArrayList<>();
	
	private LinearLayout header;
	private LinearLayout linear1;
	private ImageView imageview1;
	private TextView textview2;
	private RecyclerView recyclerview1;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.payment_methods);
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		header = (LinearLayout) findViewById(R.id.header);
		linear1 = (LinearLayout) findViewById(R.id.linear1);
		imageview1 = (ImageView) findViewById(R.id.imageview1);
		textview2 = (TextView) findViewById(R.id.textview2);
		recyclerview1 = (RecyclerView) findViewById(R.id.recyclerview1);
		
		imageview1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				finish();
			}
		});
	}
	
	private void initializeLogic() {
		// Status Bar Configuration
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR );
		getWindow().setStatusBarColor(0xFFFFFFFF);
		
		// Any exception from parsing or view setup, such as malformed JSON, is caught so the
		// screen reports an error and closes instead of crashing.
		try {
			listmap = new Gson().fromJson(getIntent().getStringExtra("data"), new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
			activityName = getIntent().getStringExtra("activityName");
			recyclerview1.setAdapter(new Recyclerview1Adapter(listmap));
			recyclerview1.setLayoutManager(new LinearLayoutManager(this));
		} catch (Exception e) {
			SketchwareUtil.showMessage(getApplicationContext(), "Something error 😞");
			finish();
			// Applies the slide animation to the closing transition; it is called after finish(),
			// the order the platform uses for an exit animation.
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
	}
	
	
	public class Recyclerview1Adapter extends RecyclerView.Adapter<Recyclerview1Adapter.ViewHolder> {
		
		/**
		 * The same list object as listmap; rows are read from it by position.
		 */
		ArrayList<HashMap<String, Object>> _data;
		
		public Recyclerview1Adapter(ArrayList<HashMap<String, Object>> _arr) {
			_data = _arr;
		}
		
		@Override
		public ViewHolder onCreateViewHolder(ViewGroup _viewGroup, int _viewType) {
			LayoutInflater _inflater = getLayoutInflater();
			// Inflated with a null parent, so the item root's own layout params are dropped; the
			// explicit params below make every row full width and as tall as its content.
			View _v = _inflater.inflate(R.layout.payment_method_list, null);
			RecyclerView.LayoutParams _lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			_v.setLayoutParams(_lp);
			return new ViewHolder(_v);
		}
		
		@Override
		public void onBindViewHolder(ViewHolder _holder, final int _position) {
			View _view = _holder.itemView;
			
			final LinearLayout linear2 = (LinearLayout) _view.findViewById(R.id.linear2);
			final CardView cardview2 = (CardView) _view.findViewById(R.id.cardview2);
			final TextView textview1 = (TextView) _view.findViewById(R.id.textview1);
			final ImageView imageview4 = (ImageView) _view.findViewById(R.id.imageview4);
			
			// Both keys are optional: a row whose map lacks "name" or "icon" leaves that view
			// untouched.
			if (_data.get(_position).containsKey("name")) {
				textview1.setText(_data.get(_position).get("name").toString());
			}
			if (_data.get(_position).containsKey("icon")) {
				// The icon value is stringified and parsed as a URI, so it can be a web URL or a
				// local URI; Glide loads it asynchronously into imageview4 using the application
				// context.
				Glide.with(getApplicationContext()).load(Uri.parse(_data.get(_position).get("icon").toString())).into(imageview4);
			}
			
			linear2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					// _position is captured at bind time, so tapping the third row stores 2; if
					// activityName matches neither name, nothing is stored and the screen simply
					// closes.
					if (activityName.equals("CheckoutActivity")) {
						CheckoutActivity.pm_pos = _position;
					}
					if (activityName.equals("AddBalanceActivity")) {
						AddBalanceActivity.pm_pos = _position;
					}
					finish();
				}
			});
		}
		
		@Override
		public int getItemCount() {
			// The row count equals the list size, so an empty JSON array shows no rows.
			return _data.size();
		}
		
		
		public class ViewHolder extends RecyclerView.ViewHolder {
			public ViewHolder(View v) {
				super(v);
			}
		}
	}
	
}
