/*
 * Shows one list row per entry of ACTIONS, titled by the factory, and starts SettingsActivity with
 * the chosen action.
 */
package com.vellabex.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.vellabex.indoor.R;

/**
 * Lists the indoor settings screens under the factory's titles; a tap opens SettingsActivity.
 */
public class SettingsHomeActivity extends AppCompatActivity {

    private static final String[] ACTIONS = {
            "com.vellabex.settings.action.INDOOR_DND",
            "com.vellabex.settings.action.INDOOR_MANAGEMENT",
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings_title_home);
        SettingsFactory factory = SettingsFactory.getInstance(this);
        // titles is filled in ACTIONS order, so a row's position is also its index in ACTIONS,
        // which the click listener relies on.
        String[] titles = new String[ACTIONS.length];
        for (int i = 0; i < ACTIONS.length; i++) {
            titles[i] = factory.getTitle(new Intent(ACTIONS[i]));
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The action is what SettingsActivity passes to the factory; the explicit class
                // sends the intent to SettingsActivity itself.
                startActivity(new Intent(ACTIONS[position]).setClass(SettingsHomeActivity.this,
                        SettingsActivity.class));
            }
        });
        setContentView(list);
    }
}
