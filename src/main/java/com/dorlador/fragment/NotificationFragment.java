/*
 * Fetches the user's notifications each time the fragment starts and shows them in a list, or a
 * "no notification" text when the array is empty. The fragment also serves as row renderer
 * (setListView, called by CustomListViewAdapter) and click handler (listItemViewClick, reached
 * through SelectListItemClickListner), and both are built from the same fetched JSONArray. Tapping
 * a row copies its code to the clipboard. A progress dialog is shown from the request until its
 * reply, failure or setup error.
 */
package com.dorlador.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.dorlador.Retrofit_API.Rest_API_Interface;
import com.dorlador.Retrofit_API.RetrofitClient;
import com.dorlador.adapter.CustomListViewAdapter;
import com.dorlador.interfaces.ListAdapterInterface;
import com.dorlador.interfaces.SelectListItemClickListnerInterfacce;
import com.dorlador.model.SelectListItemClickListner;
import com.dorlador.dorlador.DorladorApplication;
import com.dorlador.dorlador.R;
import com.dorlador.util.UserData;
import com.dorlador.util.UtilClass;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationFragment extends Fragment implements ListAdapterInterface, SelectListItemClickListnerInterfacce{

	Activity activity;
	SharedPreferences sp;
	SelectListItemClickListner clickObj;
	ListView notificationListView;
	/**
	 * Replaced on every successful fetch; the adapter and the click listener built in onResponse
	 * both hold this array.
	 */
	JSONArray notificationList;
	LinearLayout listlayout;
	private TextView noNotificationTextView;


	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so coming back to the screen fetches the list again.
		getNotification();
	}

	private void getNotification() {
		try{
			RetrofitClient.showProgressDialog(null, getActivity());
			UserData userData = new UserData(getActivity());
			// Both stored values fall back to "1" when absent.
			String userId = userData.getKeyValue("user_id", "1");
			String secret_key = userData.getKeyValue("secret_key", "1");
			String url = "https://app.example/notification";
			Map<String, Object> headMap = new HashMap<String, Object>();
			headMap.put("request_type", "app");
			// Header value is the user id, a colon, then the string
			// UtilClass.authorizeRequestHeader builds from this URL, a null argument and the
			// secret key.
			headMap.put("x_authorize",userId+":"+ UtilClass.authorizeRequestHeader(url, null, secret_key));
			Rest_API_Interface apiService =
					RetrofitClient.getRetrofitInstance().create(Rest_API_Interface.class);
			Call<ResponseBody> call = apiService.GETResponseWithHeader(url, headMap);
			call.enqueue(new Callback<ResponseBody>() {
				@Override
				public void onResponse(Call<ResponseBody>call, Response<ResponseBody> response) {
					// Hidden before the activity check, so the dialog is dismissed even when no
					// screen remains to show results.
					RetrofitClient.hideProgressDialog();
					// Left before the reply came: no screen to show it on.
					if (getActivity() == null)
						return;
					try {
						// Only 2xx replies are parsed; others show the status code, for example
						// "Server Error : 500".
						if(response.isSuccessful()) {
							String result = response.body().string();
							JSONObject jsonObject=new JSONObject(result);
							notificationList=jsonObject.getJSONArray("notification");
							if(notificationList.length() >=1){
								listlayout.setVisibility(View.VISIBLE);
								noNotificationTextView.setVisibility(View.GONE);
								// A new adapter is built on each fetch, and the fragment itself
								// supplies the row views through setListView.
								CustomListViewAdapter adapt=new CustomListViewAdapter(NotificationFragment.this, notificationList, 0);
								notificationListView.setAdapter(adapt);
								clickObj=new SelectListItemClickListner(NotificationFragment.this, notificationList);
								notificationListView.setOnItemClickListener(clickObj);
							}else
							{
								listlayout.setVisibility(View.GONE);
								noNotificationTextView.setVisibility(View.VISIBLE);
								noNotificationTextView.setText("You do not have any notification yet....");
							}
						}else {
							Toast.makeText(getActivity(), "Server Error : "+response.code(), Toast.LENGTH_SHORT).show();
						}

					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure(Call<ResponseBody>call, Throwable t) {
					t.printStackTrace();
					// Any failure Retrofit delivers here is shown as the no-internet dialog,
					// whatever its cause.
					RetrofitClient.hideProgressDialog();
					if (getActivity() == null)
						return;
					RetrofitClient.showNoInternetDialog(getActivity());
				}
			});
		}catch (Exception e) {
			// Covers exceptions while building or enqueueing the call, so the dialog opened above
			// is closed again.
			e.printStackTrace();
			RetrofitClient.hideProgressDialog();
			Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A screen view is sent to the application's analytics tracker each time the view is
		// created.
		Tracker t = ((DorladorApplication) getActivity().getApplication()).getDefaultTracker();
		// Set screen name.
		t.setScreenName("Notification Fragment");
		// Send a screen view.
		t.send(new HitBuilders.ScreenViewBuilder().build());

		View view=inflater.inflate(R.layout.notification_main_layout, container, false);
		// Kept for setListView, which gets its inflater from this activity.
		activity=getActivity();
		listlayout=view.findViewById(R.id.listlayout);
		notificationListView=view.findViewById(R.id.notification_list);
		noNotificationTextView=view.findViewById(R.id.noNotificationTextView);


		return view;

	}

	@Override
	public void listItemViewClick(AdapterView<?> parent, View convertView,
			int position, long rowid, JSONArray vector) {
		try {

			// getString throws when the row has no "dorlador_code", for example on a non-sent_dorlador
			// notification. That case ends in the "Could not Copy" toast.
			String dorladorCode = vector.getJSONObject(position).getString("dorlador_code");

			// A code made only of whitespace counts as empty and gives the failure toast.
			if(dorladorCode!=null && dorladorCode.trim().length()>0){

				ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
				// The clip carries the code as plain text, labelled "Swych".
				ClipData clip = ClipData.newPlainText("Swych", dorladorCode);
				clipboard.setPrimaryClip(clip);

				Toast.makeText(getActivity(), "Copied Swych Code", Toast.LENGTH_SHORT).show();
			}else
				Toast.makeText(getActivity(), "Could not Copy Swych Code", Toast.LENGTH_SHORT).show();
		} catch (JSONException e) {
			Toast.makeText(getActivity(), "Could not Copy Swych Code", Toast.LENGTH_SHORT).show();
		}catch (Exception e) {
			Toast.makeText(getActivity(), "Could not Copy Swych Code", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public View setListView(int pos, View view, ViewGroup parent, JSONArray vector,
			int selectedPosition) {

		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// The recycled view the list passes in is ignored; a fresh row is inflated on every call.
		View rowView =inflater.inflate(R.layout.calendar_layout, parent, false);

		try {
			JSONObject json=vector.getJSONObject(pos);
			// Only "sent_dorlador" entries, matched ignoring case, carry the sender, code and card
			// fields. All other types show just the message and duration.
			if(json.getString("type").equalsIgnoreCase("sent_dorlador"))
			{

				// Every field is read before any view is touched, so one missing key (for example
				// "card_image") throws to the catch and the row keeps its inflated defaults.
				String name=json.getString("user_name");
				String sent=json.getString("message");
				String txtCode="Your Swych code is "+json.getString("dorlador_code");
				String time=json.getString("duration");
				String imageSent=json.getString("user_image");
				String cardimageSent=json.getString("card_image");
				// Values 1 to 5 pick orange, green, blue, red and pink card drawables; any other
				// number leaves the image from the layout.
				int card_color_code=json.getInt("dorlador_color");


				// Replaces every "[user_name]" token; with user_name "A", "[user_name] sent you a
				// card" becomes "A sent you a card".
				sent=sent.replace("[user_name]", name);


				TextView mSend = rowView.findViewById(R.id.send_text);
				TextView mCode=rowView.findViewById(R.id.msg_text);
				TextView mTime = rowView.findViewById(R.id.time_text);
				ImageView mImage =rowView.findViewById(R.id.user_img);
				ImageView cardSent=rowView.findViewById(R.id.dorlador_card_img);

				mSend.setText(sent);
				mTime.setText(time);
				mCode.setText(txtCode);
				// Shows the loading drawable until the image at the URL arrives.
				UrlImageViewHelper.setUrlDrawable(mImage,imageSent,R.drawable.loading);

				switch (card_color_code) {
				case 1:
					cardSent.setImageDrawable(getResources().getDrawable(R.drawable.notifi_card_orange));
					break;
				case 2:
					cardSent.setImageDrawable(getResources().getDrawable(R.drawable.notifi_card_green));
					break;
				case 3:
					cardSent.setImageDrawable(getResources().getDrawable(R.drawable.notifi_card_blue));
					break;
				case 4:
					cardSent.setImageDrawable(getResources().getDrawable(R.drawable.notifi_card_red));
					break;
				case 5:
					cardSent.setImageDrawable(getResources().getDrawable(R.drawable.notifi_card_pink));
					break;		

				default:
					break;
				}

			}else{
				String sent1=json.getString("message");
				String time1=json.getString("duration");

				TextView mSend = rowView.findViewById(R.id.send_text);
				TextView mCode=rowView.findViewById(R.id.msg_text);
				TextView mTime = rowView.findViewById(R.id.time_text);
				ImageView cardSent=rowView.findViewById(R.id.dorlador_card_img);
				
				// Non-sent_dorlador rows hide the card image and the code line, keeping just the
				// message and duration.
				cardSent.setVisibility(View.GONE);
				mSend.setText(sent1);
				mTime.setText(time1);
				mCode.setVisibility(View.GONE);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return rowView;
	}

}
