/*
 * Robolectric tests of the Send screen, which setup opens from the main menu after signing in.
 * Picking a contact fills the name, mobile and email fields. When the contact has several numbers,
 * a chooser appears and fills the mobile field only after an item is picked. The tests check that
 * each invalid field gets its own toast, that amounts above Rs. 50,000 are refused, and that a
 * valid send starts PActivity with a PData extra. A final test checks that leaving during the
 * order starts no activity.
 */
package com.dorlador.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.dorlador.PClasses.PActivity;
import com.dorlador.PClasses.PDataClass;
import com.dorlador.Screens;
import com.dorlador.ServerRule;
import com.dorlador.dorlador.MainActivity;
import com.dorlador.dorlador.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SendDorladorFragmentTest {

    @Rule
    public ServerRule serverRule = new ServerRule();

    private MainActivity activity;

    @Before
    public void openSend() {
        // Signs in before the activity is built, so the screen starts with an account.
        serverRule.signIn("meera@example.com", "9886012345", 300);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Every test starts on the Send screen, opened here.
        activity.findViewById(R.id.sendRelativeLayout).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void sendsAVoucherToAPickedContact() throws Exception {
        // The stored number "+91 98450 12345" is expected back in the mobile field as the ten
        // digits 9845012345, with the 91 prefix and the spaces dropped.
        Screens.Contacts.put("Asha Rao", "asha.rao@example.com", "+91 98450 12345");
        pickContact();
        assertEquals("Asha Rao", text(R.id.userNameEditText));
        assertEquals("9845012345", text(R.id.mobileEditText));
        assertEquals("asha.rao@example.com", text(R.id.emailEditText));

        edit(R.id.personalMessageEditText).setText("Happy birthday!");
        // Picking the preset 100 is what makes the order carry the amount "100".
        activity.findViewById(R.id.hundredRelativeLayout).performClick();
        activity.findViewById(R.id.sendDorladorButton).performClick();
        // A valid send opens the payment screen. The order travels in its intent as the PData
        // parcelable extra, with the "sell" flag.
        PActivity payment = Screens.next(activity, PActivity.class);
        PDataClass data = payment.getIntent().getParcelableExtra("PData");
        assertEquals("sell", data.getTxt_flag());
        assertEquals("100", data.getDorlador_amount());
        assertEquals("asha.rao@example.com", data.getEmail());
    }

    @Test
    public void aContactWithSeveralNumbersGivesAChooser() throws Exception {
        // With a landline and a mobile number, the field stays empty until the chooser's item 1
        // gives 9886011111.
        Screens.Contacts.put("Ravi", "", "080 2345 6789", "+91 98860 11111");
        pickContact();
        assertEquals("", text(R.id.mobileEditText));
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(chooser).clickOnItem(1);
        assertEquals("9886011111", text(R.id.mobileEditText));
        assertEquals("Ravi", text(R.id.userNameEditText));
    }

    @Test
    public void eachBadFieldGivesItsMessage() {
        // Each row sets all three fields, so the toast comes from the first check that fails.
        // Examples: eight digits get the 10-digit message, and an email without a full domain is
        // refused as invalid.
        String[][] cases = {
                {"", "Asha", "asha@example.com", "Please enter mobile number"},
                {"98450abcde", "Asha", "asha@example.com", "Please enter valid mobile number"},
                {"98450123", "Asha", "asha@example.com", "Please enter 10 digit mobile number"},
                {"9845012345", "", "asha@example.com", "Please enter user name"},
                {"9845012345", "Asha", "", "Please enter email"},
                {"9845012345", "Asha", "asha@example", "Please enter valid email"},
        };
        for (String[] c : cases) {
            edit(R.id.mobileEditText).setText(c[0]);
            edit(R.id.userNameEditText).setText(c[1]);
            edit(R.id.emailEditText).setText(c[2]);
            activity.findViewById(R.id.sendDorladorButton).performClick();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        edit(R.id.emailEditText).setText("asha@example.com");
        // With the amount field touched and still empty, the send asks for an amount.
        edit(R.id.dorladorAmountEditText).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        activity.findViewById(R.id.sendDorladorButton).performClick();
        assertEquals("Please enter or select amount", ShadowToast.getTextOfLatestToast());
        // 50001 is one over the Rs. 50,000 limit.
        edit(R.id.dorladorAmountEditText).setText("50001");
        activity.findViewById(R.id.sendDorladorButton).performClick();
        assertEquals("You can not send more than Rs. 50,000", ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper();
        // None of the refused sends may have started another activity.
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void anAmountTooLongForAnIntIsOverTheLimitToo() {
        edit(R.id.mobileEditText).setText("9845012345");
        edit(R.id.userNameEditText).setText("Asha");
        edit(R.id.emailEditText).setText("asha@example.com");
        // 99999999999 is larger than the int maximum of 2147483647, yet it must still get the
        // limit message.
        edit(R.id.dorladorAmountEditText).setText("99999999999");
        edit(R.id.dorladorAmountEditText).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        activity.findViewById(R.id.sendDorladorButton).performClick();
        assertEquals("You can not send more than Rs. 50,000", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingWhileTheOrderRunsOpensNothing() throws Exception {
        edit(R.id.mobileEditText).setText("9845012345");
        edit(R.id.userNameEditText).setText("Asha");
        edit(R.id.emailEditText).setText("asha@example.com");
        activity.findViewById(R.id.hundredRelativeLayout).performClick();
        // The order is sent with valid data, and the drawer click leaves the screen while it runs.
        // Once the progress dialog has closed, no activity may have been started.
        activity.findViewById(R.id.sendDorladorButton).performClick();
        ((ListView) activity.findViewById(R.id.drawerListView)).performItemClick(null, 1, 1);
        activity.getSupportFragmentManager().executePendingTransactions();
        ServerRule.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    private void pickContact() {
        activity.findViewById(R.id.firstPlusRelativeLayout).performClick();
        // The plus tap must start an ACTION_PICK intent. Its result is fed back as the contact
        // data, and the looper is idled so the fields get filled.
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Screens.pickedContact());
        ShadowLooper.idleMainLooper();
    }

    private EditText edit(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return edit(id).getText().toString();
    }
}
