/*
 * Login screen built on BaseActivity, choosing a drawer layout when the side menu is enabled.
 * setupView themes the bar and buttons from the ABService app descriptor, and fills the
 * description and optional background from the "content" extra. The login button sends email and
 * password through ApiService.loginCard. The "data" object of a successful response is stored as
 * the logged user before CardDetailActivity opens. The register and forgot-password buttons open
 * those screens, forwarding the same extra.
 */
package com.brinerex.spazioit;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinerex.spazioit.converters.JsonConverterFactory;
import com.squareup.picasso.Picasso;
import com.belbezo.android.ProgressHUD;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * The layout comes from getLayoutId and the views are wired in setupView, both overrides of
 * BaseActivity methods.
 */
public class CardWelcomeActivity extends BaseActivity implements DialogInterface.OnCancelListener {
    JSONObject content = null;
    ProgressHUD mProgressHUD;

    @Override
    protected int getLayoutId() {
        // Both layouts must contain every view setupView looks up, because findViewById returns
        // null for an id the layout lacks.
        if( isSideMenuEnabled() == true ) {
            return R.layout.drawer_card_welcome_activity;
        } else {
            return R.layout.activity_card_welcome;
        }
    }


    @Override
    protected void setupView() {
        // The parent's setup runs before this method's own view lookups.
        super.setupView();

        String barColor = null;
        String buttonBg = null;
        String buttonTxt = null;
        try {
            // If the descriptor lookup fails partway, the button colours stay null and the
            // buttons keep their own colours.
            content = new JSONObject(getIntent().getStringExtra("content"));
            barColor = ABService.getInstance().getAppDescriptor().getJSONObject("app").getString("bar_color");
            buttonBg = ABService.getInstance().getAppDescriptor().getJSONObject("app").getString("button_bg_color");
            buttonTxt = ABService.getInstance().getAppDescriptor().getJSONObject("app").getString("button_color");
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(barColor)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TextView welcomeText = findViewById(R.id.txtContactWelcome);
        try {
            // Parses the extra again; a missing "desc" throws and skips the background step as
            // well.
            content = new JSONObject(getIntent().getStringExtra("content"));
            welcomeText.setText(content.getString("desc"));
            if (content.getBoolean("hasBg") == true) {
                ImageView bgImage = findViewById(R.id.menuBg);
                Picasso.with(this).load(content.getString("bg_url")).into(bgImage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final EditText txtEmail = findViewById(R.id.txtEmail);
        // Both fields are final so the login listener reads their text at tap time.
        final EditText txtPassword = findViewById(R.id.txtPassword);

        Button btnLogin = findViewById(R.id.btnLogin);
        if (buttonBg != null)
            btnLogin.setBackgroundColor(Color.parseColor(buttonBg));
        if (buttonTxt != null)
            btnLogin.setTextColor(Color.parseColor(buttonTxt));
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(getString(R.string.app_base_url))
                        .addConverterFactory(JsonConverterFactory.create())
                        .build();
                ApiService apiService = retrofit.create(ApiService.class);

                // Email and password are sent as typed, with no check for empty values first.
                Call<JSONObject> call = apiService.loginCard(getString(R.string.app_id), txtEmail.getText().toString(), txtPassword.getText().toString());

                // The HUD is cancelable and reports to onCancel, which is empty, so the request
                // keeps running.
                mProgressHUD = ProgressHUD.show(CardWelcomeActivity.this, "Login...", true, true, CardWelcomeActivity.this);
                call.enqueue(new Callback<JSONObject>() {
                    @Override
                    public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                        mProgressHUD.dismiss();
                        // body is set only for 2xx responses with a body; other statuses take the
                        // error branch.
                        if( response.body() != null ) {
                            Log.i("SpazioIT", response.body().toString());
                            JSONObject profile = null;
                            try {
                                // A body without a "data" object leaves profile null, so only the
                                // log line below runs.
                                profile = response.body().getJSONObject("data");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if( profile != null ) {
                                // The user is stored before CardDetailActivity starts, and this
                                // screen is not finished, so it remains on the back stack.
                                ABService.getInstance().setLoggedUser( CardWelcomeActivity.this, profile );
                                Intent intent = new Intent(CardWelcomeActivity.this, CardDetailActivity.class);
                                intent.putExtra("content", content.toString());
                                startActivity(intent);
                            } else {
                                Log.e("SpazioIT", "Login ma nessun profilo");
                            }
                        } else {
                            Log.e("SpazioIT", response.errorBody().toString());
                            try {
                                // string() consumes the error stream. The JSON "message" is shown
                                // as an error on the email field. A body that is not JSON, or that
                                // lacks "message", leaves no visible error.
                                JSONObject error = new JSONObject( response.errorBody().string() );
                                txtEmail.setError( error.getString("message") );
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JSONObject> call, Throwable t) {
                        mProgressHUD.dismiss();
                        // Failures are logged only; the user sees the HUD close with no message.
                        Log.e("SpazioIT", String.valueOf(t.getLocalizedMessage()));
                    }
                });
            }
        });

        Button btnRegister = findViewById(R.id.btnRegister);
        if (buttonBg != null)
            btnRegister.setBackgroundColor(Color.parseColor(buttonBg));
        if (buttonTxt != null)
            btnRegister.setTextColor(Color.parseColor(buttonTxt));
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CardWelcomeActivity.this, CardRegistrationActivity.class);
                // content is forwarded whole, so each next screen reads its own keys from the same
                // object, such as the terms and privacy URLs for registration.
                intent.putExtra("content", content.toString());
                startActivity(intent);
            }
        });

        Button btnPasswordForgot = findViewById(R.id.btnPasswordForgot);
        if (buttonBg != null)
            btnPasswordForgot.setBackgroundColor(Color.parseColor(buttonBg));
        if (buttonTxt != null)
            btnPasswordForgot.setTextColor(Color.parseColor(buttonTxt));
        btnPasswordForgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens recovery with the same extra, which that screen reads for its description
                // and background.
                Intent intent = new Intent(CardWelcomeActivity.this, CardForgotActivity.class);
                intent.putExtra("content", content.toString());
                startActivity(intent);
            }
        });
    }

    /**
     * Empty; cancelling the login HUD runs no cleanup here.
     */
    @Override
    public void onCancel(DialogInterface dialog) {

    }
}
