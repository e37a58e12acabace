/*
 * Lists gifts the user has sent, built from a JSON array that the constructor parses once into
 * parallel lists. getView inflates a new row for every position, stores its widgets in adapter
 * fields through initView, then fills them from the lists and attaches an expand/collapse toggle.
 * Because those widget fields are shared and overwritten on each bind, setData and registerEvents
 * must run right after initView for the same row. The card image is picked from the item's message
 * type and color number.
 */
package com.dorlador.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.dorlador.dorlador.R;
import com.dorlador.util.Constants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SentDorladorAdapter extends BaseAdapter {

	private Context context;
	/**
	 * These fields point to the widgets of the row bound most recently; once another row is bound,
	 * an earlier row's widgets can no longer be reached through them.
	 */
	private TextView cardAmountTextView, senderNameTextView,
			receivedDateTextView, messageTextView;
	private ImageView senderProfileImageView, cardImageView;
	/**
	 * Held only to be parsed at construction.
	 */
	private JSONArray jsonArray = null;
	private ArrayList<String> cardAmountArrayList, senderNameArrayList,
			senderImageArrayList, commentArrayList, receivedDateArrayList;
	/**
	 * Integer codes per item: message type 0..7 and color 1..5 together select the card picture;
	 * other values leave the layout's default image.
	 */
	private ArrayList<Integer> cardColorArrayList, cardMessageArrayList;
	private RelativeLayout upDownToggleRelativeLayout,
			receivedDateRelativeLayout, messageRelativeLayout;
	private ImageView upDownToggleImageView;

	/**
	 * The array is parsed right away into the lists, so changes made to it later do not reach the
	 * rows.
	 */
	public SentDorladorAdapter(Context context, JSONArray jsonArray) {
		super();
		this.context = context;
		this.jsonArray = jsonArray;

		cardAmountArrayList = new ArrayList<String>();
		senderNameArrayList = new ArrayList<String>();
		senderImageArrayList = new ArrayList<String>();
		commentArrayList = new ArrayList<String>();
		receivedDateArrayList = new ArrayList<String>();
		cardColorArrayList = new ArrayList<Integer>();
		cardMessageArrayList = new ArrayList<Integer>();
		setData(this.jsonArray);
	}

	private void setData(JSONArray jsonArray) {
		// Every field of an item is read before any list grows, so an item with a missing or badly
		// typed field is skipped whole and the lists stay aligned.
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject;
			try {
				// A missing key or a value of the wrong type throws JSONException from one of
				// these reads, before any add below runs.
				jsonObject = jsonArray.getJSONObject(i);
				String amount = jsonObject.getString("dorlador_amt"), name = jsonObject.getString("to_user_name"),
						image = jsonObject.getString("to_user_image_path"), comment = jsonObject.getString("comments"),
						date = jsonObject.getString("dorlador_purchase_date");
				int color = jsonObject.getInt("dorlador_color"), type = jsonObject.getInt("dorlador_msg_type");
				cardAmountArrayList.add(amount);
				senderNameArrayList.add(name);
				senderImageArrayList.add(image);
				commentArrayList.add(comment);
				receivedDateArrayList.add(date);

				cardColorArrayList.add(color);
				cardMessageArrayList.add(type);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public int getCount() {
		// Counts the parsed items, so a skipped item leaves no row.
		return cardAmountArrayList.size();
	}

	@Override
	public Object getItem(int i) {
		return i;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused, so each row starts
		// with the layout's default section visibility and card image.
		convertView = LayoutInflater.from(context).inflate(
				R.layout.sent_dorlador_item_layout, null);
		initView(convertView);
		setData(position);
		// Must follow initView, because the listener goes on the toggle widget that initView just
		// stored in the shared field.
		registerEvents(convertView);
		return convertView;
	}

	private void registerEvents(final View convertView) {

		// convertView is captured so the listener can still reach its own row after the shared
		// fields have moved on to another row.
		upDownToggleRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Looks the layouts up again from this row rather than trusting the fields, which
				// may now hold another row's widgets; as a side effect the fields are overwritten.
				receivedDateRelativeLayout = (RelativeLayout) convertView
						.findViewById(R.id.receivedDateRelativeLayout);
				messageRelativeLayout = (RelativeLayout) convertView
						.findViewById(R.id.messageRelativeLayout);
				upDownToggleImageView = (ImageView) v
						.findViewById(R.id.upDownToggleImageView);
				// The date section's visibility stands for the whole state: if it is visible, both
				// sections collapse and the down arrow shows; otherwise both are shown with the up
				// arrow.
				if (receivedDateRelativeLayout.getVisibility() == View.VISIBLE) {
					receivedDateRelativeLayout.setVisibility(View.GONE);
					messageRelativeLayout.setVisibility(View.GONE);
					upDownToggleImageView
							.setImageResource(R.drawable.down_arrow);
				} else {
					receivedDateRelativeLayout.setVisibility(View.VISIBLE);
					messageRelativeLayout.setVisibility(View.VISIBLE);
					upDownToggleImageView
							.setImageResource(R.drawable.up_arrow);
				}

			}
		});
	}

	private void setData(int position) {
		// The amount string is passed to the currency formatter without parsing and shown after a
		// fixed prefix.
		cardAmountTextView.setText("Balance: " + Constants.getRupeesStringByString(
				cardAmountArrayList.get(position)));
		senderNameTextView.setText(senderNameArrayList.get(position));
		receivedDateTextView.setText(receivedDateArrayList.get(position));
		messageTextView.setText(commentArrayList.get(position));

		// This will set the profile image of the receiver
		UrlImageViewHelper.setUrlDrawable(senderProfileImageView,
				senderImageArrayList.get(position), R.drawable.loading);
		
		// Runs last, after the text fields, so the card image comes from this position's type and
		// color codes.
		setCardColorMessage(position);

	}

	private void setCardColorMessage(int position) {
		
		// message type selects the occasion, color 1..5 is orange, green, blue, red, pink
		switch (cardMessageArrayList.get(position)) {
		// Type 0 shows the same green icon whichever of the five colors is set.
		case 0:
			// A color outside 1..5 matches no case here or in the switches below, so the image
			// keeps what the freshly inflated layout set.
			switch (cardColorArrayList.get(position)) {
			case 1:
				cardImageView.setImageResource(R.drawable.buy_dorlador_green_icon);
				break;
			case 2:
				cardImageView.setImageResource(R.drawable.buy_dorlador_green_icon);
				break;
			case 3:
				cardImageView.setImageResource(R.drawable.buy_dorlador_green_icon);
				break;
			case 4:
				cardImageView.setImageResource(R.drawable.buy_dorlador_green_icon);
				break;
			case 5:
				cardImageView.setImageResource(R.drawable.buy_dorlador_green_icon);
				break;
			}
			break;
		case 1:
			switch (cardColorArrayList.get(position)) {
			case 1:
				cardImageView.setImageResource(R.drawable.orange_thank_you);
				break;
			case 2:
				cardImageView.setImageResource(R.drawable.green_thank_you);
				break;
			case 3:
				cardImageView.setImageResource(R.drawable.blue_thank_you);
				break;
			case 4:
				cardImageView.setImageResource(R.drawable.red_thank_you);
				break;
			case 5:
				cardImageView.setImageResource(R.drawable.pink_thank_you);
				break;
			}

			break;
		// Example: type 2 with color 4 selects red_happy_birthday.
		case 2:
			switch (cardColorArrayList.get(position)) {
			case 1:
				cardImageView.setImageResource(R.drawable.orange_happy_birthday);
				break;
			case 2:
				cardImageView.setImageResource(R.drawable.green_happy_birthday);
				break;
			case 3:
				cardImageView.setImageResource(R.drawable.blue_happy_birthday);
				break;
			case 4:
				cardImageView.setImageResource(R.drawable.red_happy_birthday);
				break;
			case 5:
				cardImageView.setImageResource(R.drawable.pink_happy_birthday);
				break;
			}

			break;
		case 3:
			switch (cardColorArrayList.get(position)) {
			case 1:
				cardImageView.setImageResource(R.drawable.orange_congratulations);
				break;
			case 2:
				cardImageView.setImageResource(R.drawable.green_congratulations);
				break;
			case 3:
				cardImageView.setImageResource(R.drawable.blue_congratulations);
				break;
			case 4:
				cardImageView.setImageResource(R.drawable.red_congratulations);
				break;
			case 5:
				cardImageView.setImageResource(R.drawable.pink_congratulations);
				break;
			}

			break;
		case 4:
			switch (cardColorArrayList.get(position)) {
			case 1:
				cardImageView.setImageResource(R.drawable.orange_get_well_soon);
				break;
			case 2:
				cardImageView.setImageResource(R.drawable.green_get_well_soon);
				break;
			case 3:
				cardImageView.setImageResource(R.drawable.blue_get_well_soon);
				break;
			case 4:
				cardImageView.setImageResource(R.drawable.red_get_well_soon);
				break;
			case 5:
				cardImageView.setImageResource(R.drawable.pink_get_well_soon);
				break;
			}

			break;
		case 5:
			switch (cardColorArrayList.get(position)) {
			case 1:
				cardImageView.setImageResource(R.drawable.orange_bon_voyage);
				break;
			case 2:
				cardImageView.setImageResource(R.drawable.green_bon_voyage);
				break;
			case 3:
				cardImageView.setImageResource(R.drawable.blue_bon_voyage);
				break;
			case 4:
				cardImageView.setImageResource(R.drawable.red_bon_voyage);
				break;
			case 5:
				cardImageView.setImageResource(R.drawable.pink_bon_voyage);
				break;
			}

			break;
		case 6:
			switch (cardColorArrayList.get(position)) {
			case 1:
				cardImageView.setImageResource(R.drawable.orange_love_you);
				break;
			case 2:
				cardImageView.setImageResource(R.drawable.green_love_you);
				break;
			case 3:
				cardImageView.setImageResource(R.drawable.blue_love_you);
				break;
			case 4:
				cardImageView.setImageResource(R.drawable.red_love_you);
				break;
			case 5:
				cardImageView.setImageResource(R.drawable.pink_love_you);
				break;
			}

			break;
		case 7:
			switch (cardColorArrayList.get(position)) {
			case 1:
				cardImageView
						.setImageResource(R.drawable.orange_just_like_that);
				break;
			case 2:
				cardImageView.setImageResource(R.drawable.green_just_like_that);
				break;
			case 3:
				cardImageView.setImageResource(R.drawable.blue_just_like_that);
				break;
			case 4:
				cardImageView.setImageResource(R.drawable.red_just_like_that);
				break;
			case 5:
				cardImageView.setImageResource(R.drawable.pink_just_like_that);
				break;
			}

			// A type outside 0..7 matches no case, so the card image is not changed.
			break;
		}
	
	}
	

	/**
	 * Stores this row's widgets in the shared fields; the date and message layouts are cached here
	 * as well, but the toggle looks them up again itself.
	 */
	private void initView(View convertView) {

		cardAmountTextView = (TextView) convertView
				.findViewById(R.id.cardAmountTextView);
		senderProfileImageView = (ImageView) convertView
				.findViewById(R.id.senderProfileImageView);
		senderNameTextView = (TextView) convertView
				.findViewById(R.id.senderNameTextView);
		receivedDateTextView = (TextView) convertView
				.findViewById(R.id.receivedDateTextView);
		messageTextView = (TextView) convertView
				.findViewById(R.id.messageTextView);
		cardImageView = (ImageView) convertView
				.findViewById(R.id.cardImageView);
		upDownToggleRelativeLayout = (RelativeLayout) convertView
				.findViewById(R.id.upDownToggleRelativeLayout);
		receivedDateRelativeLayout = (RelativeLayout) convertView
				.findViewById(R.id.receivedDateRelativeLayout);
		messageRelativeLayout = (RelativeLayout) convertView
				.findViewById(R.id.messageRelativeLayout);

	}

}
