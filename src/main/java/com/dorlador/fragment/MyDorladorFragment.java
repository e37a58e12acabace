/*
 * Shows the user's stored balance and a horizontal strip of popular brands fetched from the
 * server, with buttons to redeem or enter a code. onViewCreated binds the views, wires the buttons
 * and writes the balance, in that order. The brand fetch starts 100 ms after the fragment becomes
 * visible to the user, and only when no earlier fetch is still flagged as running. Each reply
 * refills the list that the adapter shares, in place. Brand taps and the redeem button forward to
 * the MainActivity given through setActivityReferenceVariable.
 */
package com.dorlador.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlador.Retrofit_API.Rest_API_Interface;
import com.dorlador.Retrofit_API.RetrofitClient;
import com.dorlador.adapter.Brand_RecyclerView_Adapter;
import com.dorlador.dialog.DorladorCodeDialog;
import com.dorlador.model.BrandHorizontalData;
import com.dorlador.dorlador.MainActivity;
import com.dorlador.dorlador.R;
import com.dorlador.util.Constants;
import com.dorlador.util.UserData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyDorladorFragment extends Fragment {

	private RecyclerView brand_horizontal_listview;
	/**
	 * The same list object is handed to the adapter in initView, so the fetch clears and refills
	 * it in place rather than replacing it.
	 */
	private ArrayList<BrandHorizontalData> popularBrandsArrayList;
	private Brand_RecyclerView_Adapter brandRecyclerViewAdapter;
	private TextView totalDorladorTextView;
	private Button redeemNowButton,addCodeButton;
	public TextView selectBrandsTextView;
	private ProgressBar progress_brand;
	private MainActivity mainActivity;
	/**
	 * True from the start of a fetch until its response, failure or setup exception clears it;
	 * setUserVisibleHint checks it so a second visibility event does not start an overlapping
	 * request.
	 */
	private boolean isBRAND_LIST_POPULAR_API = false;
	/**
	 * Holds the number of entries in the last parsed "brands" array.
	 */
	private int popularCount;

	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser) {
			// The Handler is built without a looper argument, so the delayed task runs on the
			// looper of the thread that called setUserVisibleHint.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if(!isBRAND_LIST_POPULAR_API)		getPopularData_UsingRetrofit();			

				}
			}, 100);
		}
	}

	private void getPopularData_UsingRetrofit() {
		try {
			// The spinner appears only when nothing is shown yet; a refresh over existing brands
			// keeps the strip visible without it.
			if(popularBrandsArrayList != null && !popularBrandsArrayList.isEmpty()) {
				progress_brand.setVisibility(View.GONE);
			}else {
				progress_brand.setVisibility(View.VISIBLE);
			}
		// Set before the call is enqueued, so a visibility change while the request is in flight
		// skips a second fetch.
		isBRAND_LIST_POPULAR_API = true;



		Map<String, Object> headerMap = new HashMap<String, Object>();
		headerMap.put("request_type", "app");
		Rest_API_Interface apiService =
				RetrofitClient.getRetrofitInstance().create(Rest_API_Interface.class);
		Call<ResponseBody> call = apiService.GET_BRAND_LIST_POPULAR_API(headerMap, "https://app.example/popular-brands");
		// enqueue returns at once; Retrofit delivers onResponse or onFailure later, on the Android
		// main thread.
		call.enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody>call, Response<ResponseBody> response) {

				progress_brand.setVisibility(View.GONE);
				// Cleared before parsing, so a malformed reply still lets the next visibility
				// event retry.
				isBRAND_LIST_POPULAR_API = false;

				try {
					// Retrofit leaves body() null for non-2xx replies, so string() throws here and
					// the catch below runs with the list unchanged.
					String result = response.body().string();
					JSONObject jsonObj = new JSONObject(result);
					JSONArray brandsArray = jsonObj.getJSONArray("brands");

					// Clearing happens only after "brands" was found, so a reply without that key
					// keeps the old list. If, say, the third object lacks "brand_uid", the first
					// two new brands stay and the catch still redraws them.
					popularBrandsArrayList.clear();
					popularCount = brandsArray.length();

					for(int i=0;i<brandsArray.length();i++) {									
						JSONObject brandObject = brandsArray.getJSONObject(i);					
						popularBrandsArrayList.add(new BrandHorizontalData(brandObject.getString("brand_image_path"), brandObject.getString("brand_uid")));

					}
					brandRecyclerViewAdapter.notifyDataSetChanged();



				} catch (Exception e) {

					e.printStackTrace();
					brandRecyclerViewAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(Call<ResponseBody>call, Throwable t) {
				t.printStackTrace();
				progress_brand.setVisibility(View.GONE);
				isBRAND_LIST_POPULAR_API = false;
			}
		});
		}catch (Exception e) {
			// Catches exceptions thrown while building or enqueueing the call. progress_brand is
			// assigned only in initView, so it is checked before use.
			if(progress_brand != null)
				progress_brand.setVisibility(View.GONE);
			isBRAND_LIST_POPULAR_API = false;
			e.printStackTrace();
		}
	}
	public void setActivityReferenceVariable(MainActivity mainActivity){
		this.mainActivity=mainActivity;

	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);


	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.my_dorlador_layout, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Sets resize mode on the whole activity window, so the layout shrinks to make room when
		// the soft keyboard opens.
		getActivity().getWindow()
		.setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// initView must run first because registerEvents and setData use the views it binds.
		initView(view);
		registerEvents();
		setData();
	}

	private void getPopularData() {		
		if(popularBrandsArrayList != null && !popularBrandsArrayList.isEmpty()) {
			progress_brand.setVisibility(View.GONE);
		}else {
			progress_brand.setVisibility(View.VISIBLE);
		}
		isBRAND_LIST_POPULAR_API = true;
		Map<String, String> params = new HashMap<String, String>();
		params.put("request_type", "app");


	}

	/**
	 * Public so MyWalletFragment.updateSwychBalance can refresh the text. A stored
	 * "total_dorlador" of "125.5" is parsed to 125.5, narrowed to float and formatted by
	 * Constants; a missing key gives 0, and a non-numeric value throws NumberFormatException.
	 */
	public void setData(){
		UserData userData = new UserData(getActivity());
		totalDorladorTextView.setText("Total Swych: "+Constants.getRupeesStringByFloat((float) Double.parseDouble(userData.getKeyValue("total_dorlador", "0"))));

	}

	private void registerEvents() {

		redeemNowButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// mainActivity is set only through setActivityReferenceVariable; if that was never
				// called, these clicks throw.
				mainActivity.redeemNowOnClick("Redeem");

			}
		});

		addCodeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {


				DorladorCodeDialog dorladorCodeDialog=new DorladorCodeDialog(mainActivity);
				// A transparent window background leaves only the dialog layout's own drawing
				// visible.
				dorladorCodeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));        
				// Taps outside the dialog no longer close it.
				dorladorCodeDialog.setCanceledOnTouchOutside(false);
				dorladorCodeDialog.show();


			}
		});

	}



	private void initView(View view) {

		totalDorladorTextView=view.findViewById(R.id.totalDorladorTextView);
		selectBrandsTextView=view.findViewById(R.id.selectBrandsTextView);
		redeemNowButton=view.findViewById(R.id.redeemNowButton);
		addCodeButton=view.findViewById(R.id.addCodeButton);
		progress_brand=view.findViewById(R.id.progress_brand);
		brand_horizontal_listview = view.findViewById(R.id.brand_horizontal_listview);
		// Horizontal and not reversed, so the first brand from the reply sits at the left.
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
		brand_horizontal_listview.setLayoutManager(layoutManager);
		popularBrandsArrayList=new ArrayList<BrandHorizontalData>();
		brandRecyclerViewAdapter=new Brand_RecyclerView_Adapter(popularBrandsArrayList, getActivity(), new Brand_RecyclerView_Adapter.BrandAdapterClickListener(){

			@Override
			public void onBrandClick(BrandHorizontalData brandData) {


				// Passes the brand's uid and image with the fixed source label "Popular".
				mainActivity.onBrandSelect(brandData.getBrand_uuid(), brandData.getBrand_Image(),"Popular");
			}

		});
		brand_horizontal_listview.setAdapter(brandRecyclerViewAdapter);

	}

	public interface RedeemNowClickListener{

		public void redeemNowOnClick(String amount);
	}

}
