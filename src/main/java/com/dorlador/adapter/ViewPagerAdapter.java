/*
 * A PagerAdapter that hands page count, page creation and page removal to a
 * ViewPagerAdapterInterface callback. It passes the callback the JSONArray and integer id it
 * received at construction, so all page content comes from that callback.
 */
package com.dorlador.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.dorlador.interfaces.ViewPagerAdapterInterface;

import org.json.JSONArray;

public class ViewPagerAdapter extends PagerAdapter {

    private JSONArray listArr;
    private ViewPagerAdapterInterface obj;
    private int id;

    public ViewPagerAdapter(ViewPagerAdapterInterface obj,JSONArray listArr,int id)
    {
        this.obj=obj;
        this.listArr=listArr;
        this.id=id;
    }

    @Override
    public int getCount() {
        return obj.getCount(listArr,id);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return obj.instantiateItem(container,position,listArr,id);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        obj.destroyItem(container,position,object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are matched by identity, so the callback's instantiateItem must return the page
        // View itself as the key object.
        return view == object;
    }

}
