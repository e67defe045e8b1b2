/*
 * Lists notifications stored in the local database: either all of them, or only those for the
 * vehicle name given in the "noti_vehicle_name" extra. The screen reuses the inherited drawer
 * layout, shows only the notification menu strip and inflates its own content into mainLay.
 * Tapping the vehicle title opens a picker dialog, and choosing an entry restarts this activity
 * with that name and finishes the current instance. The delete icon removes every stored
 * notification and empties the list view.
 */
package com.calratra.ambitprogps;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calratra.ambitprogps.app.DatabaseHandler;
import com.calratra.ambitpro.app.Notification;
import com.calratra.ambitpro.app.NotificationAdapter;
import com.calratra.ambitpro.drawerr;

import java.util.List;

public class NotificationList extends drawerr {

	String vehicle_name;

	List<Notification> list;
	ListView notilist;
	NotificationAdapter notiadapter;

	TextView tv_notification_object_name ;
	Typeface typeface;

	private int currentApiVersion;
	/**
	 * Hides only the status bar; navigation flags are left out, so the navigation bar stays
	 * visible.
	 */
	private static final int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			| View.SYSTEM_UI_FLAG_FULLSCREEN
			| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

	private static final String TAG = "NotificationList";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Any failure during setup is only logged, so the steps after the failing one are skipped
		// and the screen may be partly built.
		try {
			 typeface = Typeface.createFromAsset(getAssets(), "fonts/myfonts.ttf");

			// Of the inherited menu strips, only the notification strip stays visible.
			bottm_menu_strip.setVisibility(View.GONE);
			filter_menu_strip.setVisibility(View.GONE);
			live_menu_strip.setVisibility(View.GONE);
			notification_menu_strip.setVisibility(View.VISIBLE);

			// Inflated as a child of mainLay, so the findViewById calls below find this layout's
			// views through the activity.
			getLayoutInflater().inflate(R.layout.activity_notification_list, mainLay);

			/*Hide navigation bar if visible*/
			currentApiVersion = Build.VERSION.SDK_INT;
			if (currentApiVersion >= Build.VERSION_CODES.KITKAT) {
				getWindow().getDecorView().setSystemUiVisibility(flags);

				final View decorView = getWindow().getDecorView();
				decorView
						.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

							@Override
							public void onSystemUiVisibilityChange(int visibility) {
								// A cleared fullscreen bit means the status bar was revealed, so
								// the flags are reapplied.
								if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
									decorView.setSystemUiVisibility(flags);
								}
							}
						});
			}

			SharedPreferences prefs = getApplicationContext().getSharedPreferences("calratra", MODE_PRIVATE);
			// The user id is kept as the string saved at login and is null if no login was stored.
			uid = prefs.getString("uid", null);

			vehicle_name = getIntent().getStringExtra("noti_vehicle_name");

			notilist = (ListView) findViewById(R.id.notilist);

			tv_notification_object_name = (TextView)findViewById(R.id.tv_notification_object_name);
			tv_notification_object_name.setTypeface(typeface);

			tv_notification_object_name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						showVehiclePickerDialog2(tv_notification_object_name);
					} catch (Exception e) {
						Log.e("Notification List", e.getMessage());
					}
				}
			});

			TextView tv_notification = (TextView) findViewById(R.id.tv_notification);
			tv_notification.setTypeface(typeface);

			final DatabaseHandler dbh = new DatabaseHandler(getApplicationContext());

			// With no extra the list is unfiltered. With an extra, the title shows the vehicle
			// name and only matching rows are loaded.
			if (vehicle_name == null) {

				list = dbh.getAllNotifications();
			} else {
				tv_notification_object_name.setText(vehicle_name);
				list = dbh.getAllNotifications_where(vehicle_name);
			}

			notiadapter = new NotificationAdapter(this, list, getApplicationContext());
			notilist.setAdapter(notiadapter);

			imageNotiDelete = (ImageView) findViewById(R.id.imageNotiDelete);
			// Clears every stored notification, not only those of the filtered vehicle, and
			// empties the view by setting a null adapter.
			imageNotiDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					dbh.deleteAllNotification();
					notiadapter = new NotificationAdapter(NotificationList.this, list,
							getApplicationContext());
					notilist.setAdapter(null);
				}
			});

			// Closed once the initial lists are loaded.
			dbh.close();
		}catch(Exception e)
		{
			Log.e("Notification List",e.getMessage());
		}
	}


	/**
	 * Builds and shows the vehicle picker, starts LoadVehicleList on the dialog's list view, then
	 * waits for a tap and passes the choice on by restarting this activity. It is declared to
	 * throw so that the caller logs any failure.
	 */
	public void showVehiclePickerDialog2(final TextView tv) throws Exception {
		// The content root only supplies layout parameters; attachToRoot is false, so the dialog
		// view is not added to the activity.
		ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);
		//then we will inflate the custom alert dialog xml that we created
		final View dialogView = LayoutInflater.from(this).inflate(R.layout.select_vehicle_dialog, viewGroup, false);


		Vehicle_list_view = (ListView) dialogView.findViewById(R.id.vehicle_pickup_list);
		new LoadVehicleList().execute();



		//Now we need an AlertDialog.Builder object
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		//setting the view of the builder to our custom view that we already inflated
		builder.setView(dialogView);

		//finally creating the alert dialog and displaying it
		vehicle_selector_alertDialog = builder.create();
		vehicle_selector_alertDialog.show();


		// "NA" marks that no vehicle has been picked yet and is reset each time the dialog opens.
		selected_vehicle_id = "NA";
		selected_vehicle_name = "NA";

		Vehicle_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TextView item_name_txtview=(TextView)view.findViewById(R.id.item_name_txtview);
				// The item's tag carries the vehicle id and its text carries the name, and only
				// the name is forwarded in the intent.
				selected_vehicle_id =item_name_txtview.getTag().toString();
				selected_vehicle_name =item_name_txtview.getText().toString();
				tv.setText(selected_vehicle_name);
				vehicle_selector_alertDialog.cancel();

				Intent intent = new Intent(getApplicationContext(), NotificationList.class);
				intent.putExtra("noti_vehicle_name", selected_vehicle_name);
				startActivity(intent);
				// Finishing means back navigation does not return to the previous list.
				finish();
			}
		});
	}

	/**
	 * True only when an active network exists and reports connected.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

}
