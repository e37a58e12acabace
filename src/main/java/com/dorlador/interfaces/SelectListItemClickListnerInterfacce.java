/*
 * Item-click callback that receives the standard AdapterView click arguments plus the JSONArray
 * behind the list; SelectListItemClickListner forwards clicks to it.
 */
package com.dorlador.interfaces;

import android.view.View;
import android.widget.AdapterView;

import org.json.JSONArray;

public interface SelectListItemClickListnerInterfacce {

    void listItemViewClick(AdapterView<?> parent, View view, int position,
                           long id, JSONArray jsonArr);
}
