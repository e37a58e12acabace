package com.dorlador;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorlador.server.DorladorServer;
import com.dorlador.util.UserData;
import com.squareup.picasso.PicassoProvider;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * Runs the replacement server on a free local port for one test and points the app at it, with
 * the content providers the device would start from the manifest.
 */
public class ServerRule extends ExternalResource {

    public DorladorServer server;

    @Override
    protected void before() throws Throwable {
        // Port 0 lets the system pick a free port, so tests never clash on a fixed one.
        server = DorladorServer.start(0);
        // Set before any activity is built so the app reaches this server.
        System.setProperty("dorlador.server", server.getBaseUrl());
        // Robolectric does not start manifest providers. The authority must match the one the
        // app's manifest gives Picasso.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.dorlador.dorlador.com.squareup.picasso");
    }

    @Override
    protected void after() {
        // Cleared so a later test cannot reach a stopped server.
        System.clearProperty("dorlador.server");
        server.stop();
    }

    /**
     * Adds a verified account on the server and stores its session as sign-in does; returns {uid, secretKey}.
     */
    public String[] signIn(String email, String mobile, double balance) {
        // Password and names are fixed, so every account signIn makes shares one display name.
        String[] user = server.addUser(email, mobile, "secret12", "Meera", "Iyer", balance);
        UserData userData = new UserData(RuntimeEnvironment.getApplication());
        userData.setKeyValue("user_id", user[0]);
        userData.setKeyValue("secret_key", user[1]);
        // Stored as the double's text: 750 becomes "750.0".
        userData.setKeyValue("total_dorlador", String.valueOf(balance));
        return user;
    }

    /**
     * Runs the main looper until the condition holds; replies arrive from the network threads.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idle before each check so posted replies are handled; a condition already true
            // returns without sleeping.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws, which ends the loop after the 15 seconds.
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }
}
