/*
 * Mirrors the core ViewPager adapter methods, but the count and page-creation methods also receive
 * a JSONArray and an int adapter type, so the implementer can choose data by type.
 */
package com.dorlador.interfaces;

import android.view.View;
import android.view.ViewGroup;

import org.json.JSONArray;

public interface ViewPagerAdapterInterface {

    boolean isViewFromObject(View view, Object object);

    int getCount(JSONArray jsonArr, int adapterType);

    Object instantiateItem(ViewGroup container, int position, JSONArray jsonArr, int adapterType);

    void destroyItem(ViewGroup container, int position, Object object);

}
