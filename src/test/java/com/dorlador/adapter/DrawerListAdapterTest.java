/*
 * Checks that the drawer adapter rebinds a recycled row. The view built for position 9 is passed
 * back as convertView for position 0, which must still show its own label. No signIn is called, so
 * MainActivity runs signed out while ServerRule still provides the server address.
 */
package com.dorlador.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlador.ServerRule;
import com.dorlador.dorlador.MainActivity;
import com.dorlador.dorlador.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawerListAdapterTest {

    @Rule
    public ServerRule serverRule = new ServerRule();

    @Test
    public void aSignedOutDrawerRowBuiltOnTheRecycledBlankRowStillShowsItsItem() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = activity.findViewById(R.id.drawerListView);
        ListAdapter adapter = drawer.getAdapter();

        View blank = adapter.getView(9, null, drawer);
        View row = adapter.getView(0, blank, drawer);

        assertEquals("Notifications", ((TextView) row.findViewById(R.id.drawerListViewItemTextView)).getText().toString());
    }
}
