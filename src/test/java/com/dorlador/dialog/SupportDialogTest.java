/*
 * Robolectric tests for the support dialog, opened from MainActivity's drawer at position 5. They
 * check that its phone and email rows start intents carrying the same number and address the
 * dialog shows. The email test first registers two apps that accept plain-text ACTION_SEND, so
 * there are targets to choose from. It then checks that the chooser wraps an intent aimed at the
 * com.google.android.gm package and adds no extra initial intents.
 */
package com.dorlador.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcelable;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlador.dorlador.MainActivity;
import com.dorlador.dorlador.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class SupportDialogTest {

    @Test
    public void phoneRowDialsTheShownNumber() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SupportDialog support = openSupport(main);
        // The number is read from the dialog rather than written into the test, so the check
        // follows whatever the layout shows.
        String number = ((TextView) support.findViewById(R.id.mobileTextView)).getText().toString();
        support.findViewById(R.id.mobileLinearLayout).performClick();

        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        // The data URI is the shown number after the tel: scheme, i.e. "tel:" followed by the
        // mobileTextView text.
        assertEquals("tel:" + number, dial.getDataString());
    }

    @Test
    public void emailRowOffersTheMailAppsWithTheSupportAddress() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowPackageManager packages = shadowOf(main.getPackageManager());
        // Both apps get the same filter, so the package manager sees two handlers for a plain-text
        // send, of which only the first is expected as the chooser's target.
        for (ComponentName app : new ComponentName[]{new ComponentName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail"),
                new ComponentName("com.example.notes", "com.example.notes.ShareActivity")}) {
            packages.addActivityIfNotPresent(app);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType("text/plain");
            packages.addIntentFilterForActivity(app, filter);
        }
        openSupport(main).findViewById(R.id.emailLinearLayout).performClick();

        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.google.android.gm", mail.getComponent().getPackageName());
        assertArrayEquals(new String[]{((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.emailTextView)).getText().toString()},
                mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // An empty initial-intents array means the second app is not added as an extra choice.
        assertEquals(0, ((Parcelable[]) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)).length);
    }

    private static SupportDialog openSupport(MainActivity main) {
        ((ListView) main.findViewById(R.id.drawerListView)).performItemClick(null, 5, 5);
        return (SupportDialog) ShadowDialog.getLatestDialog();
    }
}
