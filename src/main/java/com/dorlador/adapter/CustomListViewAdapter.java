/*
 * Delegates each list row to a ListAdapterInterface callback together with the JSONArray and an
 * integer id fixed at construction, so one callback can serve several lists and tell them apart by
 * id.
 */
package com.dorlador.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorlador.interfaces.ListAdapterInterface;

import org.json.JSONArray;

public class CustomListViewAdapter extends BaseAdapter {

    private ListAdapterInterface obj;
    private int id;
    private JSONArray listArr;

    public CustomListViewAdapter(ListAdapterInterface obj, JSONArray listArr, int id){
        this.obj = obj;
        this.listArr = listArr;
        this.id = id;
    }

    @Override
    public int getCount() {
        return listArr.length();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0 and getItem gives null, so a row is identified only by its
        // position.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        return obj.setListView(position,view,viewGroup,listArr,id);
    }
}
