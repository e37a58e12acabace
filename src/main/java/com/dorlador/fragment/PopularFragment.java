/*
 * Shows a grid of popular brands fetched from the server and filters it as the user types in the
 * activity's search box. When the fragment becomes visible it requests the brand list after a
 * short delay, keeps the parsed array in jArray and hands it to a CustomGridAdapter, which calls
 * back into setGridView to build each cell. filterBrands rebuilds the adapter's list from jArray
 * on each text change. Keyboard show and hide callbacks toggle the bottom view and reset the
 * activity's search bar. Tapping a brand image passes its uid and image path to
 * MainActivity.onBrandSelect.
 */
package com.dorlador.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.dorlador.Retrofit_API.Rest_API_Interface;
import com.dorlador.Retrofit_API.RetrofitClient;
import com.dorlador.adapter.CustomGridAdapter;
import com.dorlador.interfaces.GridAdapterInterface;
import com.dorlador.model.SoftKeyboard;
import com.dorlador.dorlador.MainActivity;
import com.dorlador.dorlador.R;
import com.dorlador.util.Constants;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PopularFragment extends Fragment implements GridAdapterInterface
{
    public boolean isCurrentFragment=false;
    private GridView grid;
    /**
     * Full, unfiltered brand list from the last parsed response; filterBrands always filters from
     * this, never from the adapter's current list.
     */
    private JSONArray jArray;
    private JSONObject jObject;
    private EditText searchEditText;
    private TextWatcher searchTextWatcher;
    private RelativeLayout loading;
    private String brandName;
    private BrandsFragment brandsFragment;
    private MainActivity mainActivity;
    private CustomGridAdapter adapter;
    /**
     * True while a brand request is in flight; it is set before enqueue and cleared on response,
     * on failure or when building the call throws, so repeated visibility changes start at most
     * one request at a time.
     */
    private boolean isBRAND_LIST_POPULAR_API_Service_Call=false;
    private InputMethodManager inputMethodManager;
    private View popularBottomView;
    private RelativeLayout popularMainLayout,mainLayout;
    private SoftKeyboard softKeyboard;
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d("Fragment", "PopularFragment visible : "+isVisibleToUser);
        if(isVisibleToUser)
        {
            // Runs the fetch 100 ms later on the calling thread's looper; the flag is checked when
            // the runnable runs, not when it is posted, so several quick visibility changes still
            // start one request.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if (!isBRAND_LIST_POPULAR_API_Service_Call)
                        getBRAND_LIST_POPULAR_API();
                }
            }, 100);
        }
    }
    private void getBRAND_LIST_POPULAR_API()
    {
        try
        {
            // The loader only appears for the first load; when a list is already shown, a refresh
            // updates it without showing the loader.
            if (jArray == null || jArray.length() == 0)
                loading.setVisibility(View.VISIBLE);
            Map<String, Object> headerMap = new HashMap<String, Object>();
            headerMap.put("request_type", "app");
            // Set before enqueue so a second delayed runnable arriving during the request sees it
            // and does nothing.
            isBRAND_LIST_POPULAR_API_Service_Call=true;
            Call<ResponseBody> call = RetrofitClient.getRetrofitInstance().create(Rest_API_Interface.class).GET_BRAND_LIST_POPULAR_API(headerMap, "https://api.shopfront.example/popular-brands");
            call.enqueue(new Callback<ResponseBody>()
            {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
                {
                    isBRAND_LIST_POPULAR_API_Service_Call=false;
                    loading.setVisibility(View.GONE);
                    try
                    {
                        // string() consumes the body stream, so it is read once and kept in
                        // responseValue.
                        String responseValue = response.body().string();
                        if (responseValue != null)
                        {
                            grid.setVisibility(View.VISIBLE);
                            try
                            {
                                // Each response replaces jArray and creates a new adapter over the
                                // full list, so text already in the search box is not applied
                                // again until it changes.
                                jObject = new JSONObject(responseValue);
                                jArray = jObject.getJSONArray("brands");
                                adapter = new CustomGridAdapter(PopularFragment.this, jArray);
                                grid.setAdapter(adapter);
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t)
                {
                    // A failed request leaves any grid loaded earlier in place; only the loader
                    // and the in-flight flag are reset.
                    t.printStackTrace();
                    isBRAND_LIST_POPULAR_API_Service_Call=false;
                    loading.setVisibility(View.GONE);
                }
            });
        }
        catch (Exception e)
        {
            // Reached when building the call throws, for example when loading is still null
            // because no view exists yet; the null check covers that case.
            e.printStackTrace();
            isBRAND_LIST_POPULAR_API_Service_Call=false;
            if (loading!=null)
                loading.setVisibility(View.GONE);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view=inflater.inflate(R.layout.popular_layout,container,false);
        // Makes the activity window resize rather than pan when the keyboard opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // initView must run first: registerEvents uses searchEditText and softKeyboard, which
        // initView sets up.
        initView(view);
        registerEvents();
        return view;
    }
    private void registerEvents()
    {
        searchTextWatcher = new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                Log.d("CORE SEARCH:", "onTextChanged:" + s.toString());
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after)
            {
            }
            @Override
            public void afterTextChanged(Editable s)
            {
                Log.d("CORE SEARCH:", "afterTextChanged:" + s.toString());
                // Filtering runs after every edit, including deleting back to empty text, which
                // restores the full list.
                PopularFragment.this.filterBrands(s.toString());
            }
        };
        // The EditText belongs to MainActivity rather than this view, so onDestroyView removes the
        // listener to stop a destroyed view from filtering.
        searchEditText.addTextChangedListener(searchTextWatcher);
        Log.d("desfs", "Popular View onCreate");

        softKeyboard.setSoftKeyboardCallback(new SoftKeyboard.SoftKeyboardChanged()
        {

            @Override
            public void onSoftKeyboardHide()
            {
                // runOnUiThread keeps the view changes on the main thread whichever thread reports
                // the keyboard change.
                mainActivity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Log.d("desfs", "Popular hide");
                        popularBottomView.setVisibility(View.VISIBLE);
                        // Constants.hideKeyboard is set to 1 when a brand is tapped; only a 0
                        // value collapses the activity's search box back to the title and clears
                        // its text, so a hide caused by a brand selection leaves the search bar
                        // alone.
                        if (Constants.hideKeyboard == 0)
                        {
                            mainActivity.setSearchImageViewVisibility(View.VISIBLE);
                            mainActivity.setSearchEditTextVisibility(View.GONE);
                            mainActivity.setBrandsTitleVisibility(View.VISIBLE);
                            mainActivity.setSearchEditTextEmptyText();
                        }
                    }
                });
                // Called directly rather than inside the posted runnable, so it may run before the
                // visibility changes above.
                mainActivity.isKeyBoardVisible(false);
            }

            @Override
            public void onSoftKeyboardShow()
            {
                mainActivity.runOnUiThread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        popularBottomView.setVisibility(View.GONE);
                    }
                });
                Log.d("desfs", "Popular show");
                mainActivity.isKeyBoardVisible(true);

            }
        });
    }

    public void setIsCurrentFragment(boolean isCurrentFragment)
    {
        this.isCurrentFragment=isCurrentFragment;
    }
    /**
     * Case-insensitive substring match on brand_name. Example: "NIK" matches "Nike". A search with
     * no matches empties the grid, and entries without brand_name are skipped.
     */
    public void filterBrands(String searchText)
    {
        JSONArray searchArray=new JSONArray();
        // Empty text is the reset case: the adapter gets jArray back, but only when both exist.
        if (!searchText.isEmpty())
        {
            searchText=searchText.toLowerCase();
            // Before the first load jArray is null, so the loop runs zero times and searchArray
            // stays empty.
            int length=(jArray==null)?0:jArray.length();
            for(int i=0;i<length;i++)
            {
                try
                {
                    JSONObject jsonObject=jArray.getJSONObject(i);
                    String brandName=jsonObject.getString("brand_name");
                    if(brandName.toLowerCase().contains(searchText))
                        searchArray.put(jsonObject);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            // With no adapter yet because nothing has loaded, the filtered result is dropped.
            if(adapter!=null)
            {
                adapter.setGridList(searchArray);
                adapter.notifyDataSetChanged();
            }
        }
        else
        {
            if (jArray!=null && adapter!=null)
            {
                adapter.setGridList(jArray);
                adapter.notifyDataSetChanged();
            }
        }
    }
    public void setActivityReferenceVariable(MainActivity mainActivity,BrandsFragment brandsFragment)
    {
        this.mainActivity=mainActivity;
        this.brandsFragment=brandsFragment;
    }
    @Override
    public void onActivityCreated (Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }
    /**
     * Called from onCreateView; each mainActivity call here throws NullPointerException unless
     * setActivityReferenceVariable ran first. The search box and main layout come from the
     * activity, not from this fragment's layout.
     */
    private void initView(View view)
    {
        grid = view.findViewById(R.id.grid);
        loading = view.findViewById(R.id.loading_data);
        popularBottomView=view.findViewById(R.id.popularBottomView);
        mainActivity.addBrandsView(popularBottomView);
        popularMainLayout=view.findViewById(R.id.popularMainLayout);
        searchEditText=mainActivity.getSearchEditText();
        mainLayout=mainActivity.getMainLayout();
        inputMethodManager = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard watcher is built on the activity's main layout, not on this fragment's
        // view.
        softKeyboard=new SoftKeyboard(mainLayout,inputMethodManager);
        // Starts hidden; getBRAND_LIST_POPULAR_API shows it only for the first load.
        loading.setVisibility(View.GONE);

    }
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        searchEditText.removeTextChangedListener(searchTextWatcher);
    }
    @Override
    public void onStart()
    {
        super.onStart();
    }
    /**
     * Called by CustomGridAdapter for each cell. A missing brand_name, brand_image_path, brand_uid
     * or brand_hash makes getString throw, and the cell is returned partly filled with no click
     * listener.
     */
    @Override
    public View setGridView(int position,final View v,ViewGroup parent,JSONArray brandsArray)
    {
        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view=inflater.inflate(R.layout.grid_layout, parent, false);
        JSONObject obj=new JSONObject();
        try
        {
            obj = brandsArray.getJSONObject(position);
            final TextView name=view.findViewById(R.id.name);
            final ImageView bimg1=view.findViewById(R.id.bimg1);
            ProgressBar imgprogressBar=view.findViewById(R.id.imgprogressBar);
            name.setText(obj.getString("brand_name"));
            // Holds the name of the most recently built cell, not the one the user taps.
            brandName=obj.getString("brand_name");
            imgprogressBar.setVisibility(View.GONE);
            // R.mipmap.image_placeholder is shown until the image at brand_image_path loads.
            UrlImageViewHelper.setUrlDrawable(bimg1,obj.getString("brand_image_path"),R.mipmap.image_placeholder);
            final String uid=obj.getString("brand_uid");
            final String imgPath=obj.getString("brand_image_path");
            final String brand_hash=obj.getString("brand_hash");
            bimg1.setOnClickListener(new android.view.View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // Set before the keyboard closes so onSoftKeyboardHide skips resetting the
                    // activity's search bar.
                    Constants.hideKeyboard=1;
                    // When the keyboard is attached it is closed first; either way the same uid
                    // and image path go to onBrandSelect.
                    if(inputMethodManager.isAcceptingText())
                    {
                        mainActivity.hideKeyboard();
                        mainActivity.onBrandSelect(uid,imgPath,"Redeem Swych");
                    }
                    else
                    {
                        mainActivity.onBrandSelect(uid,imgPath,"Redeem Swych");
                    }
                }
            });
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return view;
    }
}
