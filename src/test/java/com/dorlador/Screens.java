/*
 * Test helpers that follow screen changes under Robolectric. next polls the main looper until an
 * activity records a started intent, checks that intent's target class and builds that activity
 * from it. payWithPayU chains two such steps with the PayU gateway screen in between, handing the
 * gateway's result back to PUActivity by hand. Contacts serves a one-contact book through a
 * ContentProvider registered under the contacts authority.
 */
package com.dorlador;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.dorlador.PClasses.PActivity;
import com.dorlador.PClasses.PUActivity;
import com.dorlador.dorlador.R;
import com.dorlador.dorlador.ThankYouActivity;
import com.payu.payuui.Activity.PayUBaseActivity;

import org.robolectric.Robolectric;

/**
 * Moves on to the screen an activity starts, as the device would, and holds the device's contacts.
 */
public class Screens {

    /** Waits until the activity starts another one, then creates and shows that one. */
    public static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        // peek leaves the intent queued and get on the next line removes it, so a later next on
        // the same activity sees the following start.
        ServerRule.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A failure here means the activity started a different screen than the test expected.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Pays on the PayU screen from the payment screen and returns the result screen it opens. */
    public static ThankYouActivity payWithPayU(PActivity payment) throws Exception {
        payment.findViewById(R.id.button_PayUMoney).performClick();
        PUActivity payU = next(payment, PUActivity.class);
        // PUActivity starts the gateway screen by itself, so the helper waits for that intent.
        ServerRule.waitFor(() -> shadowOf(payU).peekNextStartedActivity() != null);
        Intent gateway = shadowOf(payU).getNextStartedActivity();
        PayUBaseActivity gatewayScreen = Robolectric.buildActivity(PayUBaseActivity.class, gateway).setup().get();
        // The gateway screen's result code and intent are final only once it is finishing.
        ServerRule.waitFor(gatewayScreen::isFinishing);
        // Robolectric does not pass results between these activities by itself, so the gateway's
        // result is delivered to PUActivity here, before waiting for the thank-you screen.
        shadowOf(payU).receiveResult(gateway, shadowOf(gatewayScreen).getResultCode(), shadowOf(gatewayScreen).getResultIntent());
        return next(payU, ThankYouActivity.class);
    }

    /** The picker's answer for the contact put in Contacts. */
    public static Intent pickedContact() {
        // The URI ends in id 1, the only id Contacts.query returns.
        return new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "1"));
    }

    /** The contacts book: one contact, id 1. */
    public static class Contacts extends ContentProvider {

        private static String name, email;
        private static String[] phones;

        /**
         * The fields are static because Robolectric creates the provider instance itself. put must
         * run before a screen queries, and each call replaces the previous contact.
         */
        public static void put(String name, String email, String... phones) {
            Contacts.name = name;
            Contacts.email = email;
            Contacts.phones = phones;
            Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Paths under /contacts get a one-row contact lookup, and HAS_PHONE_NUMBER is "1" only
            // when at least one phone was given.
            if (uri.getPath().startsWith("/contacts")) {
                MatrixCursor contact = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
                contact.addRow(new Object[]{"1", name, phones.length > 0 ? "1" : "0"});
                return contact;
            }
            MatrixCursor rows = new MatrixCursor(new String[]{ContactsContract.Data.DATA1});
            // Any other path is a data query: a path ending in phones yields one row per phone,
            // and every other path yields the single e-mail row, whatever the selection arguments.
            for (String row : uri.getPath().endsWith("phones") ? phones : new String[]{email}) {
                rows.addRow(new Object[]{row});
            }
            return rows;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
