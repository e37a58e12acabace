/*
 * Builds navigation drawer rows from parallel arrays of titles and icon resource ids, and shows a
 * whiteView highlight on the row at clickedPosition. Rows are recycled through a ViewHolder kept
 * in each view's tag. When no user_id is stored, position 9 is replaced by a fresh untagged test1
 * layout, and the tag check keeps that blank row from being reused as a normal one.
 */
package com.dorlador.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlador.dorlador.R;
import com.dorlador.util.UserData;

public class DrawerListAdapter extends BaseAdapter{
    private Context context;
    private String[] drawerItemsList;
    /**
     * -1 matches no position, so no row is highlighted until setCurrentItem is called.
     */
    private int clickedPosition = -1;
    private int[] drawerItemIcons;

    public DrawerListAdapter(Context context,String[] drawerItemsList, int[] drawerItemIcons)
    {
        this.context = context;
        this.drawerItemsList = drawerItemsList;
        this.drawerItemIcons = drawerItemIcons;


    }

    /**
     * Only the titles change; the count follows this array, while getView still indexes
     * drawerItemIcons at the same position, so that array needs at least as many entries.
     */
    public void setDrawerItemsList(String[] drawerItemsList)
    {
        this.drawerItemsList = drawerItemsList;
    }

    public void setCurrentItem(int position)
    {
        this.clickedPosition = position;
    }

    @Override
    public int getCount() {
        return drawerItemsList.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        DrawerListAdapter.ViewHolder viewHolder;

        // Recycled views keep their ViewHolder in the tag, avoiding repeated findViewById; the
        // untagged blank row below is not reused.
        if(view  == null || view.getTag() == null)
        {
            view =LayoutInflater.from(context).inflate(R.layout.drawer_listview_item_layout,parent,false);
            viewHolder = new DrawerListAdapter.ViewHolder(view);
            view.setTag(viewHolder);
        }
        else
        {
            viewHolder = (DrawerListAdapter.ViewHolder)view.getTag();
        }
        // The highlight is set before the logged-out check, so a recycled row reused at position 9
        // still gets its visibility updated.
        try{
            if(position == clickedPosition){
                viewHolder.whiteView.setVisibility(View.VISIBLE);
            }else{
                viewHolder.whiteView.setVisibility(View.INVISIBLE);
            }
        }
        catch (NullPointerException n){}

        // The user id is read on every row render, so the blank row appears or disappears with the
        // stored login state whenever the list redraws.
        UserData userData = new UserData(context);

        String userId = userData.getKeyValue("user_id","");

        // Example: with an empty user_id, getView(9, ...) returns the test1 layout with no title
        // or icon; with a stored id, row 9 shows drawerItemsList[9] and its icon.
        if(userId.isEmpty() && position == 9)
        {
            return LayoutInflater.from(context).inflate(R.layout.test1,null);
        }

        // These guards catch only NullPointerException, for example when the row layout lacks a
        // view, and leave that part of the row unchanged.
        try{
            viewHolder.drawerListViewItemTextView.setText(drawerItemsList[position]);
        }
        catch (NullPointerException n){}

        try{
            viewHolder.menuIcons.setImageResource(drawerItemIcons[position]);
        }
        catch (NullPointerException e){}

        return view;
    }

    /**
     * Holds the four child views, found once per inflated row.
     */
    public class ViewHolder
    {
        TextView drawerListViewItemTextView;
        ImageView menuIcons;
        RelativeLayout mainLayout;
        View whiteView;

        public ViewHolder(View view) {

            drawerListViewItemTextView = view.findViewById(R.id.drawerListViewItemTextView);
            menuIcons = view.findViewById(R.id.menuIcons);
            mainLayout = view.findViewById(R.id.mainLayout);
            whiteView = view.findViewById(R.id.whiteView);
        }
    }

}
