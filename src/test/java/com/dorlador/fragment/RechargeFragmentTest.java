/*
 * Covers the recharge screen: mobile prepaid and postpaid and DTH tabs, operator-and-circle lookup
 * from a typed or picked number, plan browsing, field checks, and paying from the balance or
 * topping up a shortfall through PayU first. openRecharge signs in with a chosen balance, keeps
 * the uid for balance checks against ServerRule's server, launches MainActivity and taps the
 * recharge entry. page finds a tab's fragment among the recharge fragment's children, and mobile,
 * type and detect all go through it. The PayU outcome is a static flag, so unpaid() resets it
 * after each test.
 */
package com.dorlador.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dorlador.PClasses.PActivity;
import com.dorlador.Screens;
import com.dorlador.ServerRule;
import com.dorlador.adapter.BrowsePlansFragmentPagerAdapter;
import com.dorlador.dialog.BrowsePlansDialogTwo;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RechargeFragmentTest {

    @Rule
    public ServerRule serverRule = new ServerRule();

    private MainActivity activity;
    /**
     * This is the signed-in user's id, used to read and set the balance on the server.
     */
    private String uid;

    @After
    public void unpaid() {
        // The flag is static and outlives a test, so a success set by one test would otherwise
        // carry into the next.
        PayUBaseActivity.setPaymentSucceeds(false);
    }

    @Test
    public void rechargeHasMobileAndDthTabs() {
        openRecharge(0);
        // The recharge screen reuses the wallet's tab and pager ids, with Mobile and DTH as its
        // two tabs.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.myWalletTabs)).getChildAt(0);
        assertEquals(2, tabs.getChildCount());
        assertEquals("Mobile", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("DTH", ((TextView) tabs.getChildAt(1)).getText().toString());
        tabs.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.myWalletViewPager)).getCurrentItem());
        // isShown() also requires every ancestor to be visible, so this proves the DTH page is the
        // one on screen.
        assertTrue(page(DTHFragment.class).findViewById(R.id.subscriberIdEditText).isShown());
    }

    @Test
    public void aPickedContactsNumberFindsOperatorAndCircle() throws Exception {
        openRecharge(0);
        // Screens.Contacts.put adds a contact whose number has a +91 prefix and spaces.
        Screens.Contacts.put("Ravi", "", "+91 98860 12345");
        mobile().findViewById(R.id.addMobileNumberRelativeLayout).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        // Returning the picker's result with RESULT_OK hands the screen the picked contact.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Screens.pickedContact());
        // "+91 98860 12345" becomes the ten digits "9886012345": the +91 prefix and the spaces are
        // gone.
        assertEquals("9886012345", text(mobile(), R.id.mobileEditText));
        // The operator and circle are looked up over the network after the number is filled in,
        // hence the wait. The label reads operator, hyphen, circle.
        ServerRule.waitFor(() -> text(mobile(), R.id.operatorTextView).equals("Nova Telecom-Karnataka"));
    }

    @Test
    public void unknownNumbersGiveTheCodesMessages() throws Exception {
        openRecharge(0);
        // Expected results for these numbers: 9999912345 gives "Please select operator" and the
        // link to choose one by hand, and 5555512345 gives "Invalid mobile number" with a blank
        // operator.
        type(R.id.mobileEditText, "9999912345");
        ServerRule.waitFor(() -> "Please select operator".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(mobile().findViewById(R.id.updateOperatorTextView).isShown());
        type(R.id.mobileEditText, "5555512345");
        ServerRule.waitFor(() -> "Invalid mobile number".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(mobile(), R.id.operatorTextView));
    }

    @Test
    public void operatorAndCircleArePickedByHandForPrepaidAndPostpaid() throws Exception {
        openRecharge(1000);
        mobile().findViewById(R.id.operatorTextView).performClick();
        // Operator row 2 and then circle row 2 give "Pulse Cellular-Delhi NCR".
        clickRow(R.id.operatorListView, 2);
        clickRow(R.id.circleListView, 2);
        assertEquals("Pulse Cellular-Delhi NCR", text(mobile(), R.id.operatorTextView));

        // Switching to postpaid clears the operator and circle chosen for prepaid.
        mobile().findViewById(R.id.postpaidRelativeLayout).performClick();
        assertEquals("", text(mobile(), R.id.operatorTextView));
        type(R.id.mobileEditText, "9123412345");
        ServerRule.waitFor(() -> mobile().findViewById(R.id.updateOperatorTextView).isShown());
        mobile().findViewById(R.id.updateOperatorTextView).performClick();
        clickRow(R.id.operatorListView, 1);
        clickRow(R.id.circleListView, 1);
        // With postpaid, row 1 of each list gives "Nova Postpaid-Maharashtra".
        assertEquals("Nova Postpaid-Maharashtra", text(mobile(), R.id.operatorTextView));
        type(R.id.amountEditText, "450");
        mobile().findViewById(R.id.proceedButton).performClick();
        assertEquals("Recharge Successful", resultMessage(Screens.next(activity, ThankYouActivity.class)));
        // Paid from the balance: 1000 − 450 = 550 is left on the server.
        assertEquals(550, serverRule.server.getBalance(uid), 0);
    }

    @Test
    public void switchingToPostpaidDropsTheCircleChosenBefore() throws Exception {
        openRecharge(1000);
        mobile().findViewById(R.id.operatorTextView).performClick();
        clickRow(R.id.operatorListView, 2);
        clickRow(R.id.circleListView, 2);
        // The prepaid circle chosen above is dropped when postpaid is selected.
        mobile().findViewById(R.id.postpaidRelativeLayout).performClick();
        type(R.id.mobileEditText, "9123412345");
        ServerRule.waitFor(() -> mobile().findViewById(R.id.updateOperatorTextView).isShown());
        mobile().findViewById(R.id.updateOperatorTextView).performClick();
        clickRow(R.id.operatorListView, 1);
        // The circle list's back arrow leaves the list without choosing a circle, so only a
        // postpaid operator is set.
        ShadowDialog.getLatestDialog().findViewById(R.id.circleBackImageView).performClick();
        mobile().findViewById(R.id.proceedButton).performClick();
        // Proceeding must then ask for operator and region, proving the earlier circle did not
        // carry over.
        assertEquals("Please select correct operator and region", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingWhileTheNumberIsLookedUpShowsNothing() throws Exception {
        openRecharge(0);
        type(R.id.mobileEditText, "9999912345");
        // Leaving for the send screen while the lookup runs; its reply must not toast once the
        // screen is gone.
        activity.findViewById(R.id.sendRelativeLayout).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        ServerRule.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void aTappedPlanFillsTheAmount() throws Exception {
        openRecharge(0);
        // detect types the number and waits for its lookup; 9845012345 resolves to "Skyline
        // Mobile-Karnataka".
        detect("9845012345", "Skyline Mobile-Karnataka");
        mobile().findViewById(R.id.browsePlansMobileTextView).performClick();
        // The plans dialog is added under the tag fragment_dialog, and only after the lookup that
        // opens it has finished.
        ServerRule.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("fragment_dialog") != null);
        ShadowLooper.idleMainLooper();
        BrowsePlansDialogTwo plans = (BrowsePlansDialogTwo) activity.getSupportFragmentManager().findFragmentByTag("fragment_dialog");
        ViewPager pager = plans.getView().findViewById(R.id.browsePlansViewPager);
        BrowsePlansFragmentPagerAdapter categories = (BrowsePlansFragmentPagerAdapter) pager.getAdapter();
        // Plans come in four categories, with "Unlimited" at index 1 and "Regional" at index 3.
        assertEquals(4, categories.getCount());
        assertEquals("Unlimited", categories.getPageTitle(1));
        assertEquals("Regional", categories.getPageTitle(3));
        pager.setCurrentItem(1);
        // Idling after moving the pager lets page 1's fragment create its view before the list is
        // read.
        ShadowLooper.idleMainLooper();
        ListView list = ((Fragment) categories.getItem(1)).getView().findViewById(R.id.browsePlansListView);
        View row = list.getAdapter().getView(1, null, list);
        // Row 1 of the Unlimited list is a 719 rupee plan.
        assertEquals("₹ 719", ((TextView) row.findViewById(R.id.amountTextView)).getText().toString());
        row.findViewById(R.id.browsePlansMainLinearLayout).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("719", text(mobile(), R.id.amountEditText));
        // Picking a plan copies its price, without the ₹ sign, into the amount field and closes
        // the dialog.
        assertFalse(plans.isAdded());
    }

    @Test
    public void rechargesFromTheBalance() throws Exception {
        openRecharge(500);
        detect("9845012345", "Skyline Mobile-Karnataka");
        type(R.id.amountEditText, "299");
        mobile().findViewById(R.id.proceedButton).performClick();
        assertEquals("Recharge Successful", resultMessage(Screens.next(activity, ThankYouActivity.class)));
        // 500 − 299 = 201 on the server. The app also stores the new total in UserData as the
        // string "201".
        assertEquals(201, serverRule.server.getBalance(uid), 0);
        assertEquals("201", new UserData(activity).getKeyValue("total_dorlador", ""));
    }

    @Test
    public void aRechargeTheServerRefusesFails() throws Exception {
        openRecharge(500);
        detect("9845012345", "Skyline Mobile-Karnataka");
        // The server balance drops to 100 after the app has read 500. The app therefore goes
        // straight to recharging, the server refuses, and the balance stays at 100.
        serverRule.server.setBalance(uid, 100);
        type(R.id.amountEditText, "299");
        mobile().findViewById(R.id.proceedButton).performClick();
        assertEquals("Recharge Fail", resultMessage(Screens.next(activity, ThankYouActivity.class)));
        assertEquals(100, serverRule.server.getBalance(uid), 0);
    }

    @Test
    public void aShortBalanceIsToppedUpWithPayUThenRecharged() throws Exception {
        // A balance of 100 cannot cover 299, so proceeding opens the payment screen instead of
        // recharging at once.
        openRecharge(100);
        detect("9845012345", "Skyline Mobile-Karnataka");
        type(R.id.amountEditText, "299");
        mobile().findViewById(R.id.proceedButton).performClick();
        PActivity payment = Screens.next(activity, PActivity.class);
        // For a shortfall top-up the wallet payment button is hidden, unlike in a plain voucher
        // purchase.
        assertEquals(View.GONE, payment.findViewById(R.id.button_DorladorWallet).getVisibility());
        // The success flag must be set before payWithPayU runs the payment.
        PayUBaseActivity.setPaymentSucceeds(true);
        ThankYouActivity thankYou = Screens.payWithPayU(payment);
        ServerRule.waitFor(() -> text(thankYou, R.id.rechargeSuccessTextView).equals("Recharge Successful") && thankYou.findViewById(R.id.rechargeRelativeLayout).isShown());
        // The balance ends at 0: the whole 100 went into the 299 recharge and PayU covered the
        // other 199.
        assertEquals(0, serverRule.server.getBalance(uid), 0);
    }

    @Test
    public void anUnpaidTopUpFailsTheRecharge() throws Exception {
        openRecharge(100);
        detect("9845012345", "Skyline Mobile-Karnataka");
        type(R.id.amountEditText, "299");
        mobile().findViewById(R.id.proceedButton).performClick();
        // No success is set here, so this relies on the PayU flag being at failure, which unpaid()
        // restores after every test.
        ThankYouActivity thankYou = Screens.payWithPayU(Screens.next(activity, PActivity.class));
        ServerRule.waitFor(() -> thankYou.findViewById(R.id.rechargeRelativeLayout).isShown());
        assertEquals("Recharge Fail", text(thankYou, R.id.rechargeSuccessTextView));
        // A failed top-up must leave the original 100 untouched.
        assertEquals(100, serverRule.server.getBalance(uid), 0);
    }

    @Test
    public void eachMissingFieldGivesItsMessage() throws Exception {
        openRecharge(500);
        // Each case shows the first check that fails: an empty number, a five-digit number, and a
        // number with no known operator.
        String[][] cases = {{"", "Please enter mobile number"}, {"98450", "Please enter valid mobile number"},
                {"9999912345", "Please select operator"}};
        for (String[] c : cases) {
            type(R.id.mobileEditText, c[0]);
            // Idling runs what the text change posted to the main thread before proceed is tapped.
            ShadowLooper.idleMainLooper();
            mobile().findViewById(R.id.proceedButton).performClick();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        mobile().findViewById(R.id.operatorTextView).performClick();
        clickRow(R.id.operatorListView, 2);
        // An operator without a circle fails the operator-and-region check, which comes before the
        // amount check.
        ShadowDialog.getLatestDialog().findViewById(R.id.circleBackImageView).performClick();
        mobile().findViewById(R.id.proceedButton).performClick();
        assertEquals("Please select correct operator and region", ShadowToast.getTextOfLatestToast());
        detect("9845012345", "Skyline Mobile-Karnataka");
        mobile().findViewById(R.id.proceedButton).performClick();
        // Once a detected number supplies operator and circle, the remaining gap is the missing
        // amount.
        assertEquals("Please enter amount", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dthRechargesWithAChosenOperator() throws Exception {
        openRecharge(500);
        View dth = openDth();
        // DTH checks, in order, subscriber id, operator and amount, each with its own toast.
        dth.findViewById(R.id.proceedButton).performClick();
        assertEquals("Please enter subscriber id", ShadowToast.getTextOfLatestToast());
        ((EditText) dth.findViewById(R.id.subscriberIdEditText)).setText("301234567");
        dth.findViewById(R.id.proceedButton).performClick();
        assertEquals("Please select operator", ShadowToast.getTextOfLatestToast());
        dth.findViewById(R.id.operatorTextView).performClick();
        clickRow(R.id.operatorListView, 1);
        // DTH has no circle step: operator row 1 alone sets "HomeView DTH".
        assertEquals("HomeView DTH", text(dth, R.id.operatorTextView));
        dth.findViewById(R.id.proceedButton).performClick();
        assertEquals("Please enter amount", ShadowToast.getTextOfLatestToast());
        ((EditText) dth.findViewById(R.id.amountEditText)).setText("250");
        dth.findViewById(R.id.proceedButton).performClick();
        assertEquals("Recharge Successful", resultMessage(Screens.next(activity, ThankYouActivity.class)));
        // 500 − 250 = 250 left after a DTH recharge paid from the balance.
        assertEquals(250, serverRule.server.getBalance(uid), 0);
    }

    @Test
    public void aDthShortfallIsToppedUpThenRecharged() throws Exception {
        openRecharge(100);
        View dth = openDth();
        ((EditText) dth.findViewById(R.id.subscriberIdEditText)).setText("301234567");
        dth.findViewById(R.id.operatorTextView).performClick();
        clickRow(R.id.operatorListView, 0);
        ((EditText) dth.findViewById(R.id.amountEditText)).setText("450");
        dth.findViewById(R.id.proceedButton).performClick();
        PayUBaseActivity.setPaymentSucceeds(true);
        ThankYouActivity thankYou = Screens.payWithPayU(Screens.next(activity, PActivity.class));
        ServerRule.waitFor(() -> text(thankYou, R.id.rechargeSuccessTextView).equals("Recharge Successful") && thankYou.findViewById(R.id.rechargeRelativeLayout).isShown());
        // 100 available against a 450 recharge: PayU covers the 350 shortfall and the balance ends
        // at 0.
        assertEquals(0, serverRule.server.getBalance(uid), 0);
    }

    private void openRecharge(double balance) {
        // The third signIn argument is the starting balance that the balance assertions subtract
        // from.
        uid = serverRule.signIn("meera@example.com", "9886012345", balance)[0];
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The recharge entry shares its id with the thank-you screen's result panel, but here it
        // is looked up on MainActivity.
        activity.findViewById(R.id.rechargeRelativeLayout).performClick();
        ShadowLooper.idleMainLooper();
    }

    private View page(Class<? extends Fragment> type) {
        Fragment recharge = activity.getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout);
        // The tab pages are child fragments of the recharge fragment, not of the activity, so they
        // are searched there.
        for (Fragment fragment : recharge.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        // A tab page that was never created fails the test with its class named, instead of a null
        // view failing later.
        throw new AssertionError(type + " not shown");
    }

    private View openDth() {
        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.myWalletTabs)).getChildAt(0)).getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        return page(DTHFragment.class);
    }

    private View mobile() {
        return page(MobilePrepaidFragment.class);
    }

    private void type(int id, String text) {
        ((EditText) mobile().findViewById(id)).setText(text);
    }

    private void detect(String number, String operatorAndCircle) throws Exception {
        type(R.id.mobileEditText, number);
        ServerRule.waitFor(() -> text(mobile(), R.id.operatorTextView).equals(operatorAndCircle));
    }

    /** Waits for the dialog listing with this id and taps one of its rows. */
    private void clickRow(int listId, int position) throws Exception {
        // The operator and circle lists live in dialogs that appear after a tap or a lookup, so
        // the wait covers both the dialog and its list.
        ServerRule.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(listId) != null);
        ListView list = ShadowDialog.getLatestDialog().findViewById(listId);
        // Clicking the freshly built row relies on the row's own click listener, not on the
        // ListView's item click.
        list.getAdapter().getView(position, null, list).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String resultMessage(ThankYouActivity thankYou) {
        // The result text only counts if the result panel is actually on screen.
        assertTrue(thankYou.findViewById(R.id.rechargeRelativeLayout).isShown());
        return text(thankYou, R.id.rechargeSuccessTextView);
    }

    private static String text(Object parent, int id) {
        // Accepting either an Activity or a View lets one helper read both the thank-you activity
        // and a tab page.
        View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }
}
