/*
 * Hands all cell building to a GridAdapterInterface callback, passing the position, the recycled
 * view, the parent and the whole JSONArray; the cell count is the array's length.
 */
package com.dorlador.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorlador.interfaces.GridAdapterInterface;

import org.json.JSONArray;

public class CustomGridAdapter extends BaseAdapter{

    GridAdapterInterface obj;
    JSONArray jArray;

    public CustomGridAdapter(GridAdapterInterface obj, JSONArray jArray){
        this.obj = obj;
        this.jArray = jArray;
    }

    /**
     * Only swaps the array; the grid reflects it once the caller triggers a refresh.
     */
    public void setGridList(JSONArray jArray){
        this.jArray = jArray;
    }

    @Override
    public int getCount() {

        return jArray.length();
    }

    @Override
    public Object getItem(int position) {
        // No item object is exposed, so callers index the JSONArray by position themselves.
        return null;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        return obj.setGridView(position,view,viewGroup,jArray);
    }

}
