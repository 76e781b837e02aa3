/*
 * Shows a password-recovery screen. The action bar and the submit button take their colours from
 * the app descriptor held by ABService. A description and an optional background image come from
 * the JSON in the "content" extra. A tap sends the typed email through ApiService.passwordForgot
 * while a progress HUD is shown. When the request ends, the HUD is dismissed and an alert reports
 * success or failure, and only the success alert's Ok closes the screen.
 */
package com.brinerex.spazioit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brinerex.spazioit.converters.JsonConverterFactory;
import com.squareup.picasso.Picasso;
import com.belbezo.android.ProgressHUD;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class CardForgotActivity extends AppCompatActivity implements DialogInterface.OnCancelListener {
    /**
     * Parsed from the "content" extra in onCreate; this screen reads its "desc", "hasBg" and
     * "bg_url" keys.
     */
    JSONObject content = null;
    /**
     * Reassigned on each tap, and the callbacks read the field when they run, so they dismiss
     * whichever HUD was shown last.
     */
    ProgressHUD mProgressHUD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_forgot);
        // A null value means the descriptor gave no colour, and the button styling below is
        // skipped for it.
        String barColor = null;
        String buttonBg = null;
        String buttonTxt = null;
        try {
            // If this line or any descriptor lookup throws, the rest of the block is skipped, so
            // barColor, buttonBg and buttonTxt stay null and the button below keeps its own
            // colours.
            content = new JSONObject(getIntent().getStringExtra("content"));
            // Color.parseColor throws IllegalArgumentException on a string it cannot read, and
            // only JSONException is caught here.
            barColor = ABService.getInstance().getAppDescriptor().getJSONObject("app").getString("bar_color");
            buttonBg = ABService.getInstance().getAppDescriptor().getJSONObject("app").getString("button_bg_color");
            buttonTxt = ABService.getInstance().getAppDescriptor().getJSONObject("app").getString("button_color");
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(barColor)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TextView welcomeText = findViewById(R.id.txtContactWelcome);
        try {
            // Parses the extra again; a missing "desc" throws at once and also skips the
            // background step.
            content = new JSONObject(getIntent().getStringExtra("content"));
            welcomeText.setText(content.getString("desc"));
            // getBoolean accepts a JSON boolean or the strings "true" and "false", and throws when
            // the key is missing.
            if (content.getBoolean("hasBg") == true) {
                ImageView bgImage = findViewById(R.id.menuBg);
                // Picasso loads the image in the background and sets it on the view once it
                // arrives.
                Picasso.with(this).load(content.getString("bg_url")).into(bgImage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Declared final so the click listener can read the email text at tap time rather than at
        // setup.
        final EditText txtEmail = findViewById(R.id.txtEmail);

        Button btnLogin = findViewById(R.id.btnLogin);
        if (buttonBg != null)
            btnLogin.setBackgroundColor(Color.parseColor(buttonBg));
        if (buttonTxt != null)
            btnLogin.setTextColor(Color.parseColor(buttonTxt));
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new Retrofit instance and service proxy are built on every tap;
                // JsonConverterFactory is the converter for the JSONObject body type of the call.
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(getString(R.string.app_base_url))
                        .addConverterFactory(JsonConverterFactory.create())
                        .build();
                ApiService apiService = retrofit.create(ApiService.class);

                // The email is sent exactly as typed, empty included; nothing checks it before the
                // request.
                Call<JSONObject> call = apiService.passwordForgot(getString(R.string.app_id), txtEmail.getText().toString());

                // The progress dialog is cancelable, and this activity is its cancel listener.
                // Cancelling only hides the dialog; the request keeps running and the callbacks
                // still fire, but show nothing once the screen has been left.
                mProgressHUD = ProgressHUD.show(CardForgotActivity.this, "Recupero password...", true, true,
                        CardForgotActivity.this);

                // On Android, enqueue runs the request off the main thread and delivers both
                // callbacks on the main thread, so they may touch views.
                call.enqueue(new Callback<JSONObject>() {
                    @Override
                    public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                        // Dismissing comes first so the HUD closes even when the screen is
                        // finishing and no alert follows.
                        mProgressHUD.dismiss();
                        if (isFinishing())
                            return;
                        // Retrofit sets body only for 2xx responses with a body; any other status
                        // lands in the error branch with errorBody set instead.
                        if (response.body() != null) {
                            Log.i("SpazioIT", response.body().toString());
                            new AlertDialog.Builder(CardForgotActivity.this)
                                    .setTitle(R.string.password_forgot_title)
                                    .setMessage(R.string.password_forgot_success)
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // Closing here returns to the previous screen; the
                                            // error alerts leave the form open for another try.
                                            finish();
                                        }
                                    })
                                    .show();
                        } else {
                            Log.e("SpazioIT", response.errorBody().toString());
                            new AlertDialog.Builder(CardForgotActivity.this)
                                    .setTitle(R.string.password_forgot_title)
                                    .setMessage(R.string.password_forgot_error)
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {

                                        }
                                    })
                                    .show();
                        }
                    }

                    @Override
                    public void onFailure(Call<JSONObject> call, Throwable t) {
                        // onFailure covers cases with no usable response, such as a network error
                        // or a body the converter could not turn into JSON.
                        mProgressHUD.dismiss();
                        if (isFinishing())
                            return;
                        // String.valueOf turns a null message into the text "null" so the log call
                        // always gets a string.
                        Log.e("SpazioIT", String.valueOf(t.getLocalizedMessage()));
                        new AlertDialog.Builder(CardForgotActivity.this)
                                .setTitle(R.string.password_forgot_title)
                                .setMessage(R.string.password_forgot_error)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                    }
                                })
                                .show();
                    }
                });
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }
}
