/*
 * Shows a page whose content arrives as a JSON string in the "content" extra. Its "html" field is
 * rendered through Html.fromHtml, so tags become styled spans. Malformed JSON or a missing "html"
 * key only prints the stack trace and leaves the text empty.
 */
package com.brinerex.spazioit;

import android.text.Html;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Content page: the "html" of the "content" extra as formatted text.
 */
public class PageActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return isSideMenuEnabled() ? R.layout.drawer_page_activity : R.layout.activity_page;
    }

    @Override
    protected void setupView() {
        super.setupView();

        TextView txtHtml = findViewById(R.id.txtHtml);
        try {
            JSONObject content = new JSONObject(getIntent().getStringExtra("content"));
            txtHtml.setText(Html.fromHtml(content.getString("html")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
