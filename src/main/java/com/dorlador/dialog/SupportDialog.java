/*
 * Shows a support dialog with a phone row, an e-mail row and a close button. The phone row opens a
 * tel: URI built from the number shown on screen and then closes the dialog. The e-mail row
 * gathers the ACTION_SEND activities from the Gmail or Inbox packages, addresses each one to
 * Constants.SUPPORT_EMAIL_ARRAY, and shows them in one chooser. initView must run before
 * registerEvents, which attaches listeners to the views it finds.
 */
package com.dorlador.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Telephony;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlador.dorlador.R;
import com.dorlador.util.Constants;

import java.util.ArrayList;
import java.util.List;

public class SupportDialog extends Dialog {
    private Activity activity;
    private LinearLayout mobileLinearLayout, emailLinearLayout;
    private TextView mobileTextView, emailTextView;
    private ImageView closeDialogImageView;

    public SupportDialog(Activity a) {
        super(a);
        this.activity = a;
    }

    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.support_dialog_layout);
        initView();
        registerEvents();

    }


    private void registerEvents() {

        mobileLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW with a tel: URI hands the number to a dialer for the user to
                // confirm, rather than placing the call directly.
                Intent callIntent = new Intent(Intent.ACTION_VIEW);
                // The number comes from the text view's current content, so whatever text the
                // layout shows becomes the number that is dialed.
                callIntent.setData(Uri.parse("tel:" + mobileTextView.getText().toString()));
                activity.startActivity(callIntent);
                cancel();
            }
        });


        emailLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the phone row, this does not cancel the dialog, so it stays open under
                // the chooser.
                onShareClick();
            }
        });


        closeDialogImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();

            }
        });

    }


    private void initView() {
        mobileLinearLayout = findViewById(R.id.mobileLinearLayout);
        emailLinearLayout = findViewById(R.id.emailLinearLayout);
        mobileTextView = findViewById(R.id.mobileTextView);
        emailTextView = findViewById(R.id.emailTextView);
        closeDialogImageView = findViewById(R.id.closeDialogImageView);

    }

    // Opens a chooser limited to Gmail/Inbox, addressed to the support e-mail
    public void onShareClick() {
        Intent share = new Intent();
        List<Intent> shareIntents = new ArrayList<>();
        share.setAction(Intent.ACTION_SEND);
        share.setType("text/plain");
        // Flag 0 queries every activity that accepts a plain-text ACTION_SEND; the result is
        // filtered below by package name.
        List<ResolveInfo> resInfos = activity.getPackageManager()
                .queryIntentActivities(share, 0);
        String defaultSmsPackageName = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // At least KitKat
            defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(activity);
        } else {
            defaultSmsPackageName="messenger";
        }
        System.out.println("defaultSmsPackageName: "+defaultSmsPackageName);

        // If no app handles the intent, or if none of them comes from the two matched packages,
        // nothing starts and only a log line is written.
        if (!resInfos.isEmpty()) {
            System.out.println("Have package");

            for (ResolveInfo resInfo : resInfos) {
                String packageName = resInfo.activityInfo.packageName;
                // contains is used rather than equality, so any package whose name includes either
                // string also matches.
                if (packageName.contains("com.google.android.gm") || packageName.contains("com.google.android.apps.inbox")) {
                    Intent intent = new Intent();
                    // Each intent is pinned to one resolved activity, through both its component
                    // and its package, so the chooser lists only these targets.
                    intent.setComponent(new ComponentName(packageName, resInfo.activityInfo.name));
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_EMAIL,Constants.SUPPORT_EMAIL_ARRAY);
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, "");
                    intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
                    intent.setPackage(packageName);
                    shareIntents.add(intent);
                }
            }

            if (!shareIntents.isEmpty()) {
                System.out.println("Have Intent");
                Intent chooserIntent = null;
                // The first matched intent becomes the chooser's main target and is removed from
                // the list, and the rest go into EXTRA_INITIAL_INTENTS. For example, with two
                // Gmail activities found, the first is the target and the second is listed as an
                // extra choice.
                chooserIntent = Intent.createChooser(shareIntents.remove(0),
                        "Choose app to share");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                        shareIntents.toArray(new Parcelable[] {}));
                activity.startActivity(chooserIntent);
            } else {
                System.out.println("Do not Have Intent");
            }
        }
    }
}
