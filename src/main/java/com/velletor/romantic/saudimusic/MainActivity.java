/*
 * Start screen that lists the titles of a string array. Tapping row n starts the activity whose
 * class is named by the package name plus SCREENS[n].
 */
package com.velletor.romantic.saudimusic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

/** The start screen: lists the playlist screens by their titles and opens the one tapped. */
public class MainActivity extends SherlockListActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.screen_titles)));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The row position indexes both the title array and UiHelper.SCREENS, so the two must list
        // the screens in the same order.
        startActivity(new Intent().setClassName(this,
                getPackageName() + "." + UiHelper.SCREENS[position]));
    }
}
