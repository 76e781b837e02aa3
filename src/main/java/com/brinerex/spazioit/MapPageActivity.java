package com.brinerex.spazioit;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Map screen showing one pinned location from the "content" extra, with optional call and
 * directions actions.
 */
public class MapPageActivity extends BaseActivity implements OnMapReadyCallback {
    GoogleMap map;
    private static final int PERMISSION_REQUEST_CALL = 0;
    JSONObject content = null;

    @Override
    protected int getLayoutId() {
        return isSideMenuEnabled() ? R.layout.drawer_map_activity :R.layout.activity_map_page;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        try {
            // content is set only once the map is ready, so until then it is null for the menu and
            // actions; the menu is built again with it.
            content = new JSONObject(getIntent().getStringExtra("content"));
            invalidateOptionsMenu();
            LatLng pos = new LatLng(content.getDouble("lat"),content.getDouble("lon"));
            map.addMarker(new MarkerOptions()
                    .position(pos)
                    .title(String.format("%s\n%s %s\n Tel: %s",content.getString("title"),content.getString("address"),content.getString("city"),content.getString("tel")))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin)));

            // Zoom 15 is roughly street level.
            CameraUpdate upd= CameraUpdateFactory.newLatLngZoom(pos, 15);
            map.animateCamera(upd);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void setupView() {
        super.setupView();

        try {
            String barColor = ABService.getInstance().getAppDescriptor().getJSONObject("app").getString("bar_color");
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(barColor)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // ottiene la mappa e ne triggera il callback (onMapReady)
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        boolean reach=false;
        boolean call=false;
        try {
            // Missing flags, or a null content (map not ready yet), leave both actions hidden.
            reach= content != null && content.getInt("show_reach")!=0;
            call= content != null && content.getInt("show_call")!=0;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        getMenuInflater().inflate(getMenu(),menu);
        //disabilita
        menu.getItem(0).setVisible(call);
        menu.getItem(1).setVisible(reach);

        return true;
    }
    public int getMenu(){
        return R.menu.menu_map;
    }

    void makeCall() {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        try {
            callIntent.setData(Uri.parse("tel:"+content.getString("tel")));
            startActivity(callIntent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_call:
                this.checkPermissions();
                break;

            case R.id.action_reach:
                try {
                    // Example: lat 45.46, lon 9.19 gives "geo:45.46,9.19".
                    String urlmap = "geo:"+ content.getDouble("lat")+","+content.getDouble("lon") ;
                    Uri gmmIntentUri = Uri.parse(urlmap);
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    // Bound to the Google Maps app; if it is not installed, nothing happens.
                    mapIntent.setPackage("com.google.android.apps.maps");
                    if (mapIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(mapIntent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    void checkPermissions() {
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {

            // When a rationale should be shown, nothing is requested and the tap has no effect.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.CALL_PHONE)) {

                // No explanation is shown and the permission is not requested again.

            } else {

                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.CALL_PHONE},
                        PERMISSION_REQUEST_CALL);

                // The callback method gets the result of the request.
            }
        } else {
            // Permission has already been granted
            this.makeCall();
        }
    }



    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CALL: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Permission was granted: place the call.
                    this.makeCall();

                }
                return;
            }
        }
    }
}
