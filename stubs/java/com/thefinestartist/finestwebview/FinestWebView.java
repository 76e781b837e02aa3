package com.thefinestartist.finestwebview;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the FinestWebView library, which no registry here serves: Builder.show(url) opens
 * FinestWebViewActivity, a plain WebView on that url.
 */
public class FinestWebView {

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public void show(String url) {
            Intent intent = new Intent(context, FinestWebViewActivity.class);
            intent.putExtra(FinestWebViewActivity.EXTRA_URL, url);
            context.startActivity(intent);
        }
    }
}
