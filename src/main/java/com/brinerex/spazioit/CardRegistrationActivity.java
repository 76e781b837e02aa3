/*
 * Collects sign-up details, checks them with Saripaar annotations on the EditText fields, and
 * posts a RegistrationForm through ApiService.cardRegistration using a Gson converter. Birthdate
 * comes from a date picker, and gender comes from radio buttons. When the response carries a
 * profile, the user is stored as logged in through ABService and CardDetailActivity opens with the
 * same "content" extra. Error responses and failures are only logged. Terms and privacy links open
 * in a browser from URLs in that extra.
 */
package com.brinerex.spazioit;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.brinerex.spazioit.model.RegistrationForm;
import com.brinerex.spazioit.model.RegistrationResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.ConfirmPassword;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.belbezo.android.ProgressHUD;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Acts as the Saripaar validation listener, so each validate() call ends in either
 * onValidationSucceeded or onValidationFailed.
 */
public class CardRegistrationActivity extends AppCompatActivity implements DialogInterface.OnCancelListener, Validator.ValidationListener {
    /**
     * Parsed from the "content" extra; read for the terms and privacy URLs and forwarded unchanged
     * to CardDetailActivity.
     */
    JSONObject content = null;
    ProgressHUD mProgressHUD;
    /**
     * Filled in two stages. Gender and birthdate are set as soon as the user picks them, and the
     * text fields are copied only after validation passes.
     */
    RegistrationForm form = new RegistrationForm();

    /**
     * Saripaar reads these annotations on the fields when validate runs, so every annotated field
     * must be assigned from the layout before the first tap.
     */
    @Email
    @NotEmpty
    private EditText email;

    /**
     * Requires at least six characters of any kind; an empty field already fails that minimum, so
     * no NotEmpty is needed.
     */
    @Password(min = 6, scheme = Password.Scheme.ANY)
    private EditText txtPassword;

    /**
     * ConfirmPassword compares this field with the one annotated Password and fails unless the two
     * texts match.
     */
    @ConfirmPassword
    private EditText txtPasswordRepeat;

    @NotEmpty
    private EditText firstName;

    @NotEmpty
    private EditText lastName;

    @NotEmpty
    private EditText city;

    @NotEmpty
    private EditText phone;

    /**
     * Only the date picker writes this field, so passing NotEmpty means a date was picked.
     */
    @NotEmpty
    private EditText birthdate;

    Validator validator;

    /**
     * Hands the URL to any app that handles ACTION_VIEW; if no app can, startActivity throws
     * ActivityNotFoundException.
     */
    private void goToUrl(String url) {
        Uri uriUrl = Uri.parse(url);
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
        startActivity(launchBrowser);
    }

    /**
     * Takes a View so it matches the signature of a layout onClick handler. A missing "terms_url"
     * key is logged and nothing opens.
     */
    public void goToTerms(View v) {
        try {
            goToUrl( content.getString("terms_url") );
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as goToTerms but reads "privacy_url".
     */
    public void goToPrivacy(View v) {
        try {
            goToUrl( content.getString("privacy_url") );
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from both birthdate listeners; each call creates and shows a new picker fragment
     * seeded with today.
     */
    void openCalendar(View v) {
        DatePickerFragment datePicker = new DatePickerFragment();

        try {
            // Any exception from setDate is only logged, and the picker is still shown.
            datePicker.setDate( new Date() );
        } catch (Exception e) {
            e.printStackTrace();
        }

        datePicker.setListener( new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // Starts from the current time and replaces year, month and day. Both the picker
                // and Calendar count months from zero, so picking 1990, 4, 12 formats as
                // "1990-05-12".
                Calendar c = new GregorianCalendar();
                c.set(GregorianCalendar.YEAR, year);
                c.set(GregorianCalendar.MONTH, month);
                c.set(GregorianCalendar.DAY_OF_MONTH, day);
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

                try {
                    // The same string goes to the visible field, which the NotEmpty check reads,
                    // and to the form, which is what the server receives.
                    birthdate.setText( df.format(c.getTime()) );

                    form.setBirthdate( df.format(c.getTime()) );

                    JSONObject data = new JSONObject("");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } );

        datePicker.show(getSupportFragmentManager(), "datePickerDataNascita");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_registration);
        String barColor = null;
        String buttonBg = null;
        String buttonTxt = null;
        try {
            // If parsing or any descriptor lookup throws, the later colours stay null and the
            // register button keeps its own colours.
            content = new JSONObject(getIntent().getStringExtra("content"));
            barColor = ABService.getInstance().getAppDescriptor().getJSONObject("app").getString("bar_color");
            buttonBg = ABService.getInstance().getAppDescriptor().getJSONObject("app").getString("button_bg_color");
            buttonTxt = ABService.getInstance().getAppDescriptor().getJSONObject("app").getString("button_color");
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(barColor)));
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The validator is created before the fields are found; it only reads them when validate
        // runs on a tap.
        validator = new Validator( this );
        validator.setValidationListener( this );

        firstName = findViewById( R.id.txtFirstname );
        lastName = findViewById( R.id.txtLastname );
        city = findViewById( R.id.txtCity );
        email = findViewById( R.id.txtEmail );
        phone = findViewById( R.id.txtPhone );
        txtPassword = findViewById( R.id.txtPassword );
        txtPasswordRepeat = findViewById( R.id.txtPasswordRepeat );
        birthdate = findViewById(R.id.birthdate);
        birthdate.setInputType( InputType.TYPE_NULL );  //disable keyboard showing
        // A focus change only fires when focus arrives. A tap on the field while it already has
        // focus therefore needs the click listener below to reopen the picker.
        birthdate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if( hasFocus == true ) {
                    openCalendar(v);
                }
            }
        });

        birthdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCalendar(v);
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
                // The request is sent only from onValidationSucceeded, so a tap with invalid
                // fields sends nothing.
                validator.validate();
            }
        });
    }

    /**
     * Gender is stored only when a button becomes checked. If neither is tapped, the form keeps
     * whatever gender RegistrationForm starts with.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch(view.getId()) {
            case R.id.gender_female:
                if (checked)
                    form.setGender( "F" );
                break;
            case R.id.gender_male:
                if (checked)
                    form.setGender( "M" );
                break;
        }
    }

    @Override
    public void onValidationSucceeded() {
        // Text values are copied only here, so the form holds what just passed validation; gender
        // and birthdate were already set earlier.
        form.setApp_id( getString(R.string.app_id) );
        form.setFirstname( firstName.getText().toString() );
        form.setLastname( lastName.getText().toString() );
        form.setEmail( email.getText().toString() );
        form.setPassword( txtPassword.getText().toString() );
        form.setCity( city.getText().toString() );
        form.setPhone( phone.getText().toString() );

        // The date pattern affects only Date values Gson writes or reads; the birthdate is set on
        // the form as an already formatted string.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.app_base_url))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        ApiService apiService = retrofit.create(ApiService.class);
        Call<RegistrationResponse> call = apiService.cardRegistration( this.form );

        // The HUD is cancelable and reports to onCancel, which is empty, so cancelling only hides
        // it.
        mProgressHUD = ProgressHUD.show(CardRegistrationActivity.this, "Registrazione...", true, true, CardRegistrationActivity.this);
        call.enqueue(new Callback<RegistrationResponse>() {
            @Override
            public void onResponse(Call<RegistrationResponse> call, Response<RegistrationResponse> response) {
                mProgressHUD.dismiss();
                // body is set only for 2xx responses, and toJson on it decides whether a profile
                // can be stored.
                if( response.body() != null ) {
                    Log.i("SpazioIT", response.body().toString());
                    JSONObject profile = response.body().toJson();
                    if( profile != null ) {
                        // The profile is stored before CardDetailActivity starts; this screen is
                        // not finished, so it stays on the back stack.
                        ABService.getInstance().setLoggedUser( CardRegistrationActivity.this, profile );
                        Intent intent = new Intent(CardRegistrationActivity.this, CardDetailActivity.class);
                        intent.putExtra("content", content.toString());
                        startActivity(intent);
                    } else {
                        Log.e("SpazioIT", "Login ma nessun profilo");
                    }
                } else {
                    try {
                        // string() reads the error stream once; the parsed JSON is logged, and a
                        // body that is not JSON is only caught and printed.
                        Log.e("SpazioIT", new JSONObject( response.errorBody().string() ).toString() );
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<RegistrationResponse> call, Throwable t) {
                // A network or conversion failure is logged only, and nothing is shown to the
                // user.
                mProgressHUD.dismiss();
                Log.e("SpazioIT", String.valueOf(t.getLocalizedMessage()));
            }
        });
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Each error names the view it belongs to. EditTexts show the collated messages inline,
        // and any other view gets a long toast instead.
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(this);

            // Display error messages
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Empty; cancelling the registration HUD runs no cleanup here.
     */
    @Override
    public void onCancel(DialogInterface dialog) {

    }
}
