/*
 * Robolectric tests for the settings dialog opened from MainActivity's drawer. They cover the
 * notification switch and its stored flag, the change-password screen with its checks and its
 * effect on later sign-ins, and connecting or disconnecting Google and Facebook. The tests supply
 * the Google and Facebook account id and email as JVM system properties, set before a flow starts
 * and cleared after each test. The private helpers open the dialog at drawer position 9, build
 * whichever activity was last started from the intent Robolectric recorded, and fill EditText
 * fields from id and text pairs.
 */
package com.dorlador.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.dorlador.ServerRule;
import com.dorlador.dorlador.ChangePasswordActivity;
import com.dorlador.dorlador.FBLoginActivity;
import com.dorlador.dorlador.MainActivity;
import com.dorlador.dorlador.R;
import com.dorlador.dorlador.SignInActivity;
import com.dorlador.util.UserData;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsDialogTest {

    @Rule
    public ServerRule serverRule = new ServerRule();

    /**
     * System properties are JVM-wide and survive between tests, so an account id left set could
     * change what later tests see.
     */
    @After
    public void forgetAccounts() {
        System.clearProperty("gms.account.id");
        System.clearProperty("fb.account.id");
        System.clearProperty("fb.account.email");
    }

    @Test
    public void notificationsSwitchIsStoredAndSaysSo() {
        serverRule.signIn("anu@example.com", "9810012345", 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SwitchCompat notifications = openSettings(main).findViewById(R.id.notificationsSwitch);
        // The switch starts checked when nothing has been stored.
        assertTrue(notifications.isChecked());
        notifications.performClick();
        assertEquals("Notification off", ShadowToast.getTextOfLatestToast());
        // Closing and reopening the dialog shows whether the switch state was stored, not just
        // held in the view.
        ShadowDialog.getLatestDialog().findViewById(R.id.closeDialogImageView).performClick();

        SwitchCompat again = openSettings(main).findViewById(R.id.notificationsSwitch);
        assertFalse(again.isChecked());
        again.performClick();
        assertEquals("Notification on", ShadowToast.getTextOfLatestToast());
        // Switching back on stores notification_flag as 1, read here as an int.
        assertEquals(1, new UserData(main).getKeyValue("notification_flag", 0));
    }

    @Test
    public void changedPasswordSignsInAndTheOldOneNoLonger() throws Exception {
        serverRule.signIn("isha@example.com", "9840012345", 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openSettings(main).findViewById(R.id.changePasswordLinearLayout).performClick();
        // The row starts ChangePasswordActivity, built here from the recorded intent.
        ChangePasswordActivity change = (ChangePasswordActivity) started(main);
        fill(change, R.id.oldPasswordEditText, "secret12", R.id.newPasswordEditText, "fresh789", R.id.confirmPasswordEditText, "fresh789");
        change.findViewById(R.id.changePasswordButton).performClick();
        // The screen finishes on success, so waiting for that means waiting for the server's
        // reply.
        ServerRule.waitFor(change::isFinishing);
        assertEquals("Password changed successfully", ShadowToast.getTextOfLatestToast());

        // Signs in with the old password and then the new one, each on a fresh SignInActivity.
        // Only the new password may finish the screen; the old one must end in ErrorDialog.
        for (String password : new String[]{"secret12", "fresh789"}) {
            SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
            fill(signIn, R.id.firstUIDEditText, "isha@example.com", R.id.passwordEditText, password);
            signIn.findViewById(R.id.signInButton).performClick();
            // Waiting for either outcome lets the assertion below tell success from refusal,
            // instead of waiting only for the success path.
            ServerRule.waitFor(() -> signIn.isFinishing() || ShadowDialog.getLatestDialog() instanceof ErrorDialog);
            assertEquals(password.equals("fresh789"), signIn.isFinishing());
        }
    }

    @Test
    public void changePasswordRefusesEmptyFieldsAMismatchAndAWrongOldPassword() throws Exception {
        serverRule.signIn("isha@example.com", "9840012345", 0);
        // Built directly, without the settings dialog, since only the screen's own checks are
        // tested.
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // The checks run in order: an empty old password is reported first, then an empty new
        // password, then a mismatch with the confirmation, and only after that is the server
        // asked.
        change.findViewById(R.id.changePasswordButton).performClick();
        assertEquals("Please enter old password", ShadowToast.getTextOfLatestToast());
        fill(change, R.id.oldPasswordEditText, "secret12");
        change.findViewById(R.id.changePasswordButton).performClick();
        assertEquals("Please enter new password", ShadowToast.getTextOfLatestToast());
        // "fresh789" and "fresh780" differ in the last digit, so the mismatch message is expected.
        fill(change, R.id.newPasswordEditText, "fresh789", R.id.confirmPasswordEditText, "fresh780");
        change.findViewById(R.id.changePasswordButton).performClick();
        assertEquals("Passwords do not match", ShadowToast.getTextOfLatestToast());

        // fill overwrites only the fields it is given, so the new password stays "fresh789".
        // Changing the old password to a wrong one and fixing the confirmation leaves only the
        // server's old-password check to fail.
        fill(change, R.id.oldPasswordEditText, "secret13", R.id.confirmPasswordEditText, "fresh789");
        change.findViewById(R.id.changePasswordButton).performClick();
        ServerRule.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ErrorDialog);
        assertEquals("Old password is incorrect", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.errorTextView)).getText().toString());
        // A refused change keeps the screen open.
        assertFalse(change.isFinishing());
    }

    @Test
    public void googleConnectsAndDisconnects() throws Exception {
        System.setProperty("gms.account.id", "g-4004");
        // The id set above is what must end up stored under g_login_type after connecting.
        connectsAndDisconnects(R.id.googleLinearLayout, R.id.googleTextView, "4. Connect with Google", "4. Disconnect with Google", "g_login_type", "g-4004");
    }

    @Test
    public void facebookConnectsAndDisconnects() throws Exception {
        System.setProperty("fb.account.id", "fb-5005");
        connectsAndDisconnects(R.id.facebookLinearLayout, R.id.facebookTextView, "3. Connect with Facebook", "3. Disconnect with Facebook", "fb_login_type", "fb-5005");
    }

    @Test
    public void aSignInStoringTheZeroFlagOffersConnect() throws Exception {
        // Registers the user directly on the server; FBLoginActivity then signs in with the
        // Facebook id and email set below.
        serverRule.server.addUser("dev.fb@example.com", "9871012345", "secret12", "Dev", "Rao", 0);
        System.setProperty("fb.account.id", "fb-6006");
        System.setProperty("fb.account.email", "dev.fb@example.com");
        FBLoginActivity facebook = Robolectric.buildActivity(FBLoginActivity.class).setup().get();
        ServerRule.waitFor(facebook::isFinishing);
        // The server is stopped before the dialog opens, so the labels below are checked against
        // what the Facebook sign-in left stored, with no further server replies.
        serverRule.server.stop();

        SettingsDialog settings = openSettings(Robolectric.buildActivity(MainActivity.class).setup().get());
        // After that sign-in Facebook shows Disconnect, while Google, never linked, still offers
        // Connect.
        assertEquals("3. Disconnect with Facebook", ((TextView) settings.findViewById(R.id.facebookTextView)).getText().toString());
        assertEquals("4. Connect with Google", ((TextView) settings.findViewById(R.id.googleTextView)).getText().toString());
    }

    /** Connects from the settings row, comes back to a new MainActivity whose account-info shows the link, then disconnects. */
    private void connectsAndDisconnects(int rowId, int labelId, String connect, String disconnect, String key, String id) throws Exception {
        serverRule.signIn("om@example.com", "9833012345", 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SettingsDialog settings = openSettings(main);
        assertEquals(connect, ((TextView) settings.findViewById(labelId)).getText().toString());
        settings.findViewById(rowId).performClick();
        // Clicking a connect row finishes MainActivity and starts the connecting screen, which is
        // built next from the recorded intent.
        assertTrue(main.isFinishing());
        Activity connecting = started(main);
        ServerRule.waitFor(connecting::isFinishing);

        // When done, the connecting screen starts a fresh MainActivity. The test then waits until
        // account info stores the linked id under the given key.
        MainActivity back = (MainActivity) started(connecting);
        ServerRule.waitFor(() -> new UserData(back).getKeyValue(key, "").equals(id));
        SettingsDialog again = openSettings(back);
        TextView label = again.findViewById(labelId);
        assertEquals(disconnect, label.getText().toString());
        // Disconnecting updates the same label in place, without a new activity, so the test waits
        // on the label object it already holds.
        again.findViewById(rowId).performClick();
        ServerRule.waitFor(() -> label.getText().toString().equals(connect));
    }

    /**
     * Position 9 of the drawer list opens the settings dialog, and the position is passed as the
     * row id too.
     */
    private static SettingsDialog openSettings(MainActivity main) {
        ((ListView) main.findViewById(R.id.drawerListView)).performItemClick(null, 9, 9);
        return (SettingsDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Takes the intent last started from the given activity, loads its target class by name and
     * sets it up with that intent, so the next screen runs as if launched. A target that is not an
     * Activity fails the asSubclass cast.
     */
    private static Activity started(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /**
     * Takes alternating view ids and texts, so two fields mean four arguments. An odd count throws
     * when the last id has no text after it.
     */
    private static void fill(Activity activity, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) activity.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }
}
