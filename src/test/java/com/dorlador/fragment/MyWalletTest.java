/*
 * Exercises the wallet home of MainActivity. It covers the two pager pages (the balance with a
 * popular-brand strip, and the brand grid of redeemed vouchers), the redeemed cards' slides with
 * barcode, flip and share, the search keyboard's effect on the tab bar, and the help overlays.
 * launch builds the activity and advances the main looper 200 ms so the pages' delayed loads run.
 * showPage taps a tab and then steps the looper and the pager's scroll frame by frame. ZXing reads
 * each barcode image back to prove it encodes the card number.
 */
package com.dorlador.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorlador.ServerRule;
import com.dorlador.Vouchers;
import com.dorlador.dorlador.MainActivity;
import com.dorlador.dorlador.R;
import com.dorlador.model.FlipAnimation;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MyWalletTest {

    @Rule
    public ServerRule serverRule = new ServerRule();

    private MainActivity activity;

    @Test
    public void walletShowsTheBalanceAndPopularBrandsAndABrandTapOpensItsRedeemScreen() throws Exception {
        serverRule.signIn("meera@example.com", "9000000001", 750);
        launch();

        RecyclerView strip = activity.findViewById(R.id.brand_horizontal_listview);
        // The strip must hold all six brands and have laid out at least one child, or
        // findViewHolderForAdapterPosition(0) below would return null.
        ServerRule.waitFor(() -> strip.getAdapter().getItemCount() == 6 && strip.getChildCount() > 0);
        // The balance the user signed in with, 750, appears at the end of the total label.
        assertTrue(text(R.id.totalDorladorTextView).endsWith(": \u20B9 750"));

        // Tapping the first brand opens its redeem screen, whose first and second fixed amount
        // fields are expected to read 500 and 1000.
        strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.brand_image).performClick();
        ServerRule.waitFor(() -> text(R.id.firstFixedTextView).equals("500"));
        assertTrue(shown() instanceof RedeemDorladorFragment);
        assertEquals("1000", text(R.id.secondFixedTextView));
    }

    @Test
    public void myBrandsGridFiltersAndATapShowsTheCardsWithBarcodeFlipListAndShare() throws Exception {
        String[] user = serverRule.signIn("meera@example.com", "9000000001", 5000);
        // Vouchers.redeem stores a redeemed voucher for the user under a brand id and code with an
        // amount. The brand redeemed with last argument 2 later shows two card slides.
        Vouchers.redeem(serverRule, user, "BR101", "URBTHR", 500, 2);
        Vouchers.redeem(serverRule, user, "BR102", "BRWHSE", 250, 1);
        launch();
        showPage(1);
        GridView grid = activity.findViewById(R.id.grid);
        ServerRule.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        // Grid cell 0 is expected to be the 250 voucher, with 365 days to expire.
        assertEquals("\u20B9 250", text(grid.getAdapter().getView(0, null, grid), R.id.amountTextView));
        assertEquals("Days to Expire: 365", text(grid.getAdapter().getView(0, null, grid), R.id.expiryDaysTextView));

        // Filtering runs as the search text changes, so counts update at once without idling the
        // looper.
        activity.findViewById(R.id.searchImageView).performClick();
        ((EditText) activity.findViewById(R.id.searchEditText)).setText("no such brand");
        assertEquals(0, grid.getAdapter().getCount());
        ((EditText) activity.findViewById(R.id.searchEditText)).setText("urban");
        assertEquals(1, grid.getAdapter().getCount());
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.bimg1).performClick();

        // The redeemed screen pages through one slide per card, and this voucher shows two.
        ServerRule.waitFor(() -> activity.findViewById(R.id.brandViewPager) != null
                && ((ViewPager) activity.findViewById(R.id.brandViewPager)).getChildCount() == 2);
        ViewPager slides = activity.findViewById(R.id.brandViewPager);
        assertTrue(shown() instanceof RedeemedDorladorFragment);
        // 100 ms of looper time lets the screen finish the work it posted after opening.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ListView list = activity.findViewById(R.id.redeemedDorladorListView);
        View slide = slides.getChildAt(0);
        String cardNo = text(slide, R.id.card_no);
        // The list's row 1 shows the first slide's card, so list row n+1 matches slide n; row 2 is
        // used for slide 1 below.
        assertEquals(cardNo, text(list.getAdapter().getView(1, null, list), R.id.voucherNumberTextView));
        assertTrue(cardNo.matches("\\d{16}"));
        assertTrue(text(slide, R.id.pin_no).matches("Pin \\d{6}"));
        // The expiry label has two spaces after "Date", followed by a date such as "05 Mar 2025".
        assertTrue(text(slide, R.id.expiry_date).matches("Expiry Date  \\d{2} \\w{3} \\d{4}"));
        Bitmap barcode = ((BitmapDrawable) ((ImageView) slide.findViewById(R.id.barcode_img)).getDrawable()).getBitmap();
        int[] pixels = new int[barcode.getWidth() * barcode.getHeight()];
        // getPixels writes one ARGB int per pixel row by row, the layout RGBLuminanceSource
        // expects.
        barcode.getPixels(pixels, 0, barcode.getWidth(), 0, 0, barcode.getWidth(), barcode.getHeight());
        Result decoded = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(barcode.getWidth(), barcode.getHeight(), pixels))));
        // HybridBinarizer turns the image into black and white, and MultiFormatReader must find a
        // CODE_128 barcode whose text is the card number.
        assertEquals(BarcodeFormat.CODE_128, decoded.getBarcodeFormat());
        assertEquals(cardNo, decoded.getText());

        slide.findViewById(R.id.dorlador_face_rl).performClick();
        // The face/back swap is checked only after the FlipAnimation on the card root has been run
        // to its last frame.
        finishAnimation(slide.findViewById(R.id.dorlador_root));
        assertEquals(View.GONE, slide.findViewById(R.id.dorlador_face_rl).getVisibility());
        assertEquals(View.VISIBLE, slide.findViewById(R.id.dorlador_back_rl).getVisibility());
        slide.findViewById(R.id.dorlador_back_rl).performClick();
        finishAnimation(slide.findViewById(R.id.dorlador_root));
        assertEquals(View.VISIBLE, slide.findViewById(R.id.dorlador_face_rl).getVisibility());
        assertEquals(View.GONE, slide.findViewById(R.id.dorlador_back_rl).getVisibility());

        // Tapping list row 2 moves the pager to slide 1, and the tapped row is then drawn in
        // list_item_color.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        assertEquals(1, slides.getCurrentItem());
        View secondRow = list.getAdapter().getView(2, null, list);
        assertEquals(activity.getColor(R.color.list_item_color), ((ColorDrawable) secondRow.getBackground()).getColor());

        // A mail compose activity that accepts text/plain ACTION_SEND is registered, so the share
        // has an app to resolve to.
        ComponentName mail = new ComponentName("com.google.android.gm", "com.google.android.gm.ComposeActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("text/plain");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(mail, filter);
        secondRow.findViewById(R.id.shareTextView).performClick();
        // The started intent carries the actual send intent under EXTRA_INTENT, as a chooser
        // intent does, and the subject and body are read from that inner intent.
        Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("GiftCard from Meera!", shared.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body lists the brand and the slide's amount on separate lines, for example "Brand:
        // Urban Threads" and "Amount: 500".
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).startsWith("Meera sent you a Gift Voucher\nBrand: Urban Threads\nAmount: 500\n"));
    }

    @Test
    public void theSearchKeyboardOnMyBrandsHidesTheTabBarAndItsHidingRestoresTheWalletToolbar() throws Exception {
        launch();
        showPage(1);
        activity.findViewById(R.id.searchImageView).performClick();
        View decor = activity.getWindow().getDecorView();
        int width = decor.getWidth(), height = decor.getHeight();

        // Halving the window height mimics the keyboard opening. The global layout listener then
        // hides the tab bar and the brands bottom view.
        relayout(decor, width, height / 2);
        assertEquals(View.GONE, activity.findViewById(R.id.tapBarLinearLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.myBrandsBottomView).getVisibility());

        // Restoring the full height mimics the keyboard closing, which also ends the search: the
        // field is hidden, the plus icon returns and the title reads "My Wallet".
        relayout(decor, width, height);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tapBarLinearLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.searchEditText).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.plusImageView).getVisibility());
        assertEquals("My Wallet", text(R.id.toolbarTitle));
    }

    /** Lays the window out at another height, as the keyboard opening or closing does. */
    private static void relayout(View decor, int width, int height) {
        // EXACTLY specs force the decor view to take exactly the given size, whatever its children
        // ask for.
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        // Layout alone does not reach the screen's listener here, so the global-layout callback is
        // dispatched by hand.
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
    }

    @Test
    public void helpOverlaysShowOnceAndATapHidesThemForGood() throws Exception {
        launch();
        ImageView walletHelp = activity.findViewById(R.id.myDorladorHelpImageView);
        assertEquals(View.VISIBLE, walletHelp.getVisibility());
        assertEquals(R.drawable.my_dorlador_overlay, shadowOf(walletHelp.getDrawable()).getCreatedFromResId());
        // Tapping an overlay hides it.
        walletHelp.performClick();
        assertEquals(View.GONE, walletHelp.getVisibility());

        showPage(1);
        ImageView brandsHelp = activity.findViewById(R.id.myBrandsHelpImageView);
        assertEquals(View.VISIBLE, brandsHelp.getVisibility());
        brandsHelp.performClick();
        showPage(0);
        assertEquals(View.GONE, walletHelp.getVisibility());
        assertEquals(View.GONE, brandsHelp.getVisibility());

        // A fresh activity still shows neither overlay, so a dismissal lasts beyond the activity
        // that saw it.
        launch();
        showPage(1);
        showPage(0);
        assertEquals(View.GONE, activity.findViewById(R.id.myDorladorHelpImageView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.myBrandsHelpImageView).getVisibility());
    }

    private void showPage(int page) {
        // The first child of the tab view holds one view per tab, in page order.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.myWalletTabs)).getChildAt(0);
        tabs.getChildAt(page).performClick();
        ViewPager pager = activity.findViewById(R.id.myWalletViewPager);
        // the frames that carry the pager's scroll to the tapped page
        for (int frame = 0; frame < 60; frame++) {
            // Sixty 16 ms frames, about 960 ms, each followed by computeScroll, let the pager's
            // scroll reach the tapped page.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll();
        }
    }

    private static void finishAnimation(View view) {
        Animation flip = view.getAnimation();
        assertTrue(flip instanceof FlipAnimation);
        // The animation is sized as if for a 100 by 60 view in a 100 by 60 parent, which it needs
        // before it can produce transformations.
        flip.initialize(100, 60, 100, 60);
        flip.setStartTime(0);
        // Asking for the transformation at its full duration, with start time 0, moves it straight
        // to the end. The first call also notifies its listener of the start and, being past the
        // end, of the end.
        flip.getTransformation(flip.getDuration(), new Transformation());
    }

    private void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the wallet pages load 100 ms after they become visible
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private Fragment shown() {
        // The fragment in the main frame is the screen currently shown.
        return activity.getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * This overload reads from the whole activity; the one above reads within a given row or slide
     * view.
     */
    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
