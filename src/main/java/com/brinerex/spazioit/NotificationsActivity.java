/*
 * Fetches the app's notifications with Retrofit and shows them in a two-line list. setupView
 * builds a client on the app_base_url string with Gson conversion and requests the list for
 * app_id. It then shows a cancelable ProgressHUD and enqueues the call. Both callbacks dismiss the
 * HUD first; a non-null body becomes one row per notification, and anything else is only logged.
 * The activity itself is the HUD's cancel listener, and its handler is empty, so cancelling closes
 * the dialog while the request carries on.
 */
package com.brinerex.spazioit;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.brinerex.spazioit.model.Notification;
import com.belbezo.android.ProgressHUD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's notifications from the server, each with its title and message.
 */
public class NotificationsActivity extends BaseActivity implements DialogInterface.OnCancelListener {
    /**
     * Assigned in setupView before the call is enqueued, so both callbacks find it set when they
     * dismiss it.
     */
    ProgressHUD mProgressHUD;

    @Override
    protected int getLayoutId() {
        // The drawer layout is used when the side menu is enabled, otherwise the plain one; both
        // must contain listNotifications.
        return isSideMenuEnabled() ? R.layout.drawer_notifications_activity : R.layout.activity_notifications;
    }

    @Override
    protected void setupView() {
        super.setupView();

        final ListView list = findViewById(R.id.listNotifications);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.app_base_url))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        ApiService service = retrofit.create(ApiService.class);
        Call<List<Notification>> call = service.listNotifications(getString(R.string.app_id));
        mProgressHUD = ProgressHUD.show(this, "Carico notifiche...", true, true, this);
        call.enqueue(new Callback<List<Notification>>() {
            @Override
            public void onResponse(Call<List<Notification>> call, Response<List<Notification>> response) {
                mProgressHUD.dismiss();
                // Retrofit leaves the body null for non-2xx answers; those go to the log through
                // errorBody, and the list stays without an adapter.
                if (response.body() != null) {
                    List<Map<String, String>> rows = new ArrayList<>();
                    for (Notification n : response.body()) {
                        // The keys must match the from array of the adapter below, which maps
                        // title to text1 and message to text2.
                        Map<String, String> row = new HashMap<>();
                        row.put("title", n.getTitle());
                        row.put("message", n.getMessage());
                        rows.add(row);
                    }
                    list.setAdapter(new SimpleAdapter(NotificationsActivity.this, rows, android.R.layout.simple_list_item_2,
                            new String[]{"title", "message"}, new int[]{android.R.id.text1, android.R.id.text2}));
                } else {
                    Log.e(ABService.TAG, response.errorBody().toString());
                }
            }

            @Override
            public void onFailure(Call<List<Notification>> call, Throwable t) {
                mProgressHUD.dismiss();
                Log.e(ABService.TAG, String.valueOf(t.getLocalizedMessage()));
            }
        });
    }

    /**
     * Left empty: a cancel only closes the HUD, and the enqueued call still completes and fills
     * the list.
     */
    @Override
    public void onCancel(DialogInterface dialog) {

    }
}
