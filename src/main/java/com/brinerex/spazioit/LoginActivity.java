/*
 * Shows the login screen and reports a successful login back to the activity that started it.
 * Button colors and the instruction text come from the app descriptor in ABService. A tap posts
 * the app id, email and password through ApiService.login with a JSON converter. A reply whose
 * body holds a "data" object is saved as the logged user, and the activity finishes with RESULT_OK
 * and a "logged" extra. Any other outcome is only logged and the screen stays open.
 */
package com.brinerex.spazioit;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brinerex.spazioit.converters.JsonConverterFactory;
import com.belbezo.android.ProgressHUD;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class LoginActivity extends AppCompatActivity implements DialogInterface.OnCancelListener {
    ProgressHUD mProgressHUD;
    JSONObject content = null;

    /**
     * Not calling super means back never closes this screen; the only place this class finishes
     * itself is after a saved login.
     */
    @Override
    public void onBackPressed() {
        // Blocca back button
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getLayoutId is protected, so a subclass can swap the layout before any view is looked
        // up.
        setContentView(getLayoutId());

        // If the descriptor lacks these keys the colors stay null and the button keeps its own.
        String btnColor=null;
        String btnBGColor=null;
        try {
            // button_bg_color is read first; if it is missing, button_color is skipped and both
            // stay null.
            btnBGColor = ABService.getInstance().getAppDescriptor().getJSONObject("app").getString("button_bg_color");
            btnColor = ABService.getInstance().getAppDescriptor().getJSONObject("app").getString("button_color");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject joApp = ABService.getInstance().getAppDescriptor();
        TextView t = findViewById(R.id.login_instructions);
        try {
            // A missing app object or login_instructions key leaves the layout's own text in
            // place.
            t.setText(joApp.getJSONObject("app").getString("login_instructions"));
            t = findViewById(R.id.txtContactWelcome);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final EditText txtEmail = findViewById(R.id.txtEmail);
        final EditText txtPassword = findViewById(R.id.txtPassword);
        Button btnLogin = findViewById(R.id.btnLogin);
        if (btnBGColor != null)
            btnLogin.setBackgroundColor(Color.parseColor(btnBGColor));
        if (btnColor != null)
            btnLogin.setTextColor(Color.parseColor(btnColor));

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(getString(R.string.app_base_url))
                        .addConverterFactory(JsonConverterFactory.create())
                        .build();

                ApiService service = retrofit.create(ApiService.class);
                // Email and password are sent exactly as typed, with no trimming or empty check.
                Call<JSONObject> call = service.login(getString(R.string.app_id),txtEmail.getText().toString(), txtPassword.getText().toString());
                mProgressHUD = ProgressHUD.show(LoginActivity.this, "Login...", true, true, LoginActivity.this);
                call.enqueue(new Callback<JSONObject>() {
                    @Override
                    public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                        mProgressHUD.dismiss();
                        // Retrofit leaves body null for non-2xx replies, which take the else
                        // branch.
                        if (response.body() != null) {
                            // Login OK
                            Log.i("SpazioIT", response.body().toString());
                            JSONObject profile = null;
                            try {
                                // If "data" is missing or not an object, profile stays null and
                                // nothing is saved.
                                profile = response.body().getJSONObject("data");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if(profile != null) {
                                // MainActivity reads this back with loadLoggedAuthUser, so a saved
                                // profile lets it skip login on a later start.
                                ABService.getInstance().setLoggedAuthUser(LoginActivity.this, profile);
                                Intent intent = new Intent();
                                intent.putExtra("logged", true);
                                // The result is set before finish so MainActivity's
                                // onActivityResult sees RESULT_OK and continues with loginSuccess.
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                Log.e("SpazioIT","Login ma nessun profilo");
                            }

                        } else {
                            Log.e("SpazioIT",response.errorBody().toString());
                        }
                    }

                    @Override
                    public void onFailure(Call<JSONObject> call, Throwable t) {
                        // A network failure only closes the HUD; the fields keep their text so the
                        // user can retry.
                        mProgressHUD.dismiss();
                        Log.e("SpazioIT",String.valueOf(t.getLocalizedMessage()));
                    }
                });

            }
        });
    }

    protected int getLayoutId() {
        return  R.layout.activity_login;
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }
}
