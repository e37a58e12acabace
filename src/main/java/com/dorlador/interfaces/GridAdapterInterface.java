/*
 * Lets an implementer build each grid cell view from a position and a shared JSONArray.
 */
package com.dorlador.interfaces;

import android.view.View;
import android.view.ViewGroup;

import org.json.JSONArray;

public interface GridAdapterInterface {
    View setGridView(int position, View convertView, ViewGroup parent, JSONArray jsonArray);
}
