/*
 * Covers Google, Facebook and LinkedIn sign-in started from SignInActivity. Each provider's
 * account details go into system properties before the screen is built, and forgetAccounts clears
 * them after every test so that no account carries into the next one. signInWith taps a provider
 * icon, runs the activity it starts for a result until that activity finishes, and hands the
 * result back to SignInActivity. SignInActivity then either asks for a mobile number to register
 * or signs straight in. The registering flows finish the mobile check with text from the server's
 * last message to that number.
 */
package com.dorlador.dorlador;

import static com.dorlador.dorlador.SignInActivityTest.started;
import static com.dorlador.dorlador.SignInActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.dorlador.ServerRule;
import com.dorlador.util.UserData;
import com.linkedin.platform.utils.Constants;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest {

    @Rule
    public ServerRule serverRule = new ServerRule();

    @After
    public void forgetAccounts() {
        // This clears every property any test here sets; clearing one that was never set does
        // nothing.
        for (String name : new String[]{"gms.account.id", "gms.account.email", "gms.account.given_name", "fb.account.id", "fb.account.email", "linkedin.account.id", "linkedin.account.first_name"}) {
            System.clearProperty(name);
        }
    }

    @Test
    public void googleSignInOfANewUserFromTheBuyScreenRegistersTheMobileAndReturnsOk() throws Exception {
        System.setProperty("gms.account.id", "g-1001");
        System.setProperty("gms.account.email", "vikram.g@example.com");
        System.setProperty("gms.account.given_name", "Vikram");
        // The extra marks a launch from the buy screen, and this flow is expected to end with the
        // sign-in screen finishing with RESULT_OK.
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, new Intent().putExtra("from_send_buy_dorlador", true)).setup().get();

        Activity google = signInWith(signIn, R.id.googleLoginImageView, Activity.RESULT_OK);
        // The Google screen must hand back the account's id, given name and email as extras.
        assertEquals("g-1001", shadowOf(google).getResultIntent().getStringExtra("gplus_id"));
        assertEquals("Vikram", shadowOf(google).getResultIntent().getStringExtra("user_fname"));
        assertEquals("vikram.g@example.com", shadowOf(google).getResultIntent().getStringExtra("user_email"));
        // A new Google user is asked for a phone number as soon as the result arrives, without any
        // waiting.
        assertTrue(signIn.findViewById(R.id.secondUIDRelativeLayout).isShown());
        assertEquals("Enter phone number", ((EditText) signIn.findViewById(R.id.secondUIDEditText)).getHint().toString());

        type(signIn, R.id.secondUIDEditText, "9850012345");
        signIn.findViewById(R.id.secondUIDSubmitButton).performClick();
        ServerRule.waitFor(() -> signIn.findViewById(R.id.secondOTPRelativeLayout).isShown());
        // The code is taken as the last message's text from index 24 onwards.
        type(signIn, R.id.secondOTPEditText, serverRule.server.getLastMessage("9850012345").substring(24));
        signIn.findViewById(R.id.secondOTPSubmitButton).performClick();
        ServerRule.waitFor(signIn::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
    }

    @Test
    public void facebookSignInOfAUserWithAVerifiedMobileGoesHome() throws Exception {
        // From the assertions below, element 0 of the returned array is the stored user_id and
        // element 1 is the secret_key.
        String[] user = serverRule.server.addUser("meera.fb@example.com", "9871012345", "secret12", "Meera", "Iyer", 300);
        System.setProperty("fb.account.id", "fb-2002");
        System.setProperty("fb.account.email", "meera.fb@example.com");
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();

        // The Facebook screen is expected to finish with result code 20, not RESULT_OK.
        signInWith(signIn, R.id.facebookLoginImageView, 20);
        UserData userData = new UserData(signIn);
        assertEquals(user[0], userData.getKeyValue("user_id", ""));
        assertEquals(user[1], userData.getKeyValue("secret_key", ""));
        assertEquals("1", userData.getKeyValue("fb_login_type", ""));
        assertTrue(signIn.isFinishing());
        // A user whose mobile is verified skips the number panel, and sign-in goes straight to
        // MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void linkedInSignInOfANewUserRegistersWithTheMobile() throws Exception {
        // Only an id and a first name are set for LinkedIn, so the number panel is expected to
        // follow.
        System.setProperty("linkedin.account.id", "li-3003");
        System.setProperty("linkedin.account.first_name", "Ravi");
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();

        signInWith(signIn, R.id.linkedInLoginImageView, Activity.RESULT_OK);
        type(signIn, R.id.secondUIDEditText, "9840012345");
        signIn.findViewById(R.id.secondUIDSubmitButton).performClick();
        ServerRule.waitFor(() -> signIn.findViewById(R.id.secondOTPRelativeLayout).isShown());
        type(signIn, R.id.secondOTPEditText, serverRule.server.getLastMessage("9840012345").substring(24));
        signIn.findViewById(R.id.secondOTPSubmitButton).performClick();
        ServerRule.waitFor(signIn::isFinishing);
        assertEquals("Registration Successful!", ShadowToast.getTextOfLatestToast());
        // The LinkedIn id must be stored before the next screen is built.
        assertEquals("li-3003", new UserData(signIn).getKeyValue("linkedin_id", ""));

        started(signIn);
        // The first name only appears once the following screen has been built, so it is polled.
        ServerRule.waitFor(() -> new UserData(signIn).getKeyValue("user_fname", "").equals("Ravi"));
    }

    /** Taps the icon, runs the sign-in screen it opens until it finishes, and hands its result back. */
    private Activity signInWith(SignInActivity signIn, int iconId, int expectedResult) throws Exception {
        signIn.findViewById(iconId).performClick();
        // The request is peeked without removing it, so its request code can go back with the
        // result; started then removes it from the queue, which is why the peek has to come first.
        Intent request = shadowOf(signIn).peekNextStartedActivityForResult().intent;
        Activity social = started(signIn);
        // The LinkedIn screen loads a page first, so this waits until a URL is loaded and the
        // WebView client is in place. It then feeds that client a redirect to the callback URL,
        // carrying a token and a verifier for the client to handle.
        if (social instanceof LinkedInActivity) {
            WebView webView = social.findViewById(R.id.webView);
            ServerRule.waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);
            shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, Constants.OAUTH_CALLBACK_URL + "?oauth_token=stand-in&oauth_verifier=52817");
        }
        ServerRule.waitFor(social::isFinishing);
        // The result code is checked here, before it is forwarded to the sign-in screen.
        assertEquals(expectedResult, shadowOf(social).getResultCode());
        // The sign-in screen's result handler runs with the request code of the peeked intent.
        shadowOf(signIn).receiveResult(request, shadowOf(social).getResultCode(), shadowOf(social).getResultIntent());
        return social;
    }
}
