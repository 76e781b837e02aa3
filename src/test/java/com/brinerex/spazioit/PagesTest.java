/*
 * Checks each non-card page type in Robolectric by tapping its menu title: links, formatted
 * content, map marker and actions, the notifications list and the contact form. Screens backed by
 * the network are polled with waitFor. The map action tests build a bare MenuBuilder and call the
 * activity's menu callbacks directly, then read the intents Robolectric recorded instead of
 * following them.
 */
package com.brinerex.spazioit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonObject;
import com.thefinestartist.finestwebview.FinestWebViewActivity;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class PagesTest extends AppTestCase {

    @Test
    public void linkPagesOpenInTheAppOrInTheBrowser() throws Exception {
        MenuActivity menu = tap("Sito web");
        FinestWebViewActivity web = next(menu, FinestWebViewActivity.class);
        // The web view gets its address as the URL extra, taken from the page's content.
        assertEquals("https://www.example.com/", web.getIntent().getStringExtra(FinestWebViewActivity.EXTRA_URL));

        ListView list = menu.findViewById(R.id.listMenu);
        // The entry at position 3 produces a plain ACTION_VIEW intent for the browser instead of
        // the in-app web view.
        list.performItemClick(null, 3, 3);
        Intent browser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://www.example.com/prenota"), browser.getData());
    }

    @Test
    public void contentPageShowsItsHtmlAsFormattedText() throws Exception {
        PageActivity page = next(tap("Chi siamo"), PageActivity.class);
        CharSequence text = ((TextView) page.findViewById(R.id.txtHtml)).getText();
        assertTrue(text.toString().contains("Il tuo centro benessere in città."));
        // No raw tags may remain, and exactly two StyleSpans must come from the served html's
        // formatting tags.
        assertFalse(text.toString().contains("<b>"));
        assertEquals(2, ((Spanned) text).getSpans(0, text.length(), StyleSpan.class).length);
    }

    @Test
    public void mapPageShowsItsMarkerAtStreetZoom() throws Exception {
        MapPageActivity page = next(tap("Dove siamo"), MapPageActivity.class);
        // page.map exposes the markers and camera position the page set, so they can be read back.
        MarkerOptions marker = page.map.getMarkers().get(0);
        assertEquals(45.4642, marker.getPosition().latitude, 1e-9);
        assertEquals(9.19, marker.getPosition().longitude, 1e-9);
        // The title joins name, address and phone with newlines, keeping the space before Tel.
        assertEquals("SpazioIT\nVia Roma 1 Milano\n Tel: +39021234567", marker.getTitle());
        // Zoom 15 is compared with no tolerance.
        assertEquals(15f, page.map.getCamera().zoom, 0f);
        assertEquals(45.4642, page.map.getCamera().target.latitude, 1e-9);
    }

    @Test
    public void mapActionsCallAfterPermissionAndOpenDirectionsInTheMapsApp() throws Exception {
        MapPageActivity page = next(tap("Dove siamo"), MapPageActivity.class);
        Menu menu = new MenuBuilder(page);
        page.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.action_call).isVisible());
        assertTrue(menu.findItem(R.id.action_reach).isVisible());

        // Without CALL_PHONE, the first tap must request the permission and start some intent that
        // is not a call; the test then grants it and taps again.
        page.onOptionsItemSelected(menu.findItem(R.id.action_call));
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(Intent.ACTION_CALL.equals(shadowOf(page).getNextStartedActivity().getAction()));
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        page.onOptionsItemSelected(menu.findItem(R.id.action_call));
        // getNextStartedActivity removes the intent it returns, so this one belongs to the second
        // tap.
        Intent call = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:+39021234567"), call.getData());

        // Registering a resolver for the maps app's geo intent makes the package manager report
        // that app, so the reach action sends directions there.
        Intent geo = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:45.4642,9.19")).setPackage("com.google.android.apps.maps");
        ResolveInfo maps = new ResolveInfo();
        maps.activityInfo = new ActivityInfo();
        maps.activityInfo.packageName = "com.google.android.apps.maps";
        maps.activityInfo.name = "MapsActivity";
        shadowOf(page.getPackageManager()).addResolveInfoForIntent(geo, maps);
        page.onOptionsItemSelected(menu.findItem(R.id.action_reach));
        assertEquals(geo.getData(), shadowOf(page).getNextStartedActivity().getData());
    }

    @Test
    public void mapActionsStayHiddenWhenTheContentSaysSo() throws Exception {
        MapPageActivity shown = next(tap("Dove siamo"), MapPageActivity.class);
        // Setting show_call and show_reach to 0 in the content must hide both actions; the page is
        // built again from a new intent that carries the changed content.
        JSONObject content = new JSONObject(shown.getIntent().getStringExtra("content")).put("show_call", 0).put("show_reach", 0);
        Intent intent = new Intent(shown, MapPageActivity.class).putExtra("content", content.toString());
        MapPageActivity page = Robolectric.buildActivity(MapPageActivity.class, intent).setup().get();
        Menu menu = new MenuBuilder(page);
        page.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.action_call).isVisible());
        assertFalse(menu.findItem(R.id.action_reach).isVisible());
    }

    @Test
    public void aMenuBuiltBeforeTheMapIsReadyHidesTheActionsUntilItIs() throws Exception {
        MapPageActivity page = next(tap("Dove siamo"), MapPageActivity.class);
        // Clearing content makes the menu look as it does before the map is ready, so the
        // toolbar's call action must be hidden.
        page.content = null;
        page.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar bar = page.findViewById(R.id.action_bar);
        assertFalse(bar.getMenu().findItem(R.id.action_call).isVisible());
        // Calling onMapReady again must make the action visible once the menu is rebuilt on the
        // looper.
        page.onMapReady(page.map);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bar.getMenu().findItem(R.id.action_call).isVisible());
    }

    @Test
    public void notificationsListTheAppsNotifications() throws Exception {
        NotificationsActivity page = next(tap("Notifiche"), NotificationsActivity.class);
        ListView list = page.findViewById(R.id.listNotifications);
        // The adapter is set only in the success callback, so its presence marks the answer's
        // arrival.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getCount());
        // Each row is a map keyed by title and message, built in NotificationsActivity.
        Map<?, ?> row = (Map<?, ?>) list.getItemAtPosition(1);
        assertEquals("Nuovi orari", row.get("title"));
        assertEquals("Da lunedì siamo aperti anche la domenica mattina.", row.get("message"));
    }

    @Test
    public void contactFormPostsNameEmailAndMessage() throws Exception {
        ContactActivity page = next(tap("Contatti"), ContactActivity.class);
        assertEquals("Scrivici: ti risponderemo al più presto.",
                ((TextView) page.findViewById(R.id.txtContactWelcome)).getText().toString());
        ((EditText) page.findViewById(R.id.txtName)).setText("Anna");
        ((EditText) page.findViewById(R.id.txtEmail)).setText("anna@example.com");
        ((EditText) page.findViewById(R.id.txtMsg)).setText("Vorrei prenotare");
        page.findViewById(R.id.btnSend).performClick();
        // The HUD closing marks the end of the request, and by then the backend has recorded the
        // posted form.
        waitFor(() -> !page.mProgressHUD.isShowing());
        JsonObject sent = backend.contacts.get(0);
        // app_id must be the app's own id, taken from the app_id string.
        assertEquals("spazioit", sent.get("app_id").getAsString());
        assertEquals("Anna", sent.get("name").getAsString());
        assertEquals("anna@example.com", sent.get("email").getAsString());
        assertEquals("Vorrei prenotare", sent.get("body").getAsString());
    }
}
