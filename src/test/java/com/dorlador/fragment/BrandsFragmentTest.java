/*
 * Tests the Brands screen inside MainActivity: its icon tabs, brand search, hiding the bars while
 * the keyboard shows, the Popular, Store and Favourite pages, and liking a brand from its details.
 * launch records the window's full size after the first layout. keyboard re-lays the window at
 * half or full height and fires a global layout, so the screen reacts as it would to a soft
 * keyboard. page finds a page's view among the child fragments of the fragment in the main frame.
 * grid waits until that page's adapter holds an expected number of brands before names reads the
 * rows.
 */
package com.dorlador.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dorlador.ServerRule;
import com.dorlador.dorlador.MainActivity;
import com.dorlador.dorlador.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BrandsFragmentTest {

    @Rule
    public ServerRule serverRule = new ServerRule();

    private MainActivity activity;
    private int width, height;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling lets the first layout complete, so the decor view has a real size to record.
        ShadowLooper.idleMainLooper();
        // width and height are the full window size that keyboard measures against.
        width = activity.getWindow().getDecorView().getWidth();
        height = activity.getWindow().getDecorView().getHeight();
    }

    @Test
    public void redeemTabHasIconTabsSearchAndHidesTheBarsForTheKeyboard() throws Exception {
        openBrands();
        // The first child of the tab strip holds the tab views themselves.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.brandsTabs)).getChildAt(0);
        // The selected tab shows the _selected variant of its icon, and the other tab shows the
        // plain one.
        assertEquals(R.mipmap.brands_popular_selected, icon(tabs.getChildAt(0)));
        assertEquals(R.mipmap.brands_store, icon(tabs.getChildAt(1)));
        tabs.getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.brandsViewPager)).getCurrentItem());
        assertEquals(R.mipmap.brands_popular, icon(tabs.getChildAt(0)));
        assertEquals(R.mipmap.brands_store_selected, icon(tabs.getChildAt(1)));
        tabs.getChildAt(0).performClick();

        GridView grid = grid(PopularFragment.class, 6);
        activity.findViewById(R.id.searchImageView).performClick();
        EditText search = activity.findViewById(R.id.searchEditText);
        // Upper-case BREW matches BrewHouse Cafe, so the search is expected to ignore case.
        search.setText("BREW");
        assertEquals(Arrays.asList("BrewHouse Cafe"), names(grid));
        search.setText("no such brand");
        assertEquals(Arrays.asList(), names(grid));
        // Emptying the field brings back all six brands.
        search.setText("");
        assertEquals(6, names(grid).size());

        // The field is left holding text when the keyboard comes up, yet the search is still
        // expected to close once the keyboard hides.
        search.setText("page");
        keyboard(true);
        assertFalse(activity.findViewById(R.id.tapBarLinearLayout).isShown());
        assertFalse(page(PopularFragment.class).findViewById(R.id.popularBottomView).isShown());
        keyboard(false);
        assertTrue(activity.findViewById(R.id.tapBarLinearLayout).isShown());
        assertTrue(page(PopularFragment.class).findViewById(R.id.popularBottomView).isShown());
        assertFalse(search.isShown());
        assertEquals("Brands", ((TextView) activity.findViewById(R.id.toolbarTitle)).getText().toString());
    }

    @Test
    public void popularStoreAndFavouriteListTheirBrands() throws Exception {
        serverRule.signIn("meera@example.com", "9845000001", 1000);
        // A last known GPS position is set before the Brands screen opens.
        locate(19.07, 72.87);
        openBrands();
        assertEquals(Arrays.asList("Urban Threads", "BrewHouse Cafe", "PageTurn Books", "FreshKart Grocery",
                "Reelhouse Cinemas", "Gadget Bay"), names(grid(PopularFragment.class, 6)));

        showPage(1);
        GridView store = grid(StoreFragment.class, 3);
        assertEquals(Arrays.asList("Urban Threads", "Reelhouse Cinemas", "BrewHouse Cafe"), names(store));
        EditText search = activity.findViewById(R.id.searchEditText);
        search.setText("no such brand");
        assertEquals(0, store.getAdapter().getCount());
        search.setText("");

        // Tapping the first brand's image opens its details, which load from the server, so the
        // panel is polled.
        store.getAdapter().getView(0, null, store).findViewById(R.id.bimg1).performClick();
        ShadowLooper.idleMainLooper();
        ServerRule.waitFor(() -> activity.findViewById(R.id.firstFixedRelativeLayout).isShown());
        activity.findViewById(R.id.user_like).performClick();
        ServerRule.waitFor(() -> "You like this brand".equals(ShadowToast.getTextOfLatestToast()));

        // Going back returns to the Brands pager, where the liked brand must be listed under
        // Favourite.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        showPage(2);
        GridView favourites = grid(FavouriteFragment.class, 1);
        assertEquals(Arrays.asList("Urban Threads"), names(favourites));
        // The search text also filters the Favourite page.
        search.setText("no such brand");
        assertEquals(0, favourites.getAdapter().getCount());
    }

    @Test
    public void pagesShownBeforeTheirViewsAreBuiltWaitForThem() {
        // Each page is made visible before any of its views exist, and the test passes if none
        // throws while the looper runs.
        Fragment[] pages = {new PopularFragment(), new StoreFragment(), new FavouriteFragment(), new MyBrandsFragment(),
                new MyDorladorFragment(), new BrandDetailsFragment(), new StoreLocatorFragment()};
        for (Fragment page : pages) {
            page.setUserVisibleHint(true);
        }
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    @Test
    public void aGuestHasNoFavourites() throws Exception {
        openBrands();
        showPage(2);
        // With no one signed in, the Favourite page shows its empty text instead of a grid.
        TextView none = page(FavouriteFragment.class).findViewById(R.id.noFavouriteTextView);
        ServerRule.waitFor(() -> none.isShown());
        assertEquals("You do not like any brand yet....", none.getText().toString());
    }

    @Test
    public void searchClosesWhenTheKeyboardHidesAfterABrandWasOpened() throws Exception {
        openBrands();
        GridView grid = grid(PopularFragment.class, 6);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.bimg1).performClick();
        ShadowLooper.idleMainLooper();
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        // After returning from a brand, the window is laid out at full height first, so that the
        // keyboard going up and down below is a change.
        keyboard(false);

        activity.findViewById(R.id.searchImageView).performClick();
        keyboard(true);
        keyboard(false);
        assertFalse(activity.findViewById(R.id.searchEditText).isShown());
        assertEquals("Brands", ((TextView) activity.findViewById(R.id.toolbarTitle)).getText().toString());
    }

    private void openBrands() {
        // Laying the window out at full height here sets a baseline that a later keyboard call can
        // change.
        activity.findViewById(R.id.redeemRelativeLayout).performClick();
        ShadowLooper.idleMainLooper();
        keyboard(false);
    }

    private void showPage(int position) {
        ((ViewPager) activity.findViewById(R.id.brandsViewPager)).setCurrentItem(position);
        // 200 ms of looper time lets the page change settle and the new page start loading.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    /** The device's last known position, as the GPS would report it. */
    static void locate(double latitude, double longitude) {
        LocationManager locationManager = (LocationManager) activityContext().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The provider is enabled as well, and the fix is stored as the shadow's last known GPS
        // position.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    private static Context activityContext() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    /**
     * Relays out the window as the soft keyboard does: half its height while it shows.
     */
    private void keyboard(boolean shown) {
        View decor = activity.getWindow().getDecorView();
        // While shown, the window gets half the recorded height; otherwise it gets the full
        // height.
        int shownHeight = shown ? height / 2 : height;
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(shownHeight, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, shownHeight);
        // A global layout is dispatched here explicitly, so the listeners registered on the tree
        // run now.
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
    }

    /**
     * The search looks only among the child fragments of the fragment in the main frame, and fails
     * the test when none matches the type.
     */
    private View page(Class<? extends Fragment> type) {
        Fragment brands = activity.getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout);
        for (Fragment fragment : brands.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The page's grid once it holds the given number of brands. */
    private GridView grid(Class<? extends Fragment> type, int count) throws Exception {
        // Idling first lets the page build its view before the grid is looked up.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        GridView grid = page(type).findViewById(R.id.grid);
        // A grid that never reaches the count makes waitFor fail instead of returning.
        ServerRule.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == count);
        return grid;
    }

    /**
     * Each row is built fresh through getView with no view to reuse, and its name text is read.
     */
    static List<String> names(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    private static int icon(View tab) {
        // getCreatedFromResId gives the resource id the drawable was loaded from, so the tests can
        // compare icons by id.
        return shadowOf(((ImageView) tab.findViewById(R.id.image)).getDrawable()).getCreatedFromResId();
    }
}
