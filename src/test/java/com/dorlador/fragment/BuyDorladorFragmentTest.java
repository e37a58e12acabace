/*
 * Drives the voucher purchase screen of MainActivity under Robolectric against ServerRule's
 * server. It checks the amount chosen by tile or by typed text, the card picked by colour and
 * occasion, and the data handed on to the payment screen. Each test signs a user in first.
 * openPurchase then builds the activity and opens the purchase screen from the drawer. click taps
 * views by id on that same activity field, so openPurchase must run before any click.
 */
package com.dorlador.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlador.PClasses.PActivity;
import com.dorlador.PClasses.PDataClass;
import com.dorlador.Screens;
import com.dorlador.ServerRule;
import com.dorlador.dorlador.MainActivity;
import com.dorlador.dorlador.R;
import com.dorlador.util.UserData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BuyDorladorFragmentTest {

    @Rule
    public ServerRule serverRule = new ServerRule();

    private MainActivity activity;

    @Test
    public void buysAVoucherForOneselfWithCardAndMessage() throws Exception {
        // signIn returns an array whose first element is the user id; it is kept so it can be
        // matched against the puid in the payment parcel.
        String uid = serverRule.signIn("meera@example.com", "9886012345", 300)[0];
        openPurchase();
        // Tapping the thousand tile both selects the amount and rewrites the amount label, so the
        // label reads "₹ 1000" before anything is bought.
        click(R.id.thousandRelativeLayout);
        assertEquals("₹ 1000", ((TextView) activity.findViewById(R.id.amountTextView)).getText().toString());
        click(R.id.pinkRadioButton);
        click(R.id.birthdayRelativeLayout);
        ImageView card = activity.findViewById(R.id.cardMessageImageView);
        // getCreatedFromResId reports which drawable resource the image was inflated from, so the
        // pink colour plus the birthday occasion must resolve to pink_happy_birthday.
        assertEquals(R.drawable.pink_happy_birthday, shadowOf(card.getDrawable()).getCreatedFromResId());

        click(R.id.buyDorladorButton);
        // Buying hands off to PActivity, and everything the payment needs travels in the PData
        // parcel of the intent that started it.
        PActivity payment = Screens.next(activity, PActivity.class);
        PDataClass data = payment.getIntent().getParcelableExtra("PData");
        assertEquals("buy", data.getTxt_flag());
        assertEquals("1000", data.getDorlador_amount());
        assertEquals(uid, data.getPuid());
        // The order id in the parcel must equal the one saved in UserData under
        // payu_dorlador_orderid, so both sides of the hand-off name the same order.
        assertEquals(data.getDorlador_order_id(), new UserData(activity).getKeyValue("payu_dorlador_orderid", ""));
        // For a plain purchase both payment buttons are shown; the recharge shortfall path in
        // RechargeFragmentTest hides the wallet button instead.
        assertEquals(View.VISIBLE, payment.findViewById(R.id.button_DorladorWallet).getVisibility());
        assertEquals(View.VISIBLE, payment.findViewById(R.id.button_PayUMoney).getVisibility());
    }

    @Test
    public void aTypedAmountIsNeededAndMayNotPass50000() throws Exception {
        serverRule.signIn("meera@example.com", "9886012345", 300);
        openPurchase();
        EditText amount = activity.findViewById(R.id.dorladorAmountEditText);
        // The ACTION_DOWN touch is what the screen reacts to when switching to typed entry; the
        // field is still empty here, so buying must toast the add-or-select message.
        amount.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        click(R.id.buyDorladorButton);
        assertEquals("Please add or select amount", ShadowToast.getTextOfLatestToast());

        // 50001 is one rupee over the limit.
        amount.setText("50001");
        click(R.id.buyDorladorButton);
        assertEquals("You can not buy more than Rs. 50,000", ShadowToast.getTextOfLatestToast());
        // Idling the looper first means any activity start the click had posted would be recorded;
        // none may be.
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(activity).peekNextStartedActivity());

        // 50000 itself is accepted, so the limit is inclusive and the amount reaches the parcel as
        // the string "50000".
        amount.setText("50000");
        click(R.id.buyDorladorButton);
        PDataClass data = Screens.next(activity, PActivity.class).getIntent().getParcelableExtra("PData");
        assertEquals("50000", data.getDorlador_amount());
    }

    @Test
    public void anAmountTooLongForAnIntIsOverTheLimitToo() throws Exception {
        serverRule.signIn("meera@example.com", "9886012345", 300);
        openPurchase();
        EditText amount = activity.findViewById(R.id.dorladorAmountEditText);
        // Eleven digits exceed Integer.MAX_VALUE (2147483647), so the text cannot be read as an
        // int. The label is expected to fall back to "₹ 0", yet buying must still give the
        // over-50,000 toast rather than the empty-amount one.
        amount.setText("99999999999");
        amount.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals("₹ 0", ((TextView) activity.findViewById(R.id.amountTextView)).getText().toString());
        click(R.id.buyDorladorButton);
        assertEquals("You can not buy more than Rs. 50,000", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingWhileThePurchaseRunsOpensNothing() throws Exception {
        serverRule.signIn("meera@example.com", "9886012345", 300);
        openPurchase();
        click(R.id.thousandRelativeLayout);
        click(R.id.buyDorladorButton);
        // Tapping the send row leaves the purchase screen while the buy request started just
        // before is still running.
        click(R.id.sendRelativeLayout);
        activity.getSupportFragmentManager().executePendingTransactions();
        // Polling until the latest dialog stops showing waits out the request; a reply that
        // arrives after leaving must not start the payment screen.
        ServerRule.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    private void openPurchase() {
        // setup() runs the activity through create, start and resume, and the idle that follows
        // runs whatever those posted to the main looper.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ((ListView) activity.findViewById(R.id.drawerListView)).performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }
}
