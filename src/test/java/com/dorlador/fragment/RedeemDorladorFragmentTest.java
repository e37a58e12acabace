/*
 * Robolectric tests that drive the Redeem flow of MainActivity against the server set up by
 * ServerRule: picking a brand from the Popular grid, checking amounts for range and fixed brands,
 * liking, and the details, terms and store locator tabs. launch signs in before the activity is
 * built, and every test then works on that activity. popularGrid opens the Redeem screen and waits
 * for the grid's adapter, tapBrand clicks the matching cell, and openBrand joins the two and waits
 * until one of the two amount layouts is shown. The failure tests point the "dorlador.server"
 * system property at a loopback port that refuses or never answers, then check which error dialogs
 * or toasts appear.
 */
package com.dorlador.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dorlador.ServerRule;
import com.dorlador.dialog.ErrorDialog;
import com.dorlador.dialog.RedeemQuantityDialog;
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

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Robolectric runs the activity, its looper, toasts and dialogs inside the JVM, so clicks take
 * effect once the main looper is idled.
 */
@RunWith(RobolectricTestRunner.class)
public class RedeemDorladorFragmentTest {

    @Rule
    public ServerRule serverRule = new ServerRule();

    private MainActivity activity;

    @Before
    public void launch() {
        // The sign-in is set up before the activity is built, so the activity starts with an
        // account already in place.
        serverRule.signIn("meera@example.com", "9845000001", 2500);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work that setup posted to the main looper, so the first screen's views exist
        // before any test looks them up.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aRangeBrandRefusesAmountsOutsideAndKeepsTheLike() throws Exception {
        // A range brand shows a min and max hint, and the fixed-amount layout stays hidden.
        openBrand("FreshKart Grocery");
        EditText amount = activity.findViewById(R.id.denominationAmountEditText);
        assertEquals("Min. 200, Max. 10000", amount.getHint().toString());
        assertFalse(activity.findViewById(R.id.firstFixedRelativeLayout).isShown());
        // 150 is below the minimum of 200 and 10001 is one above the maximum of 10000, so each is
        // refused with its own toast. The value 750 is inside the range and opens the quantity
        // dialog instead.
        amount.setText("150");
        activity.findViewById(R.id.redeemNowButton).performClick();
        assertEquals("Please insert amount min 200", ShadowToast.getTextOfLatestToast());
        amount.setText("10001");
        activity.findViewById(R.id.redeemNowButton).performClick();
        assertEquals("Please insert amount max 10000", ShadowToast.getTextOfLatestToast());
        amount.setText("750");
        activity.findViewById(R.id.redeemNowButton).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RedeemQuantityDialog);
        // Dismissed so the next steps are not run with the quantity dialog still on top.
        ShadowDialog.getLatestDialog().dismiss();

        // The like is stored on the server. After the brand is reopened, the box must come back
        // checked before it is unliked again.
        like("You like this brand");
        openBrand("FreshKart Grocery");
        ServerRule.waitFor(() -> ((CheckBox) activity.findViewById(R.id.user_like)).isChecked());
        like("You unlike this brand");
        // Goes back to the Redeem screen. The page at index 2 of the brands pager must then show
        // its empty-favourites text, because the brand was unliked.
        activity.findViewById(R.id.redeemRelativeLayout).performClick();
        ShadowLooper.idleMainLooper();
        ((ViewPager) activity.findViewById(R.id.brandsViewPager)).setCurrentItem(2);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        ServerRule.waitFor(() -> activity.findViewById(R.id.noFavouriteTextView).isShown());
    }

    @Test
    public void fixedBrandsOfferOneOrTwoAmounts() throws Exception {
        // A brand with one fixed amount hides both the second amount and the free-amount input.
        openBrand("Reelhouse Cinemas");
        assertEquals("300", text(R.id.firstFixedTextView));
        assertFalse(activity.findViewById(R.id.secondFixedRelativeLayout).isShown());
        assertFalse(activity.findViewById(R.id.denominationAmountRelativeLayout).isShown());

        // A brand with two fixed amounts shows both, and still hides the free-amount input.
        openBrand("Urban Threads");
        assertEquals("500", text(R.id.firstFixedTextView));
        assertEquals("1000", text(R.id.secondFixedTextView));
        assertFalse(activity.findViewById(R.id.denominationAmountRelativeLayout).isShown());
    }

    @Test
    public void brandTabsShowDetailsTermsAndStoresByCity() throws Exception {
        // Sets a position before the brand opens, so the store locator tab starts with a grid of
        // cities and not the city search.
        BrandsFragmentTest.locate(12.9980, 77.6960);
        openBrand("Urban Threads");
        // page finds the newest fragment of the given type among the Redeem screen's child
        // fragments.
        TextView description = page(BrandDetailsFragment.class).findViewById(R.id.descriptionTextView);
        ServerRule.waitFor(() -> description.getText().toString().startsWith("Urban Threads sells everyday clothing"));
        showTab(1);
        TextView terms = page(RedeemTCFragment.class).findViewById(R.id.termsAndConditionTextView);
        ServerRule.waitFor(() -> terms.getText().toString().contains("Valid at all Urban Threads stores."));

        showTab(2);
        GridView cities = page(StoreLocatorFragment.class).findViewById(R.id.cityGridView);
        ServerRule.waitFor(() -> cities.getAdapter().getCount() > 0);
        // Exactly one city is expected near the given position. Its cell is built with a null
        // convertView and clicked like a user tap.
        assertEquals(1, cities.getAdapter().getCount());
        View bengaluru = cities.getAdapter().getView(0, null, cities);
        assertEquals("Bengaluru", ((TextView) bengaluru).getText().toString());
        bengaluru.performClick();
        ShadowLooper.idleMainLooper();
        // Both stores of that city are listed in the adapter's order.
        assertEquals(Arrays.asList("Phoenix Marketcity, Whitefield Road, Bengaluru 560048", "Shop 12, Brigade Road, Bengaluru 560001"),
                addresses());

        // Back returns to the brand screen, which builds its pages again. fragment is therefore
        // asked for the newest StoreLocatorFragment, and that fragment now shows the city search
        // and not the grid.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals("500", text(R.id.firstFixedTextView));
        StoreLocatorFragment storeLocator = (StoreLocatorFragment) fragment(StoreLocatorFragment.class);
        ServerRule.waitFor(() -> storeLocator.getView().findViewById(R.id.cityRelativeLayout).isShown());
        // A lower-case city name still finds the single store in that city.
        storeLocator.cityEditText.setText("delhi");
        storeLocator.getView().findViewById(R.id.searchButton).performClick();
        // Waits for the results list to exist before its rows are read.
        ServerRule.waitFor(() -> activity.findViewById(R.id.storeLocatorDetailListView) != null);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("N Block, Connaught Place, New Delhi 110001"), addresses());
    }

    @Test
    public void storeLocatorTellsOnlineBrandsAndUnknownCities() throws Exception {
        // A brand with no stores shows a text naming its website instead of the city grid.
        openBrand("Gadget Bay");
        showTab(2);
        TextView noStore = page(StoreLocatorFragment.class).findViewById(R.id.noStoreLocatorTextView);
        ServerRule.waitFor(() -> noStore.isShown());
        assertEquals("Visit : https://gadgetbay.example", noStore.getText().toString());

        openBrand("BrewHouse Cafe");
        showTab(2);
        StoreLocatorFragment storeLocator = (StoreLocatorFragment) fragment(StoreLocatorFragment.class);
        ServerRule.waitFor(() -> storeLocator.getView().findViewById(R.id.cityRelativeLayout).isShown());
        // Searching with an empty city is refused at once with a toast. A city with no stores gets
        // its own toast only after the server has answered.
        storeLocator.getView().findViewById(R.id.searchButton).performClick();
        assertEquals("Please enter city.", ShadowToast.getTextOfLatestToast());
        storeLocator.cityEditText.setText("Chennai");
        storeLocator.getView().findViewById(R.id.searchButton).performClick();
        ServerRule.waitFor(() -> "No stores found in Chennai".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void storeLocatorAsksAgainForNearbyStoresOnceThePositionIsKnown() throws Exception {
        openBrand("Urban Threads");
        showTab(2);
        // Without a position, the store locator first shows the city search.
        StoreLocatorFragment storeLocator = (StoreLocatorFragment) fragment(StoreLocatorFragment.class);
        ServerRule.waitFor(() -> storeLocator.getView().findViewById(R.id.cityRelativeLayout).isShown());
        // Once a position is set, leaving tab 2 and coming back makes the same fragment ask again.
        // Its grid then fills with the one nearby city.
        BrandsFragmentTest.locate(12.9980, 77.6960);
        showTab(0);
        showTab(2);
        GridView cities = storeLocator.getView().findViewById(R.id.cityGridView);
        ServerRule.waitFor(() -> cities.getAdapter().getCount() == 1);
    }

    @Test
    public void brandDetailsLoadOnTheNextVisitAfterAFailedRequest() throws Exception {
        activity.findViewById(R.id.redeemRelativeLayout).performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        Fragment brands = activity.getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout);
        GridView grid = brands.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.grid);
        ServerRule.waitFor(() -> grid.getAdapter() != null);
        // Cell 0 is the brand whose description is checked at the end.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.bimg1).performClick();
        ServerRule.waitFor(() -> activity.findViewById(R.id.firstFixedRelativeLayout).isShown());

        // The real server address is saved so it can be put back before the retry.
        String server = System.getProperty("dorlador.server");
        // Requests from this point fail at once. After 200 ms the details page's loading view must
        // be hidden, even though its request failed.
        System.setProperty("dorlador.server", closedAddress());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        View loading = page(BrandDetailsFragment.class).findViewById(R.id.loadingRelativeLayout);
        ServerRule.waitFor(() -> !loading.isShown());
        System.setProperty("dorlador.server", server);
        // Moving to tab 1 and back to tab 0 makes the details page ask again, and this time the
        // request reaches the real server.
        showTab(1);
        showTab(0);
        TextView description = page(BrandDetailsFragment.class).findViewById(R.id.descriptionTextView);
        ServerRule.waitFor(() -> description.getText().toString().startsWith("Urban Threads sells everyday clothing"));
    }

    @Test
    public void withNoConnectionTheTermsSaySo() throws Exception {
        // The grid is loaded while the server can still be reached. The address is switched before
        // the tap, so the brand's requests fail and at least two error dialogs appear.
        GridView grid = popularGrid(activity);
        System.setProperty("dorlador.server", closedAddress());
        tapBrand(grid, "Urban Threads");
        ShadowLooper.idleMainLooper();
        ServerRule.waitFor(() -> errorDialogs() >= 2);
    }

    @Test
    public void leavingABrandBeforeItsRequestsFailShowsNothing() throws Exception {
        GridView grid = popularGrid(activity);
        // This socket listens but never accepts, so requests connect and then get no answer. The
        // drawer click at position 1 leaves the brand screen while they wait. Closing the socket
        // at the end of the try makes them fail only after the screen is gone.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            System.setProperty("dorlador.server", "http://127.0.0.1:" + silent.getLocalPort());
            tapBrand(grid, "Urban Threads");
            ShadowLooper.idleMainLooper();
            ((ListView) activity.findViewById(R.id.drawerListView)).performItemClick(null, 1, 1);
            ShadowLooper.idleMainLooper();
        }
        // Once the latest dialog has closed, none of the dialogs shown during the test may be an
        // error dialog.
        ServerRule.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, errorDialogs());
    }

    @Test
    public void leavingWhileALikeIsSentShowsNothing() throws Exception {
        openBrand("Urban Threads");
        // The like request is still running when the drawer click leaves the screen. No toast at
        // all may appear afterwards.
        activity.findViewById(R.id.user_like).performClick();
        ((ListView) activity.findViewById(R.id.drawerListView)).performItemClick(null, 1, 1);
        activity.getSupportFragmentManager().executePendingTransactions();
        ServerRule.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    private void openBrand(String name) throws Exception {
        openBrand(activity, name);
    }

    /** Opens the Redeem tab and taps the brand in the Popular grid, as the user does. */
    public static void openBrand(MainActivity activity, String name) throws Exception {
        tapBrand(popularGrid(activity), name);
        ShadowLooper.idleMainLooper();
        // A brand shows either the fixed-amount layout or the free-amount layout, so waiting for
        // either one covers both kinds. The extra 200 ms lets delayed work posted by the new
        // screen run.
        ServerRule.waitFor(() -> activity.findViewById(R.id.firstFixedRelativeLayout).isShown()
                || activity.findViewById(R.id.denominationAmountRelativeLayout).isShown());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    private static GridView popularGrid(MainActivity activity) throws Exception {
        // Opens the Redeem screen. The first child fragment of the main frame's fragment holds the
        // Popular grid, and a non-null adapter means the brands have loaded.
        activity.findViewById(R.id.redeemRelativeLayout).performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        Fragment brands = activity.getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout);
        GridView grid = brands.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.grid);
        ServerRule.waitFor(() -> grid.getAdapter() != null);
        return grid;
    }

    private static void tapBrand(GridView grid, String name) {
        // Each cell is built fresh with a null convertView, and the image of every cell whose name
        // matches is clicked. A name that matches no cell clicks nothing.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (((TextView) cell.findViewById(R.id.name)).getText().toString().equals(name)) {
                cell.findViewById(R.id.bimg1).performClick();
            }
        }
    }

    /** An address on this machine where nothing listens, so each request fails at once. */
    private static String closedAddress() throws Exception {
        // Binding port 0 takes a free loopback port. The socket closes when the try ends, so
        // nothing listens at the returned address.
        try (ServerSocket closed = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            return "http://127.0.0.1:" + closed.getLocalPort();
        }
    }

    private static long errorDialogs() {
        // Counts every error dialog shown during the test, including ones already dismissed.
        return ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog instanceof ErrorDialog).count();
    }

    private void like(String toast) throws Exception {
        // Clicks the like box and waits for the toast that confirms the server's answer.
        activity.findViewById(R.id.user_like).performClick();
        ServerRule.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Switches the brand screen's tabs: 0 is details, 1 is terms and 2 is the store locator. The
     * 200 ms idle lets the new page start its work.
     */
    private void showTab(int position) {
        ((ViewPager) activity.findViewById(R.id.myWalletViewPager)).setCurrentItem(position);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    /** The page's latest fragment: a screen restored by Back builds its pages again. */
    private Fragment fragment(Class<? extends Fragment> type) {
        Fragment redeem = activity.getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout);
        Fragment found = null;
        // The loop keeps the last match, which is the newest instance after Back has rebuilt the
        // pages. It returns null when nothing matches.
        for (Fragment fragment : redeem.getChildFragmentManager().getFragments()) {
            found = type.isInstance(fragment) ? fragment : found;
        }
        return found;
    }

    private View page(Class<? extends Fragment> type) {
        return fragment(type).getView();
    }

    private List<String> addresses() {
        ListView list = activity.findViewById(R.id.storeLocatorDetailListView);
        List<String> addresses = new ArrayList<>();
        // Reads each row's address text in adapter order, building rows with a null convertView.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            addresses.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.addressTextView)).getText().toString());
        }
        return addresses;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
