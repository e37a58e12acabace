/*
 * Shows the vouchers of one redeemed order in two views that stay in step: a swipeable card pager
 * and a list. onActivityCreated binds the views, adds a header and footer to the list, and fetches
 * the order detail with a signed x_authorize header. The reply's "brands_redeemed_details" array
 * feeds two things: a ViewPagerAdapter, which calls back into this fragment for its page count and
 * pages, and six index-aligned lists behind the list adapter. Each page shows a card, generates a
 * barcode from the voucher number, and flips between face and back on tap. Arrows, swipes and list
 * taps all move the pager and highlight the matching list row, offset by one for the header.
 * setActivityReferenceVariable must run before onActivityCreated, because the request uses
 * mainActivity and orderId.
 */
package com.dorlador.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.dorlador.Retrofit_API.Rest_API_Interface;
import com.dorlador.Retrofit_API.RetrofitClient;
import com.dorlador.adapter.RedeemedDorladorListViewAdapter;
import com.dorlador.adapter.ViewPagerAdapter;
import com.dorlador.interfaces.ViewPagerAdapterInterface;
import com.dorlador.model.BarcodeGenerator;
import com.dorlador.model.FlipAnimation;
import com.dorlador.dorlador.MainActivity;
import com.dorlador.dorlador.R;
import com.dorlador.util.UserData;
import com.dorlador.util.UtilClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the pager interface, so ViewPagerAdapter gets its count, page views and page removal
 * from the methods at the end of this class.
 */
public class RedeemedDorladorFragment extends Fragment implements ViewPagerAdapterInterface {

    private ListView redeemedDorladorListView;
    private RelativeLayout mainRelativeLayout;
    /**
     * These six lists run in parallel: index i in each one describes the same voucher, and they
     * are cleared and refilled together from a single reply.
     */
    private ArrayList<String> voucherNumberArrayList;
    private ArrayList<String> pinNumberArrayList;
    private ArrayList<String> amountNumberArrayList;
    private ArrayList<String> brandImagePathArrayList;
    private ArrayList<String> brandNameArrayList;
    private ArrayList<String> expiryDateArrayList;
    private MainActivity mainActivity;
    /**
     * Holds only the first voucher's image path; that one path is used for every list row and
     * every card face.
     */
    private String brandImagePath;
    private RedeemedDorladorListViewAdapter redeemedDorladorListViewAdapter;
    private ViewPagerAdapter viewPagerAdapter;
    private ViewPager brandViewPager;
    /**
     * Appended to the order-detail URL, both for the request and for the signed header.
     */
    private String orderId;
    float tempRatio = 0.6375f;
    private int width;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.redeemed_dorlador_layout, container, false);
    }

    public void setActivityReferenceVariable(MainActivity mainActivity, String orderId){
        this.mainActivity=mainActivity;
        this.orderId=orderId;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The order matters: initView must bind the list before addHeaderFooterView uses it, and
        // it must create the lists and pager before the request's callback fills them.
        redeemedDorladorImageViewVisibility();

        initView();

        addHeaderFooterView();

        getRedeemedDorladorData();
    }

    private void redeemedDorladorImageViewVisibility() {
        // The help image is shown only while the stored value is missing or empty, because the
        // default given is "".
        if (new UserData(getActivity()).getKeyValue("redeemed_dorlador_help_imageview_visibility", "").equals("")) {
            // This local variable hides the field of the same name and casts the host activity
            // directly, so the host must be a MainActivity.
            MainActivity mainActivity=(MainActivity) getActivity();
            mainActivity.redeemedDorladorImageViewVisibility();
        }
    }

    private void getRedeemedDorladorData() {
        try {
            // The progress dialog opened here is hidden on each exit path: success, failure, and a
            // setup exception.
            RetrofitClient.showProgressDialog(null, getActivity());

            // Reads user data through the mainActivity field set by setActivityReferenceVariable,
            // not through getActivity(). When no values are stored, "1" is used for both the user
            // id and the secret key.
            UserData userData = new UserData(mainActivity);
            String userId = userData.getKeyValue("user_id", "1");
            String secretKey = userData.getKeyValue("secret_key", "1");

            Rest_API_Interface service = RetrofitClient.getRetrofitInstance().create(Rest_API_Interface.class);
            Map<String,Object> headerValue=new HashMap<String,Object>();
            headerValue.put("request_type", "app");
            headerValue.put("appv", "1.1");
            // The header value is the user id, a colon, then the value
            // UtilClass.authorizeRequestHeader computes from the same URL text that is requested
            // below and from the secret key.
            headerValue.put("x_authorize", userId + ":" + UtilClass.authorizeRequestHeader("https://api.shop.example/user-brands-redeemed/order-detail/" + orderId, null, secretKey));

            String url = "https://api.shop.example/user-brands-redeemed/order-detail/" + orderId;
            Call<ResponseBody> call = service.GETResponseWithHeader(url,headerValue);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    RetrofitClient.hideProgressDialog();
                    // Left before the reply came: no screen to show it on.
                    if (getActivity() == null)
                        return;
                    try {
                        if(response.isSuccessful()){

                            ResponseBody body=response.body();
                            String responseString=body.string();
                            // The main layout is made visible before parsing, so it also shows
                            // when the JSON turns out to be bad.
                            mainRelativeLayout.setVisibility(View.VISIBLE);

                            try {
                                JSONObject jsonObject=new JSONObject(responseString);
                                JSONArray jsonArray=jsonObject.getJSONArray("brands_redeemed_details");

                                // The pager adapter gets the whole array and this fragment as its
                                // page source. Its pages build their click handlers now but only
                                // use the list adapter when clicked, after setAdapter below has
                                // run.
                                viewPagerAdapter=new ViewPagerAdapter(RedeemedDorladorFragment.this,jsonArray,1);
                                brandViewPager.setAdapter(viewPagerAdapter);

                                // Clearing keeps the lists holding exactly this reply's entries,
                                // in the same order as the pager pages.
                                voucherNumberArrayList.clear();
                                pinNumberArrayList.clear();
                                amountNumberArrayList.clear();
                                brandImagePathArrayList.clear();
                                brandNameArrayList.clear();
                                expiryDateArrayList.clear();

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject eachJsonObject = jsonArray.getJSONObject(i);
                                    // optString returns "" for a missing key, so each list still
                                    // gets one entry per voucher and stays aligned.
                                    // instantiateItem reads the same keys with getString, which
                                    // throws instead.
                                    voucherNumberArrayList.add(eachJsonObject.optString("voucher_no"));
                                    pinNumberArrayList.add(eachJsonObject.optString("pin_no"));
                                    amountNumberArrayList.add(eachJsonObject.optString("denomination_amount"));
                                    brandImagePathArrayList.add(eachJsonObject.optString("brand_image_path"));
                                    brandNameArrayList.add(eachJsonObject.optString("brand_name"));
                                    expiryDateArrayList.add(eachJsonObject.optString("voucher_expiry_date"));
                                }
                            } catch (JSONException e) {
                                // After a parse error, setAdapter still runs, using whatever
                                // entries were added before the failure.
                                e.printStackTrace();
                            }
                            setAdapter();
                        }else {
                            // Reports the HTTP status, for example "Server Error : 500".
                            Toast.makeText(getActivity(),"Server Error : "+response.code(),Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                        // Reached when reading the body fails, or when setAdapter throws; the
                        // dialog is already hidden by then.
                        Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    t.printStackTrace();
                    RetrofitClient.hideProgressDialog();
                    if (getActivity() == null)
                        return;
                    RetrofitClient.showNoInternetDialog(getActivity());
                }
            });
        } catch (Exception e){
            e.printStackTrace();
            RetrofitClient.hideProgressDialog();
            Toast.makeText(getActivity(),"Something went wrong",Toast.LENGTH_SHORT).show();
        }
    }

    private void addHeaderFooterView() {
        // The empty header shifts every list position by one, so pager page p is list row p+1. For
        // example, page 2 scrolls the list to position 3.
        redeemedDorladorListView.addHeaderView(new View(mainActivity), null, true);
        redeemedDorladorListView.addFooterView(new View(mainActivity), null, true);
    }

    private void setAdapter(){
        // Only the first entry is taken, and the adapter receives this single path for all rows.
        brandImagePath=brandImagePathArrayList.get(0);
        redeemedDorladorListViewAdapter = new RedeemedDorladorListViewAdapter(getActivity(), voucherNumberArrayList, pinNumberArrayList, amountNumberArrayList, brandImagePath, brandNameArrayList, expiryDateArrayList,0);
        redeemedDorladorListView.setAdapter(redeemedDorladorListViewAdapter);
    }

    private void initView(){
        // These lookups search the whole activity hierarchy rather than the fragment's own view.
        // They depend on the fragment's view already being attached and on no earlier view in the
        // activity using the same ids.
        redeemedDorladorListView = getActivity().findViewById(R.id.redeemedDorladorListView);
        mainRelativeLayout = getActivity().findViewById(R.id.mainRelativeLayout);

        voucherNumberArrayList=new ArrayList<String>();
        pinNumberArrayList=new ArrayList<String>();
        amountNumberArrayList=new ArrayList<String>();
        brandImagePathArrayList=new ArrayList<String>();
        brandNameArrayList=new ArrayList<String>();
        expiryDateArrayList=new ArrayList<String>();

        brandViewPager=getActivity().findViewById(R.id.brandViewPager);

    }

    @Override
    public int getCount(JSONArray jsonArray, int width) {
        // Page count is the array length; the width argument plays no part.
        return jsonArray.length();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position, final JSONArray jsonArray,int width) {
        // If a getString below throws, that field and the ones after it stay null, and their text
        // views show nothing.
        String cardNo = null,pinNo = null,expiryDate = null;

        try {
            JSONObject jsonObject=jsonArray.getJSONObject(position);
            cardNo=jsonObject.getString("voucher_no");
            // Prefixes are added to the text, so pin_no "4321" is shown as "Pin 4321", and the
            // expiry value follows "Expiry Date" with two spaces between.
            pinNo="Pin "+jsonObject.getString("pin_no");
            expiryDate="Expiry Date"+"  "+jsonObject.getString("voucher_expiry_date");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View itemView = inflater.inflate(R.layout.redeem_brand_slides, container,
                false);

        final View dorladorFaceRelativeLayout = itemView.findViewById(R.id.dorlador_face_rl);
        final View dorladorBackRelativeLayout = itemView.findViewById(R.id.dorlador_back_rl);
        final View dorladorRootView = itemView.findViewById(R.id.dorlador_root);
        final ImageView dorladorFaceImageView = itemView.findViewById(R.id.dorlador_face);
        final ImageView barcodeImg = itemView.findViewById(R.id.barcode_img);

        TextView cardNoTextView = itemView.findViewById(R.id.card_no);
        TextView pinNoTextView = itemView.findViewById(R.id.pin_no);
        TextView expiryDateTextView = itemView.findViewById(R.id.expiry_date);
        ImageView previousImageView=itemView.findViewById(R.id.previous);
        ImageView nextImageView=itemView.findViewById(R.id.next);

        // Which arrows show depends on the page position. With 3 pages, page 0 shows only next,
        // page 2 shows only previous, and page 1 shows both.
        if(position==0){
            previousImageView.setVisibility(View.GONE);
            nextImageView.setVisibility(View.VISIBLE);
        }else if(position==jsonArray.length()-1){
            previousImageView.setVisibility(View.VISIBLE);
            nextImageView.setVisibility(View.GONE);
        }else{
            previousImageView.setVisibility(View.VISIBLE);
            nextImageView.setVisibility(View.VISIBLE);
        }

        // A single page also matches position 0 above, which would show next, so this check hides
        // both arrows afterwards.
        if(jsonArray.length()==1){
            previousImageView.setVisibility(View.GONE);
            nextImageView.setVisibility(View.GONE);
        }

        // Each instantiated slide replaces the pager's listener, so the list sync runs once per
        // scroll-state change.
        brandViewPager.clearOnPageChangeListeners();
        brandViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            int currentPage=0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPage=position;
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The pager index is shifted by one for the list scroll because of the header
                // view. The adapter selection uses the unshifted pager index.
                redeemedDorladorListView.smoothScrollToPosition(brandViewPager.getCurrentItem()+1);
                redeemedDorladorListViewAdapter.setSelectedPosition(brandViewPager.getCurrentItem());
                redeemedDorladorListViewAdapter.notifyDataSetChanged();
            }
        });

        nextImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ViewPager keeps the new index within range and updates it right away, so
                // getCurrentItem on the following line already returns the target page.
                brandViewPager.setCurrentItem(brandViewPager.getCurrentItem()+1,true);
                redeemedDorladorListView.smoothScrollToPosition(brandViewPager.getCurrentItem()+1);
                redeemedDorladorListViewAdapter.setSelectedPosition(brandViewPager.getCurrentItem());
                redeemedDorladorListViewAdapter.notifyDataSetChanged();
            }
        });

        previousImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the first page this stays at 0, and the list is simply re-synced to the same
                // row.
                brandViewPager.setCurrentItem(brandViewPager.getCurrentItem()-1,true);
                redeemedDorladorListView.smoothScrollToPosition(brandViewPager.getCurrentItem()+1);
                redeemedDorladorListViewAdapter.setSelectedPosition(brandViewPager.getCurrentItem());
                redeemedDorladorListViewAdapter.notifyDataSetChanged();
            }
        });

        redeemedDorladorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // list positions are shifted by one because of the header view
                brandViewPager.setCurrentItem(position-1,true);
                // The same shift applies to the row highlight, so it matches the pager page index.
                redeemedDorladorListViewAdapter.setSelectedPosition(position-1);
                redeemedDorladorListViewAdapter.notifyDataSetChanged();
            }
        });

        cardNoTextView.setText(cardNo);
        pinNoTextView.setText(pinNo);
        expiryDateTextView.setText(expiryDate);

        // The image loads in the background, with the placeholder shown until it arrives.
        UrlImageViewHelper.setUrlDrawable(dorladorFaceImageView,brandImagePath,R.mipmap.image_placeholder);

        // The anonymous listener can capture only an effectively final variable, and cardNo is
        // reassigned inside the try above, so a final copy is needed.
        final String finalCardNo = cardNo;
        dorladorFaceImageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself on its first call, so the barcode is generated once,
                // at the first draw, when the face image's width has been measured.
                dorladorFaceImageView.getViewTreeObserver().removeOnPreDrawListener(this);
                int finalWidth = dorladorFaceImageView.getMeasuredWidth();
                int finalHeight = dorladorFaceImageView.getMeasuredHeight();

                try {
                    // The bitmap is a CODE_128 barcode, 250 pixels narrower than the face image
                    // and 100 pixels tall. For example, a face 900 wide gives a 650×100 barcode.
                    Bitmap bitmap = BarcodeGenerator.encodeAsBitmap(finalCardNo, BarcodeFormat.CODE_128, finalWidth-250, 100);
                    barcodeImg.setImageBitmap(bitmap);
                } catch (WriterException e) {
                    e.printStackTrace();
                }
                // Returning true lets the current draw go ahead.
                return true;
            }
        });

        dorladorFaceRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new animation is made on each tap and reversed whenever the face is hidden, so
                // this one handler flips the card in either direction. The back's handler below is
                // identical.
                final FlipAnimation flipAnimation = new FlipAnimation(dorladorFaceRelativeLayout, dorladorBackRelativeLayout);
                if (dorladorFaceRelativeLayout.getVisibility() == View.GONE) {
                    flipAnimation.reverse();
                }
                dorladorRootView.startAnimation(flipAnimation);
            }
        });

        dorladorBackRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final FlipAnimation flipAnimation = new FlipAnimation(dorladorFaceRelativeLayout, dorladorBackRelativeLayout);
                if (dorladorFaceRelativeLayout.getVisibility() == View.GONE) {
                    flipAnimation.reverse();
                }
                dorladorRootView.startAnimation(flipAnimation);
            }
        });

        // The returned view is the same object added to the container, which is what the identity
        // check in isViewFromObject depends on.
        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the root view of redeem_brand_slides to be a RelativeLayout.
        container.removeView((RelativeLayout) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
