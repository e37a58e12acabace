/*
 * Robolectric tests for two drawer rows of MainActivity: position 10, which asks a signed-in user
 * before signing out, and position 8, which shares the app's store link. Sign-out is checked both
 * ways. No keeps the stored user id and the activity, while Yes clears the stored credentials,
 * starts SignInActivity and finishes MainActivity.
 */
package com.dorlador.dorlador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.dorlador.ServerRule;
import com.dorlador.dialog.LogoutDialog;
import com.dorlador.util.UserData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountDrawerTest {

    @Rule
    public ServerRule serverRule = new ServerRule();

    @Test
    public void signOutAsksFirstAndYesSignsOut() {
        String[] user = serverRule.signIn("kavya@example.com", "9810012345", 100);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = main.findViewById(R.id.drawerListView);
        UserData userData = new UserData(main);

        drawer.performItemClick(null, 10, 10);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LogoutDialog);
        dialog.findViewById(R.id.noButton).performClick();
        assertFalse(dialog.isShowing());
        // No must leave the stored user id equal to the one signIn returned.
        assertEquals(user[0], userData.getKeyValue("user_id", ""));
        assertFalse(main.isFinishing());

        drawer.performItemClick(null, 10, 10);
        ShadowDialog.getLatestDialog().findViewById(R.id.yesButton).performClick();
        // Yes clears both user_id and secret_key to empty strings, so the stored session is gone
        // when SignInActivity starts.
        assertEquals("", userData.getKeyValue("user_id", ""));
        assertEquals("", userData.getKeyValue("secret_key", ""));
        assertEquals(SignInActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void shareSendsTheAppLink() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ListView) main.findViewById(R.id.drawerListView)).performItemClick(null, 8, 8);

        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // Only the end of the text is fixed: a space and then the store link, after whatever
        // message comes first.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(" https://play.google.com/store/apps/details?id=com.dorlador.dorlador"));
    }
}
