/*
 * Keeps one shared holder for the app descriptor JSON, the logged user and the logged auth user.
 * Each one is mirrored into the private SharedPreferences file under "app_data", "app_user" and
 * "app_auth_user". The load methods replace the in-memory field from preferences, the setters
 * assign and then persist, and only the descriptor falls back to the bundled app.json asset, which
 * is then saved. getVoiceFromId searches the loaded descriptor's "pages", so a descriptor must be
 * loaded before it is called. The push calls read the Firebase token, store it and post a Device
 * to the backend through Retrofit, adding the saved user's id when there is one.
 */
package com.brinerex.spazioit;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;

import com.brinerex.spazioit.model.Device;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ABService {
    public static final String TAG = "SpazioIT";
    public static final String PREFS_NAME = "MyPrefsFile";

    /**
     * Parsed descriptor, null until a load succeeds; callers read its "app" object and "pages"
     * array.
     */
    JSONObject appDescriptor;

    public JSONObject getAppDescriptor() {
        return appDescriptor;
    }

    JSONObject loggedUser;

    public JSONObject getLoggedUser() {
        return loggedUser;
    }

    JSONObject loggedAuthUser;
    /**
     * One-shot bundle, set by pushExtras and cleared again by popExtras.
     */
    Bundle openingExtras;

    public JSONObject getLoggedAuthUser() {
        return loggedAuthUser;
    }

    public void pushExtras(Bundle bundle){
        this.openingExtras = bundle;
    }

    /**
     * Returns the stored bundle and clears it, so a second call returns null until pushExtras runs
     * again; only the first screen that asks receives the extras.
     */
    public Bundle popExtras(){
        Bundle rv = this.openingExtras;
        this.openingExtras = null;
        return rv;
    }

    /**
     * Created on the first getInstance call and then shared by every caller for the life of the
     * process.
     */
    static ABService instance;

    protected ABService() {
    }

    public static ABService getInstance() {
        if (instance == null) {
            instance = new ABService();
        }
        return instance;
    }

    /**
     * Reads the whole app.json asset into one buffer sized by available() and decodes it as UTF-8;
     * an IOException yields null.
     */
    public String loadJSONFromAsset(Context c) {
        String json = null;
        try {
            InputStream is = c.getAssets().open("app.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    public JSONObject loadAppDescriptorFromAssets(Context c) {
        // Reset first so that a failed parse leaves null rather than an older descriptor.
        appDescriptor = null;
        try {
            appDescriptor = new JSONObject(loadJSONFromAsset(c));

        } catch (JSONException e) {
            Log.e(TAG, "Failed loading JSON");
            e.printStackTrace();
        }
        return appDescriptor;
    }

    /**
     * commit writes synchronously; appDescriptor must be non-null here because its toString is
     * stored.
     */
    public void saveAppDescriptor(Context c) {
        SharedPreferences settings = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("app_data", appDescriptor.toString());
        editor.commit();
    }

    public void setAppDescriptor(Context c, JSONObject desc) {
        appDescriptor = desc;
        saveAppDescriptor(c);
    }

    /**
     * Prefers the saved copy. A missing or empty "app_data" falls back to the asset and saves it,
     * so later launches read from preferences. A saved string that fails to parse yields null,
     * with no asset fallback.
     */
    public JSONObject loadAppDescriptor(Context c) {
        SharedPreferences settings = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String data = settings.getString("app_data", "");

        appDescriptor = null;
        if (!data.isEmpty()) {
            try {
                appDescriptor = new JSONObject(data);
            } catch (JSONException e) {
                Log.e(TAG, "Failed loading JSON");
                e.printStackTrace();
            }
        } else {
            // non abbiamo nulla, proviamo a caricare da assets e salvare
            appDescriptor = loadAppDescriptorFromAssets(c);
            saveAppDescriptor(c);
        }
        return appDescriptor;
    }

    public void saveLoggedUser(Context c) {
        SharedPreferences settings = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("app_user", loggedUser.toString());
        editor.commit();
    }

    public void setLoggedUser(Context c, JSONObject u) {
        loggedUser = u;
        saveLoggedUser(c);
    }

    public void saveLoggedAuthUser(Context c) {
        SharedPreferences settings = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("app_auth_user", loggedAuthUser.toString());
        editor.commit();
    }

    public void setLoggedAuthUser(Context c, JSONObject u) {
        loggedAuthUser = u;
        saveLoggedAuthUser(c);
    }

    /**
     * Same pattern as the descriptor but with no fallback: when no user has been saved, the field
     * and the result are null.
     */
    public JSONObject loadLoggedUser(Context c) {
        SharedPreferences settings = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String data = settings.getString("app_user", "");
        loggedUser = null;
        if (!data.isEmpty()) {
            try {
                loggedUser = new JSONObject(data);
            } catch (JSONException e) {
                Log.e(TAG, "Failed loading JSON");
                e.printStackTrace();
            }
        }
        return loggedUser;
    }

    public JSONObject loadLoggedAuthUser(Context c) {
        SharedPreferences settings = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String data = settings.getString("app_auth_user", "");
        loggedAuthUser = null;
        if (!data.isEmpty()) {
            try {
                loggedAuthUser = new JSONObject(data);
            } catch (JSONException e) {
                Log.e(TAG, "Failed loading JSON");
                e.printStackTrace();
            }
        }
        return loggedAuthUser;
    }

    /**
     * Any failure while opening or decoding returns null; the stream is closed in finally whatever
     * happens.
     */
    public Drawable loadDrawableFromAssets(Context c, String name) {
        AssetManager assetManager = c.getAssets();

        InputStream istr = null;
        Drawable d = null;
        try {
            istr = assetManager.open(name);
            d = Drawable.createFromStream(istr, null);
        } catch (Exception e) {
            d = null;
        } finally {
            if (istr != null) {
                try {
                    istr.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }

        return d;
    }

    public Bitmap getBitmapFromAssets(Context context, String fileName) {
        AssetManager assetManager = context.getAssets();
        InputStream is = null;
        try {
            is = assetManager.open(fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // When the asset cannot be opened, is stays null, and decodeStream returns null for a null
        // or undecodable stream, so the method returns null.
        Bitmap bitmap = BitmapFactory.decodeStream(is);
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }

    /**
     * Does a linear, case-insensitive match on each page's "id" and returns the first match. For
     * example, "news" matches a page with id "NEWS". A page without a string "id" throws
     * JSONException, which ends the search with null.
     */
    public JSONObject getVoiceFromId(String id) {
        try {
            JSONArray array = appDescriptor.getJSONArray("pages");
            for (int i = 0; i < array.length(); i++) {
                JSONObject j = array.getJSONObject(i);
                if (j.getString("id").equalsIgnoreCase(id)) {
                    return j;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Only "app_user" is removed, so the auth user stays saved. The token is then re-registered,
     * and because registerToken reloads the user from preferences, the device is sent without a
     * user id.
     */
    public void logout(Context c) {
        SharedPreferences settings = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove("app_user");
        editor.commit();
        loggedUser = null;
        updatePushToken(c);
    }

    public void updatePushToken(Context c) {
        // getToken can return null before Firebase has issued a token; in that case nothing is
        // sent, and the result of the call is only logged.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        if (refreshedToken != null) {
            ABService.getInstance().registerToken(c, refreshedToken).enqueue(new Callback<Device>() {
                @Override
                public void onResponse(Call<Device> call, Response<Device> response) {
                    Log.i(ABService.TAG, "token update");
                }

                @Override
                public void onFailure(Call<Device> call, Throwable t) {
                    Log.e(ABService.TAG, "token update failed", t);
                }
            });
        }
    }

    /**
     * Stores the token with apply, which is asynchronous, and builds a new Gson-backed Retrofit
     * client on every call. It returns a Call that has not run yet, so the caller must enqueue or
     * execute it.
     */
    public Call<Device> registerToken(Context ctx, String token) {
        Log.d("App", "registering push token");
        SharedPreferences settings = ctx.getSharedPreferences(ABService.PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("firebaseToken", token);
        editor.apply();
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                .create();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ctx.getString(R.string.app_base_url))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        ApiService service = retrofit.create(ApiService.class);
        // al token register, aggiungiamo app_id e un utente se lo abbiamo
        Device d = new Device();
        d.setApp_id(ctx.getString(R.string.app_id));
        d.setToken(token);
        // loadLoggedUser re-reads preferences and overwrites the in-memory user, so the id sent is
        // the one that was last saved.
        if(ABService.getInstance().loadLoggedUser(ctx) != null){
            JSONObject u = ABService.getInstance().getLoggedUser();
            try {
                // If the user has no string "id", the device is still registered, without a user.
                d.setUser_id(u.getString("id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return service.addDevice(d);
    }
}
