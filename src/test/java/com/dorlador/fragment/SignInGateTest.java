package com.dorlador.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import com.dorlador.PClasses.PActivity;
import com.dorlador.ServerRule;
import com.dorlador.dialog.RedeemQuantityDialog;
import com.dorlador.dorlador.MainActivity;
import com.dorlador.dorlador.R;
import com.dorlador.dorlador.SignInActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInGateTest {

    @Rule
    public ServerRule serverRule = new ServerRule();

    @Test
    public void buyingSignedOutSignsInAndGoesOnWithThePurchase() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ListView) main.findViewById(R.id.drawerListView)).performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.buyDorladorButton).performClick();

        IntentForResult request = signInRequest(main);
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, request.intent).setup().get();
        ((EditText) signIn.findViewById(R.id.firstUIDEditText)).setText("asha.rao@example.com");
        ((EditText) signIn.findViewById(R.id.passwordEditText)).setText("wallet123");
        signIn.findViewById(R.id.signInButton).performClick();
        ServerRule.waitFor(signIn::isFinishing);
        shadowOf(main).receiveResult(request.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());

        ServerRule.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(PActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sendAndRechargeAskForSignInFirst() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.sendRelativeLayout).performClick();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.sendDorladorButton).performClick();
        signInRequest(main);

        main.findViewById(R.id.rechargeRelativeLayout).performClick();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.proceedButton).performClick();
        IntentForResult request = signInRequest(main);

        serverRule.signIn("tara@example.com", "9810012345", 1000);
        shadowOf(main).receiveResult(request.intent, MainActivity.RESULT_OK, null);
        assertEquals("Please enter mobile number", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void redeemingSignedOutSignsInAndOpensTheQuantityDialog() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RedeemDorladorFragmentTest.openBrand(main, "Reelhouse Cinemas");
        main.findViewById(R.id.redeemNowButton).performClick();
        IntentForResult request = signInRequest(main);

        serverRule.signIn("tara@example.com", "9810012345", 1000);
        shadowOf(main).receiveResult(request.intent, MainActivity.RESULT_OK, null);
        assertTrue(ShadowDialog.getLatestDialog() instanceof RedeemQuantityDialog);
    }

    @Test
    public void cancellingSignInLeavesTheUserOnTheScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ListView) main.findViewById(R.id.drawerListView)).performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.buyDorladorButton).performClick();
        cancel(main, signInRequest(main));

        main.findViewById(R.id.sendRelativeLayout).performClick();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.sendDorladorButton).performClick();
        cancel(main, signInRequest(main));

        main.findViewById(R.id.rechargeRelativeLayout).performClick();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.proceedButton).performClick();
        cancel(main, signInRequest(main));

        RedeemDorladorFragmentTest.openBrand(main, "Reelhouse Cinemas");
        main.findViewById(R.id.redeemNowButton).performClick();
        cancel(main, signInRequest(main));
    }

    private static void cancel(MainActivity main, IntentForResult request) {
        shadowOf(main).receiveResult(request.intent, MainActivity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(main).peekNextStartedActivityForResult());
    }

    private static IntentForResult signInRequest(MainActivity main) {
        IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), request.intent.getComponent().getClassName());
        assertTrue(request.intent.getBooleanExtra("from_send_buy_dorlador", false));
        return request;
    }
}
