/*
 * Walks the screens reached from MainActivity's navigation drawer against ServerRule's server:
 * received and sent vouchers, transactions, notifications, terms and FAQ. Users and vouchers are
 * seeded through ServerRule and Vouchers before launch, and the tests then read the rows the list
 * adapters build. firstRow taps a drawer position and polls until the named list has at least one
 * row, because lists fill only after a network reply. The positions used map to 0 notifications, 2
 * received, 3 sent, 4 FAQ, 6 terms and 7 transactions. All helpers act on the activity field that
 * launch sets.
 */
package com.dorlador.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlador.Retrofit_API.RetrofitClient;
import com.dorlador.ServerRule;
import com.dorlador.Vouchers;
import com.dorlador.adapter.ReceivedDorladorAdapter;
import com.dorlador.adapter.SentDorladorAdapter;
import com.dorlador.dialog.ErrorDialog;
import com.dorlador.dorlador.DorladorApplication;
import com.dorlador.dorlador.MainActivity;
import com.dorlador.dorlador.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {

    @Rule
    public ServerRule serverRule = new ServerRule();

    private MainActivity activity;

    @Test
    public void receivedAndSentVouchersShowTheirRowsAndTheArrowTogglesARow() throws Exception {
        // The signed-in user starts with a balance of 1000, and signIn's result array is what
        // Vouchers.send takes as the sender.
        String[] user = serverRule.signIn("meera@example.com", "9000000001", 1000);
        String[] friend = serverRule.server.addUser("ravi@example.com", "9000000002", "secret12", "Ravi", "Kumar", 1000);
        // Vouchers.send takes the sender, the recipient's email, the amount, a colour code, a
        // message-type code and the message. The assertions below show colour 2 with type 1 drawn
        // as green_thank_you, and colour 3 with type 2 drawn as blue_happy_birthday.
        Vouchers.send(serverRule, friend, "meera@example.com", 300, 2, 1, "Enjoy");
        Vouchers.send(serverRule, user, "ravi@example.com", 500, 3, 2, "Happy birthday");
        launch();

        View row = firstRow(2, R.id.receivedDorladorListView);
        assertEquals("Ravi Kumar", text(row, R.id.senderNameTextView));
        assertEquals("Balance: \u20B9 300", text(row, R.id.cardAmountTextView));
        assertEquals("Enjoy", text(row, R.id.messageTextView));
        assertEquals(R.drawable.green_thank_you, imageOf(row, R.id.cardImageView));
        // A row starts collapsed: the message section stays hidden until the arrow area is tapped.
        assertEquals(View.GONE, row.findViewById(R.id.messageRelativeLayout).getVisibility());
        // Each tap toggles the same row, so two taps return it to its collapsed state with the
        // down arrow.
        row.findViewById(R.id.upDownToggleRelativeLayout).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.messageRelativeLayout).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.receivedDateRelativeLayout).getVisibility());
        assertEquals(R.drawable.up_arrow, imageOf(row, R.id.upDownToggleImageView));
        row.findViewById(R.id.upDownToggleRelativeLayout).performClick();
        assertEquals(View.GONE, row.findViewById(R.id.messageRelativeLayout).getVisibility());
        assertEquals(R.drawable.down_arrow, imageOf(row, R.id.upDownToggleImageView));

        // Position 3 is the sent screen, which reuses the received screen's list id, so the
        // fragment type is checked to tell the two apart.
        row = firstRow(3, R.id.receivedDorladorListView);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout) instanceof SentDorladorFragment);
        // On a sent row the name field is expected to read "ravi", not the friend's full name.
        assertEquals("ravi", text(row, R.id.senderNameTextView));
        assertEquals("Balance: \u20B9 500", text(row, R.id.cardAmountTextView));
        assertEquals(R.drawable.blue_happy_birthday, imageOf(row, R.id.cardImageView));
        row.findViewById(R.id.upDownToggleRelativeLayout).performClick();
        assertEquals("Happy birthday", text(row, R.id.messageTextView));
        assertEquals(View.VISIBLE, row.findViewById(R.id.messageRelativeLayout).getVisibility());
    }

    @Test
    public void aVoucherRowMissingAFieldIsLeftOutOfTheReceivedAndSentLists() throws Exception {
        launch();
        // This row carries every key the adapters read, including comments, purchase date, colour
        // and message type.
        JSONObject full = new JSONObject().put("dorlador_amt", "300").put("from_user_name", "Ravi Kumar")
                .put("to_user_name", "Ravi Kumar").put("from_user_image_path", "").put("to_user_image_path", "")
                .put("comments", "Enjoy").put("dorlador_purchase_date", "01 Jan 2026").put("dorlador_color", 2).put("dorlador_msg_type", 1);
        // The first row lacks comments, date, colour and message type. Both adapters must drop it,
        // leaving one row, and that row is the full one.
        JSONArray rows = new JSONArray().put(new JSONObject().put("dorlador_amt", "100").put("from_user_name", "Asha")
                .put("to_user_name", "Asha").put("from_user_image_path", "").put("to_user_image_path", "")).put(full);
        // The same array goes through both adapters, and each must filter identically.
        for (BaseAdapter adapter : new BaseAdapter[]{new ReceivedDorladorAdapter(activity, rows), new SentDorladorAdapter(activity, rows)}) {
            assertEquals(1, adapter.getCount());
            View row = adapter.getView(0, null, null);
            assertEquals("Balance: \u20B9 300", text(row, R.id.cardAmountTextView));
            assertEquals("Ravi Kumar", text(row, R.id.senderNameTextView));
            assertEquals("Enjoy", text(row, R.id.messageTextView));
        }
    }

    @Test
    public void leavingAListScreenBeforeItsRequestFailsShowsNothingOnTheNextScreen() throws Exception {
        serverRule.signIn("meera@example.com", "9000000001", 0);
        launch();
        // Stopping the server makes every request the screens send fail.
        serverRule.server.stop();
        // The Retrofit instance's call factory is its OkHttpClient, whose dispatcher counts the
        // calls still in flight.
        OkHttpClient client = (OkHttpClient) RetrofitClient.getRetrofitInstance().callFactory();
        // Each entry opens a screen that starts a request: notifications, received, sent,
        // transactions, and a redeemed voucher's detail.
        for (Runnable open : new Runnable[]{() -> tapDrawerRow(0), () -> tapDrawerRow(2), () -> tapDrawerRow(3),
                () -> tapDrawerRow(7), () -> activity.showRedeemedDetail("1")}) {
            open.run();
            activity.getSupportFragmentManager().executePendingTransactions();
            // the failure is handed to the main thread, which runs it only after the user has left
            while (client.dispatcher().runningCallsCount() > 0) {
                // This busy-waits in 20 ms steps until no call is running, so the failure callback
                // is queued but not yet run.
                Thread.sleep(20);
            }
            // Position 6, the terms screen, replaces the failed screen. The idle then runs the
            // queued failure, and that failure must not raise an ErrorDialog over the new screen.
            tapDrawerRow(6);
            activity.getSupportFragmentManager().executePendingTransactions();
            ShadowLooper.idleMainLooper();
            assertFalse(ShadowDialog.getLatestDialog() instanceof ErrorDialog);
        }
    }

    @Test
    public void aNewUsersReceivedSentAndTransactionListsShowTheirEmptyState() throws Exception {
        serverRule.signIn("meera@example.com", "9000000001", 0);
        launch();
        // The received and sent screens share the empty-state and list-container ids, so one check
        // serves both.
        for (int drawerRow : new int[]{2, 3}) {
            tapDrawerRow(drawerRow);
            // findViewById can return null until the new fragment's view is attached, hence the
            // null check before reading visibility.
            ServerRule.waitFor(() -> activity.findViewById(R.id.emptyDataRelativeLayout) != null
                    && activity.findViewById(R.id.emptyDataRelativeLayout).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, activity.findViewById(R.id.receivedDorladorListLinearLayout).getVisibility());
        }
        // The transactions screen has its own empty-state text view instead of the shared layout.
        tapDrawerRow(7);
        ServerRule.waitFor(() -> activity.findViewById(R.id.zeroTransactionTextView) != null
                && activity.findViewById(R.id.zeroTransactionTextView).getVisibility() == View.VISIBLE);
        assertEquals("You do not have any transaction yet....", ((TextView) activity.findViewById(R.id.zeroTransactionTextView)).getText().toString());
    }

    @Test
    public void transactionsShowReferenceAmountDateAndStatus() throws Exception {
        String[] user = serverRule.signIn("meera@example.com", "9000000001", 1000);
        serverRule.server.addUser("ravi@example.com", "9000000002", "secret12", "Ravi", "Kumar", 0);
        Vouchers.send(serverRule, user, "ravi@example.com", 250, 1, 0, "");
        launch();

        // Sending 250 to the friend leaves one transaction for the sender. Its reference is TXN
        // followed by digits, and its date follows a pattern such as "05 Mar 2024 09:41 AM".
        View row = firstRow(7, R.id.transcationsListView);
        assertTrue(text(row, R.id.referenceNumberTextView).matches("Reference No TXN\\d+"));
        assertEquals("\u20B9 250", text(row, R.id.amountTextView));
        assertTrue(text(row, R.id.titleTextView).startsWith("Payment for order ORD"));
        assertEquals("Successful", text(row, R.id.orderMessageTextView));
        assertTrue(text(row, R.id.dateTimeTextView).matches("\\d{2} \\w{3} \\d{4} \\d{2}:\\d{2} [AP]M"));
    }

    @Test
    public void notificationsListATapCopiesTheVoucherCodeAndTheScreenViewIsTracked() throws Exception {
        serverRule.signIn("meera@example.com", "9000000001", 0);
        String[] friend = serverRule.server.addUser("ravi@example.com", "9000000002", "secret12", "Ravi", "Kumar", 1000);
        // Vouchers.send returns the voucher code, which the notification text and the clipboard
        // must both carry.
        String code = Vouchers.send(serverRule, friend, "meera@example.com", 300, 4, 1, "");
        launch();

        View row = firstRow(0, R.id.notification_list);
        // The notification text has no space between ₹ and the amount, unlike the voucher rows' "₹
        // 300".
        assertEquals("Ravi Kumar sent you a Dorlador voucher of \u20B9300", text(row, R.id.send_text));
        assertTrue(text(row, R.id.msg_text).endsWith(" code is " + code));
        assertEquals(R.drawable.notifi_card_red, imageOf(row, R.id.dorlador_card_img));
        ListView list = activity.findViewById(R.id.notification_list);
        // Tapping a notification copies its voucher code to the clipboard and toasts a message
        // starting with "Copied".
        list.performItemClick(row, 0, 0);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Copied"));

        // The adapter's last row is expected to fail the copy, giving the "Could not Copy" toast.
        int last = list.getAdapter().getCount() - 1;
        list.performItemClick(list.getAdapter().getView(last, null, list), last, 0);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Could not Copy"));

        // The application's default tracker records hits in order; the first one must name the
        // notification screen.
        assertEquals("Notification Fragment", ((DorladorApplication) activity.getApplication())
                .getDefaultTracker().getHits().get(0).get("screenName"));
    }

    @Test
    public void termsOpenInTheWebViewAndFaqListsTheServersQuestions() throws Exception {
        launch();
        tapDrawerRow(6);
        ShadowLooper.idleMainLooper();
        // The terms screen loads a page into its WebView, and the shadow keeps the last URL
        // loaded.
        String url = shadowOf((WebView) activity.findViewById(R.id.termsWebView)).getLastLoadedUrl();
        assertEquals(serverRule.server.getBaseUrl() + "/users/terms-and-conditions", url);
        // Opening the URL directly proves the server actually serves the terms page at that path.
        assertTrue(new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8).contains("<h2>Terms and Conditions</h2>"));

        View row = firstRow(4, R.id.faqListView);
        // Opening the FAQ also changes the shared toolbar title.
        assertEquals("FAQ", ((TextView) activity.findViewById(R.id.toolbarTitle)).getText().toString());
        assertEquals("What is a Dorlador voucher?", text(row, R.id.questionTextView));
        assertTrue(text(row, R.id.answerTextView).startsWith("A prepaid digital gift voucher."));
    }

    private void launch() {
        // No drawer tap here, so the activity stays on whatever screen it starts with.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    /** Taps a drawer row and returns the first row of the list the screen loads. */
    private View firstRow(int drawerRow, int listId) throws Exception {
        tapDrawerRow(drawerRow);
        // The list is filled only after the server replies, so its existence, adapter and row
        // count are all checked on each poll.
        ServerRule.waitFor(() -> {
            ListView list = activity.findViewById(listId);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });
        ListView list = activity.findViewById(listId);
        // getView with a null convertView builds a fresh row from the adapter's data rather than
        // returning the row on screen.
        return list.getAdapter().getView(0, null, list);
    }

    private void tapDrawerRow(int position) {
        ListView drawer = activity.findViewById(R.id.drawerListView);
        // The row's own view is built and passed so click listeners that read it get a real view;
        // the position doubles as the id.
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
    }

    private static int imageOf(View row, int id) {
        // This returns the resource id the row's drawable was created from, which the tests
        // compare with R.drawable constants.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
