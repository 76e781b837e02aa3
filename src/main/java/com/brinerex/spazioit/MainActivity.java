/*
 * Starts the app by refreshing its descriptor and routing to the first screen. onCreate loads the
 * stored descriptor through ABService. If a network is up, it fetches a fresh one with getapp and
 * saves any body returned. Whether the fetch succeeds, fails or is skipped, goToStartPage runs
 * next: it hands push extras to ABService, then either launches LoginActivity for a result or goes
 * straight to loginSuccess, which registers the Firebase token and opens the first page or the
 * menu. openVoice turns one page object into the matching screen by its type code.
 */
package com.brinerex.spazioit;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.brinerex.spazioit.converters.JsonConverterFactory;
import com.brinerex.spazioit.model.Device;
import com.google.firebase.iid.FirebaseInstanceId;
import com.thefinestartist.finestwebview.FinestWebView;
import com.belbezo.android.ProgressHUD;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class MainActivity extends AppCompatActivity implements DialogInterface.OnCancelListener {
    ProgressHUD mProgressHUD;

    public static final String PREFS_NAME = "MyPrefsFile";
    private static final String TAG = "MainActivity";
    /**
     * Ties the startActivityForResult in goToStartPage to the check in onActivityResult.
     */
    private static final int LOGIN_REQUEST_CODE = 104;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ImageView img = findViewById(R.id.menuBg);
        // The background is set before any network work, so it is in place while the descriptor
        // loads.
        img.setImageDrawable(ABService.getInstance().loadDrawableFromAssets(this,"bg.png"));

        // il descrittore salvato (o quello degli assets) serve offline o se la chiamata fallisce
        ABService.getInstance().loadAppDescriptor(this);
        //lancia la chiamata per l'app descriptor

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.app_base_url))
                .addConverterFactory(JsonConverterFactory.create())
                .build();
        ApiService service = retrofit.create(ApiService.class);
        // The call is built before the online check but only enqueued when a network is available.
        Call<JSONObject> call = service.getapp(getString(R.string.app_id));
        if (isOnline()) {
            mProgressHUD = ProgressHUD.show(this, "Aggiorno contenuti ...", true, true, this);
            call.enqueue(new Callback<JSONObject>() {
                @Override
                public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                    mProgressHUD.dismiss();
                    Log.i("SpazioIT",response.toString());
                    // A non-2xx response has no body: the descriptor already held stays.
                    if (response.body() != null) {
                        ABService.getInstance().setAppDescriptor(MainActivity.this,response.body());
                    }
                    // Runs after setAppDescriptor, so the start page reads the freshly saved
                    // descriptor.
                    goToStartPage();
                }

                @Override
                public void onFailure(Call<JSONObject> call, Throwable t) {
                    mProgressHUD.dismiss();
                    Log.i("SpazioIT",String.valueOf(t.getLocalizedMessage()));
                    // A failed fetch still continues, using the descriptor loaded earlier in
                    // onCreate.
                    goToStartPage();
                }
            });
        } else {
            // Offline, carica quello che si trova
            goToStartPage();
        }
    }

    void goToStartPage() {
        JSONObject joApp = ABService.getInstance().getAppDescriptor();
        JSONObject profile = ABService.getInstance().loadLoggedAuthUser(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // set flags contenendo open, message o img
            if (extras.containsKey("open") || extras.containsKey("img") || extras.containsKey("message")) {
                // Extras are handed over only when at least one of open, img or message is
                // present; otherwise pushExtras is not called.
                ABService.getInstance().pushExtras(extras);
            }
        }
        try {
            // optInt gives 0 when login_required is absent, so login is asked for only when the
            // value is 1 and no profile is saved; for example, 1 with a saved profile goes
            // straight to loginSuccess. A descriptor without an app object throws here, and
            // nothing is opened.
            if (joApp.getJSONObject("app").optInt("login_required") == 1 && profile == null) {
                startActivityForResult(new Intent(this, LoginActivity.class), LOGIN_REQUEST_CODE);
            } else {
                loginSuccess();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == LOGIN_REQUEST_CODE) {
            // Only RESULT_OK continues; any other result leaves this activity showing its
            // background.
            if (resultCode == RESULT_OK) {
                loginSuccess();
            }
        }
    }

    void loginSuccess() {
        JSONObject joApp = ABService.getInstance().getAppDescriptor();
        // A null token, as before Firebase has issued one, just skips registration; the server
        // reply is only logged either way.
        String token = FirebaseInstanceId.getInstance().getToken();
        if (token != null) {
            // aggiorna il server col token
            Call<Device> dCall = ABService.getInstance().registerToken(this, token);
            dCall.enqueue(new Callback<Device>() {
                @Override
                public void onResponse(Call<Device> call, Response<Device> response) {
                    Log.i(TAG, "token update");
                }

                @Override
                public void onFailure(Call<Device> call, Throwable t) {
                    Log.e(TAG, "token update failed", t);
                }
            });
        }
        try {
            // menustyle 2 opens the first page directly and keeps this activity in the back stack;
            // any other value opens MenuActivity and finishes this one. A missing key or an empty
            // pages array throws and is caught, so nothing opens.
            if (joApp.getJSONObject("app").getInt("menustyle") == 2) {
                // open first page
                this.openVoice(joApp.getJSONArray("pages").getJSONObject(0));
            } else {
                Intent intent = new Intent(this, MenuActivity.class);
                startActivity(intent);
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }

    public boolean isOnline() {
        ConnectivityManager connMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        // isConnectedOrConnecting also counts a network that is still connecting, so the fetch may
        // start before the network is usable.
        return (connMgr.getActiveNetworkInfo() != null && connMgr.getActiveNetworkInfo().isConnectedOrConnecting());
    }

    public void openVoice(JSONObject voice) {
        try {
            // Types 0, 1, 2, 5, 6 and 7 are handled; any other value falls through the switch and
            // does nothing.
            switch (voice.getInt("type")) {
                case 0:
                    // link: webview interna o browser esterno
                    if (voice.getJSONObject("content").getInt("open_external") == 0) {
                        new FinestWebView.Builder((Context) this).show(voice.getJSONObject("content").getString("url"));
                    } else {
                        Intent linkIntent = new Intent(Intent.ACTION_VIEW);
                        linkIntent.setData(Uri.parse(voice.getJSONObject("content").getString("url")));
                        this.startActivity(linkIntent);
                    }
                    break;
                case 1:
                    Intent pIntent = new Intent(this, PageActivity.class);
                    // Target screens get the page's content as a JSON string under "content" and
                    // parse it themselves, as ContactActivity and MapPageActivity do.
                    pIntent.putExtra("content", voice.getJSONObject("content").toString());
                    this.startActivity(pIntent);
                    break;
                case 2:
                    Intent mIntent = new Intent(this, MapPageActivity.class);
                    mIntent.putExtra("content", voice.getJSONObject("content").toString());
                    this.startActivity(mIntent);
                    break;
                case 5:
                    Intent nIntent = new Intent(this, NotificationsActivity.class);
                    this.startActivity(nIntent);
                    break;
                case 6:
                    Intent cIntent = new Intent(this, ContactActivity.class);
                    cIntent.putExtra("content", voice.getJSONObject("content").toString());
                    this.startActivity(cIntent);
                    break;

                case 7:
                    //carta digitale
                    if (ABService.getInstance().getLoggedUser() != null) {
                        Intent intent = new Intent(this, CardDetailActivity.class);
                        intent.putExtra("content", voice.getJSONObject("content").toString());
                        startActivity(intent);
                    }
                    else {
                        Intent intent = new Intent(this, CardWelcomeActivity.class);
                        intent.putExtra("content", voice.getJSONObject("content").toString());
                        startActivity(intent);
                    }
                    break;
            }
        } catch (JSONException je) {
            // Any missing key, including content or url, ends the dispatch without opening
            // anything.
            je.printStackTrace();
        }
    }
}
