/*
 * Builds the contact screen and sends its form to the server. Setup tints the action bar and send
 * button from the app descriptor held by ABService. It also fills the welcome text from the JSON
 * passed in the "content" extra. Each tap on send copies the three text fields and the app id into
 * a ContactForm and posts it through a fresh Retrofit ApiService. A progress HUD shows meanwhile,
 * either callback dismisses it, and the reply is only logged.
 */
package com.brinerex.spazioit;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brinerex.spazioit.model.ContactForm;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.belbezo.android.ProgressHUD;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ContactActivity extends BaseActivity implements DialogInterface.OnCancelListener {
    /**
     * Reassigned on every tap; the callbacks dismiss whichever HUD it holds when they run.
     */
    ProgressHUD mProgressHUD;
    JSONObject content = null;

    @Override
    protected int getLayoutId() {
        // isSideMenuEnabled comes from BaseActivity; when it is true the drawer variant of the
        // layout is used.
        return isSideMenuEnabled() ? R.layout.drawer_contact_activity : R.layout.activity_contact;
    }

    @Override
    protected void setupView() {
        // Colors stay null if the descriptor lacks a key, and the send button then keeps its own.
        String btnColor=null;
        String btnBGColor=null;
        super.setupView();

        try {
            // bar_color is read first, so if it is missing neither button color is read and both
            // stay null.
            String barColor = ABService.getInstance().getAppDescriptor().getJSONObject("app").getString("bar_color");
            btnBGColor = ABService.getInstance().getAppDescriptor().getJSONObject("app").getString("button_bg_color");
            btnColor = ABService.getInstance().getAppDescriptor().getJSONObject("app").getString("button_color");
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(barColor)));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        TextView t = findViewById(R.id.txtContactWelcome);
        try {
            // If the extra is not valid JSON or lacks "welcome", the exception is dropped and the
            // layout's own welcome text stays.
            content = new JSONObject(getIntent().getStringExtra("content"));
            t.setText(content.getString("welcome"));
        } catch (JSONException e) {
        }

        final EditText txtName = findViewById(R.id.txtName);
        final EditText txtEmail = findViewById(R.id.txtEmail);
        final EditText txtMsg = findViewById(R.id.txtMsg);
        Button btnSend = findViewById(R.id.btnSend);
        if (btnBGColor != null)
            btnSend.setBackgroundColor(Color.parseColor(btnBGColor));
        if (btnColor != null)
            btnSend.setTextColor(Color.parseColor(btnColor));

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Values are read at tap time and sent as typed; empty fields are not checked
                // here.
                ContactForm form = new ContactForm();
                form.setApp_id(getString(R.string.app_id));
                form.setName(txtName.getText().toString());
                form.setEmail(txtEmail.getText().toString());
                form.setBody(txtMsg.getText().toString());

                // The date pattern only affects Date fields that Gson writes or reads through this
                // converter.
                Gson gson = new GsonBuilder()
                        .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                        .create();
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(getString(R.string.app_base_url))
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .build();

                ApiService service = retrofit.create(ApiService.class);
                Call<ContactForm> call = service.contact(form);
                // The activity is passed as the HUD's cancel listener, and its onCancel is empty,
                // so closing the HUD does not stop the request.
                mProgressHUD = ProgressHUD.show(ContactActivity.this, "Invio messaggio...w", true, true, ContactActivity.this);
                call.enqueue(new Callback<ContactForm>() {
                    @Override
                    public void onResponse(Call<ContactForm> call, Response<ContactForm> response) {
                        mProgressHUD.dismiss();
                        // Any HTTP status lands here, errors included; only the status message is
                        // logged and the form keeps its text.
                        Log.i("SpazioIT Contact OK",response.message());
                    }

                    @Override
                    public void onFailure(Call<ContactForm> call, Throwable t) {
                        mProgressHUD.dismiss();
                        Log.e("SpazioIT",String.valueOf(t.getLocalizedMessage()));
                    }
                });

            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }
}
