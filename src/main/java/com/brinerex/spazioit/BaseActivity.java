/*
 * Base class for the app's screens. Each subclass supplies a layout id; onCreate builds the view,
 * colours the action bar from the descriptor's "app" settings and then consumes any push extras.
 * When menustyle is 2, it fills a navigation drawer with one item per page, using the page index
 * as the item id, and downloads each page icon on its own background thread. A drawer selection or
 * a push "open" id passes the page JSON to openVoice. openVoice uses the page "type" to pick a web
 * view, the browser or a dedicated activity, passing the page "content" as a JSON string extra.
 */
package com.brinerex.spazioit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.NetworkOnMainThreadException;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.Picasso;
import com.thefinestartist.finestwebview.FinestWebView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Class.toString prefixes the name with "class ", so the tag is "class " followed by the full
     * class name.
     */
    private static final String TAG = BaseActivity.class.toString();
    JSONArray menuVoices;
    /**
     * Filled by setupDrawer from the saved descriptor.
     */
    JSONObject appData;

    /**
     * Read by setupView; a subclass can choose a drawer layout or a plain one, as
     * CardDetailActivity does with isSideMenuEnabled.
     */
    protected abstract int getLayoutId();

    /**
     * True only when app.menustyle equals 2; missing keys are logged and give false. The
     * descriptor must already be loaded.
     */
    public boolean isSideMenuEnabled() {
        JSONObject ad = ABService.getInstance().getAppDescriptor();
        try {
            if (ad.getJSONObject("app").getInt("menustyle") == 2)
                return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "Creating: " + this.getClass().getSimpleName());
        // setupView loads the descriptor if it is missing, so it must run before openPushExtras
        // looks up an "open" page id.
        setupView();
        openPushExtras();
    }

    /**
     * The first screen after the start acts on the push extras: "open" opens the page with that
     * id, "message" (with the "img" picture, if given) shows in a dialog.
     */
    void openPushExtras() {
        Bundle extras = ABService.getInstance().popExtras();
        if (extras == null)
            return;
        // "message" and "open" are checked independently, so one push can show the dialog and then
        // also open a page on top of it.
        if (extras.getString("message") != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setMessage(extras.getString("message"))
                    .setPositiveButton("Ok", null);
            if (extras.getString("img") != null) {
                ImageView img = new ImageView(this);
                // Picasso fills the image asynchronously, possibly after the dialog is already
                // showing.
                Picasso.with(this).load(extras.getString("img")).into(img);
                builder.setView(img);
            }
            builder.show();
        }
        if (extras.getString("open") != null) {
            JSONObject voice = ABService.getInstance().getVoiceFromId(extras.getString("open"));
            if (voice != null)
                openVoice(voice);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "Resuming: " + this.getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "Pausing: " + this.getClass().getSimpleName());
    }

    protected void setupView() {
        // Must come before any findViewById call, both here and in setupDrawer.
        setContentView(getLayoutId());

        try {
            JSONObject ad = ABService.getInstance().getAppDescriptor();
            if (ad == null)
                ad = ABService.getInstance().loadAppDescriptor(this);
            if (ad != null) {
                // The drawer is built before the bar colour is read. A JSONException in either
                // step, such as a missing bar_color, skips the rest of the try block, but the
                // navigation listener below is still set.
                if (ad.getJSONObject("app").getInt("menustyle") == 2)
                    setupDrawer();

                String barColore = ad.getJSONObject("app").getString("bar_color");

                ActionBar bar = getSupportActionBar();
                if (bar != null) {
                    // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB.
                    bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(barColore)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NavigationView navigationView = findViewById(R.id.nav_view);
        if (navigationView != null)
            navigationView.setNavigationItemSelectedListener(this);
    }

    /**
     * Does nothing when the layout has no drawer_layout; the toggle is constructed before that
     * check.
     */
    public void setupDrawer() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        if (drawer != null) {
            drawer.setDrawerListener(toggle);
            toggle.syncState();


            NavigationView navigationView = findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(this);
            final Menu menu = navigationView.getMenu();
            // The page group is cleared before items are added, so setting the view up again does
            // not duplicate entries.
            menu.removeGroup(R.id.menuGrooup);

            ImageView iv = findViewById(R.id.menuBg);
            final ImageView logo = navigationView.getHeaderView(0).findViewById(R.id.logo);

            try {
                // carichiamo l'app e gli utenti salvati
                appData = ABService.getInstance().loadAppDescriptor(this);
                ABService.getInstance().loadLoggedUser(this);
                ABService.getInstance().loadLoggedAuthUser(this);


                // The logo is shown only when "logo" is present, not JSON null and not empty;
                // otherwise its view is removed from the layout.
                if (!appData.getJSONObject("app").isNull("logo") && !appData.getJSONObject("app").getString("logo").isEmpty()) {
                    Picasso.with(this).load(appData.getJSONObject("app").getString("logo")).into(logo);
                } else {
                    logo.setVisibility(View.GONE);
                }
                // carichiamo le pagine
                JSONArray pagine = appData.getJSONArray("pages");
                menu.removeGroup(R.id.menuGrooup);
                for (int i = 0; i < pagine.length(); i++) {
                    JSONObject p = pagine.getJSONObject(i);
                    // Item id and order are the page index, which onNavigationItemSelected uses to
                    // index back into "pages". For example, the third page gets id 2, so the menu
                    // and "pages" must keep the same order.
                    final MenuItem item = menu.add(R.id.menuGrooup, i, i, p.getString("title"));
                    // A page without "ico_url" throws here, which ends the loop, so the later
                    // pages get no menu item.
                    final String icoUrl = p.getString("ico_url");
                    // the icon is downloaded off the main thread, where Android forbids the network
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                final Drawable icon = BaseActivity.drawableFromUrl(icoUrl);
                                // Menu items must be changed on the UI thread, so the downloaded
                                // icon is posted back from the worker thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        item.setIcon(icon);
                                    }
                                });
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (NetworkOnMainThreadException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();

                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back closes an open drawer first and leaves the screen only when no drawer is open.
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        DrawerLayout d = findViewById(R.id.drawer_layout);
        // menu_panino is inflated only on drawer layouts; returning true still lets the options
        // menu display.
        if (d != null)
            getMenuInflater().inflate(R.menu.menu_panino, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With the side menu enabled, every options item toggles the drawer and is consumed.
        // Subclasses handle their own items before calling super.
        if (isSideMenuEnabled()) {
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            if (drawer != null) {
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                    drawer.openDrawer(GravityCompat.START);
                }
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Performs a blocking HTTP request and decodes the body as a bitmap, so it must run off the
     * main thread. If decoding fails, the bitmap is null.
     */
    public static Drawable drawableFromUrl(String url) throws IOException, NetworkOnMainThreadException {
        Bitmap bitmap;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.connect();
        InputStream input = connection.getInputStream();
        bitmap = BitmapFactory.decodeStream(input);
        input.close();
        connection.disconnect();
        return new BitmapDrawable(bitmap);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        JSONObject appDa = ABService.getInstance().getAppDescriptor();
        JSONObject voce = null;

        try {
            // id is the page index assigned in setupDrawer. An index outside "pages" throws
            // JSONException, which is only logged, and the drawer is still closed.
            voce = appDa.getJSONArray("pages").getJSONObject(id);
            openVoice(voce);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer != null) {
            drawer.closeDrawer(GravityCompat.START);
        }
        return true;
    }

    public void openVoice(JSONObject v) {
        try {
            // The switch acts only on types 0, 1, 2, 5, 6 and 7; any other type does nothing. Type
            // 5 needs no "content".
            switch (v.getInt("type")) {
                case 0: {
                    // se non apriamo in esterno usiamo la webview interna
                    if (v.getJSONObject("content").getInt("open_external") == 0) {
                        new FinestWebView.Builder((Context) this).show(v.getJSONObject("content").getString("url"));
                    } else {
                        // altrimenti, apriamo un browser a parte
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(v.getJSONObject("content").getString("url")));
                        startActivity(i);
                    }
                }
                break;
                case 1: {
                    Intent i = new Intent(this, PageActivity.class);
                    i.putExtra("content", v.getJSONObject("content").toString());
                    startActivity(i);
                }
                break;
                case 2: {
                    Intent i = new Intent(this, MapPageActivity.class);
                    i.putExtra("content", v.getJSONObject("content").toString());
                    startActivity(i);
                }
                break;
                case 5: {
                    Intent i = new Intent(this, NotificationsActivity.class);
                    startActivity(i);
                }
                break;
                case 6: {
                    Intent i = new Intent(this, ContactActivity.class);
                    i.putExtra("content", v.getJSONObject("content").toString());
                    startActivity(i);
                }
                break;
                case 7: {
                    // controlliamo se abbiamo già un usuario
                    JSONObject u = ABService.getInstance().getLoggedUser();
                    if (u != null) {
                        Intent i = new Intent(this, CardDetailActivity.class);
                        i.putExtra("content", v.getJSONObject("content").toString());
                        startActivity(i);
                    } else {
                        Intent i = new Intent(this, CardWelcomeActivity.class);
                        i.putExtra("content", v.getJSONObject("content").toString());
                        startActivity(i);
                    }
                }
                break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
