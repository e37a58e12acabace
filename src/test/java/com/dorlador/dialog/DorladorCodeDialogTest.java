/*
 * Tests the add-code dialog opened from MainActivity against the server that ServerRule runs.
 * launch signs a user in with a balance of 750 and waits until the main screen shows it. Each test
 * then opens the dialog and enters a code, and checks the dialog's state, the toasts, the shown
 * balance and the server's balance.
 */
package com.dorlador.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlador.ServerRule;
import com.dorlador.Vouchers;
import com.dorlador.dorlador.MainActivity;
import com.dorlador.dorlador.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DorladorCodeDialogTest {

    @Rule
    public ServerRule serverRule = new ServerRule();

    private String[] user;
    private MainActivity activity;

    @Before
    public void launch() throws Exception {
        user = serverRule.signIn("meera@example.com", "9000000001", 750);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tests start only once the balance text ends in ": ₹ 750", so later balance checks
        // compare against a settled screen.
        ServerRule.waitFor(() -> balanceShown().endsWith(": \u20B9 750"));
    }

    @Test
    public void aCodeIssuedForTheUserAddsItsVoucherAndTheBalanceShownGrows() throws Exception {
        String[] sender = serverRule.server.addUser("ravi@example.com", "9000000002", "secret12", "Ravi", "Kumar", 1000);
        // A second account holding 1000 pays 300 to the signed-in user's e-mail through
        // Vouchers.send, which gives a code that belongs to this user.
        String code = Vouchers.send(serverRule, sender, "meera@example.com", 300, 2, 1, "Enjoy");

        // plusImageView opens the same kind of dialog that addCodeButton opens in the other test.
        activity.findViewById(R.id.plusImageView).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DorladorCodeDialog);
        ((EditText) dialog.findViewById(R.id.dorladorCodeEditText)).setText(code);
        dialog.findViewById(R.id.addCodeButton).performClick();

        ServerRule.waitFor(() -> !dialog.isShowing());
        // 750 plus the 300 voucher gives 1050, both on screen and on the server.
        assertTrue(balanceShown().endsWith(": \u20B9 1050"));
        assertEquals("\u20B9300 added to your wallet", ShadowToast.getTextOfLatestToast());
        assertEquals(1050.0, serverRule.server.getBalance(user[0]), 0);
    }

    @Test
    public void anEmptyCodeIsRefusedAndAnUnknownOneShowsTheServersMessage() throws Exception {
        // This addCodeButton is on the main screen; the one clicked inside the dialog below has
        // the same id but is a different view.
        activity.findViewById(R.id.addCodeButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DorladorCodeDialog);

        // An empty field is refused with a toast, and the code dialog stays the latest dialog.
        dialog.findViewById(R.id.addCodeButton).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Please enter code", ShadowToast.getTextOfLatestToast());
        assertEquals(dialog, ShadowDialog.getLatestDialog());

        ((EditText) dialog.findViewById(R.id.dorladorCodeEditText)).setText("DLRNOSUCHCODE");
        dialog.findViewById(R.id.addCodeButton).performClick();
        // An unknown code gets the server's message in an ErrorDialog over the still-open code
        // dialog, and the balance stays at 750.
        ServerRule.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ErrorDialog);
        assertEquals("Invalid code", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.errorTextView)).getText().toString());
        assertTrue(dialog.isShowing());
        assertTrue(balanceShown().endsWith(": \u20B9 750"));
    }

    private String balanceShown() {
        return ((TextView) activity.findViewById(R.id.totalDorladorTextView)).getText().toString();
    }
}
