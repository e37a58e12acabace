/*
 * Robolectric tests of the payment screen against the server that ServerRule runs. Each test signs
 * users in, creates an order on that server and opens PActivity for it. It then follows the
 * screens PActivity starts, through Screens.next, until a result screen, and checks both the shown
 * text and the balance the server holds. The after-hook resets the PayU screen's outcome so a
 * success set in one test cannot carry into the next.
 */
package com.dorlador.PClasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlador.Screens;
import com.dorlador.ServerRule;
import com.dorlador.dorlador.DorladorWalletsActivity;
import com.dorlador.dorlador.MainActivity;
import com.dorlador.dorlador.R;
import com.dorlador.dorlador.ThankYouActivity;
import com.dorlador.util.UserData;
import com.payu.payuui.Activity.PayUBaseActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PActivityTest {

    @Rule
    public ServerRule serverRule = new ServerRule();

    @After
    public void unpaid() {
        PayUBaseActivity.setPaymentSucceeds(false);
    }

    @Test
    public void paysASentVoucherFromTheBalance() throws Exception {
        // The recipient signs in first because signIn overwrites the stored session, so the
        // sender's later sign-in is the one the payment runs as. recipient keeps {uid, secretKey}
        // for switching sessions further down.
        String[] recipient = serverRule.signIn("kiran@example.com", "9845099999", 0);
        String sender = serverRule.signIn("meera@example.com", "9886012345", 2500)[0];
        // The order is for 700 while the sender holds 2500, so the wallet can cover it.
        PActivity payment = openPayment("sell", serverRule.server.addOrder(sender, 2, 700, "kiran@example.com", false), sender);

        payment.findViewById(R.id.button_DorladorWallet).performClick();
        Dialog balanceDialog = ShadowDialog.getLatestDialog();
        // signIn stored the total as "2500.0" (String.valueOf of a double), but the title must
        // show it as the whole number 2500.
        assertTrue(text(balanceDialog.findViewById(R.id.titleTextView)).endsWith("Balance :₹ 2500"));
        balanceDialog.findViewById(R.id.yesButton).performClick();
        DorladorWalletsActivity wallet = Screens.next(payment, DorladorWalletsActivity.class);
        ThankYouActivity thankYou = Screens.next(wallet, ThankYouActivity.class);
        ServerRule.waitFor(() -> thankYou.findViewById(R.id.successRelativeLayout).isShown());
        assertEquals("₹ 700", text(thankYou.findViewById(R.id.dorladorAmountTextView)));
        assertEquals(" is Sent", text(thankYou.findViewById(R.id.boughtSentTextView)));
        assertTrue(text(thankYou.findViewById(R.id.transactionIdTextView)).matches("Your Transaction ID is \\d+"));
        // 2500 minus the 700 order leaves 1800 on the server. The stored total becomes the plain
        // text "1800", not the "2.5e3"-free "2500.0" style that signIn wrote.
        assertEquals(1800, serverRule.server.getBalance(sender), 0);
        assertEquals("1800", new UserData(thankYou).getKeyValue("total_dorlador", ""));

        // These writes go to the same preferences that the activities read, so the MainActivity
        // built next loads the recipient's data.
        UserData session = new UserData(RuntimeEnvironment.getApplication());
        session.setKeyValue("user_id", recipient[0]);
        session.setKeyValue("secret_key", recipient[1]);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ((ListView) main.findViewById(R.id.drawerListView)).performItemClick(null, 2, 2);
        ShadowLooper.idleMainLooper();
        ListView received = main.findViewById(R.id.receivedDorladorListView);
        // The adapter appears only after the server reply arrives from a network thread, so the
        // wait polls until it exists and holds exactly one row.
        ServerRule.waitFor(() -> received.getAdapter() != null && received.getAdapter().getCount() == 1);
        View row = received.getAdapter().getView(0, null, received);
        // The row shows the 700 sent above. The sender name comes from the server account, which
        // signIn creates with the same first and last names for every user.
        assertEquals("Balance: ₹ 700", text(row.findViewById(R.id.cardAmountTextView)));
        assertEquals("Meera Iyer", text(row.findViewById(R.id.senderNameTextView)));
    }

    @Test
    public void aShortBalanceIsRefusedAndTheOrderStaysUnpaid() throws Exception {
        // A stored balance of 100 against a 700 order must be refused.
        String sender = serverRule.signIn("meera@example.com", "9886012345", 100)[0];
        PActivity payment = openPayment("sell", serverRule.server.addOrder(sender, 2, 700, "kiran@example.com", false), sender);
        payment.findViewById(R.id.button_DorladorWallet).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yesButton).performClick();
        DorladorWalletsActivity wallet = Screens.next(payment, DorladorWalletsActivity.class);
        // The error dialog becomes the latest dialog only once the server's refusal has come back,
        // so the wait checks for its text view.
        ServerRule.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.errorTextView) != null);
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals("Insufficient balance", text(error.findViewById(R.id.errorTextView)));
        error.findViewById(R.id.okButton).performClick();
        // Pressing OK must close the dialog and finish the wallet screen; idling the looper runs
        // that before isFinishing is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(wallet.isFinishing());
        // The refused payment leaves the server balance at 100.
        assertEquals(100, serverRule.server.getBalance(sender), 0);
    }

    @Test
    public void paysWithPayU() throws Exception {
        String buyer = serverRule.signIn("meera@example.com", "9886012345", 0)[0];
        PActivity payment = openPayment("buy", serverRule.server.addOrder(buyer, 1, 500, "", false), buyer);
        // This is set before the PayU screen opens so that its result is a success; the @After
        // hook clears it.
        PayUBaseActivity.setPaymentSucceeds(true);
        ThankYouActivity thankYou = Screens.payWithPayU(payment);
        ServerRule.waitFor(() -> thankYou.findViewById(R.id.successRelativeLayout).isShown());
        assertEquals("₹ 500", text(thankYou.findViewById(R.id.dorladorAmountTextView)));
        // The buyer started at 0, so a balance of 500 shows the paid order was credited.
        assertEquals(500, serverRule.server.getBalance(buyer), 0);
    }

    @Test
    public void anUnpaidPayUPaymentShowsTheFailurePanel() throws Exception {
        String buyer = serverRule.signIn("meera@example.com", "9886012345", 0)[0];
        PActivity payment = openPayment("buy", serverRule.server.addOrder(buyer, 1, 500, "", false), buyer);
        // setPaymentSucceeds is left false here, so the PayU screen returns an unpaid result.
        ThankYouActivity thankYou = Screens.payWithPayU(payment);
        ServerRule.waitFor(() -> thankYou.findViewById(R.id.failRelativeLayout).isShown());
        assertEquals(View.GONE, thankYou.findViewById(R.id.successRelativeLayout).getVisibility());
        assertEquals(0, serverRule.server.getBalance(buyer), 0);
    }

    @Test
    public void paytmIsHiddenAndItsStandInAnswersUnpaid() throws Exception {
        String buyer = serverRule.signIn("meera@example.com", "9886012345", 0)[0];
        PActivity payment = openPayment("buy", serverRule.server.addOrder(buyer, 1, 500, "", false), buyer);
        View paytm = payment.findViewById(R.id.button_PAYTM);
        // The PAYTM button is hidden, but performClick still runs its listener, so the test can
        // follow the screen the listener starts.
        assertEquals(View.GONE, paytm.getVisibility());
        paytm.performClick();
        Screens.next(payment, PTMActivity.class);
        ShadowLooper.idleMainLooper();
        // The first log under the PAYTM tag must carry a TXN_FAILURE status, and the balance stays
        // at 0.
        assertTrue(ShadowLog.getLogsForTag("PAYTM").get(0).msg.contains("STATUS=TXN_FAILURE"));
        assertEquals(0, serverRule.server.getBalance(buyer), 0);
    }

    /** The payment screen as Buy and Send open it for a new order {dorlador_id, dorlador_order_id}. */
    private PActivity openPayment(String txtFlag, String[] order, String uid) {
        // The order id is stored under payu_dorlador_orderid before the screen starts. The total
        // is read back from what signIn stored, for example "0.0" for a zero balance, and
        // PDataClass travels as the PData extra.
        UserData userData = new UserData(RuntimeEnvironment.getApplication());
        userData.setKeyValue("payu_dorlador_orderid", order[1]);
        PDataClass data = new PDataClass();
        data.setTxt_flag(txtFlag);
        data.setDorlador_id(order[0]);
        data.setDorlador_order_id(order[1]);
        data.setPuid(uid);
        data.setTotal_dorlador(userData.getKeyValue("total_dorlador", "0"));
        return Robolectric.buildActivity(PActivity.class, new Intent().putExtra("PData", data)).setup().get();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
