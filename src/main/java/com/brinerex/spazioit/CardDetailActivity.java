/*
 * Shows the logged user's card: a welcome with the first name, the card number and the points
 * taken from the in-memory user. It then asks the backend for the card's current state. If the
 * reply has "data", it stores that object as the new logged user and shows the returned "points".
 * The request runs under a progress HUD that both callbacks dismiss. The options menu adds a
 * logout that clears the saved user and navigates up, and every setup also re-registers the push
 * token.
 */
package com.brinerex.spazioit;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.NavUtils;

import com.brinerex.spazioit.converters.JsonConverterFactory;
import com.squareup.picasso.Picasso;
import com.belbezo.android.ProgressHUD;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class CardDetailActivity extends BaseActivity implements DialogInterface.OnCancelListener {

    JSONObject content = null;
    ProgressHUD mProgressHUD;


    @Override
    protected int getLayoutId() {
        // The drawer variant of the layout is used when menustyle is 2.
        return isSideMenuEnabled() ? R.layout.drawer_page_card_detail : R.layout.activity_card_detail;
    }

    @Override
    protected void setupView() {
        super.setupView();

        try {
            // setupView runs from BaseActivity.onCreate, so the intent with the "content" set by
            // openVoice is already available.
            this.content = new JSONObject(getIntent().getStringExtra("content"));
            String barColore = ABService.getInstance().getAppDescriptor().getJSONObject("app").getString("bar_color");
            String bgButton = ABService.getInstance().getAppDescriptor().getJSONObject("app").getString("button_bg_color");
            String colorButton = ABService.getInstance().getAppDescriptor().getJSONObject("app").getString("button_color");

            ActionBar bar = getSupportActionBar();
            bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(barColore)));
            // "hasBg" must be a boolean; when it is true, the "bg_url" image is loaded into
            // menuBg.
            if (content.getBoolean("hasBg")) {
                ImageView iv = findViewById(R.id.menuBg);
                Picasso.with(this).load(content.getString("bg_url")).into(iv);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        TextView txtWelcome = findViewById(R.id.txtWelcome);
        TextView txtCardNumber = findViewById(R.id.txtCardNumber);
        final TextView txtCardPoints = findViewById(R.id.txtCardPoints);
        JSONObject user = ABService.getInstance().getLoggedUser();
        // Used when the user has no "card", and the request below is still sent with it.
        String cardNumber = "000000000";
        try {
            // These steps share one try block, so a missing firstname leaves all three texts unset
            // and keeps the fallback card number.
            txtWelcome.setText(String.format("Benvenuto %s", user.getString("firstname")));
            cardNumber = user.getString("card");
            txtCardNumber.setText(cardNumber);
            txtCardPoints.setText(String.format("%s punti", user.getString("points")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // aggiorniamo qui i punti del profilo
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.app_base_url))
                .addConverterFactory(JsonConverterFactory.create())
                .build();
        // JsonConverterFactory makes the body arrive as a JSONObject, unlike the Gson setup used
        // in ABService.
        ApiService service = retrofit.create(ApiService.class);
        Call<JSONObject> call = service.card(getString(R.string.app_id), cardNumber);
        // This activity is the HUD's cancel listener, and onCancel is empty, so cancelling the HUD
        // leaves the request running.
        mProgressHUD = ProgressHUD.show(this, "Aggiorno profilo...", true, true, this);
        call.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                mProgressHUD.dismiss();
                // Retrofit gives a null body for non-2xx replies, and only the error body is
                // logged.
                if (response.body() != null) {
                    Log.i(ABService.TAG, response.body().toString());
                    JSONObject user = null;
                    try {
                        // "data" is read first. If it is missing, "points" is never read and the
                        // user stays null, so the stored user is unchanged. If "data" is present
                        // but "points" is not, the user is stored but the points text keeps its
                        // old value.
                        user = response.body().getJSONObject("data");
                        String points = response.body().getString("points");
                        txtCardPoints.setText(String.format("%s punti", points));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    if (user != null) {
                        // setLoggedUser also persists the user, so later screens and registerToken
                        // see the refreshed profile.
                        ABService.getInstance().setLoggedUser(CardDetailActivity.this, user);
                    } else {
                        Log.e(ABService.TAG, "nessun profilo");
                    }
                } else {
                    Log.e(ABService.TAG, response.errorBody().toString());
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                mProgressHUD.dismiss();
                Log.e(ABService.TAG, String.valueOf(t.getLocalizedMessage()));
            }
        });


        // Runs right after the request is enqueued, so it sends the user id saved before this
        // refresh completes.
        ABService.getInstance().updatePushToken(this);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(getMenu(), menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_logout:
                // logout removes the saved user, and navigateUpFromSameTask then moves to the
                // parent activity declared for this screen.
                ABService.getInstance().logout(this);
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }


    /**
     * Menu resource inflated by onCreateOptionsMenu. Because that override does not call super,
     * the base drawer menu is not added here.
     */
    public int getMenu() {
        return R.menu.menu_card;
    }
}
