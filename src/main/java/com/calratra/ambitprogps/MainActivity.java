/*
 * Login screen that either forwards an already signed-in user to the dashboard or collects
 * credentials and signs in against a remote HTTP endpoint. On create, a nonzero stored "ustate"
 * preference starts CheckAppVersion, whose reply either sends the user to the store page through
 * ShowUpdateWindow or opens PieDashBoard. Pressing login checks connectivity and non-empty fields,
 * waits in the background for a Firebase token, then runs LoginUser, which saves the returned user
 * id and organization in the "calratra" preferences before opening the dashboard. While the screen
 * is resumed it keeps the system bars hidden and listens for local FCM broadcasts.
 */
package com.calratra.ambitprogps;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.calratra.ambitprogps.app.NotificationUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class MainActivity extends Activity {

	SharedPreferences sp;
	/**
	 * Nonzero only when a successful login has saved "ustate"; it is parsed once in onCreate and
	 * decides whether the login form is skipped.
	 */
	int uid;
	Button btn_login;
	/**
	 * LoginUser builds its URL from username, password and app_details when the task object is
	 * constructed, so these must be set before it is created.
	 */
	String username, password, app_details, app_version_code, app_version_name;
	String app_id;
	/**
	 * Handles the two local broadcast actions registered in onResume; "registrationComplete"
	 * subscribes to the "global" topic, and "pushNotification" is accepted with no action.
	 */
	private BroadcastReceiver mRegistrationBroadcastReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = getApplicationContext().getSharedPreferences("calratra", MODE_PRIVATE);
		uid = Integer.parseInt(sp.getString("ustate", "0"));
		app_version_code = "1";
		app_version_name = "1.0.0";
		app_id = "com.calratra.ambitprogps";

		// The three values are joined with colons and sent as one query parameter, for example
		// com.calratra.ambitprogps:1:1.0.0.
		app_details = app_id + ":" + app_version_code + ":" + app_version_name;
		mRegistrationBroadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// checking for type intent filter

				if (intent.getAction().equals("registrationComplete")) {
					// FCM successfully registered
					// now subscribe to `global` topic to receive app wide
					// notifications
					FirebaseMessaging.getInstance().subscribeToTopic("global");
				} else if (intent.getAction().equals("pushNotification")) {
					// new push notification is received
				}
			}
		};

		// A returning user bypasses the form, and the version check chooses between the update
		// page and the dashboard. The login screen is still built below and stays shown if the
		// check gets no reply.
		if (uid != 0) {

			new CheckAppVersion().execute();

		}

		/*Hide bottom navigation bar and status bar from starting screen*/
		currentApiVersion = android.os.Build.VERSION.SDK_INT;
		// This work only for android 4.4+
		if(currentApiVersion >= Build.VERSION_CODES.KITKAT)
		{

			// Applied before setContentView; the listener below and onWindowFocusChanged reapply
			// the same flags later.
			getWindow().getDecorView().setSystemUiVisibility(flags);

			// Hide the bars again whenever they become visible
			final View decorView = getWindow().getDecorView();
			decorView
					.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
					{

						@Override
						public void onSystemUiVisibilityChange(int visibility)
						{
							// A cleared fullscreen bit means the bars were revealed, for example
							// by a swipe, so the flags are set again.
							if((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
							{
								decorView.setSystemUiVisibility(flags);
							}
						}
					});
		}
		/*status bar hide and bottom navigation stop*/

		setContentView(R.layout.activity_main);

		//Get Font from theme
		Typeface typeface = Typeface.createFromAsset(this.getAssets(), "fonts/myfonts.ttf");
		TextView tv_already_ac =(TextView)findViewById(R.id.tv_already_ac);
		TextView tv_sign_up =(TextView)findViewById(R.id.tv_sign_up);
		final EditText et_user =(EditText)findViewById(R.id.et_user);
		final EditText et_pass =(EditText)findViewById(R.id.et_pass);
		btn_login =(Button)findViewById(R.id.btn_login);

		btn_login.setOnClickListener(new View.OnClickListener()
		{
			@SuppressLint("StaticFieldLeak")
			@Override
			public void onClick(View v)
			{
				// Any exception from reading the fields or starting the tasks is only logged, and
				// the button stays enabled.
				try
				{
					username = et_user.getText().toString();
					password = et_pass.getText().toString();

					if (isNetworkAvailable())
					{

						// Only empty strings are rejected; input made of whitespace alone still
						// passes.
						if (!username.equals("") && !password.equals(""))
						{
							// This is a two-stage start. This task only waits for the token, and
							// LoginUser is created in onPostExecute on the UI thread, so its field
							// initializer reads username and password at that moment.
							new AsyncTask<Void, Void, Void>(){
								@Override
								protected Void doInBackground(Void... params) {
									// wait up to 5 s for the Firebase token
									String token = FirebaseInstanceId.getInstance().getToken();
									// Polls at most 50 times with 100 ms sleeps, so the wait ends
									// after about 5 s even if no token appears. The token value
									// itself is not passed on; LoginUser reads the "regId"
									// preference instead.
									for(int i = 0; token == null && i < 50; i++){
										SystemClock.sleep(100);
										token = FirebaseInstanceId.getInstance().getToken();
									}
									return null;
								}

								@Override
								protected void onPostExecute(Void aVoid) {
									// log in once the token is ready
									new LoginUser().execute();
								}
							}.execute();
						} else
							Toast.makeText(getApplicationContext(), "Please enter username and password.", Toast.LENGTH_LONG).show();

					}else
					{
						Toast.makeText(getApplicationContext(), "Internet connection not available!", Toast.LENGTH_LONG).show();
					}
				}catch(Exception e)
				{
					Log.e("Login Error",e.getMessage());
				}
			}
		});
		//set typeface
		et_user.setTypeface(typeface);
		et_pass.setTypeface(typeface);
		btn_login.setTypeface(typeface);
		tv_already_ac.setTypeface(typeface);
		tv_sign_up.setTypeface(typeface);
	}

	@Override
	protected void onResume() {
		// Both actions share one receiver. Registering on every resume keeps it listening while
		// the activity is in front, and notifications already shown are cleared.
		super.onResume();

		// register registration complete receiver
		LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter("registrationComplete"));

		// register new push message receiver
		// by doing this, the activity will be notified each time a new message is received
		LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter("pushNotification"));

		// clear the notification area when the app is opened
		NotificationUtils.clearNotifications(getApplicationContext());
	}

	/*Hide bottom navigation bar and status bar from starting screen*/
	private int currentApiVersion;
	/**
	 * Sticky immersive mode hides the status and navigation bars and lays content out beneath
	 * them; a swipe shows the bars only briefly.
	 */
	private static final int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_FULLSCREEN
			| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
	@SuppressLint("NewApi")
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// Focus returns after dialogs or app switches, which can reveal the bars, so reapplying
		// here keeps the screen fullscreen. currentApiVersion is set in onCreate, which runs
		// first.
		if(hasFocus && currentApiVersion >= Build.VERSION_CODES.KITKAT)
		{
			getWindow().getDecorView().setSystemUiVisibility(flags);
		}
	}


	/**
	 * True only when an active network exists and reports connected; this does not show that the
	 * server is reachable.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * Runs the login request. onPreExecute disables the button, doInBackground reads one line from
	 * the server, and onPostExecute either restores the button or saves the session and opens the
	 * dashboard.
	 */
	class LoginUser extends AsyncTask<String, Void, String> {

		/**
		 * Built at construction time, so later edits to the text fields do not change a task
		 * already created. Username and password are URL-encoded, while app_details is appended as
		 * is.
		 */
		private String webadd = "http://203.0.113.10/the_app/mob_login_new.php?username="
				+ URLEncoder.encode(username) + "&password=" + URLEncoder.encode(password) +"&app_details="+app_details;

		protected void onPreExecute() {
			super.onPreExecute();
			btn_login.setText("Please Wait..");
			btn_login.setEnabled(false);
		}

		protected String doInBackground(String... arg0) {
			try {

				SharedPreferences prefs =  getApplicationContext().getSharedPreferences("calratra", MODE_PRIVATE);
				String token = prefs.getString("regId", null);
				// The registration token comes from the shared preferences, not from the wait
				// loop. If the key is absent, string concatenation appends the text "null".
				webadd = webadd + "&regID="+token;

				URL url = new URL(webadd);

				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(conn.getInputStream()));
				// Only the first line of the response is read. Any failure while opening or
				// reading the connection returns null, which onPostExecute reports as a generic
				// problem.
				return bufferedReader.readLine();
			} catch (Exception e) {
				return null;
			}

		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {

				// A reply containing "error" anywhere counts as a failed login and re-enables the
				// button for another try.
				Boolean isError = result.contains("error");
				if (isError) {
					Toast.makeText(getApplicationContext(),"Username or Password not match.",
							Toast.LENGTH_LONG).show();
					btn_login.setText("Login");
					btn_login.setEnabled(true);

				} else {
					// A successful reply is split on commas, id first and organization second. For
					// "42,North" the id 42 is saved under both "ustate" and "uid", so the next
					// launch takes the version-check path.
					String[] rs =  result.split(",");
					SharedPreferences prefs = getSharedPreferences("calratra", MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("ustate", rs[0]);
					editor.putString("uid", rs[0]);
					editor.putString("organization", rs[1]);
					// commit writes synchronously, so the values are in place before the dashboard
					// starts.
					editor.commit();

					Intent intent = new Intent(getApplicationContext(), PieDashBoard.class);
					intent.putExtra("uid",Integer.parseInt(rs[0]));
					startActivity(intent);
					// Finishing removes the login screen from the back stack.
					finish();
				}
			} else {
				Toast.makeText(getApplicationContext(),"Facing some problem, please try again.",
						Toast.LENGTH_LONG).show();
				btn_login.setText("Login");
				btn_login.setEnabled(true);
			}

		}
	}

	/**
	 * Opens the store listing for app_id in a new task and closes this activity, so an outdated
	 * build does not continue to the login form.
	 */
	protected void ShowUpdateWindow()
	{
		String link = "https://play.google.com/store/apps/details?id="+app_id;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(link));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
		finish();
	}

	/**
	 * Sends the fixed version code and name to the server and routes on its one-line reply. Unlike
	 * LoginUser, it sends no credentials and passes no uid extra to the dashboard.
	 */
	class CheckAppVersion extends AsyncTask<String, Void, String> {

		private String webadd = "http://203.0.113.10/app_apis/getAppVersion.php?appid="+app_id+"&app_version_code="+ app_version_code + "&app_version_name="+app_version_name;
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected String doInBackground(String... arg0) {
			try {
				Log.e("App Version Check: ",webadd);
				URL url = new URL(webadd);

				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(conn.getInputStream()));
				return bufferedReader.readLine();
			} catch (Exception e) {
				return null;
			}

		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// A null reply, caused by any network or read failure, leaves the user on the login
			// screen with no message.
			if (result != null) {

				// A reply containing "need_to_update" triggers the update path; every other
				// non-null reply is treated as up to date.
				Boolean needsUpdate = result.contains("need_to_update");
				if (needsUpdate) {
					ShowUpdateWindow();
					Toast.makeText(getApplicationContext(),"Please update app.",	Toast.LENGTH_LONG).show();

				} else {

					Intent intent = new Intent(getBaseContext(), PieDashBoard.class);
					startActivity(intent);
					finish();
				}
			}
		}
	}

}
