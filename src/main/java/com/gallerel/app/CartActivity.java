/*
 * Shows one package of a product as an order form and passes the filled-in form on to the checkout
 * screen. The package details arrive as intent extras and are drawn at once. When a stored
 * authorization exists, two GET requests share one listener: one fetches the product and the other
 * fetches the list of custom fields. The nested adapter turns each field into a text, dropdown,
 * textarea, switch or button row. Each row writes what the user enters back into its own map in
 * listmap, which is the same list the adapter holds, so the submit handler can check every value
 * and build the checkout list from it.
 */
package com.gallerel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

public class CartActivity extends AppCompatActivity {

	/**
	 * Set from the intent extras in initializeLogic and passed on unchanged to the checkout
	 * screen.
	 */
	private String package_id = "";
	private String package_name = "";
	/**
	 * Product details parsed from the "product" reply; it stays empty until that reply arrives, so
	 * the link and rules handlers fall into their catch blocks before then.
	 */
	private HashMap<String, Object> product = new HashMap<>();
	private String product_id = "";
	/**
	 * Scratch map, replaced with a fresh instance before each fixed row is added to temp, so no
	 * two rows share one map.
	 */
	private HashMap<String, Object> map = new HashMap<>();
	private boolean hasEmpty = false;
	/**
	 * Counts replies that reach the success callback; the progress dialog is dismissed from the
	 * second reply on.
	 */
	private double replies = 0;

	/**
	 * One map per custom field, each holding at least "name", "type" and "value", and sometimes
	 * "data"; the adapter keeps this same list and writes user input into it.
	 */
	private ArrayList<HashMap<String, Object>> listmap = new ArrayList<>();
	/**
	 * Options of the dropdown row bound most recently; it is overwritten on each bind.
	 */
	private ArrayList<String> array = new ArrayList<>();
	/**
	 * Checkout list built on submit: a copy of listmap with the fixed summary rows put in front of
	 * it.
	 */
	private ArrayList<HashMap<String, Object>> temp = new ArrayList<>();

	private LinearLayout header;
	private NestedScrollView vscroll1;
	private ImageView imageview1;
	private TextView textview2;
	private LinearLayout linear13;
	private LinearLayout linear14;
	private LinearLayout linear1;
	private LinearLayout linear7;
	private LinearLayout linear11;
	private LinearLayout linear6;
	private LinearLayout linear2;
	private LinearLayout linear3;
	private ImageView product_img;
	private TextView product_name;
	private TextView pkg_type;
	private LinearLayout linear5;
	private LinearLayout linear4;
	private ImageView imageview3;
	private TextView textview5;
	private ImageView imageview4;
	private TextView textview6;
	private LinearLayout linear9;
	private LinearLayout isReseller;
	private LinearLayout NotReseller;
	private LinearLayout linear10;
	private TextView pkg_name;
	private TextView pkg_price;
	private ImageView pkg_icon;
	private TextView textview11;
	private TextView r_com;
	private TextView textview13;
	private TextView textview7;
	private RecyclerView recyclerview1;
	private LinearLayout linear15;
	private TextView textview8;

	private RequestNetwork request;
	private SharedPreferences configuration;
	private AlertDialog.Builder dialog;
	/**
	 * Intents kept as fields and reused across clicks; setClass and setAction change their target
	 * each time.
	 */
	private Intent goURL = new Intent();
	private Intent intent = new Intent();
	private ProgressDialog prog;
	private RequestNetwork.RequestListener _request_request_listener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cart);
		// Views, the request helper and the preferences must exist before initializeLogic uses
		// them, so the order of these calls matters.
		initialize(savedInstanceState);
		FirebaseApp.initializeApp(this);
		initializeLogic();
	}
	
	private void initialize(Bundle savedInstanceState) {
		 
		header = (LinearLayout) findViewById(R.id.header);
		vscroll1 = (NestedScrollView) findViewById(R.id.vscroll1);
		imageview1 = (ImageView) findViewById(R.id.imageview1);
		textview2 = (TextView) findViewById(R.id.textview2);
		linear13 = (LinearLayout) findViewById(R.id.linear13);
		linear14 = (LinearLayout) findViewById(R.id.linear14);
		linear1 = (LinearLayout) findViewById(R.id.linear1);
		linear7 = (LinearLayout) findViewById(R.id.linear7);
		linear11 = (LinearLayout) findViewById(R.id.linear11);
		linear6 = (LinearLayout) findViewById(R.id.linear6);
		linear2 = (LinearLayout) findViewById(R.id.linear2);
		linear3 = (LinearLayout) findViewById(R.id.linear3);
		product_img = (ImageView) findViewById(R.id.product_img);
		product_name = (TextView) findViewById(R.id.product_name);
		pkg_type = (TextView) findViewById(R.id.pkg_type);
		linear5 = (LinearLayout) findViewById(R.id.linear5);
		linear4 = (LinearLayout) findViewById(R.id.linear4);
		imageview3 = (ImageView) findViewById(R.id.imageview3);
		textview5 = (TextView) findViewById(R.id.textview5);
		imageview4 = (ImageView) findViewById(R.id.imageview4);
		textview6 = (TextView) findViewById(R.id.textview6);
		linear9 = (LinearLayout) findViewById(R.id.linear9);
		isReseller = (LinearLayout) findViewById(R.id.isReseller);
		NotReseller = (LinearLayout) findViewById(R.id.NotReseller);
		linear10 = (LinearLayout) findViewById(R.id.linear10);
		pkg_name = (TextView) findViewById(R.id.pkg_name);
		pkg_price = (TextView) findViewById(R.id.pkg_price);
		pkg_icon = (ImageView) findViewById(R.id.pkg_icon);
		textview11 = (TextView) findViewById(R.id.textview11);
		r_com = (TextView) findViewById(R.id.r_com);
		textview13 = (TextView) findViewById(R.id.textview13);
		textview7 = (TextView) findViewById(R.id.textview7);
		recyclerview1 = (RecyclerView) findViewById(R.id.recyclerview1);
		linear15 = (LinearLayout) findViewById(R.id.linear15);
		textview8 = (TextView) findViewById(R.id.textview8);
		request = new RequestNetwork(this);
		// Only the presence of "authorization" and "isReseller" is checked in this screen, and the
		// stored authorization is read back as the bearer token.
		configuration = getSharedPreferences("configuration", Activity.MODE_PRIVATE);
		dialog = new AlertDialog.Builder(this);
		
		imageview1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				finish();
			}
		});
		
		// Opens the product's how_to_link in a viewer. A missing key, a missing product or no app
		// able to handle the link all end in the catch block and show a message instead.
		linear5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				try {
					goURL.setAction(Intent.ACTION_VIEW);
					goURL.setData(Uri.parse(product.get("how_to_link").toString()));
					startActivity(goURL);
				} catch (Exception e) {
					SketchwareUtil.showMessage(getApplicationContext(), "Invalid Link 🔗");
				}
			}
		});
		
		// Shows the product's rules in a dialog; if the rules are missing, toString throws and the
		// catch shows a message instead.
		linear4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				try {
					dialog.setTitle("Rules & Conditions");
					dialog.setMessage(product.get("rules").toString());
					// The button has no action of its own; tapping it only closes the dialog.
					dialog.setPositiveButton("Close", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface _dialog, int which) {
							
						}
					});
					dialog.create().show();
				} catch (Exception e) {
					SketchwareUtil.showMessage(getApplicationContext(), "No Rules & Conditions Available");
				}
			}
		});
		
		linear9.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		});
		
		// Sends non-resellers to the reseller program screen; this row is visible only when the
		// "isReseller" preference is absent.
		NotReseller.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				intent.setClass(getApplicationContext(), ResellerProgramActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});
		
		linear15.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// hasEmpty is true when an empty value was found, and the loop stops at the first
				// one. With no fields the loop doesn't run and the last value stands, false on a
				// fresh screen. Every row must carry a "value" key, or toString throws.
				for(int _index = 0; _index < listmap.size(); _index++) {
					if (listmap.get(_index).get("value").toString().isEmpty()) {
						hasEmpty = true;
						SketchwareUtil.showMessage(getApplicationContext(), "Please Fill All Information.");
						break;
					}
					else {
						hasEmpty = false;
					}
				}
				if (!hasEmpty) {
					// A JSON round trip makes temp a separate list of separate maps, so the rows
					// added below never reach listmap or the adapter.
					temp = new Gson().fromJson(new Gson().toJson(listmap), new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
					map = new HashMap<>();
					// Fixed rows take positions 0 to 2, and position 3 goes to the commission row
					// for resellers. Two custom fields therefore give a checkout list of 5 rows,
					// or 6 for a reseller.
					map.put("name", "Product Name");
					map.put("value", product.get("name").toString());
					temp.add(0, map);
					map = new HashMap<>();
					map.put("name", "Package Name");
					map.put("value", package_name);
					temp.add(1, map);
					map = new HashMap<>();
					map.put("name", "Price");
					map.put("value", "৳ ".concat(getIntent().getStringExtra("price")));
					temp.add(2, map);
					if (configuration.contains("isReseller")) {
						map = new HashMap<>();
						map.put("name", "Reseller Commission");
						map.put("value", "৳ ".concat(getIntent().getStringExtra("r_com")));
						temp.add(3, map);
					}
					intent.setClass(getApplicationContext(), CheckoutActivity.class);
					intent.putExtra("information", new Gson().toJson(temp));
					intent.putExtra("product_id", product_id);
					intent.putExtra("package_id", package_id);
					startActivity(intent);
					// The list was already serialized into the extra, so clearing it here leaves
					// the checkout data intact.
					temp.clear();
				}
			}
		});
		
		_request_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _tag, String _response, HashMap<String, Object> _responseHeaders) {
				// The dialog is shown once before both requests and stays until both the field list
				// and the product have come back, so the form can't be sent without the product.
				replies++;
				if (replies > 1) {
					_Progress_Dialog(false);
				}
				// Any tag other than "product" goes to the else branch. That includes
				// "custom_fields" and the "action" requests fired by button rows, and such a reply
				// is parsed as a field list that replaces listmap and the adapter.
				if (_tag.equals("product")) {
					try {
						product = new Gson().fromJson(_response, new TypeToken<HashMap<String, Object>>(){}.getType());
						product_name.setText(product.get("name").toString());
						pkg_type.setText(product.get("type").toString());
						Glide.with(getApplicationContext())
							.load(Uri.parse(product.get("icon_uri").toString()))
							.into(product_img);
					} catch (Exception e) {
						// A reply that isn't a product object, or lacks one of the keys read
						// above, is shown raw as a message and the screen closes.
						_Progress_Dialog(false);
						SketchwareUtil.showMessage(getApplicationContext(), _response);
						finish();
					}
				}
				 else {
					try {
						listmap = new Gson().fromJson(_response, new TypeToken<ArrayList<HashMap<String,Object>>>(){}.getType());
						// An empty list hides the section heading and leaves the adapter bound in
						// initializeLogic in place.
						if (listmap.size() != 0) {
							textview7.setVisibility(View.VISIBLE);
							recyclerview1.setAdapter(new Recyclerview1Adapter(listmap));
						}
						 else {
							textview7.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						_Progress_Dialog(false);
						SketchwareUtil.showMessage(getApplicationContext(), _response);
						finish();
					}
				}
			}
			@Override
			public void onErrorResponse(String _tag, String _message) {
				_Progress_Dialog(false);
				SketchwareUtil.showMessage(getApplicationContext(), "Internet Connection Error 😔");
				finish();
			}
		};
	}
	
	private void initializeLogic() {
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		getWindow().setStatusBarColor(0xFFFFFFFF);
		// Without a package_id extra the screen has nothing to show and closes at once.
		if (getIntent().hasExtra("package_id")) {
			package_name = getIntent().getStringExtra("package_name");
			package_id = getIntent().getStringExtra("package_id");
			product_id = getIntent().getStringExtra("product_id");
			// Stores "package - product" for use elsewhere, for example package "100 Credits" and
			// product "Game" give "100 Credits - Game"; the price is stored beside it.
			configuration.edit().putString("product_name", getIntent().getStringExtra("package_name").concat(" - ".concat(getIntent().getStringExtra("product_name")))).commit();
			configuration.edit().putString("product_price", getIntent().getStringExtra("price")).commit();
			Glide.with(getApplicationContext())
				.load(Uri.parse(getIntent().getStringExtra("package_icon")))
				.into(pkg_icon);
			Glide.with(getApplicationContext())
				.load(Uri.parse(getIntent().getStringExtra("product_icon")))
				.into(product_img);
			pkg_name.setText(package_name);
			pkg_type.setText(getIntent().getStringExtra("type"));
			product_name.setText(getIntent().getStringExtra("product_name"));
			pkg_price.setText("৳ ".concat(getIntent().getStringExtra("price")));
			r_com.setText("৳ ".concat(getIntent().getStringExtra("r_com")));
			textview13.setText("You earn ৳ ".concat(getIntent().getStringExtra("r_com").concat(" commission for this order purchased by becoming our reseller.")));
			// Exactly one of the reseller and non-reseller rows is shown, chosen only by whether
			// the "isReseller" key exists, whatever its value.
			if (configuration.contains("isReseller")) {
				isReseller.setVisibility(View.VISIBLE);
				NotReseller.setVisibility(View.GONE);
			}
			else {
				NotReseller.setVisibility(View.VISIBLE);
				isReseller.setVisibility(View.GONE);
			}
			// The dialog is shown before the requests start, so each callback's dismiss has a
			// dialog to close.
			_Progress_Dialog(true);
			if (configuration.contains("authorization")) {
				String auth = configuration.getString("authorization", "");
				HashMap<String, Object> head = new HashMap<>();
				head.put("Authorization", "Bearer "+ auth);
				request.setHeaders(head);
				request.startRequestNetwork("GET", getString(R.string.API_URL) + "/products/custom_fields?product_id=" + product_id, "custom_fields", _request_request_listener);
			}
			 else {
				// Without a stored token the user is sent to login and this screen closes, and
				// neither request is started.
				_Progress_Dialog(false);
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), LoginActivity.class);
				startActivity(intent);
				finish();
			}
			// Checked a second time so the product request is sent only in the same case as the
			// field request; both use the same headers.
			if (configuration.contains("authorization")) {
				String auth = configuration.getString("authorization", "");
				HashMap<String, Object> head = new HashMap<>();
				head.put("Authorization", "Bearer "+ auth);
				request.setHeaders(head);
				request.startRequestNetwork("GET", getString(R.string.API_URL) + "/products/" + product_id, "product", _request_request_listener);
			}
			// Binds an empty adapter first so the list has a layout manager and adapter before the
			// field reply replaces it.
			recyclerview1.setAdapter(new Recyclerview1Adapter(listmap));
			recyclerview1.setLayoutManager(new LinearLayoutManager(this));
		}
		else {
			SketchwareUtil.showMessage(getApplicationContext(), "Invalid Request 😞");
			finish();
		}
	}
	
	
	/**
	 * Creates the dialog lazily, only once, and reuses it afterwards. Hiding before it was ever
	 * created does nothing.
	 */
	public void _Progress_Dialog(final boolean _visibility) {
		if (_visibility) {
			if (prog == null) {
				prog = new ProgressDialog(this);
				prog.setMax(100);
				prog.setIndeterminate(true);
				prog.setCancelable(false);
				prog.setCanceledOnTouchOutside(false);
			}
			prog.setMessage("Loading");
			prog.show();
		}
		else {
			if (prog != null) {
				prog.dismiss();
			}
		}
	}
	
	
	/**
	 * Turns each field map into one row whose visible widget depends on the "type" key, and writes
	 * input back into the same map through listeners.
	 */
	public class Recyclerview1Adapter extends RecyclerView.Adapter<Recyclerview1Adapter.ViewHolder> {
		ArrayList<HashMap<String, Object>> _data;
		
		public Recyclerview1Adapter(ArrayList<HashMap<String, Object>> _arr) {
			// Keeps the caller's list itself rather than a copy, so values written here are the
			// ones the submit check reads.
			_data = _arr;
		}
		
		@Override
		public ViewHolder onCreateViewHolder(ViewGroup _viewGroup, int _viewType) {
			LayoutInflater _inflater = getLayoutInflater();
			View _v;
			_v = _inflater.inflate(R.layout.custom_fields, null);
			// Full width and wrap height are set here because inflating with a null parent drops
			// the layout's own params.
			RecyclerView.LayoutParams _lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			_v.setLayoutParams(_lp);
			return new ViewHolder(_v);
		}
		
		@Override
		public void onBindViewHolder(ViewHolder _holder, final int _position) {
			View _view = _holder.itemView;
			
			final LinearLayout linear1 = (LinearLayout) _view.findViewById(R.id.linear1);
			final TextInputLayout textinputlayout7 = (TextInputLayout) _view.findViewById(R.id.textinputlayout7);
			final TextInputLayout textinputlayout2 = (TextInputLayout) _view.findViewById(R.id.textinputlayout2);
			final TextInputLayout textinputlayout8 = (TextInputLayout) _view.findViewById(R.id.textinputlayout8);
			final Switch switch1 = (Switch) _view.findViewById(R.id.switch1);
			final MaterialButton materialbutton1 = (MaterialButton) _view.findViewById(R.id.materialbutton1);
			final AutoCompleteTextView ddown = (AutoCompleteTextView) _view.findViewById(R.id.ddown);
			final EditText edittext1 = (EditText) _view.findViewById(R.id.edittext1);
			final EditText edittext2 = (EditText) _view.findViewById(R.id.edittext2);
			// Rows are never recycled, so each row keeps the listeners bound to its own position;
			// if rows were recycled, text watchers would pile up on reused views and write into
			// the wrong map.
			_holder.setIsRecyclable(false);
			
			if (_data.get(_position).containsKey("type")) {
				switch (_data.get(_position).get("type").toString()) {
					case "text" :
					{
						textinputlayout7.setVisibility(View.GONE);
						textinputlayout8.setVisibility(View.GONE);
						textinputlayout2.setVisibility(View.VISIBLE);
						edittext1.setVisibility(View.VISIBLE);
						switch1.setVisibility(View.GONE);
						materialbutton1.setVisibility(View.GONE);
						// The click forces focus and shows the keyboard 200 ms later, after the
						// focus change has taken effect.
						edittext1.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View _view) {
								edittext1.setFocusable(true);
								edittext1.setFocusableInTouchMode(true);
								edittext1.setClickable(true);
								edittext1.requestFocus();
								edittext1.postDelayed(new Runnable() {
									@Override
									public void run() {
										((InputMethodManager)edittext1.getContext()
										.getSystemService(Context.INPUT_METHOD_SERVICE))
										.showSoftInput(edittext1, InputMethodManager.SHOW_IMPLICIT);
									}
								}, 200);
							}
						});
						edittext1.addTextChangedListener(new TextWatcher() {
							@Override
							public void onTextChanged(CharSequence _text, int _start, int _before, int _count) {
								
							}
							
							@Override
							public void beforeTextChanged(CharSequence _text, int _start, int _count, int _after) {
								
							}
							
							@Override
							public void afterTextChanged(Editable _editable) {
								// Stores the full current text on every edit, so clearing the
								// field leaves an empty value that the submit check rejects.
								_data.get(_position).put("value", _editable.toString());
							}
						});
					}
					break;
					case "dropdown" :
					{
						textinputlayout7.setVisibility(View.VISIBLE);
						textinputlayout8.setVisibility(View.GONE);
						textinputlayout2.setVisibility(View.GONE);
						edittext1.setVisibility(View.GONE);
						switch1.setVisibility(View.GONE);
						materialbutton1.setVisibility(View.GONE);
						ddown.addTextChangedListener(new TextWatcher() {
							@Override
							public void onTextChanged(CharSequence _text, int _start, int _before, int _count) {
								
							}
							
							@Override
							public void beforeTextChanged(CharSequence _text, int _start, int _count, int _after) {
								
							}
							
							@Override
							public void afterTextChanged(Editable _editable) {
								// Picking an option sets the field's text, which fires this
								// watcher and stores the chosen option as the value.
								_data.get(_position).put("value", _editable.toString());
							}
						});
					}
					break;
					case "textarea" :
					{
						textinputlayout8.setVisibility(View.VISIBLE);
						textinputlayout7.setVisibility(View.GONE);
						textinputlayout2.setVisibility(View.GONE);
						edittext1.setVisibility(View.GONE);
						switch1.setVisibility(View.GONE);
						materialbutton1.setVisibility(View.GONE);
						edittext2.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View _view) {
								edittext2.setFocusable(true);
								edittext2.setFocusableInTouchMode(true);
								edittext2.setClickable(true);
								edittext2.requestFocus();
								edittext2.postDelayed(new Runnable() {
									@Override
									public void run() {
										((InputMethodManager)edittext2.getContext()
										.getSystemService(Context.INPUT_METHOD_SERVICE))
										.showSoftInput(edittext2, InputMethodManager.SHOW_IMPLICIT);
									}
								}, 200);
							}
						});
						edittext2.addTextChangedListener(new TextWatcher() {
							@Override
							public void onTextChanged(CharSequence _text, int _start, int _before, int _count) {
								
							}
							
							@Override
							public void beforeTextChanged(CharSequence _text, int _start, int _count, int _after) {
								
							}
							
							@Override
							public void afterTextChanged(Editable _editable) {
								_data.get(_position).put("value", _editable.toString());
							}
						});
					}
					break;
					case "switch" :
					{
						textinputlayout7.setVisibility(View.GONE);
						textinputlayout8.setVisibility(View.GONE);
						textinputlayout2.setVisibility(View.GONE);
						edittext1.setVisibility(View.GONE);
						switch1.setVisibility(View.VISIBLE);
						materialbutton1.setVisibility(View.GONE);
						// Only "true" in any letter case checks the switch; any other value starts
						// it unchecked.
						switch1.setChecked(Boolean.parseBoolean(_data.get(_position).get("value").toString()));
						switch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton _buttonView, boolean _isChecked) {
								// Stores "true" or "false", so a switch row is never empty and
								// always passes the submit check.
								_data.get(_position).put("value", String.valueOf(_isChecked));
							}
						});
						
					}
					break;
					case "button" :
					{
						textinputlayout7.setVisibility(View.GONE);
						textinputlayout8.setVisibility(View.GONE);
						textinputlayout2.setVisibility(View.GONE);
						edittext1.setVisibility(View.GONE);
						switch1.setVisibility(View.GONE);
						materialbutton1.setVisibility(View.VISIBLE);
						materialbutton1.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View _view) {
								// Copies the row's data to the clipboard and also sends a GET to
								// it as a URL, tagged "action", through the shared listener.
								if (_data.get(_position).containsKey("data")) {
									((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("clipboard", _data.get(_position).get("data").toString()));
									request.startRequestNetwork("GET", _data.get(_position).get("data").toString(), "action", _request_request_listener);
								}
							}
						});
					}
					break;
					default:
					// Unknown types hide every widget but the row still counts in the submit
					// check, so its "value" must be non-empty for the form to go through.
					textinputlayout8.setVisibility(View.GONE);
					textinputlayout7.setVisibility(View.GONE);
					textinputlayout2.setVisibility(View.GONE);
					edittext1.setVisibility(View.GONE);
					switch1.setVisibility(View.GONE);
					materialbutton1.setVisibility(View.GONE);
					break;
				}
			}
			// The name is set as the label or hint on every widget, including hidden ones, so
			// whichever one is visible shows it.
			if (_data.get(_position).containsKey("name")) {
				switch1.setText(_data.get(_position).get("name").toString());
				materialbutton1.setText(_data.get(_position).get("name").toString());
				textinputlayout2.setHint(_data.get(_position).get("name").toString());
				textinputlayout7.setHint(_data.get(_position).get("name").toString());
				textinputlayout8.setHint(_data.get(_position).get("name").toString());
			}
			if (_data.get(_position).containsKey("data")) {
				switch (_data.get(_position).get("type").toString()) {
					case "dropdown" :
					{
						// For dropdowns, "data" is a JSON array of strings that becomes the option
						// list.
						array = new Gson().fromJson(_data.get(_position).get("data").toString(), new TypeToken<ArrayList<String>>(){}.getType());
						// TYPE_NULL blocks typing, so only entries from the list can land in
						// the field.
						ddown.setInputType(InputType.TYPE_NULL); ddown.setAdapter(new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_spinner_dropdown_item, array)) ;
					}
					break;
					default:
					// The watchers were added above, so this setText fires them and copies "data"
					// into "value" for text and textarea rows, which makes a prefilled field count
					// as filled.
					edittext2.setText(_data.get(_position).get("data").toString());
					edittext1.setText(_data.get(_position).get("data").toString());
					break;
				}
			}
		}
		
		@Override
		public int getItemCount() {
			return _data.size();
		}
		
		/**
		 * Plain holder; the row's views are looked up again on each bind.
		 */
		public class ViewHolder extends RecyclerView.ViewHolder {
			public ViewHolder(View v) {
				super(v);
			}
		}
	}
}
