/*
 * Shows redeemed vouchers as list rows, one per index of five parallel string lists, and lets each
 * row share its voucher as plain text. getView reuses rows through ViewHolder, sets the highlight
 * background by comparing the row index with selectedPosition, then looks up the holder's views
 * again, attaches a share listener and fills the text. The share listener reads all five lists at
 * the same index, so each list must be at least as long as the voucher list, whose size sets the
 * row count. onShareClick builds the message and opens a chooser limited to apps whose package
 * names pass a fixed filter.
 */
package com.dorlador.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Parcelable;
import android.provider.Telephony;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlador.dorlador.R;
import com.dorlador.util.Constants;
import com.dorlador.util.UserData;

import java.util.ArrayList;
import java.util.List;

public class RedeemedDorladorListViewAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Parallel lists indexed by row position; the constructor keeps the caller's list objects
	 * without copying them, so later changes to them show up on the next bind.
	 */
	private ArrayList<String> voucherNumberArrayList, pinNumberArrayList,
			amountNumberArrayList, brandNameArrayList, expiryDateArrayList;
	private String brandImagePath;
	/**
	 * Index of the highlighted row; a value outside 0..count-1, such as -1, highlights no row.
	 */
	private int selectedPosition;

	public RedeemedDorladorListViewAdapter(Context context,
			ArrayList<String> cardNumberArrayList,
			ArrayList<String> pinNumberArrayList,
			ArrayList<String> amountNumberArrayList, String brandImagePath,
			ArrayList<String> brandNameArrayList,
			ArrayList<String> expiryDateArrayList, int selectedPosition) {
		super();
		this.context = context;
		this.voucherNumberArrayList = cardNumberArrayList;
		this.pinNumberArrayList = pinNumberArrayList;
		this.amountNumberArrayList = amountNumberArrayList;
		this.brandImagePath = brandImagePath;
		this.brandNameArrayList = brandNameArrayList;
		this.expiryDateArrayList = expiryDateArrayList;
		this.selectedPosition = selectedPosition;
		Log.d("kjkldkjv", voucherNumberArrayList.toString());
	}

	/*
	 * This method is used to change color of selected list item
	 * 
	 * @param selectedPosition
	 */
	public void setSelectedPosition(int selectedPosition) {
		// Only stores the index; rows already on screen keep their old background until the list
		// binds them again, for example after notifyDataSetChanged.
		this.selectedPosition = selectedPosition;

	}

	@Override
	public int getCount() {
		return voucherNumberArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position rather than row data, so callers must read the lists
		// themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView means no recycled row is available, so a new one is inflated and gets
		// a fresh holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.redeemed_dorlador_listview_item_layout, null);
			viewHolder = new ViewHolder();

			// background color of selected item
			if (position == selectedPosition) {
				convertView.findViewById(R.id.mainLayout).setBackgroundColor(
						context.getResources().getColor(
								R.color.list_item_color));
			} else {
				convertView.findViewById(R.id.mainLayout).setBackgroundColor(
						Color.TRANSPARENT);
			}

		} else {
			// A recycled row carries the holder that initView tagged on it earlier, and also its
			// old background.
			viewHolder = (ViewHolder) convertView.getTag();
			// background color of selected item
			if (position == selectedPosition) {
				convertView.findViewById(R.id.mainLayout).setBackgroundColor(
						context.getResources().getColor(
								R.color.list_item_color));
			} else {
				// Resetting to transparent clears a highlight the recycled row may carry from its
				// previous position; without this branch a reused highlighted row would stay
				// colored.
				convertView.findViewById(R.id.mainLayout).setBackgroundColor(
						Color.TRANSPARENT);
			}
		}
		// Runs on every bind, so the views are looked up and the tag is set again even for
		// recycled rows.
		initView(viewHolder, convertView);
		registerEvents(viewHolder, position);
		setData(viewHolder, position);

		return convertView;
	}

	private void registerEvents(ViewHolder viewHolder, final int position) {
		
		// A new listener replaces the old one on each bind because a recycled row now shows a
		// different position, and the listener captures that position.
		viewHolder.shareTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Brand name and expiry are used only here, in the shared text; the row itself
				// does not show them.
				onShareClick(brandNameArrayList.get(position), voucherNumberArrayList.get(position), pinNumberArrayList.get(position), amountNumberArrayList.get(position), expiryDateArrayList.get(position));
			}
		});
	}

	private void setData(ViewHolder viewHolder, int position) {
		viewHolder.voucherNumberTextView.setText(voucherNumberArrayList
				.get(position));
		viewHolder.pinNumberTextView.setText(pinNumberArrayList.get(position));
		// The amount must be an integer string: "500" parses to 500, while "500.00" throws
		// NumberFormatException out of getView.
		viewHolder.amountTextView.setText(Constants
				.getRupeesStringByInt(Integer.parseInt(amountNumberArrayList
						.get(position))));
	}

	private void initView(ViewHolder viewHolder, View convertView) {
		viewHolder.voucherNumberTextView = (TextView) convertView
				.findViewById(R.id.voucherNumberTextView);
		viewHolder.pinNumberTextView = (TextView) convertView
				.findViewById(R.id.pinNumberTextView);
		viewHolder.amountTextView = (TextView) convertView
				.findViewById(R.id.amountTextView);
		viewHolder.shareTextView = (TextView) convertView
				.findViewById(R.id.shareTextView);
		convertView.setTag(viewHolder);

	}

	static class ViewHolder {
		TextView voucherNumberTextView, pinNumberTextView, amountTextView, shareTextView;
	}

	/**
	 * Builds the message first, then keeps only activities that accept ACTION_SEND text/plain and
	 * whose package name contains one of the fixed substrings or the default SMS package name;
	 * when nothing matches, or no app handles the probe intent, nothing is started.
	 */
	public void onShareClick(String brandName, String voucherNo, String pin, String amount, String expiry){
		UserData userData = new UserData(context);
		
		//Using this code to implement the share package function
		List<Intent> targets = new ArrayList<>();
        Intent root = new Intent();
        root.setAction(Intent.ACTION_SEND);
        root.setType("text/plain");
		// The probe intent is used only to find activities that can handle plain-text sends; it is
		// never started itself.
		List<ResolveInfo> resInfos = this.context.getPackageManager().queryIntentActivities(root, 0);

        // Sender's first name from stored user data, used both in the message body and in the
        // subject line.
        String user_name = userData.getKeyValue("user_fname", "");
        String shareMsg = user_name + " sent you a Gift Voucher\n";
        shareMsg += "Brand: " + brandName + "\n";
        shareMsg += "Amount: " + amount + "\n";
        shareMsg += "Voucher Number: " + voucherNo + "\n";
        shareMsg += "Pin: " + pin + "\n";
        shareMsg += "Expiry: " + expiry + "\n\n";
        shareMsg += "Sent via Swych - https://play.google.com/store/apps/details?id=com.dorlador.dorlador";


        String defaultSmsPackageName;

        // getDefaultSmsPackage is called only from KitKat on; below that a fixed substring is
        // matched instead, and the null check in the filter covers a device with no default SMS
        // app.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) { // At least KitKat
            defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(this.context);
        } else {
            defaultSmsPackageName = "messenger";
        }
        System.out.println("defaultSmsPackageName: " + defaultSmsPackageName);

        if(!(resInfos.isEmpty())){
            System.out.println("Have package");
            for (ResolveInfo resInfo : resInfos) {
                String packageName = resInfo.activityInfo.packageName;
                // Matching is by substring, so any package containing one of these strings passes;
                // each matching resolved activity adds one target.
                if(packageName.contains("com.whatsapp") || packageName.contains("messaging") || (defaultSmsPackageName != null && packageName.contains(defaultSmsPackageName)) || packageName.contains("com.google.android.gm") || packageName.contains("com.google.android.apps.inbox")) {
                    Intent intent = new Intent();
                    // Setting the component sends each target straight to that activity, so
                    // choosing it does not open a second picker.
                    intent.setComponent(new ComponentName(packageName, resInfo.activityInfo.name));
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, shareMsg);
                    intent.putExtra(Intent.EXTRA_SUBJECT, "GiftCard from " + user_name + "!");
                    intent.setPackage(packageName);
                    
                    targets.add(intent);

                }

            }
            if (!targets.isEmpty()) {
                System.out.println("Have Intent");
                // The first target becomes the chooser's base intent and is removed from the list
                // so it is not shown twice; the rest go in as extra initial entries. Example:
                // three matches give one base intent and two extras.
                Intent chooser = Intent.createChooser(targets.remove(0), "Choose app to share");
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targets.toArray(new Parcelable[targets.size()]));
                this.context.startActivity(chooser);
            }else {
            	System.out.println("Do not Have Intent");
            }
        }
		
		
	}
}
