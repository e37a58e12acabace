/*
 * Drives the sign-in screens in Robolectric against the server that ServerRule runs for each test.
 * The flows covered are email and password sign-in landing on the home screen, refusal of a wrong
 * code and a wrong password, a verification code arriving by SMS broadcast, sign-up that adds a
 * mobile number, and the forgot-password screen. Each test fills fields with type and clicks
 * buttons, then polls with ServerRule.waitFor, because the screens change only once their server
 * calls return. Codes are read back from the server's last message to an address, and started
 * turns the intent a screen fired into a freshly built activity.
 */
package com.dorlador.dorlador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlador.ServerRule;
import com.dorlador.dialog.ErrorDialog;
import com.dorlador.util.UserData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {

    @Rule
    public ServerRule serverRule = new ServerRule();

    @Test
    public void signsInWithEmailAndPasswordAndShowsTheSignedInDrawer() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = main.findViewById(R.id.drawerListView);
        // Clicking row 10 of the guest drawer must start SignInActivity, since started casts the
        // result; the same row is checked below to read Sign Out once signed in.
        drawer.performItemClick(null, 10, 10);
        SignInActivity signIn = (SignInActivity) started(main);

        type(signIn, R.id.firstUIDEditText, "asha.rao@example.com");
        type(signIn, R.id.passwordEditText, "wallet123");
        signIn.findViewById(R.id.signInButton).performClick();
        // Sign-in finishes only after the server answers, and started can pick up the home intent
        // only after that.
        ServerRule.waitFor(signIn::isFinishing);

        MainActivity home = (MainActivity) started(signIn);
        TextView name = home.findViewById(R.id.userNameTextView);
        // The home screen fills the user name asynchronously, so the name is polled before the
        // balance is read.
        ServerRule.waitFor(() -> name.getText().toString().equals("Asha Rao"));
        assertEquals("\u20B9 2500", ((TextView) home.findViewById(R.id.totalDorladorBalanceTextView)).getText().toString());
        ListView signedInDrawer = home.findViewById(R.id.drawerListView);
        View lastRow = signedInDrawer.getAdapter().getView(10, null, signedInDrawer);
        assertEquals("Sign Out", ((TextView) lastRow.findViewById(R.id.drawerListViewItemTextView)).getText().toString());
    }

    @Test
    public void refusesAWrongCodeAndAWrongPassword() throws Exception {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        type(signIn, R.id.firstUIDEditText, "ravi.new@example.com");
        type(signIn, R.id.passwordEditText, "secret12");
        signIn.findViewById(R.id.signInButton).performClick();
        // An unknown email does not sign in; it opens the first code-entry panel instead.
        ServerRule.waitFor(() -> signIn.findViewById(R.id.firstOTPRelativeLayout).isShown());

        String code = codeSentTo("ravi.new@example.com");
        // Adding one modulo 10000 and padding to four digits always gives a different four-digit
        // code; for example, 0417 becomes 0418 and 9999 becomes 0000.
        type(signIn, R.id.firstOTPEditText, String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        signIn.findViewById(R.id.firstOTPSubmitButton).performClick();
        // Nothing is awaited here, so the toast must already be up when performClick returns.
        assertEquals("Invalid Verification Code", ShadowToast.getTextOfLatestToast());

        // A new activity is built for the password case so the first one's code panel plays no
        // part.
        SignInActivity again = Robolectric.buildActivity(SignInActivity.class).setup().get();
        type(again, R.id.firstUIDEditText, "asha.rao@example.com");
        type(again, R.id.passwordEditText, "wallet124");
        again.findViewById(R.id.signInButton).performClick();
        assertEquals("Incorrect password", errorText());
        // An empty user_id shows that nothing was stored for the failed sign-in.
        assertEquals("", new UserData(again).getKeyValue("user_id", ""));
    }

    @Test
    public void theCodeSmsFillsTheCodeFieldAndSubmitsIt() throws Exception {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        type(signIn, R.id.firstUIDEditText, "9820012345");
        type(signIn, R.id.passwordEditText, "secret12");
        signIn.findViewById(R.id.signInButton).performClick();
        ServerRule.waitFor(() -> signIn.findViewById(R.id.firstOTPRelativeLayout).isShown());

        String sms = serverRule.server.getLastMessage("9820012345");
        // delivered in two parts, as a long message is
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{smsPdu("5556", sms.substring(0, 12)), smsPdu("5556", sms.substring(12))}).putExtra("format", "3gpp"));
        // The broadcast alone must fill the code and submit it, moving the screen on to the
        // second-identifier panel.
        ServerRule.waitFor(() -> signIn.findViewById(R.id.secondUIDRelativeLayout).isShown());

        // The code field must hold exactly the message text from index 24 onwards.
        assertEquals(sms.substring(24), ((EditText) signIn.findViewById(R.id.firstOTPEditText)).getText().toString());
        EditText email = signIn.findViewById(R.id.secondUIDEditText);
        // When a mobile number was the first identifier, the second panel asks for an email, with
        // the email input type.
        assertEquals("Enter email", email.getHint().toString());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, email.getInputType());
    }

    @Test
    public void signsUpAddingTheMobileAndSignedCallsWork() throws Exception {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        type(signIn, R.id.firstUIDEditText, "neha.new@example.com");
        type(signIn, R.id.passwordEditText, "secret12");
        signIn.findViewById(R.id.signInButton).performClick();
        ServerRule.waitFor(() -> signIn.findViewById(R.id.firstOTPRelativeLayout).isShown());

        // The email code has to be confirmed before the mobile number can be entered, and that
        // number then gets its own code.
        type(signIn, R.id.firstOTPEditText, codeSentTo("neha.new@example.com"));
        signIn.findViewById(R.id.firstOTPSubmitButton).performClick();
        ServerRule.waitFor(() -> signIn.findViewById(R.id.secondUIDRelativeLayout).isShown());
        type(signIn, R.id.secondUIDEditText, "9833012345");
        signIn.findViewById(R.id.secondUIDSubmitButton).performClick();
        ServerRule.waitFor(() -> signIn.findViewById(R.id.secondOTPRelativeLayout).isShown());
        type(signIn, R.id.secondOTPEditText, codeSentTo("9833012345"));
        signIn.findViewById(R.id.secondOTPSubmitButton).performClick();
        ServerRule.waitFor(signIn::isFinishing);
        assertEquals("Registration Successful!", ShadowToast.getTextOfLatestToast());

        // user_email only appears once the screen that sign-up started has been built, and it
        // arrives asynchronously, so it is polled.
        started(signIn);
        UserData userData = new UserData(signIn);
        ServerRule.waitFor(() -> userData.getKeyValue("user_email", "").equals("neha.new@example.com"));
    }

    @Test
    public void forgotPasswordRefusesAnEmptyFieldAndSendsTheEmail() throws Exception {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        signIn.findViewById(R.id.forgotPasswordTextView).performClick();
        ForgotPasswordActivity forgot = (ForgotPasswordActivity) started(signIn);

        // An empty email is refused with a toast, without waiting for the server.
        forgot.findViewById(R.id.submitButton).performClick();
        assertEquals("Please enter email", ShadowToast.getTextOfLatestToast());

        type(forgot, R.id.emailEditText, "asha.rao@example.com");
        forgot.findViewById(R.id.submitButton).performClick();
        assertEquals("A link to reset your password has been sent to asha.rao@example.com", errorText());
        // The reset text is checked in the message the server recorded for the address, not only
        // in the dialog.
        assertTrue(serverRule.server.getLastMessage("asha.rao@example.com").contains("reset your Dorlador password"));
    }

    /**
     * Robolectric's getNextStartedActivity takes the intent off the queue, so each call follows
     * the next screen only once. The same intent is passed to the build so that its extras reach
     * the new activity. If nothing was started, intent is null and this throws.
     */
    static Activity started(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    static String errorText() throws Exception {
        // Other dialogs may come and go first, so this waits until the latest dialog is an
        // ErrorDialog that is showing.
        ServerRule.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ErrorDialog && ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.errorTextView)).getText().toString();
    }

    /**
     * Sets the text directly, with no key events; text watchers still run.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Keeps only the digits of the last message and returns the first four. For example, "ab 12-34
     * x56" gives 123456 and then 1234. A message with fewer than four digits throws
     * StringIndexOutOfBoundsException.
     */
    private String codeSentTo(String address) {
        return serverRule.server.getLastMessage(address).replaceAll("\\D", "").substring(0, 4);
    }

    /** A GSM SMS-DELIVER PDU in the 7-bit alphabet, which matches ASCII for letters, digits, space and ':'. */
    private static byte[] smsPdu(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0);
        pdu.write(4);
        // The address length counts digits, not the bytes that follow.
        pdu.write(from.length());
        pdu.write(0x81);
        // Digits are packed in pairs, the second digit of each pair going into the high nibble,
        // and 0xF pads an odd count. For example, "5556" gives 0x55 and then 0x65.
        for (int i = 0; i < from.length(); i += 2) {
            pdu.write((i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF) << 4 | from.charAt(i) - '0');
        }
        pdu.writeBytes(new byte[]{0, 0, 0x42, 0x10, 0x10, 0, 0, 0, 0});
        // The length is the number of characters, each packed as seven bits, not the number of
        // bytes written below.
        pdu.write(text.length());
        // acc holds bits not yet written and bits counts them; every character adds seven bits,
        // and whole bytes are emitted from the low end.
        int bits = 0, acc = 0;
        for (char c : text.toCharArray()) {
            acc |= c << bits;
            // For "AB": A (65) leaves 7 bits. B shifted left by 7 makes acc 0x2141 with 14 bits,
            // so 0x41 is written and 0x21 is kept with 6 bits.
            for (bits += 7; bits >= 8; bits -= 8, acc >>= 8) {
                pdu.write(acc & 0xFF);
            }
        }
        // The final partial byte, 0x21 in that example, is flushed here.
        if (bits > 0) {
            pdu.write(acc);
        }
        return pdu.toByteArray();
    }
}
