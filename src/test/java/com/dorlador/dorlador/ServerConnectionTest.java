/*
 * Robolectric tests for how MainActivity talks to the test server. A signed-in start fills the
 * drawer header from the server's profile. A wrong stored secret key and a stopped server each end
 * in ErrorDialog with a fixed message. UtilClass.authorizeRequestHeader is checked to sign the
 * URL, body and key together. The server tests sign in through ServerRule before building the
 * activity, and errorText reads the message ErrorDialog shows in errorTextView.
 */
package com.dorlador.dorlador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlador.ServerRule;
import com.dorlador.dialog.ErrorDialog;
import com.dorlador.util.UserData;
import com.dorlador.util.UtilClass;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ServerConnectionTest {

    @Rule
    public ServerRule serverRule = new ServerRule();

    @Test
    public void signedInStartShowsTheProfileInTheDrawerHeader() throws Exception {
        serverRule.signIn("meera@example.com", "9886011111", 750.5);
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final TextView name = activity.findViewById(R.id.userNameTextView);
        // The header name comes from the server, so the test waits for it instead of reading it
        // right after setup.
        ServerRule.waitFor(() -> name.getText().toString().equals("Meera Iyer"));

        // A balance of 750.5 keeps its decimal and is shown as "₹ 750.5".
        assertEquals("\u20B9 750.5", ((TextView) activity.findViewById(R.id.totalDorladorBalanceTextView)).getText().toString());
        String photo = new UserData(activity).getKeyValue("user_img", "");
        // The stored photo URL must lie under the test server's /images/ path; the URL itself is
        // the failure message.
        assertTrue(photo, photo.startsWith(serverRule.server.getBaseUrl() + "/images/"));
        final ImageView photoView = activity.findViewById(R.id.userProfileImageView);
        ServerRule.waitFor(() -> shadowOf(photoView.getDrawable()).getCreatedFromResId() != R.drawable.loading);
        ListView menu = activity.findViewById(R.id.drawerListView);
        TextView lastRow = menu.getAdapter().getView(10, null, menu).findViewById(R.id.drawerListViewItemTextView);
        // Signed in, the last drawer row, index 10, reads Sign Out instead of Sign In.
        assertEquals("Sign Out", lastRow.getText().toString());
    }

    @Test
    public void aWrongSecretKeyIsRefusedWithTheServersMessage() throws Exception {
        serverRule.signIn("meera@example.com", "9886011111", 100);
        // Overwrites the stored secret key after sign-in, so the next signed request fails the
        // server's check.
        new UserData(RuntimeEnvironment.getApplication()).setKeyValue("secret_key", "not-the-key");
        Robolectric.buildActivity(MainActivity.class).setup();
        ServerRule.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ErrorDialog);

        assertEquals("Session expired. Please sign in again.", errorText(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void aCallToAStoppedServerAsksToCheckTheConnection() throws Exception {
        serverRule.signIn("meera@example.com", "9886011111", 100);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The server is stopped after start, so only calls made from here on fail, and drawer row
        // 7 makes one.
        serverRule.server.stop();
        ListView menu = activity.findViewById(R.id.drawerListView);
        menu.performItemClick(null, 7, 7);
        ServerRule.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ErrorDialog);

        assertEquals("Please check your Internet Connection", errorText(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void theSignatureCoversUrlBodyAndKey() {
        String url = "https://api.prepaid.example/account-info";
        String signature = UtilClass.authorizeRequestHeader(url, null, "k1");
        // The signature for this input is 64 characters long.
        assertEquals(64, signature.length());
        // A null body and an empty body give the same signature, while a change to the body, URL
        // or key gives a different one.
        assertEquals(signature, UtilClass.authorizeRequestHeader(url, "", "k1"));
        assertNotEquals(signature, UtilClass.authorizeRequestHeader(url, "{}", "k1"));
        assertNotEquals(signature, UtilClass.authorizeRequestHeader(url + "/1", null, "k1"));
        assertNotEquals(signature, UtilClass.authorizeRequestHeader(url, null, "k2"));
    }

    private String errorText(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.errorTextView)).getText().toString();
    }
}
