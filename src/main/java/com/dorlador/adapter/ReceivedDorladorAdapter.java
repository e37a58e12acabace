/*
 * Shows a list of received cards. The constructor parses a JSON array once into seven parallel
 * lists, one entry per object, and getView builds each row from the entries at its position. Each
 * row is inflated anew, initView points the shared view fields at its widgets, setData(int) fills
 * the text, sender image and card picture, and registerEvents wires a toggle that shows or hides
 * the date and message sections. The view fields therefore hold only the row built last, which is
 * why the click handler looks its views up again from its own row.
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

public class ReceivedDorladorAdapter extends BaseAdapter {
	/**
	 * Used only to get the LayoutInflater for each row.
	 */
	private Context context;
	/**
	 * Reset by initView on every getView call, so between calls these refer to the widgets of the
	 * most recently built row.
	 */
	private TextView cardAmountTextView, receivedDateTextView, senderNameTextView, messageTextView;
	private ImageView cardImageView, senderProfileImageView, upDownToggleImageView; 
	/**
	 * An object with a missing or mistyped field is skipped whole, so the lists stay aligned.
	 */
	private ArrayList<String> cardAmountArrayList, senderNameArrayList, senderImageArrayList, commentArrayList, receivedDateArrayList;
	private RelativeLayout upDownToggleRelativeLayout, receivedDateRelativeLayout, messageRelativeLayout;
	/**
	 * Integer codes read with getInt: cardColorArrayList holds dorlador_color and
	 * cardMessageArrayList holds dorlador_msg_type, aligned by index with the string lists.
	 */
	private ArrayList<Integer> cardColorArrayList, cardMessageArrayList;
	private JSONArray jsonArray;
	
	public ReceivedDorladorAdapter(Context context, JSONArray jsonArray) {
		this.context = context;
		this.jsonArray = jsonArray;
		// The lists must exist before setData(jsonArray) runs below, since parsing adds to them;
		// reversing the order would throw a NullPointerException.
		cardAmountArrayList = new ArrayList<String>();
		senderNameArrayList = new ArrayList<String>(); 
		senderImageArrayList = new ArrayList<String>();
		commentArrayList = new ArrayList<String>();
		receivedDateArrayList = new ArrayList<String>();
		cardColorArrayList = new ArrayList<Integer>();
		cardMessageArrayList = new ArrayList<Integer>();
		// Parsing happens only here, so the rows reflect the array as it stood at construction.
		setData(this.jsonArray);
	}
	
	/**
	 * Each object's fields are all read before any list grows, so a JSONException on any one
	 * skips that object in every list.
	 */
	private void setData(JSONArray jsonArray) {
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				// An element that is not a JSON object also throws here and is skipped like an
				// object with a bad field.
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String amount = jsonObject.getString("dorlador_amt"), name = jsonObject.getString("from_user_name"),
						image = jsonObject.getString("from_user_image_path"), comment = jsonObject.getString("comments"),
						date = jsonObject.getString("dorlador_purchase_date");
				int color = jsonObject.getInt("dorlador_color"), type = jsonObject.getInt("dorlador_msg_type");
				cardAmountArrayList.add(amount);
				senderNameArrayList.add(name);
				senderImageArrayList.add(image);
				commentArrayList.add(comment);
				receivedDateArrayList.add(date);
				cardColorArrayList.add(color);
				cardMessageArrayList.add(type);
			} 
			catch (JSONException e) {
				// The error is only logged and the loop goes on with the next index, so one bad
				// object does not stop the others from being shown.
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public int getCount() {
		// Counts the parsed cards, so a skipped object leaves no row.
		return cardAmountArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed as an Integer, rather than any card data.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and the recycled convertView is discarded, so each
		// row starts with the layout's own visibility and a scrolled-away row's toggle state is
		// not kept. With a null parent, the root's XML layout params are not applied.
		convertView = LayoutInflater.from(context).inflate(R.layout.received_dorlador_item_layout, null);
		// initView must run before setData and registerEvents, which both use the fields it sets.
		initView(convertView);
		setData(position);
		registerEvents(convertView);
		return convertView;
	}
	
	/**
	 * Must run after initView, because the listener goes on the toggle layout field that initView
	 * just set for this row.
	 */
	private void registerEvents(final View convertView) {
		upDownToggleRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Looked up from the captured row rather than read from the fields, because by
				// click time the fields may point at a row built later.
				receivedDateRelativeLayout = convertView.findViewById(R.id.receivedDateRelativeLayout);
				messageRelativeLayout = convertView.findViewById(R.id.messageRelativeLayout);
				// v is the clicked toggle layout, so the arrow image is searched for only inside
				// it.
				upDownToggleImageView = v.findViewById(R.id.upDownToggleImageView);
				// The date section's visibility decides the state of both sections. For example, a
				// visible date and message both become gone with a down arrow, and a second click
				// makes both visible with an up arrow.
				if (receivedDateRelativeLayout.getVisibility() == View.VISIBLE) {
					receivedDateRelativeLayout.setVisibility(View.GONE);
					messageRelativeLayout.setVisibility(View.GONE);
					upDownToggleImageView.setImageResource(R.drawable.down_arrow);
				}
				else {
					receivedDateRelativeLayout.setVisibility(View.VISIBLE);
					messageRelativeLayout.setVisibility(View.VISIBLE);
					upDownToggleImageView.setImageResource(R.drawable.up_arrow);
				}
			}
		});
	}
	
	/**
	 * Every list has an entry at each position below getCount.
	 */
	private void setData(int position) {
		// The amount string goes through Constants.getRupeesStringByString before the fixed
		// Balance prefix is added.
		cardAmountTextView.setText("Balance: " + Constants.getRupeesStringByString(cardAmountArrayList.get(position)));
		senderNameTextView.setText(senderNameArrayList.get(position));
		receivedDateTextView.setText(receivedDateArrayList.get(position));
		messageTextView.setText(commentArrayList.get(position));
		// Shows the loading drawable until the sender image at the stored path is fetched.
		UrlImageViewHelper.setUrlDrawable(senderProfileImageView, senderImageArrayList.get(position), R.drawable.loading);
		setCardColorMessage(position);
	}

	/**
	 * dorlador_msg_type picks the card design and dorlador_color picks its color, 1 to 5 in each design;
	 * for example type 2 with color 3 shows the blue birthday card.
	 */
	private void setCardColorMessage(int position) {
		// An unmatched type or color sets no image, leaving cardImageView as the inflated layout
		// gives it.
		switch (cardMessageArrayList.get(position)) {
		// Type 0 shows the same green icon for each of colors 1 to 5.
		case 0:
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
				cardImageView.setImageResource(R.drawable.orange_just_like_that);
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
			
			break;
		}
	}

	/**
	 * Binds every shared view field to a widget inside the given row. The ids must exist in the
	 * row layout, or the later setText and setOnClickListener calls fail on a null view.
	 */
	private void initView(View convertView) {
		cardAmountTextView = convertView.findViewById(R.id.cardAmountTextView);
		senderProfileImageView = convertView.findViewById(R.id.senderProfileImageView);
		senderNameTextView = convertView.findViewById(R.id.senderNameTextView);
		receivedDateTextView = convertView.findViewById(R.id.receivedDateTextView);
		messageTextView = convertView.findViewById(R.id.messageTextView);
		cardImageView = convertView.findViewById(R.id.cardImageView);
		upDownToggleRelativeLayout = convertView.findViewById(R.id.upDownToggleRelativeLayout);
		receivedDateRelativeLayout = convertView.findViewById(R.id.receivedDateRelativeLayout);
		messageRelativeLayout = convertView.findViewById(R.id.messageRelativeLayout);
	}

}
