/*
 * Adapts Android's item-click listener to SelectListItemClickListnerInterfacce, binding the
 * JSONArray given at construction so that each click is forwarded with its original arguments plus
 * that array.
 */
package com.dorlador.model;

import android.view.View;
import android.widget.AdapterView;

import com.dorlador.interfaces.SelectListItemClickListnerInterfacce;

import org.json.JSONArray;

public class SelectListItemClickListner implements
        AdapterView.OnItemClickListener {

    SelectListItemClickListnerInterfacce obj;
    /**
     * This is the same array object passed in, so only changes made to that object are seen by
     * later clicks.
     */
    JSONArray jsonArr;

    public SelectListItemClickListner(SelectListItemClickListnerInterfacce obj,
                                      JSONArray jsonArr) {
        this.obj = obj;
        this.jsonArr = jsonArr;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        obj.listItemViewClick(parent, view, position, id, jsonArr);
    }
}
