/*
 * Robolectric tests for MainActivity's shell: the signed-out wallet start, the drawer's rows and
 * header photo, bottom tabs that swap fragments in the main frame and highlight their icon, the
 * fragment_type extra, search on the brands screen and the exit dialog on back. launch runs before
 * each test and sets the activity field the helpers read, so a test that builds its own activity
 * must assign that field before calling them. The helpers compare the fragment in mainFrameLayout,
 * the toolbar title and the resource an icon was created from, as Robolectric records it.
 */
package com.dorlador.dorlador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dorlador.ServerRule;
import com.dorlador.dialog.ExitDialog;
import com.dorlador.fragment.BrandsFragment;
import com.dorlador.fragment.MyWalletFragment;
import com.dorlador.fragment.RechargeFragment;
import com.dorlador.fragment.SendDorladorFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public ServerRule serverRule = new ServerRule();

    /**
     * Read by the helpers; reassigned by tests that build their own activity.
     */
    private MainActivity activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs tasks posted during setup, so fragments and views are in place before any
        // assertion.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void launchesSignedOutOnTheWallet() {
        assertEquals("My Wallet", text(R.id.toolbarTitle));
        ViewPager pager = activity.findViewById(R.id.myWalletViewPager);
        // The wallet pager has two pages, with My Brands at index 1.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("My Brands", pager.getAdapter().getPageTitle(1));
        // The bottom tab bar is visible on start.
        assertTrue(activity.findViewById(R.id.tapBarLinearLayout).isShown());
    }

    @Test
    public void drawerListsElevenRowsEndingInSignInUnderTheDefaultPhoto() throws Exception {
        DrawerLayout drawerLayout = activity.findViewById(R.id.drawerLayout);
        // Opening without animation and then idling the looper lets isDrawerOpen report true right
        // away.
        drawerLayout.openDrawer(GravityCompat.START, false);
        ShadowLooper.idleMainLooper();
        assertTrue(drawerLayout.isDrawerOpen(GravityCompat.START));

        ListView drawerListView = activity.findViewById(R.id.drawerListView);
        // With eleven rows, index 10 is the last; signed out, it reads Sign In.
        assertEquals(11, drawerListView.getAdapter().getCount());
        View lastRow = drawerListView.getAdapter().getView(10, null, drawerListView);
        assertEquals("Sign In", ((TextView) lastRow.findViewById(R.id.drawerListViewItemTextView)).getText().toString());
        ImageView photo = activity.findViewById(R.id.userProfileImageView);
        // The header photo starts as the loading drawable, and the wait passes once the drawable
        // comes from any other resource.
        ServerRule.waitFor(() -> shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.loading);
    }

    @Test
    public void bottomTabsSwitchScreensAndHighlightTheirTab() {
        activity.findViewById(R.id.sendRelativeLayout).performClick();
        // "Send " with its trailing space is matched as a prefix, so the title may continue after
        // it.
        assertShows(SendDorladorFragment.class, "Send ", R.id.sendImageView, R.mipmap.send_click_icon);

        activity.findViewById(R.id.rechargeRelativeLayout).performClick();
        assertShows(RechargeFragment.class, "Recharge", R.id.rechargeImageView, R.mipmap.recharge_click_icon);

        activity.findViewById(R.id.redeemRelativeLayout).performClick();
        assertShows(BrandsFragment.class, "Brands", R.id.redeemImageView, R.mipmap.redeem_click_icon);

        activity.findViewById(R.id.walletRelativeLayout).performClick();
        // Unlike the other tabs' selected icons, the wallet's is a drawable rather than a mipmap
        // resource.
        assertShows(MyWalletFragment.class, "My Wallet", R.id.walletImageView, R.drawable.wallet_click_icon);
        // Leaving a tab switches its icon back to the unselected one.
        assertEquals(R.mipmap.redeem_unclick_icon, iconOf(R.id.redeemImageView));
    }

    @Test
    public void theTabTheIntentOpensIsNotForcedAgainOnResume() {
        // The fragment_type extra "Recharge" opens the recharge tab on start instead of the
        // wallet.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("fragment_type", "Recharge")).setup();
        activity = controller.get();
        assertShows(RechargeFragment.class, "Recharge", R.id.rechargeImageView, R.mipmap.recharge_click_icon);

        activity.findViewById(R.id.walletRelativeLayout).performClick();
        // Pausing and resuming must not reopen the tab named in the intent; the user's switch to
        // the wallet has to survive.
        controller.pause().resume();
        assertShows(MyWalletFragment.class, "My Wallet", R.id.walletImageView, R.drawable.wallet_click_icon);
    }

    @Test
    public void searchOpensAndBackClosesIt() {
        activity.findViewById(R.id.redeemRelativeLayout).performClick();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.searchImageView).performClick();
        // Search replaces the toolbar title with the search field.
        assertTrue(activity.findViewById(R.id.searchEditText).isShown());
        assertFalse(activity.findViewById(R.id.toolbarTitle).isShown());

        activity.onBackPressed();
        assertFalse(activity.findViewById(R.id.searchEditText).isShown());
        assertTrue(activity.findViewById(R.id.toolbarTitle).isShown());
        // currentVisibleView is static on MainActivity and still reads "Redeem" after search
        // closes, so closing search stays on the brands screen.
        assertEquals("Redeem", MainActivity.currentVisibleView);
    }

    @Test
    public void backOnTheWalletAsksToExit() {
        // On the wallet screen, back shows ExitDialog instead of leaving.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ExitDialog);
        dialog.findViewById(R.id.noButton).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        Dialog again = ShadowDialog.getLatestDialog();
        SecurityManager previous = System.getSecurityManager();
        // If Yes calls System.exit, this manager turns checkExit into an exception carrying the
        // status so the test JVM keeps running. Its empty checkPermission lets every other check
        // pass.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            again.findViewById(R.id.yesButton).performClick();
        } catch (SecurityException exit) {
            // The exit call must use status 0.
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // Restoring the earlier manager in finally keeps the replacement from reaching later
            // tests, even when the click throws.
            System.setSecurityManager(previous);
        }
        // The activity must also be finishing, whether or not an exit call was caught.
        assertTrue(activity.isFinishing());
    }

    private void assertShows(Class<? extends Fragment> fragmentClass, String title, int tabId, int iconId) {
        // Idles the looper first, so a fragment transaction posted by the tab click has committed
        // before the main frame is read.
        ShadowLooper.idleMainLooper();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.mainFrameLayout);
        assertNotNull(shown);
        assertEquals(fragmentClass, shown.getClass());
        // Titles are compared as prefixes.
        assertTrue(text(R.id.toolbarTitle).startsWith(title));
        assertEquals(iconId, iconOf(tabId));
    }

    private int iconOf(int imageViewId) {
        // Robolectric's shadow records which resource id a drawable was created from, which tells
        // the selected icon from the unselected one.
        return shadowOf(((ImageView) activity.findViewById(imageViewId)).getDrawable()).getCreatedFromResId();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
