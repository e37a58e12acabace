/*
 * Shows brand images in a RecyclerView. Picasso loads each brand's image URL into an inflated
 * brand_list_item row and shows a placeholder until the image arrives. Tapping an image passes
 * that row's BrandHorizontalData to the BrandAdapterClickListener given at construction, so the
 * hosting screen decides what a brand tap does. A null list shows no rows.
 */
package com.dorlador.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlador.model.BrandHorizontalData;
import com.dorlador.dorlador.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * RecycleView Adapter to show Brand Horizontal ListView
 *
 */
public class Brand_RecyclerView_Adapter extends RecyclerView.Adapter<Brand_RecyclerView_Adapter.BrandViewHolder> {

    private Context context;
    private ArrayList<BrandHorizontalData> popularBrandsArrayList;
    private BrandAdapterClickListener brandAdapterClickListener;

    public Brand_RecyclerView_Adapter(ArrayList<BrandHorizontalData> popularBrandsArrayList, Context context
    ,BrandAdapterClickListener brandAdapterClickListener) {
        this.popularBrandsArrayList = popularBrandsArrayList;
        this.context = context;
        this.brandAdapterClickListener=brandAdapterClickListener;
    }

    /**
     * Implemented by the host screen to react when one brand image is tapped.
     */
    public interface BrandAdapterClickListener {
        void onBrandClick(BrandHorizontalData brandHorizontalData);
    }


    @Override
    public Brand_RecyclerView_Adapter.BrandViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View brandView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.brand_list_item, parent, false);
        return new Brand_RecyclerView_Adapter.BrandViewHolder(brandView);

    }

    @Override
    public void onBindViewHolder(Brand_RecyclerView_Adapter.BrandViewHolder holder, final int position) {


        Picasso.get().load(popularBrandsArrayList.get(position).getBrand_Image()).
                placeholder(R.mipmap.image_placeholder).into(holder.brand_image);

        // A new listener is set on every bind, so a recycled holder reports the brand at the
        // position it was last bound to.
        holder.brand_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                brandAdapterClickListener.onBrandClick(popularBrandsArrayList.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        return popularBrandsArrayList != null ? popularBrandsArrayList.size() : 0;
    }


    class BrandViewHolder extends RecyclerView.ViewHolder {

        ImageView brand_image;

        public BrandViewHolder(View view) {
            super(view);
            brand_image = view.findViewById(R.id.brand_image);

        }

    }
}
