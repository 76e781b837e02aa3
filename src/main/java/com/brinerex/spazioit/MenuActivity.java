/*
 * Lists the titles of the descriptor's "pages" array and, on a tap, passes the page object at the
 * same index to openVoice. Titles are added in array order, so list position and array index
 * always match. The inherited menuVoices field keeps the array for the click handler, which runs
 * after setupView has returned.
 */
package com.brinerex.spazioit;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Menu screen: the descriptor's pages as a list; a tap opens the page.
 */
public class MenuActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_menu;
    }

    @Override
    protected void setupView() {
        super.setupView();

        List<String> titles = new ArrayList<>();
        try {
            menuVoices = ABService.getInstance().getAppDescriptor().getJSONArray("pages");
            for (int i = 0; i < menuVoices.length(); i++) {
                titles.add(menuVoices.getJSONObject(i).getString("title"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ListView list = findViewById(R.id.listMenu);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // position indexes menuVoices directly, which works because the adapter was
                    // built from titles in the same order.
                    openVoice(menuVoices.getJSONObject(position));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
