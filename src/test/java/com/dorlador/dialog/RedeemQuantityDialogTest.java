/*
 * Robolectric tests that sign a user in on the test server held by ServerRule, launch
 * MainActivity, open a brand and drive the redeem quantity dialog. They cover a direct redeem when
 * the balance covers it, a payment chain through PActivity, PUActivity and PayUBaseActivity that
 * buys the shortfall, and a server refusal followed by a guest being sent to sign in. Balances are
 * checked both on the server and in the values UserData stores on the device. The activity field
 * is set by launch and read by redeem, so each test calls launch before redeem.
 */
package com.dorlador.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dorlador.PClasses.PActivity;
import com.dorlador.PClasses.PUActivity;
import com.dorlador.ServerRule;
import com.dorlador.dorlador.MainActivity;
import com.dorlador.dorlador.R;
import com.dorlador.dorlador.SignInActivity;
import com.dorlador.dorlador.ThankYouActivity;
import com.dorlador.fragment.MyBrandsFragment;
import com.dorlador.fragment.MyWalletFragment;
import com.dorlador.util.UserData;
import com.payu.payuui.Activity.PayUBaseActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static com.dorlador.fragment.RedeemDorladorFragmentTest.openBrand;

@RunWith(RobolectricTestRunner.class)
public class RedeemQuantityDialogTest {

    @Rule
    public ServerRule serverRule = new ServerRule();

    private MainActivity activity;

    /**
     * The payment-succeeds switch on PayUBaseActivity is static and outlives a test, so resetting
     * it after each one keeps the success set in the payment test from reaching the others.
     */
    @After
    public void resetPayment() {
        PayUBaseActivity.setPaymentSucceeds(false);
    }

    @Test
    public void enoughBalanceRedeemsTheQuantityAndOpensMyBrands() throws Exception {
        // Element 0 of what signIn returns is used as the user id for server balance lookups.
        String[] user = serverRule.signIn("meera@example.com", "9845000001", 2500);
        launch();
        openBrand(activity, "Urban Threads");
        // Clicks the brand's second fixed option before redeeming. The numbers below give 1000 per
        // unit: 2500 minus 2 units leaves 500, so 2000 is spent, matching the ₹ 1000 card checked
        // at the end.
        activity.findViewById(R.id.secondFixedRelativeLayout).performClick();
        redeem(2);

        // A successful redeem lands on MyWalletFragment in the main frame.
        ServerRule.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout) instanceof MyWalletFragment);
        assertEquals(500, serverRule.server.getBalance(user[0]), 0);
        // The device copy of the balance is stored as a string, so it is compared as "500".
        assertEquals("500", new UserData(activity).getKeyValue("total_dorlador", ""));
        // Runs main-looper tasks posted up to 200 ms ahead, so work posted with a short delay has
        // run before the pager and its child fragments are inspected.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        Fragment wallet = activity.getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout);
        // Page 1 is My Brands, as the pager's page titles in MainActivityTest show.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.myWalletViewPager)).getCurrentItem());
        GridView myBrands = null;
        for (Fragment page : wallet.getChildFragmentManager().getFragments()) {
            // The ternary keeps the earlier value for pages that are not MyBrandsFragment. The
            // grid of the last MyBrandsFragment found wins, and the result stays null if there is
            // none.
            myBrands = page instanceof MyBrandsFragment ? (GridView) page.getView().findViewById(R.id.grid) : myBrands;
        }
        // Copied into a local that is never reassigned so the lambda below may capture it.
        GridView grid = myBrands;
        // The redeem must leave exactly one card in the grid.
        ServerRule.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        assertEquals("\u20B9 1000", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.amountTextView)).getText().toString());
    }

    @Test
    public void tooLittleBalanceBuysTheShortfallAndRedeemsAfterPayment() throws Exception {
        String[] user = serverRule.signIn("meera@example.com", "9845000001", 100);
        launch();
        openBrand(activity, "Reelhouse Cinemas");
        // A balance of 100 is short for this redeem, so the app goes to payment instead of
        // redeeming at once.
        redeem(1);

        ServerRule.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Each screen in the chain is built from the intent the previous one started, since
        // Robolectric records started activities but does not launch them.
        PActivity payment = Robolectric.buildActivity(PActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        payment.findViewById(R.id.button_PayUMoney).performClick();
        PUActivity payU = Robolectric.buildActivity(PUActivity.class, shadowOf(payment).getNextStartedActivity()).setup().get();
        ServerRule.waitFor(() -> shadowOf(payU).peekNextStartedActivity() != null);
        Intent gateway = shadowOf(payU).getNextStartedActivity();
        // Set before the gateway activity is built and set up, so the gateway sees it when it
        // runs.
        PayUBaseActivity.setPaymentSucceeds(true);
        ActivityController<PayUBaseActivity> paid = Robolectric.buildActivity(PayUBaseActivity.class, gateway).setup();
        ServerRule.waitFor(() -> paid.get().isFinishing());
        // Hands the gateway's result code and data back to PUActivity as the system would, after
        // which PUActivity starts the thank-you screen read next.
        shadowOf(payU).receiveResult(gateway, shadowOf(paid.get()).getResultCode(), shadowOf(paid.get()).getResultIntent());

        Intent thankYou = shadowOf(payU).getNextStartedActivity();
        // The txt_flag extra must be "redeem" for this flow.
        assertEquals("redeem", thankYou.getStringExtra("txt_flag"));
        ThankYouActivity done = Robolectric.buildActivity(ThankYouActivity.class, thankYou).setup().get();
        TextView result = done.findViewById(R.id.rechargeSuccessTextView);
        ServerRule.waitFor(() -> result.getText().toString().equals("Redeem Successful"));
        // The 100 already held and the bought shortfall are both used by the redeem, leaving 0.
        assertEquals(0, serverRule.server.getBalance(user[0]), 0);
    }

    @Test
    public void aRefusedRedeemShowsTheServerMessageAndAGuestSignsInFirst() throws Exception {
        String[] user = serverRule.signIn("meera@example.com", "9845000001", 100);
        launch();
        openBrand(activity, "Reelhouse Cinemas");
        // Only the stored balance is raised to 2500 while the server keeps 100, so the app's own
        // check passes and the server is the one that refuses.
        new UserData(activity).setKeyValue("total_dorlador", "2500");
        redeem(1);
        ServerRule.waitFor(() -> ShadowDialog.getLatestDialog() instanceof InsufficientDorladorDialog);
        assertEquals("Insufficient balance", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.errorTextView)).getText().toString());
        // A refused redeem leaves the server balance at 100.
        assertEquals(100, serverRule.server.getBalance(user[0]), 0);

        // With user_id stored as "1", Redeem Now starts SignInActivity instead of the dialog, the
        // case the test name calls a guest.
        new UserData(activity).setKeyValue("user_id", "1");
        activity.findViewById(R.id.redeemNowButton).performClick();
        assertEquals(SignInActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Idling the main looper after setup runs tasks posted during start-up, so the screens are
     * ready before the test clicks.
     */
    private void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    /** Redeem Now, then the quantity and Redeem in the dialog it opens. */
    private void redeem(int quantity) {
        activity.findViewById(R.id.redeemNowButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Checked before the cast below. Spinner position is quantity minus 1, so the first entry
        // is quantity 1 and redeem(2) selects position 1.
        assertTrue(dialog instanceof RedeemQuantityDialog);
        ((Spinner) dialog.findViewById(R.id.redeemQuantitySpinner)).setSelection(quantity - 1);
        dialog.findViewById(R.id.redeemButton).performClick();
    }
}
