/*
 * Tests the result screen that a payment opens. It checks the rate prompt leading to feedback, the
 * share and "another" buttons that return to MainActivity showing the right fragment, the failure
 * panel with its retry, and that a recreated redeem screen does not redeem again. open signs a
 * user in once per test, creates an order on the server and stores its id under
 * payu_dorlador_orderid before the screen is built. Each order's paid flag decides which panel
 * appears.
 */
package com.dorlador.dorlador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlador.Screens;
import com.dorlador.ServerRule;
import com.dorlador.dialog.FeedbackDialog;
import com.dorlador.dialog.RateUsDialog;
import com.dorlador.fragment.BuyDorladorFragment;
import com.dorlador.fragment.SendDorladorFragment;
import com.dorlador.util.UserData;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ThankYouActivityTest {

    @Rule
    public ServerRule serverRule = new ServerRule();

    /**
     * JUnit builds a new instance for each test, so uid starts out null in every test; open or the
     * redeem test fills it.
     */
    private String uid;

    @Test
    public void afterASuccessTheRatePromptLeadsToFeedback() throws Exception {
        ThankYouActivity thankYou = open("sell", true);
        ServerRule.waitFor(() -> thankYou.findViewById(R.id.successRelativeLayout).isShown());
        // The main looper is advanced two seconds so that the rate prompt, which is expected after
        // the success panel, gets shown.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Dialog rateUs = ShadowDialog.getLatestDialog();
        assertTrue(rateUs instanceof RateUsDialog);
        rateUs.findViewById(R.id.feedbackButton).performClick();
        Dialog feedback = ShadowDialog.getLatestDialog();
        assertTrue(feedback instanceof FeedbackDialog);
        ((EditText) feedback.findViewById(R.id.contentEditText)).setText("Quick & easy");
        feedback.findViewById(R.id.sendButton).performClick();
        ServerRule.waitFor(() -> !feedback.isShowing());
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
        // The feedback the server received must carry the text, the signed-in uid, the platform
        // code name and the app version name.
        JsonObject sent = serverRule.server.getLastFeedback();
        assertEquals("Quick & easy", sent.get("content").getAsString());
        assertEquals(uid, sent.get("userUUID").getAsString());
        assertEquals("VANILLA_ICE_CREAM", sent.get("versionCodeName").getAsString());
        assertEquals("1.1", sent.get("appVersionName").getAsString());
    }

    @Test
    public void sharesAndOpensTheScreenForAnother() throws Exception {
        // Each row holds the flag, the expected label of the "another" button and the fragment
        // MainActivity should then show.
        Object[][] flows = {{"sell", "Send Another", SendDorladorFragment.class}, {"buy", "Buy Another", BuyDorladorFragment.class}};
        for (Object[] flow : flows) {
            // One uid serves both passes, and each pass creates a new order.
            ThankYouActivity thankYou = open((String) flow[0], true);
            ServerRule.waitFor(() -> thankYou.findViewById(R.id.successRelativeLayout).isShown());
            thankYou.findViewById(R.id.whatsappImageView).performClick();
            Intent share = shadowOf(thankYou).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, share.getAction());
            String text = share.getStringExtra(Intent.EXTRA_TEXT);
            if (flow[0].equals("sell")) {
                // INR 300 matches the amount of the order that open created, and the code must be
                // DLR followed by nine word characters.
                assertTrue(text, text.matches("You have received .* of INR 300 from .* Code is DLR\\w{9}\\..*"));
            } else {
                assertTrue(text, text.startsWith("I just used"));
            }
            TextView another = thankYou.findViewById(R.id.buyAnotherButton);
            assertEquals(flow[1], another.getText().toString());
            another.performClick();
            assertTrue(thankYou.isFinishing());
            assertEquals(flow[2], shown(Screens.next(thankYou, MainActivity.class)));
        }
    }

    @Test
    public void anUnpaidOrderShowsTheFailurePanelAndTriesAgain() throws Exception {
        Object[][] flows = {{"buy", BuyDorladorFragment.class}, {"sell", SendDorladorFragment.class}};
        for (Object[] flow : flows) {
            // With an unpaid order, the failure panel must appear instead of the success panel.
            ThankYouActivity thankYou = open((String) flow[0], false);
            ServerRule.waitFor(() -> thankYou.findViewById(R.id.failRelativeLayout).isShown());
            thankYou.findViewById(R.id.tryAgainButton).performClick();
            assertEquals(flow[1], shown(Screens.next(thankYou, MainActivity.class)));
        }
    }

    @Test
    public void aRecreatedRedeemScreenDoesNotRedeemAgain() throws Exception {
        // The user is signed in here directly, with 1000 rather than the 0 that open passes.
        uid = serverRule.signIn("meera@example.com", "9886012345", 1000)[0];
        String[] order = serverRule.server.addOrder(uid, 1, 300, "meera@example.com", true);
        new UserData(RuntimeEnvironment.getApplication()).setKeyValue("payu_dorlador_orderid", order[1]);
        // These extras are the recharge parameters that the redeem flag uses.
        HashMap<String, String> params = new HashMap<>();
        params.put("brand_uid", "BR101");
        params.put("brandHash", "URBTHR");
        params.put("denomination", "500");
        params.put("quantity", "1");
        ActivityController<ThankYouActivity> screen = Robolectric.buildActivity(ThankYouActivity.class,
                new Intent().putExtra("txt_flag", "redeem").putExtra("recharge_params", params)).setup();
        TextView result = screen.get().findViewById(R.id.rechargeSuccessTextView);
        ServerRule.waitFor(() -> result.getText().toString().equals("Redeem Successful"));
        // The balance is read after the first redeem has completed.
        double left = serverRule.server.getBalance(uid);

        // recreate destroys the activity and builds it again with the same intent, which is the
        // case where a second redeem could happen.
        screen.recreate();
        // The test waits until the success panel shows and the latest dialog has closed, so that
        // any second redeem would already be finished.
        ServerRule.waitFor(() -> screen.get().findViewById(R.id.successRelativeLayout).isShown() && !ShadowDialog.getLatestDialog().isShowing());
        // A delta of 0 requires the balance to be unchanged.
        assertEquals(left, serverRule.server.getBalance(uid), 0);
    }

    /**
     * Idling first lets pending fragment transactions commit before the fragment in the main frame
     * is read.
     */
    private static Class<?> shown(MainActivity main) {
        ShadowLooper.idleMainLooper();
        return main.getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout).getClass();
    }

    /** The result screen as a payment opens it, for a new order of 300. */
    private ThankYouActivity open(String txtFlag, boolean paid) {
        if (uid == null) {
            // The sign-in happens only once per test, so several calls to open share one user.
            uid = serverRule.signIn("meera@example.com", "9886012345", 0)[0];
        }
        // Order type 1 is used for buy and 2 for every other flag, with the amount fixed at 300;
        // paid decides between the success and failure panels.
        String[] order = serverRule.server.addOrder(uid, txtFlag.equals("buy") ? 1 : 2, 300, "asha.rao@example.com", paid);
        new UserData(RuntimeEnvironment.getApplication()).setKeyValue("payu_dorlador_orderid", order[1]);
        return Robolectric.buildActivity(ThankYouActivity.class, new Intent().putExtra("txt_flag", txtFlag)).setup().get();
    }
}
