/*
 * Lets an implementer build each list row view from JSON data, and also gives it the currently
 * selected position.
 */
package com.dorlador.interfaces;

import android.view.View;
import android.view.ViewGroup;

import org.json.JSONArray;

public interface ListAdapterInterface {
    View setListView(int position, View convertView, ViewGroup parent, JSONArray jsonArray, int selectedPosition);
}
