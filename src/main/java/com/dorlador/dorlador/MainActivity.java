/*
 * Hosts the app's main screen: a toolbar, a slide-out drawer menu with a profile header, a
 * four-button tab bar (wallet, send, recharge, redeem) and one container into which every content
 * fragment is swapped. Each handler updates two pieces of state together: the fragment field,
 * which is what gets committed, and the static currentVisibleView tag, which tab clicks use to
 * skip reloads and onBackPressed uses to decide where back leads. Most handlers also reset the
 * four tab icons and the toolbar's title, search and plus widgets by hand. Sign-in state comes
 * from the "user_id" key in UserData: it picks the drawer labels and gates several drawer entries,
 * and a non-empty id starts an account-info request that caches profile fields and refreshes the
 * drawer header.
 */
package com.dorlador.dorlador;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.dorlador.Retrofit_API.Rest_API_Interface;
import com.dorlador.Retrofit_API.RetrofitClient;
import com.dorlador.adapter.CityGridViewAdapter;
import com.dorlador.adapter.DrawerListAdapter;
import com.dorlador.dialog.ErrorDialog;
import com.dorlador.dialog.ExitDialog;
import com.dorlador.dialog.LogoutDialog;
import com.dorlador.dialog.DorladorCodeDialog;
import com.dorlador.dialog.RedeemQuantityDialog;
import com.dorlador.dialog.SettingsDialog;
import com.dorlador.dialog.SupportDialog;
import com.dorlador.fragment.BrandsFragment;
import com.dorlador.fragment.BuyDorladorFragment;
import com.dorlador.fragment.FAQFragment;
import com.dorlador.fragment.MyBrandsFragment;
import com.dorlador.fragment.MyDorladorFragment;
import com.dorlador.fragment.MyWalletFragment;
import com.dorlador.fragment.NotificationFragment;
import com.dorlador.fragment.ReceivedDorladorFragment;
import com.dorlador.fragment.RechargeFragment;
import com.dorlador.fragment.RedeemDorladorFragment;
import com.dorlador.fragment.RedeemedDorladorFragment;
import com.dorlador.fragment.SendDorladorFragment;
import com.dorlador.fragment.SentDorladorFragment;
import com.dorlador.fragment.StoreLocatorDetailFragment;
import com.dorlador.fragment.TermsFragment;
import com.dorlador.fragment.TransactionsFragment;
import com.dorlador.fragment.UserProfileFragment;
import com.dorlador.interfaces.BrandSelector;
import com.dorlador.interfaces.LoginTypeSetter;
import com.dorlador.interfaces.TapBarVisibilitySetter;
import com.dorlador.util.Constants;
import com.dorlador.util.UserData;
import com.dorlador.util.Util;
import com.dorlador.util.UtilClass;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the callback interfaces through which fragments, dialogs and adapters ask this
 * activity to switch screens, hide or show the tab bar, refresh the profile image, or react to
 * login, logout and exit confirmations.
 */
public class MainActivity extends AppCompatActivity implements MyDorladorFragment.RedeemNowClickListener, BrandSelector, LogoutDialog.LogoutEventListener,
        ExitDialog.ExitEventListener, MyBrandsFragment.RedeemedDetailViewer, RedeemQuantityDialog.MyBrandsViewer, TapBarVisibilitySetter,
        UserProfileFragment.ProfileImageSelector, CityGridViewAdapter.StoreLocatorListener, LoginTypeSetter {

    private Toolbar toolbar;
    public TextView toolbarTitle;
    private DrawerLayout drawerLayout;
    private RelativeLayout mainContentRelativeLayout;
    public EditText searchEditText;
    private RelativeLayout profileRelativeLayout;
    private LinearLayout tapBarLinearLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private ListView drawerListView;
    private FrameLayout mainFrameLayout;
    private ImageView userProfileImageView;
    private TextView userNameTextView;
    private TextView totalDorladorBalanceTextView;
    private ImageView walletImageView;
    private ImageView sendImageView;
    private ImageView rechargeImageView;
    private ImageView redeemImageView;
    public ImageView searchImageView;
    public ImageView plusImageView;
    private NotificationManager mNotificationManager;
    private InputMethodManager inputMethodManager;
    /**
     * Screen most recently chosen by a handler; showFragment commits whatever this holds, so
     * callers assign it first. Support, share, settings and sign-out set it to null so the drawer
     * click handler commits nothing for them.
     */
    private Fragment fragment = null;
    private Calendar myCalendar = Calendar.getInstance();
    private DrawerListAdapter drawerListAdapter;
    public View tapBarTopView;
    private RelativeLayout walletRelativeLayout;
    private RelativeLayout sendRelativeLayout;
    private RelativeLayout rechargeRelativeLayout;
    private RelativeLayout redeemRelativeLayout;
    private ImageView imageHelp;
    private ImageView myDorladorHelpImageView;
    private ImageView redeemDorladorHelpImageView;
    private ImageView redeemedDorladorHelpImageView;
    private ImageView myBrandsHelpImageView;
    /**
     * Navigation tag of the visible screen, held as a static for the whole process and public, so
     * other code can write it too. Handlers compare it against string literals, so a tag not named
     * in onBackPressed's branches falls into its final branch. The initial "My Cards" is
     * overwritten with "My Wallet" by setFragment during onCreate.
     */
    public static String currentVisibleView = "My Cards";

    /**
     * The two label sets differ only in the last entry, so a drawer position means the same action
     * in either; positions 0 to 10 are matched one by one in the drawer click handler in
     * registerEvents.
     */
    private String[] drawerItemsListLoggedIn = {"Notifications", "Purchase Swych", "Received Swych", "Sent Swych", "FAQ", "Support", "Terms", "Transactions", "Share", "Settings", "Sign Out"};
    private String[] drawerItemsListLoggedOut = {"Notifications", "Purchase Swych", "Received Swych", "Sent Swych", "FAQ", "Support", "Terms", "Transactions", "Share", "Settings", "Sign In"};

    /**
     * Starts with the signed-in labels; initView switches it to the signed-out set before
     * setAdapter builds the adapter, and onResume and onLogin reassign it later.
     */
    private String[] drawerItemsList = drawerItemsListLoggedIn;

    /**
     * Parallel to the label arrays: index i supplies the icon for label i, so all three arrays
     * must keep eleven entries in the same order. The final icon serves both the sign-out and the
     * sign-in label.
     */
    private int[] drawerItemIcons = new int[]{
        R.mipmap.menu_notification_icon,
        R.mipmap.menu_buy_dorlador_icon,
        R.mipmap.menu_received_dorlador_icon,
        R.mipmap.menu_send_dorlador_icon,
        R.mipmap.menu_faq_icon,
        R.mipmap.menu_support_icon,
        R.mipmap.menu_terms_icon,
        R.mipmap.menu_transaction_icon,
        R.mipmap.menu_share_icon,
        R.mipmap.menu_setting_icon,
        R.mipmap.menu_logout_icon };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Created first because isKeyBoardVisible iterates this list and addBrandsView calls
        // contains on it; the field's own initializer leaves it null.
        brandsViews = new ArrayList<>();

        setStatusBarColor();
        // initView must run before the rest: registerEvents, setAdapter and setFragment all use
        // the views and the drawerItemsList choice it sets up.
        initView();
        registerEvents();
        setAdapter();
        setFragment();
        // Runs last, once the header views exist; it sends nothing when no user id is stored.
        getUserProfileData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            UserData userData = new UserData(getApplicationContext());

            // An empty stored id marks a signed-out user. Here the adapter is only notified,
            // whereas onLogin passes the array to the adapter and builds a new one.
            if (userData.getKeyValue("user_id", "").isEmpty()) {
                drawerItemsList = drawerItemsListLoggedOut;
                notifyMenuChanged();
            }
            else{
                // Every resume with a stored id repeats the account-info request and rebuilds the
                // drawer adapter with the signed-in labels.
                onLogin();
            }

            // Deep-link style routing. The "fragment_type" extra selects the tab to open. The
            // extra is removed once read, so a later resume keeps the screen the user is on.
            if (getIntent().getExtras() != null) {

                // getString returns null when the extras lack "fragment_type"; Log.d rejects a
                // null message and equals cannot be called on null, so a NullPointerException
                // reaches the catch below, which skips the routing and the removeExtra call.
                Log.d("shjfklsh", getIntent().getExtras().getString("fragment_type"));

                // Each value maps to the same handler a tab or drawer row uses: purchase, send,
                // recharge, or the redeem brands list. An unrecognised value opens nothing, but
                // the extra is still removed.
                if (getIntent().getExtras().getString("fragment_type").equals("Buy Swych")) {
                    buyDorladorOnClick();
                } else if (getIntent().getExtras().getString("fragment_type").equals("Send Swych")) {
                    sendDorladorOnClick();
                } else if (getIntent().getExtras().getString("fragment_type").equals("Recharge")) {
                    rechargeOnClick();
                } else if (getIntent().getExtras().getString("fragment_type").equals("Redeem")) {
                    // The redeem route sets the tag itself before redeemNowOnClick, which copies
                    // its argument into the same static.
                    currentVisibleView = "Redeem";
                    redeemNowOnClick(currentVisibleView);
                }
                getIntent().removeExtra("fragment_type");
            }
        } catch (NullPointerException e) {
        }
    }

    /**
     * Opens the purchase screen, reached from drawer position 1 and the deep-link extra. Unlike
     * the tab handlers it leaves all four tab icons unhighlighted, because the tab bar has no
     * purchase button; its tag is one onBackPressed sends back to the wallet.
     */
    private void buyDorladorOnClick(){

        currentVisibleView = "Buy Swych";
        fragment = new BuyDorladorFragment();
        toolbarTitle.setText("Purchase Swych");
        // The argument is ignored by showFragment; only the current fragment field matters.
        showFragment(18);
        walletImageView.setImageResource(R.drawable.wallet_unclick_icon);
        sendImageView.setImageResource(R.mipmap.send_unclick_icon);
        rechargeImageView.setImageResource(R.mipmap.recharge_unclick_icon);
        redeemImageView.setImageResource(R.mipmap.redeem_unclick_icon);
        tapBarLinearLayout.setVisibility(View.VISIBLE);
        plusImageView.setVisibility(View.GONE);
        searchImageView.setVisibility(View.GONE);
        searchEditText.setVisibility(View.GONE);
        tapBarTopView.setVisibility(View.VISIBLE);
        toolbarTitle.setVisibility(View.VISIBLE);
    }

    /**
     * Looks up the overlay view on each call, sets its tutorial image and shows it. Tapping the
     * overlay hides it and stores "done" under the "visible" key in UserData. Nothing in this
     * method reads that key, so deciding whether to show the overlay again is left to the caller.
     */
    public void helpImageVisibility() {

        imageHelp = findViewById(R.id.imageHelp);
        imageHelp.setImageResource(R.mipmap.help_tutorial);

        imageHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                UserData userData = new UserData(getApplicationContext());
                userData.setKeyValue("visible", "done");
            }
        });
        imageHelp.setVisibility(View.VISIBLE);
    }

    /**
     * Same one-time overlay pattern as helpImageVisibility, keyed by
     * "my_dorlador_help_imageview_visibility".
     */
    public void myDorladorHelpImageViewVisibility() {
        myDorladorHelpImageView = findViewById(R.id.myDorladorHelpImageView);
        myDorladorHelpImageView.setImageResource(R.drawable.my_dorlador_overlay);

        myDorladorHelpImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                UserData userData = new UserData(getApplicationContext());
                userData.setKeyValue("my_dorlador_help_imageview_visibility", "done");
            }
        });
        myDorladorHelpImageView.setVisibility(View.VISIBLE);
    }

    /**
     * Same tap-to-dismiss overlay for the brands view, recording "done" under
     * "my_brands_help_imageview_visibility" when tapped.
     */
    public void myBrandsHelpImageViewVisibility() {
        myBrandsHelpImageView = findViewById(R.id.myBrandsHelpImageView);
        myBrandsHelpImageView.setImageResource(R.drawable.my_brands_overlay);

        myBrandsHelpImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                UserData userData = new UserData(getApplicationContext());
                userData.setKeyValue("my_brands_help_imageview_visibility", "done");
            }
        });
        myBrandsHelpImageView.setVisibility(View.VISIBLE);
    }

    /**
     * Same one-time overlay pattern, keyed by "redeem_dorlador_help_imageview_visibility".
     */
    public void redeemDorladorHelpImageViewVisibility() {
        redeemDorladorHelpImageView = findViewById(R.id.redeemDorladorHelpImageView);
        redeemDorladorHelpImageView.setImageResource(R.drawable.redeem_dorlador_overlay);

        redeemDorladorHelpImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                UserData userData = new UserData(getApplicationContext());
                userData.setKeyValue("redeem_dorlador_help_imageview_visibility", "done");
            }
        });
        redeemDorladorHelpImageView.setVisibility(View.VISIBLE);
    }

    /**
     * Same one-time overlay pattern, keyed by "redeemed_dorlador_help_imageview_visibility".
     */
    public void redeemedDorladorImageViewVisibility() {
        redeemedDorladorHelpImageView = findViewById(R.id.redeemedDorladorHelpImageView);
        redeemedDorladorHelpImageView.setImageResource(R.drawable.redeemed_brands_overlay);

        redeemedDorladorHelpImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                UserData userData = new UserData(getApplicationContext());
                userData.setKeyValue("redeemed_dorlador_help_imageview_visibility", "done");
            }
        });
        redeemedDorladorHelpImageView.setVisibility(View.VISIBLE);
    }

    private void setStatusBarColor() {
        // setStatusBarColor exists only from Lollipop (API 21) onward; on older versions the
        // status bar keeps its default colour. The flag must be set for the window to draw the
        // status bar background in the chosen colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar_color));
        }
    }

    /**
     * Fetches the account record for the stored user and caches it in UserData, then refreshes the
     * drawer header. The request is asynchronous, so this method returns at once and the views
     * change later in onResponse.
     */
    private void getUserProfileData() {
        UserData userData = new UserData(getApplicationContext());

        String uid = userData.getKeyValue("user_id", "");
        String skey = userData.getKeyValue("secret_key", "");

        // Without a stored id no request is sent, so a signed-out user keeps whatever the header
        // already shows.
        if (!uid.equals("")) {

            HashMap<String, Object> headers = new HashMap<>();
            headers.put("request_type", "app");
            // The authorization value joins the user id, a colon and a value that
            // UtilClass.authorizeRequestHeader derives from the request URL and the stored secret
            // key; the URL given to it is the same one posted to below.
            headers.put("x_authorize", uid + ":" + UtilClass.authorizeRequestHeader("https://api.prepaid.example/account-info", null, skey));

            try {
                Rest_API_Interface apiService = RetrofitClient.getRetrofitInstance().create(Rest_API_Interface.class);
                // The body is an empty JSON object; the user is identified only through the two
                // headers.
                Call<ResponseBody> call = apiService.POSTResponseWithHeader("https://api.prepaid.example/account-info", headers, new JsonObject());
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            // Retrofit's body() is null for a non-success HTTP status; the
                            // resulting NullPointerException, like any JSONException below, is
                            // caught and only printed, leaving cached data and views untouched.
                            String resx = response.body().string();

                            JSONObject jsonObject = new JSONObject(resx);

                            // The server signals success with "ack" equal to "ok"; any other value
                            // has its "msg" shown in an ErrorDialog.
                            if (jsonObject.getString("ack").equals("ok")) {

                                UserData userData = new UserData(getApplicationContext());

                                // Optional fields fall back to Constants defaults, or to an empty
                                // email, so a partial record still fills every cached key.
                                String user_image = jsonObject.has("image_path") ? jsonObject.getString("image_path") : Constants.DEFAULT_IMAGE;
                                String first_name = jsonObject.has("first_name") ? jsonObject.getString("first_name") : Constants.DEFAULT_FNAME;
                                String last_name = jsonObject.has("last_name") ? jsonObject.getString("last_name") : Constants.DEFAULT_LNAME;
                                String email = jsonObject.has("email_id") ? jsonObject.getString("email_id") : "";
                                String total_dorlador = jsonObject.has("total_dorlador") ? jsonObject.getString("total_dorlador") : Constants.DEFAULT_DORLADOR;

                                userData.setKeyValue("user_img", user_image);
                                userData.setKeyValue("user_fname", first_name);
                                userData.setKeyValue("user_lname", last_name);
                                userData.setKeyValue("user_email", email);
                                userData.setKeyValue("total_dorlador", total_dorlador);
                                // These two use getString with no has() check: if "fb_id" or
                                // "gplus_id" is absent, a JSONException jumps to the catch after
                                // the earlier keys are saved, so the header views and the drawer
                                // are not refreshed for that response.
                                userData.setKeyValue("fb_login_type", jsonObject.getString("fb_id"));
                                userData.setKeyValue("g_login_type", jsonObject.getString("gplus_id"));

                                // Header image, name and balance are set from the freshly parsed
                                // values, not read back from UserData.
                                UrlImageViewHelper.setUrlDrawable(userProfileImageView, user_image, R.drawable.loading);
                                userNameTextView.setText(first_name + " " + last_name);
                                totalDorladorBalanceTextView.setText(Constants.getRupeesStringByString(total_dorlador));

                                notifyMenuChanged();

                                // The wallet is told to refresh its balance only when it is the
                                // current fragment, and only after the new total has been stored.
                                if (fragment instanceof MyWalletFragment) {
                                    ((MyWalletFragment) fragment).updateSwychBalance();
                                }
                            } else {
                                ErrorDialog errorDialog = new ErrorDialog(MainActivity.this, jsonObject.getString("msg"));
                                errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                                errorDialog.setCanceledOnTouchOutside(false);
                                errorDialog.show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Network failures are only printed; cached profile values in UserData
                        // stay as they were.
                        t.printStackTrace();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the wallet as the first screen, committed without a back-stack entry. The wallet
     * receives the same mode string here as on most returns to it, while returns from the redeem
     * flows pass "MyBrands".
     */
    private void setFragment() {
        currentVisibleView = "My Wallet";
        fragment = new MyWalletFragment();
        ((MyWalletFragment) fragment).setActivityReferenceVariable(this, "MySwych");
        getSupportFragmentManager().beginTransaction().replace(R.id.mainFrameLayout, fragment).commit();
        toolbarTitle.setText("My Wallet");
        tapBarLinearLayout.setVisibility(View.VISIBLE);
        tapBarTopView.setVisibility(View.VISIBLE);
        toolbarTitle.setVisibility(View.VISIBLE);
        walletImageView.setImageResource(R.drawable.wallet_click_icon);
    }

    /**
     * The adapter receives the array chosen by initView. Reassigning drawerItemsList later does
     * not reach an existing adapter by itself, so onLogin passes the new array explicitly.
     */
    private void setAdapter() {
        drawerListAdapter = new DrawerListAdapter(this, drawerItemsList, drawerItemIcons);
        drawerListView.setAdapter(drawerListAdapter);
    }

    /**
     * Guards against a call made before setAdapter has created the adapter.
     */
    public void notifyMenuChanged() {
        if (drawerListAdapter != null)
            drawerListAdapter.notifyDataSetChanged();
    }

    public void setSearchImageViewVisibility(int visibility) {
        searchImageView.setVisibility(visibility);
    }

    public void setSearchEditTextVisibility(int visibility) {
        searchEditText.setVisibility(visibility);
    }

    public void setSearchEditTextEmptyText() {
        searchEditText.setText("");
    }

    /**
     * Uses the search field's window token, which belongs to this activity's window, to dismiss
     * the soft keyboard.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
    }

    /**
     * Hides the keyboard the same way as hideKeyboard, then makes the tab bar and its top view
     * visible again, undoing what isKeyBoardVisible hides while the keyboard is up.
     */
    public void hideMyWalletKeyboard(HorizontalScrollView horizontalScrollView, TextView textView) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        tapBarTopView.setVisibility(View.VISIBLE);
        tapBarLinearLayout.setVisibility(View.VISIBLE);
    }

    public void setPlusImageViewVisibility(int visibility) {
        plusImageView.setVisibility(visibility);
    }

    /**
     * Also resets the title text to "My Wallet", whatever visibility is passed.
     */
    public void setTitleVisibility(int visibility) {
        toolbarTitle.setVisibility(visibility);
        toolbarTitle.setText("My Wallet");

    }

    /**
     * Also resets the title text to "Brands", whatever visibility is passed.
     */
    public void setBrandsTitleVisibility(int visibility) {
        toolbarTitle.setVisibility(visibility);
        toolbarTitle.setText("Brands");
    }

    private void registerEvents() {
        // drawerEvent must run first, because the toolbar navigation listener at the end of this
        // method is set on the mDrawerToggle it creates.
        drawerEvent();

        drawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Marks the tapped row in the adapter before acting, so rows that only open a
                // dialog or the sign-in screen are highlighted too.
                drawerListAdapter.setCurrentItem(position);
                drawerListAdapter.notifyDataSetChanged();


                // Position 0 and, below, positions 2, 3, 7 and 10 need a stored user id; without
                // one they open SignInActivity with request code 9 and leave the fragment field as
                // it was.
                if (position == 0) {
                    UserData userData = new UserData(getApplicationContext());

                    if (userData.getKeyValue("user_id", "").isEmpty()) {
                        Intent it = new Intent(MainActivity.this, SignInActivity.class);
                        // onActivityResult only forwards to super, so nothing here reacts to this
                        // request; on return, onResume's check of the stored id updates the
                        // drawer.
                        startActivityForResult(it, 9);
                    } else {
                        currentVisibleView = "Notification";
                        fragment = new NotificationFragment();
                        toolbarTitle.setText("Notification");
                        walletImageView.setImageResource(R.drawable.wallet_unclick_icon);
                        sendImageView.setImageResource(R.mipmap.send_unclick_icon);
                        rechargeImageView.setImageResource(R.mipmap.recharge_unclick_icon);
                        redeemImageView.setImageResource(R.mipmap.redeem_unclick_icon);
                        tapBarLinearLayout.setVisibility(View.VISIBLE);
                        plusImageView.setVisibility(View.GONE);
                        searchImageView.setVisibility(View.GONE);
                        searchEditText.setVisibility(View.GONE);
                        tapBarTopView.setVisibility(View.VISIBLE);
                        toolbarTitle.setVisibility(View.VISIBLE);
                    }
                }

                if (position == 1) {
                    buyDorladorOnClick();
                }

                if (position == 2) {
                    UserData userData = new UserData(getApplicationContext());

                    if (userData.getKeyValue("user_id", "").isEmpty()) {
                        Intent it = new Intent(MainActivity.this, SignInActivity.class);
                        startActivityForResult(it, 9);
                    } else {
                        currentVisibleView = "Received Swych";
                        fragment = new ReceivedDorladorFragment();
                        toolbarTitle.setText("Received Swych");
                        walletImageView.setImageResource(R.drawable.wallet_unclick_icon);
                        sendImageView.setImageResource(R.mipmap.send_unclick_icon);
                        rechargeImageView.setImageResource(R.mipmap.recharge_unclick_icon);
                        redeemImageView.setImageResource(R.mipmap.redeem_unclick_icon);
                        tapBarLinearLayout.setVisibility(View.VISIBLE);
                        plusImageView.setVisibility(View.GONE);
                        searchImageView.setVisibility(View.GONE);
                        searchEditText.setVisibility(View.GONE);
                        tapBarTopView.setVisibility(View.VISIBLE);
                        toolbarTitle.setVisibility(View.VISIBLE);
                    }
                }

                if (position == 3) {

                    UserData userData = new UserData(getApplicationContext());
                    if (userData.getKeyValue("user_id", "").isEmpty()) {
                        Intent it = new Intent(MainActivity.this, SignInActivity.class);
                        startActivityForResult(it, 9);
                    } else {
                        currentVisibleView = "Sent Swych";
                        fragment = new SentDorladorFragment();
                        toolbarTitle.setText("Sent Swych");
                        walletImageView.setImageResource(R.drawable.wallet_unclick_icon);
                        sendImageView.setImageResource(R.mipmap.send_unclick_icon);
                        rechargeImageView.setImageResource(R.mipmap.recharge_unclick_icon);
                        redeemImageView.setImageResource(R.mipmap.redeem_unclick_icon);
                        tapBarLinearLayout.setVisibility(View.VISIBLE);
                        plusImageView.setVisibility(View.GONE);
                        searchImageView.setVisibility(View.GONE);
                        searchEditText.setVisibility(View.GONE);
                        tapBarTopView.setVisibility(View.VISIBLE);
                        toolbarTitle.setVisibility(View.VISIBLE);
                    }
                }

                if (position == 4) {
                    currentVisibleView = "FAQ";
                    fragment = new FAQFragment();
                    toolbarTitle.setText("FAQ");
                    tapBarLinearLayout.setVisibility(View.VISIBLE);
                    walletImageView.setImageResource(R.drawable.wallet_unclick_icon);
                    sendImageView.setImageResource(R.mipmap.send_unclick_icon);
                    rechargeImageView.setImageResource(R.mipmap.recharge_unclick_icon);
                    redeemImageView.setImageResource(R.mipmap.redeem_unclick_icon);
                    tapBarLinearLayout.setVisibility(View.VISIBLE);
                    plusImageView.setVisibility(View.GONE);
                    searchImageView.setVisibility(View.GONE);
                    searchEditText.setVisibility(View.GONE);
                    tapBarTopView.setVisibility(View.VISIBLE);
                    toolbarTitle.setVisibility(View.VISIBLE);


                }

                // Support, settings and, further down, share and sign-out only open a dialog or
                // another activity, so they null the fragment to skip the commit at the end of
                // this handler.
                if (position == 5) {
                    fragment = null;
                    SupportDialog supportDialog = new SupportDialog(MainActivity.this);
                    supportDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    supportDialog.setCanceledOnTouchOutside(false);
                    supportDialog.show();

                }

                if (position == 6) {
                    currentVisibleView = "Terms";
                    fragment = new TermsFragment();
                    toolbarTitle.setText("Terms & Conditions");
                    tapBarLinearLayout.setVisibility(View.VISIBLE);
                    walletImageView.setImageResource(R.drawable.wallet_unclick_icon);
                    sendImageView.setImageResource(R.mipmap.send_unclick_icon);
                    rechargeImageView.setImageResource(R.mipmap.recharge_unclick_icon);
                    redeemImageView.setImageResource(R.mipmap.redeem_unclick_icon);
                    tapBarLinearLayout.setVisibility(View.VISIBLE);
                    plusImageView.setVisibility(View.GONE);
                    searchImageView.setVisibility(View.GONE);
                    searchEditText.setVisibility(View.GONE);
                    tapBarTopView.setVisibility(View.VISIBLE);
                    toolbarTitle.setVisibility(View.VISIBLE);

                }

                if (position == 7) {

                    UserData userData = new UserData(getApplicationContext());
                    if (userData.getKeyValue("user_id", "").isEmpty()) {
                        Intent it = new Intent(MainActivity.this, SignInActivity.class);
                        startActivityForResult(it, 9);
                    } else {
                        currentVisibleView = "Transactions";
                        fragment = new TransactionsFragment();
                        toolbarTitle.setText("Transactions");
                        tapBarLinearLayout.setVisibility(View.VISIBLE);
                        walletImageView.setImageResource(R.drawable.wallet_unclick_icon);
                        sendImageView.setImageResource(R.mipmap.send_unclick_icon);
                        rechargeImageView.setImageResource(R.mipmap.recharge_unclick_icon);
                        redeemImageView.setImageResource(R.mipmap.redeem_unclick_icon);
                        tapBarLinearLayout.setVisibility(View.VISIBLE);
                        plusImageView.setVisibility(View.GONE);
                        searchImageView.setVisibility(View.GONE);
                        searchEditText.setVisibility(View.GONE);
                        tapBarTopView.setVisibility(View.VISIBLE);
                        toolbarTitle.setVisibility(View.VISIBLE);
                    }
                }

                if (position == 8) {
                    fragment = null;
                    Intent sendIntent = new Intent();
                    // A plain ACTION_SEND intent with a text/plain payload; the system decides
                    // which installed app receives the shared text.
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "Download the latest Swych App https://play.google.com/store/apps/details?id=com.dorlador.dorlador");
                    sendIntent.setType("text/plain");
                    startActivity(sendIntent);
                }

                if (position == 9) {
                    fragment = null;
                    SettingsDialog settingsDialog = new SettingsDialog(MainActivity.this);
                    settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    settingsDialog.setCanceledOnTouchOutside(false);
                    settingsDialog.show();

                }

                if (position == 10) {
                    UserData userData = new UserData(getApplicationContext());

                    if (userData.getKeyValue("user_id", "").isEmpty()) {
                        Intent it = new Intent(MainActivity.this, SignInActivity.class);
                        startActivityForResult(it, 9);
                    } else {
                        fragment = null;
                        LogoutDialog logoutDialog = new LogoutDialog(MainActivity.this);
                        logoutDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        logoutDialog.setCanceledOnTouchOutside(false);
                        logoutDialog.show();
                    }
                }

                // Commits and closes the drawer only when a screen was chosen. After a signed-out
                // pick on a gated row the field still holds the previous screen, so that screen is
                // committed again.
                if (fragment != null) {
                    showFragment(position);
                }
            }
        });


        userProfileImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                UserData userData = new UserData(getApplicationContext());

                // The "1" default makes a missing id behave like a stored id of "1": both clear
                // the session keys, open SignInActivity and finish this activity. Any other id
                // opens the profile screen.
                if (userData.getKeyValue("user_id", "1").equals("1")) {
                    userData.removeKey("user_id");
                    userData.removeKey("secret_key");
                    userData.removeKey("user_img");
                    userData.removeKey("user_fname");
                    userData.removeKey("user_email");
                    userData.removeKey("total_dorlador");

                    plusImageView.setVisibility(View.GONE);
                    searchImageView.setVisibility(View.GONE);
                    tapBarTopView.setVisibility(View.GONE);

                    Intent it = new Intent(MainActivity.this, SignInActivity.class);
                    startActivity(it);
                    finish();
                } else {
                    currentVisibleView = "User Profile";
                    fragment = new UserProfileFragment();
                    toolbarTitle.setText("Swych");

                    if (fragment != null) {
                        // Unlike showFragment this pushes a back-stack entry named "frag_12";
                        // onBackPressed still handles the "User Profile" tag by replacing the
                        // screen with the wallet.
                        getSupportFragmentManager().beginTransaction().replace(R.id.mainFrameLayout, fragment).addToBackStack("frag_12").commit();
                        tapBarLinearLayout.setVisibility(View.VISIBLE);

                        // close the drawer
                        drawerLayout.closeDrawer(profileRelativeLayout);
                    }
                    plusImageView.setVisibility(View.GONE);
                    searchImageView.setVisibility(View.GONE);
                    // The tab bar's top view is hidden for the profile screen, unlike the other
                    // drawer destinations, which show it.
                    tapBarTopView.setVisibility(View.GONE);
                    searchEditText.setVisibility(View.GONE);
                    drawerLayout.closeDrawer(profileRelativeLayout);
                    walletImageView.setImageResource(R.drawable.wallet_unclick_icon);
                    sendImageView.setImageResource(R.mipmap.send_unclick_icon);
                    rechargeImageView.setImageResource(R.mipmap.recharge_unclick_icon);
                    redeemImageView.setImageResource(R.mipmap.redeem_unclick_icon);
                }
            }
        });

        walletRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Comparisons ignore case and skip the reload when this tab's own screen is
                // already tagged as current, so tapping the active tab does nothing.
                if (!currentVisibleView.equalsIgnoreCase("My Wallet")) {
                    currentVisibleView = "My Wallet";
                    fragment = new MyWalletFragment();
                    ((MyWalletFragment) fragment).setActivityReferenceVariable(MainActivity.this, "MySwych");
                    toolbarTitle.setText("My Wallet");
                    tapBarLinearLayout.setVisibility(View.VISIBLE);
                    showFragment(11);
                    walletImageView.setImageResource(R.drawable.wallet_click_icon);
                    sendImageView.setImageResource(R.mipmap.send_unclick_icon);
                    rechargeImageView.setImageResource(R.mipmap.recharge_unclick_icon);
                    redeemImageView.setImageResource(R.mipmap.redeem_unclick_icon);
                    // The wallet is the one tab that shows both the plus and the search buttons;
                    // the redeem brands list shows only search.
                    plusImageView.setVisibility(View.VISIBLE);
                    searchImageView.setVisibility(View.VISIBLE);
                    searchEditText.setVisibility(View.GONE);
                    tapBarTopView.setVisibility(View.VISIBLE);
                    toolbarTitle.setVisibility(View.VISIBLE);
                }
            }
        });

        sendRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!currentVisibleView.equalsIgnoreCase("Send Swych")) {
                    sendDorladorOnClick();
                }
            }
        });

        rechargeRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!currentVisibleView.equalsIgnoreCase("Recharge")) {
                    rechargeOnClick();
                }
            }
        });

        redeemRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!currentVisibleView.equalsIgnoreCase("Redeem")) {
                    currentVisibleView = "Redeem";
                    redeemNowOnClick(currentVisibleView);
                }
            }
        });

        plusImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens DorladorCodeDialog over the current screen with a transparent window
                // background; touching outside it does not dismiss it.
                DorladorCodeDialog dorladorCodeDialog = new DorladorCodeDialog(MainActivity.this);
                dorladorCodeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dorladorCodeDialog.setCanceledOnTouchOutside(false);
                dorladorCodeDialog.show();
            }
        });

        searchImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Enters search mode: title, plus and search icon give way to the search field,
                // which takes focus so showSoftInput can open the keyboard for it. Back and the
                // toolbar navigation button leave this mode by checking the field's visibility.
                toolbarTitle.setVisibility(View.GONE);
                plusImageView.setVisibility(View.GONE);
                searchImageView.setVisibility(View.GONE);
                searchEditText.setVisibility(View.VISIBLE);
                searchEditText.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.println("THIS IS CLICKED", 3);
                // Acts only while the search field is visible, restoring the toolbar's normal
                // widgets; otherwise this listener does nothing.
                if (searchEditText.getVisibility() == View.VISIBLE) {
                    searchEditText.setVisibility(View.GONE);
                    toolbar.setNavigationIcon(R.drawable.nav);
                    toolbarTitle.setVisibility(View.VISIBLE);
                    plusImageView.setVisibility(View.VISIBLE);
                    searchImageView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * The activity reference is handed to the fragment before it is committed in showFragment.
     */
    private void rechargeOnClick(){
        currentVisibleView = "Recharge";
        fragment = new RechargeFragment();
        ((RechargeFragment) fragment).setActivityReferenceVariable(MainActivity.this);
        toolbarTitle.setText("Recharge");
        showFragment(18);
        walletImageView.setImageResource(R.drawable.wallet_unclick_icon);
        sendImageView.setImageResource(R.mipmap.send_unclick_icon);
        rechargeImageView.setImageResource(R.mipmap.recharge_click_icon);
        redeemImageView.setImageResource(R.mipmap.redeem_unclick_icon);
        tapBarLinearLayout.setVisibility(View.VISIBLE);
        plusImageView.setVisibility(View.GONE);
        searchImageView.setVisibility(View.GONE);
        searchEditText.setVisibility(View.GONE);
        tapBarTopView.setVisibility(View.VISIBLE);
        toolbarTitle.setVisibility(View.VISIBLE);
    }

    /**
     * Same steps as the recharge handler but highlights the send tab; reached from the send tab
     * and from the deep-link extra in onResume.
     */
    private void sendDorladorOnClick(){
        currentVisibleView = "Send Swych";
        fragment = new SendDorladorFragment();
        toolbarTitle.setText("Send Swych");
        tapBarLinearLayout.setVisibility(View.VISIBLE);
        showFragment(3);
        walletImageView.setImageResource(R.drawable.wallet_unclick_icon);
        sendImageView.setImageResource(R.mipmap.send_click_icon);
        rechargeImageView.setImageResource(R.mipmap.recharge_unclick_icon);
        redeemImageView.setImageResource(R.mipmap.redeem_unclick_icon);
        plusImageView.setVisibility(View.GONE);
        searchImageView.setVisibility(View.GONE);
        searchEditText.setVisibility(View.GONE);
        tapBarTopView.setVisibility(View.VISIBLE);
        toolbarTitle.setVisibility(View.VISIBLE);
    }

    public EditText getSearchEditText() {
        return searchEditText;
    }

    /**
     * Replaces the container with the fragment field without adding a back-stack entry, so back
     * navigation relies on onBackPressed's tags rather than the fragment manager. Callers must
     * assign fragment before calling.
     */
    private void showFragment(int position) {
        getSupportFragmentManager().beginTransaction().replace(R.id.mainFrameLayout, fragment).commit();
        // close the drawer
        drawerLayout.closeDrawer(profileRelativeLayout);
    }

    private void drawerEvent() {
        // The toggle is subclassed to refresh the drawer header from cached data on open, hide the
        // keyboard while sliding, and move the main content along with the drawer.
        mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close) {
            public void onDrawerClosed(View view) {
                // Invalidating the options menu on open and close lets it be rebuilt for the new
                // drawer state.
                supportInvalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView) {
                supportInvalidateOptionsMenu();

                // The header is refilled from cached UserData each time the drawer opens, so it
                // shows what the last account-info response stored, or the defaults when nothing
                // is cached.
                UserData userData = new UserData(MainActivity.this);

                // The image default here goes through RetrofitClient.getServerUrl, whereas
                // getUserProfileData stores Constants.DEFAULT_IMAGE unchanged when the response
                // lacks an image.
                String user_image = userData.getKeyValue("user_img", RetrofitClient.getServerUrl(Constants.DEFAULT_IMAGE));
                String first_name = userData.getKeyValue("user_fname", Constants.DEFAULT_FNAME);
                String last_name = userData.getKeyValue("user_lname", Constants.DEFAULT_LNAME);
                String total_dorlador = userData.getKeyValue("total_dorlador", Constants.DEFAULT_DORLADOR);

                userNameTextView.setText(first_name + " " + last_name);
                totalDorladorBalanceTextView.setText(Constants.getRupeesStringByString(total_dorlador));

                UrlImageViewHelper.setUrlDrawable(userProfileImageView, user_image, R.drawable.loading);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Any slide of the drawer hides an open soft keyboard.
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(drawerView.getWindowToken(), 0);

                super.onDrawerSlide(drawerView, slideOffset);
                // push the main content aside along with the drawer
                mainContentRelativeLayout.setTranslationX(slideOffset * drawerView.getWidth());
                // slideOffset runs from 0 when closed to 1 when open, so a 300 px drawer at offset
                // 0.5 shifts the content 150 px. Bringing the drawer to the front and requesting
                // layout keeps it drawn above the shifted content.
                drawerLayout.bringChildToFront(drawerView);
                drawerLayout.requestLayout();
            }
        };

        drawerLayout.setDrawerListener(mDrawerToggle);
        // A transparent scrim means the content is moved aside rather than darkened while the
        // drawer is open.
        drawerLayout.setScrimColor(getResources().getColor(android.R.color.transparent));
    }

    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.nav);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Chosen here, before setAdapter runs in onCreate, so the adapter's first labels match the
        // stored sign-in state.
        if (new UserData(getApplicationContext()).getKeyValue("user_id", "").isEmpty()) {
            drawerItemsList = drawerItemsListLoggedOut;
        }

        toolbarTitle = findViewById(R.id.toolbarTitle);
        drawerLayout = findViewById(R.id.drawerLayout);
        mainContentRelativeLayout = findViewById(R.id.mainContentRelativeLayout);
        searchEditText = findViewById(R.id.searchEditText);
        profileRelativeLayout = findViewById(R.id.profileRelativeLayout);
        tapBarLinearLayout = findViewById(R.id.tapBarLinearLayout);
        drawerListView = findViewById(R.id.drawerListView);
        mainFrameLayout = findViewById(R.id.mainFrameLayout);
        userProfileImageView = findViewById(R.id.userProfileImageView);
        userNameTextView = findViewById(R.id.userNameTextView);
        totalDorladorBalanceTextView = findViewById(R.id.totalDorladorBalanceTextView);
        walletImageView = findViewById(R.id.walletImageView);
        sendImageView = findViewById(R.id.sendImageView);
        rechargeImageView = findViewById(R.id.rechargeImageView);
        redeemImageView = findViewById(R.id.redeemImageView);
        plusImageView = findViewById(R.id.plusImageView);
        searchImageView = findViewById(R.id.searchImageView);
        tapBarTopView = findViewById(R.id.tapBarTopView);
        walletRelativeLayout = findViewById(R.id.walletRelativeLayout);
        sendRelativeLayout = findViewById(R.id.sendRelativeLayout);
        rechargeRelativeLayout = findViewById(R.id.rechargeRelativeLayout);
        redeemRelativeLayout = findViewById(R.id.redeemRelativeLayout);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    }

    /**
     * Lets the drawer toggle consume the home item so it opens or closes the drawer; other items
     * go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Activate the navigation drawer toggle

        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only forwards to super; nothing in this activity reacts to request code 9 from the
        // sign-in launches.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * The parameter shadows the static field, so the assignment has to name the class. The brands
     * list is committed directly, without a back-stack entry and without closing the drawer, and
     * only the search button stays in the toolbar.
     */
    @Override
    public void redeemNowOnClick(String currentVisibleView) {
        MainActivity.currentVisibleView = currentVisibleView;
        fragment = new BrandsFragment();
        ((BrandsFragment) fragment).setActivityReferenceVariable(MainActivity.this);
        getSupportFragmentManager().beginTransaction().replace(R.id.mainFrameLayout, fragment).commit();
        toolbarTitle.setText("Brands");
        tapBarTopView.setVisibility(View.VISIBLE);
        walletImageView.setImageResource(R.drawable.wallet_unclick_icon);
        sendImageView.setImageResource(R.mipmap.send_unclick_icon);
        rechargeImageView.setImageResource(R.mipmap.recharge_unclick_icon);
        redeemImageView.setImageResource(R.mipmap.redeem_click_icon);
        tapBarLinearLayout.setVisibility(View.VISIBLE);
        plusImageView.setVisibility(View.GONE);
        searchImageView.setVisibility(View.VISIBLE);
        searchEditText.setVisibility(View.GONE);
        tapBarTopView.setVisibility(View.VISIBLE);
        toolbarTitle.setVisibility(View.VISIBLE);
    }

    /**
     * The brand id and name are handed to the fragment before the commit, so it has them when it
     * starts. The incoming tag is stored unchanged; onBackPressed decides the next step from it.
     */
    @Override
    public void onBrandSelect(String brandId, String brandName, String currentVisibleView) {
        MainActivity.currentVisibleView = currentVisibleView;
        fragment = new RedeemDorladorFragment();
        toolbarTitle.setText("Redeem Swych");
        tapBarTopView.setVisibility(View.VISIBLE);
        tapBarLinearLayout.setVisibility(View.VISIBLE);
        walletImageView.setImageResource(R.drawable.wallet_unclick_icon);
        sendImageView.setImageResource(R.mipmap.send_unclick_icon);
        rechargeImageView.setImageResource(R.mipmap.recharge_unclick_icon);
        redeemImageView.setImageResource(R.mipmap.redeem_click_icon);
        plusImageView.setVisibility(View.GONE);
        searchImageView.setVisibility(View.GONE);
        searchEditText.setVisibility(View.GONE);
        toolbarTitle.setVisibility(View.VISIBLE);
        ((RedeemDorladorFragment) fragment).setActivityReferenceVariable(MainActivity.this, brandId, brandName);
        getSupportFragmentManager().beginTransaction().replace(R.id.mainFrameLayout, fragment).commit();
    }

    /**
     * Tagged so that onBackPressed returns to the wallet in "MyBrands" mode; the wallet icon, not
     * the redeem icon, is highlighted while this detail is shown.
     */
    @Override
    public void showRedeemedDetail(String brandsId) {

        currentVisibleView = "Redeemed Swych";
        fragment = new RedeemedDorladorFragment();
        ((RedeemedDorladorFragment) fragment).setActivityReferenceVariable(MainActivity.this, brandsId);
        getSupportFragmentManager().beginTransaction().replace(R.id.mainFrameLayout, fragment).commit();
        toolbarTitle.setText("My Brands");
        tapBarTopView.setVisibility(View.VISIBLE);
        tapBarLinearLayout.setVisibility(View.VISIBLE);
        plusImageView.setVisibility(View.GONE);
        searchImageView.setVisibility(View.GONE);
        searchEditText.setVisibility(View.GONE);
        // The search text is cleared as well as hidden when this detail opens.
        searchEditText.setText("");
        toolbarTitle.setVisibility(View.VISIBLE);
        walletImageView.setImageResource(R.drawable.wallet_click_icon);
        sendImageView.setImageResource(R.mipmap.send_unclick_icon);
        rechargeImageView.setImageResource(R.mipmap.recharge_unclick_icon);
        redeemImageView.setImageResource(R.mipmap.redeem_unclick_icon);

    }

    @Override
    public void onLogoutYesClick() {

        // Removes a wider set of keys than the guest path in the profile-image click handler,
        // including the social login ids, before SignInActivity starts with the "logout" flag and
        // this activity finishes.
        UserData userData = new UserData(getApplicationContext());

        userData.removeKey("user_id");
        userData.removeKey("secret_key");
        userData.removeKey("total_dorlador");
        userData.removeKey("user_fname");
        userData.removeKey("user_lname");
        userData.removeKey("user_img");
        userData.removeKey("fb_login_type");
        userData.removeKey("g_login_type");

        userData.removeKey("user_name");
        userData.removeKey("user_email");
        userData.removeKey("fb_id");
        userData.removeKey("gplus_id");
        userData.removeKey("linkedin_id");

        plusImageView.setVisibility(View.GONE);
        searchImageView.setVisibility(View.GONE);
        tapBarTopView.setVisibility(View.GONE);

        Intent intent = new Intent(MainActivity.this, SignInActivity.class);
        intent.putExtra("logout", true);
        startActivity(intent);
        finish();
    }

    @Override
    public void onExitYesClick() {
        // finish closes this activity and System.exit(0) then ends the whole process, so the
        // static currentVisibleView starts again from its initializer on the next launch.
        finish();
        System.exit(0);
    }

    @Override
    public void onBackPressed() {

        // Back first leaves search mode when the search field is showing, clearing its text.
        // Otherwise the current tag decides: the wallet asks to exit, the listed screens return to
        // the wallet, and the redeem flow steps back one level.
        if (searchEditText.getVisibility() == View.VISIBLE) {
            searchEditText.setVisibility(View.GONE);
            toolbar.setNavigationIcon(R.drawable.nav);
            toolbarTitle.setVisibility(View.VISIBLE);
            searchEditText.setText("");
            searchImageView.setVisibility(View.VISIBLE);
        } else {
            if (currentVisibleView.equals("My Wallet")) {
                // This activity implements ExitDialog.ExitEventListener, so confirming the dialog
                // leads to onExitYesClick, which ends the process.
                ExitDialog exitDialog = new ExitDialog(this);
                exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                exitDialog.setCanceledOnTouchOutside(false);
                exitDialog.show();
            } else if (currentVisibleView.equals("Send Swych") ||
                    currentVisibleView.equals("Buy Swych") ||
                    currentVisibleView.equals("Redeem") ||
                    currentVisibleView.equals("Notification") ||
                    currentVisibleView.equals("Received Swych") ||
                    currentVisibleView.equals("Sent Swych") ||
                    currentVisibleView.equals("FAQ") ||
                    currentVisibleView.equals("Terms") ||
                    currentVisibleView.equals("Transactions") ||
                    currentVisibleView.equals("User Profile") ||
                    currentVisibleView.equals("Popular") ||
                    currentVisibleView.equals("Recharge")) {

                // Returns to the wallet with search hidden and plus shown, in the same mode as at
                // startup; tags such as "Popular" that this class never sets can reach this branch
                // through the public static field.
                currentVisibleView = "My Wallet";
                fragment = new MyWalletFragment();
                ((MyWalletFragment) fragment).setActivityReferenceVariable(MainActivity.this, "MySwych");
                getSupportFragmentManager().beginTransaction().replace(R.id.mainFrameLayout, fragment).commit();
                toolbarTitle.setText("My Wallet");
                tapBarLinearLayout.setVisibility(View.VISIBLE);
                tapBarTopView.setVisibility(View.VISIBLE);
                walletImageView.setImageResource(R.drawable.wallet_click_icon);
                sendImageView.setImageResource(R.mipmap.send_unclick_icon);
                rechargeImageView.setImageResource(R.mipmap.recharge_unclick_icon);
                redeemImageView.setImageResource(R.mipmap.redeem_unclick_icon);
                toolbarTitle.setVisibility(View.VISIBLE);
                searchImageView.setVisibility(View.GONE);
                searchEditText.setText("");
                searchEditText.setVisibility(View.GONE);
                plusImageView.setVisibility(View.VISIBLE);

            } else if (currentVisibleView.equals("Redeemed Swych")) {

                // Coming back from the redeemed detail reopens the wallet in "MyBrands" mode, the
                // same state onRedeemDorlador produces, with search visible.
                currentVisibleView = "My Wallet";
                fragment = new MyWalletFragment();
                ((MyWalletFragment) fragment).setActivityReferenceVariable(MainActivity.this, "MyBrands");
                getSupportFragmentManager().beginTransaction().replace(R.id.mainFrameLayout, fragment).commit();
                toolbarTitle.setText("My Wallet");
                tapBarLinearLayout.setVisibility(View.VISIBLE);
                tapBarTopView.setVisibility(View.VISIBLE);
                walletImageView.setImageResource(R.drawable.wallet_click_icon);
                sendImageView.setImageResource(R.mipmap.send_unclick_icon);
                rechargeImageView.setImageResource(R.mipmap.recharge_unclick_icon);
                redeemImageView.setImageResource(R.mipmap.redeem_unclick_icon);
                toolbarTitle.setVisibility(View.VISIBLE);
                searchImageView.setVisibility(View.VISIBLE);
                searchEditText.setText("");
                searchEditText.setVisibility(View.GONE);
                plusImageView.setVisibility(View.VISIBLE);

            } else if (currentVisibleView.equals("Redeem Swych")) {

                // From a brand's redeem screen, back goes to the brands list; redeemNowOnClick
                // then resets the toolbar again, making search visible despite the line below
                // hiding it.
                currentVisibleView = "Redeem";
                walletImageView.setImageResource(R.drawable.wallet_unclick_icon);
                sendImageView.setImageResource(R.mipmap.send_unclick_icon);
                rechargeImageView.setImageResource(R.mipmap.recharge_unclick_icon);
                redeemImageView.setImageResource(R.mipmap.redeem_click_icon);
                plusImageView.setVisibility(View.GONE);
                searchImageView.setVisibility(View.GONE);
                tapBarTopView.setVisibility(View.VISIBLE);
                toolbarTitle.setVisibility(View.VISIBLE);
                redeemNowOnClick(currentVisibleView);
            } else {

                // Any other tag, such as "Store Locators" from onCityClick, is rewritten to the
                // redeem-detail tag so the next back press takes the branch above. Example: store
                // locator, back sets that tag and pops or defers; back again sets "Redeem" and the
                // brands list opens.
                currentVisibleView = "Redeem Swych";

                // getFragmentManager is the platform manager, separate from the support manager
                // that every commit in this class uses; with no entries, the default back handling
                // runs.
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack();
                } else {
                    super.onBackPressed();
                }
            }
        }
    }

    @Override
    public void onRedeemDorlador() {
        currentVisibleView = "My Wallet";
        fragment = new MyWalletFragment();
        ((MyWalletFragment) fragment).setActivityReferenceVariable(MainActivity.this, "MyBrands");
        getSupportFragmentManager().beginTransaction().replace(R.id.mainFrameLayout, fragment).commit();
        toolbarTitle.setText("My Wallet");
        tapBarLinearLayout.setVisibility(View.VISIBLE);
        tapBarTopView.setVisibility(View.VISIBLE);
        walletImageView.setImageResource(R.drawable.wallet_click_icon);
        sendImageView.setImageResource(R.mipmap.send_unclick_icon);
        rechargeImageView.setImageResource(R.mipmap.recharge_unclick_icon);
        redeemImageView.setImageResource(R.mipmap.redeem_unclick_icon);
        toolbarTitle.setVisibility(View.VISIBLE);
        searchImageView.setVisibility(View.VISIBLE);
        searchEditText.setText("");
        searchEditText.setVisibility(View.GONE);
        plusImageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void isKeyBoardVisible(final boolean isVisible) {

        // hide the tab bar and the registered brand views while the keyboard is shown
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isVisible) {
                    tapBarLinearLayout.setVisibility(View.GONE);
                    for (View view : brandsViews) {
                        if (view != null)
                            view.setVisibility(View.GONE);
                    }
                } else {
                    tapBarLinearLayout.setVisibility(View.VISIBLE);
                    for (View view : brandsViews) {
                        if (view != null)
                            view.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void onProfileImageSelect() {
        // Reloads the header image from the "user_img" value in UserData, with an empty default
        // when nothing is stored.
        UserData userData = new UserData(this);
        String user_image = userData.getKeyValue("user_img", "");
        UrlImageViewHelper.setUrlDrawable(userProfileImageView, user_image, R.drawable.loading);
    }

    @Override
    public void onCityClick(ArrayList<String> storeNames, ArrayList<JSONObject> storeObjs) {
        currentVisibleView = "Store Locators";
        fragment = new StoreLocatorDetailFragment();
        ((StoreLocatorDetailFragment) fragment).setActivityReferenceVariable(this, storeNames, storeObjs);
        getSupportFragmentManager().beginTransaction().replace(R.id.mainFrameLayout, fragment).addToBackStack(null).commit();
        toolbarTitle.setText("Redeem Swych");
        tapBarLinearLayout.setVisibility(View.VISIBLE);
        tapBarTopView.setVisibility(View.VISIBLE);
        walletImageView.setImageResource(R.drawable.wallet_unclick_icon);
        sendImageView.setImageResource(R.mipmap.send_unclick_icon);
        rechargeImageView.setImageResource(R.mipmap.recharge_unclick_icon);
        redeemImageView.setImageResource(R.mipmap.redeem_click_icon);
    }

    public RelativeLayout getMainLayout(){
        return mainContentRelativeLayout;
    }

    /**
     * Views that follow keyboard visibility in isKeyBoardVisible. The null initializer is replaced
     * with an empty list in onCreate before any use.
     */
    private List<View> brandsViews = null;
    public void addBrandsView(View view) {
        // contains relies on equals, which View does not override, so registering the same view
        // instance twice keeps a single entry.
        if (!brandsViews.contains(view)) {
            brandsViews.add(view);
        }
    }
    /**
     * Replaces the list with an empty one, so views registered earlier no longer follow keyboard
     * changes.
     */
    public void resetBrandsView() {
        brandsViews = null;
        brandsViews = new ArrayList<>();
    }

    @Override
    public void onLogin() {
        // Starts the account-info request, then switches the drawer to the signed-in labels: the
        // old adapter gets the new array, and a fresh adapter is then built and attached, so a row
        // selection set on the old adapter does not carry over.
        getUserProfileData();

        drawerItemsList = drawerItemsListLoggedIn;
        drawerListAdapter.setDrawerItemsList(drawerItemsList);

        drawerListAdapter = new DrawerListAdapter(this, drawerItemsList, drawerItemIcons);
        drawerListView.setAdapter(drawerListAdapter);
    }
}
