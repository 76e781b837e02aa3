/*
 * Robolectric tests that run the app from its start screen against the test backend and check
 * where it leads: the list menu, a login screen, a page with a side drawer, or a page named by
 * push extras. Each test first adjusts the backend's app descriptor or the shared preferences,
 * then launches and follows the activities it expects in turn. It asserts on views, on saved
 * preferences and on what the backend recorded. The offline helper cuts the network, and the last
 * tests check which descriptor wins: the server's answer, the saved copy or the bundled asset.
 */
package com.brinerex.spazioit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.stream.IntStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartTest extends AppTestCase {

    /**
     * A null active network makes ConnectivityManager report no connection, so the tests that call
     * this expect the descriptor to come from preferences or assets.
     */
    private static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Robolectric draws no frames: lets the drawer's slide run to its end. */
    private static void settle(DrawerLayout drawer) {
        // Fifty rounds of 20 ms give the slide a full second of looper time. Calling computeScroll
        // after each round lets the drawer's drag helper take its next settling step.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    /**
     * The menu list's items are page titles as Strings, so position 0 is the first page of
     * whichever descriptor is in use.
     */
    private static String firstTitle(MenuActivity menu) {
        return (String) ((ListView) menu.findViewById(R.id.listMenu)).getItemAtPosition(0);
    }

    @Test
    public void startStoresTheServedDescriptorSendsTheTokenAndOpensTheMenu() throws Exception {
        // Renaming the first page on the server tells a served descriptor apart from the bundled
        // one, whose first title is "Chi siamo".
        backend.apps.getAsJsonObject("spazioit").getAsJsonArray("pages").get(0).getAsJsonObject().addProperty("title", "Dal server");
        Activity main = launch(null);
        MenuActivity menu = next(main, MenuActivity.class);
        // The start activity finishes once it hands over to the list menu; in the side-menu style
        // it stays open.
        assertTrue(main.isFinishing());
        assertEquals("Dal server", firstTitle(menu));
        assertTrue(prefs().getString("app_data", "").contains("Dal server"));
        // The token reaches /device in the background, so the test polls until the backend has
        // stored exactly one device.
        waitFor(() -> backend.devices.size() == 1);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), backend.devices.get(0).get("token").getAsString());
        assertEquals("spazioit", backend.devices.get(0).get("app_id").getAsString());
    }

    @Test
    public void menuListsThePagesAndATapOpensOne() throws Exception {
        MenuActivity menu = next(launch(null), MenuActivity.class);
        ListView list = menu.findViewById(R.id.listMenu);
        // Seven entries, one per page of the test descriptor; position 1 is the map page, whose
        // content names the city.
        assertEquals(7, list.getCount());
        assertEquals("Dove siamo", list.getItemAtPosition(1));
        // A null view is enough here: the click goes to the list's item listener with position 1
        // and id 1.
        list.performItemClick(null, 1, 1);
        MapPageActivity map = next(menu, MapPageActivity.class);
        assertEquals("Milano", map.content.getString("city"));
    }

    @Test
    public void requiredLoginSavesTheProfileThenTheStartGoesOn() throws Exception {
        app().addProperty("login_required", 1);
        Activity main = launch(null);
        LoginActivity login = next(main, LoginActivity.class);
        assertEquals(app().get("login_instructions").getAsString(),
                ((TextView) login.findViewById(R.id.login_instructions)).getText().toString());
        // While login is required, back must not close the login screen.
        login.onBackPressed();
        assertFalse(login.isFinishing());

        EditText email = login.findViewById(R.id.txtEmail);
        EditText password = login.findViewById(R.id.txtPassword);
        Button btnLogin = login.findViewById(R.id.btnLogin);
        email.setText("giulia@example.com");
        password.setText("sbagliata");
        // A wrong password gets 401 from the backend; once the progress HUD hides, the screen must
        // still be open.
        btnLogin.performClick();
        waitFor(() -> !login.mProgressHUD.isShowing());
        assertFalse(login.isFinishing());

        // With the right password, the profile is saved under app_auth_user and LoginActivity
        // finishes with RESULT_OK.
        password.setText("segreta1");
        btnLogin.performClick();
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(prefs().getString("app_auth_user", "").contains("Giulia"));
        // The login result is handed to the start activity by hand through receiveResult, and the
        // start must then go on to the menu.
        shadowOf(main).receiveResult(login.getIntent(), Activity.RESULT_OK, shadowOf(login).getResultIntent());
        next(main, MenuActivity.class);
    }

    @Test
    public void requiredLoginIsSkippedWithASavedProfile() throws Exception {
        app().addProperty("login_required", 1);
        // Any saved profile skips the login screen, even when login is required.
        prefs().edit().putString("app_auth_user", "{\"id\":\"1\"}").commit();
        next(launch(null), MenuActivity.class);
    }

    @Test
    public void sideMenuStyleOpensTheFirstPageWithADrawerOfPages() throws Exception {
        // With menustyle 2, the start opens the first page in PageActivity with a drawer of all
        // pages, instead of the list menu.
        app().addProperty("menustyle", 2);
        Activity main = launch(null);
        PageActivity page = next(main, PageActivity.class);
        assertFalse(main.isFinishing());

        NavigationView nav = page.findViewById(R.id.nav_view);
        assertEquals(7, nav.getMenu().size());
        assertEquals("Contatti", nav.getMenu().getItem(5).getTitle());
        // Item icons arrive later, so the test waits until all seven are set.
        waitFor(() -> IntStream.range(0, 7).allMatch(i -> nav.getMenu().getItem(i).getIcon() != null));
        assertEquals(ImageView.VISIBLE, nav.getHeaderView(0).findViewById(R.id.logo).getVisibility());

        DrawerLayout drawer = page.findViewById(R.id.drawer_layout);
        // Passing a drawer item to onOptionsItemSelected is expected to toggle the drawer: open
        // the first time, closed the second.
        page.onOptionsItemSelected(nav.getMenu().getItem(0));
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        page.onOptionsItemSelected(nav.getMenu().getItem(0));
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // Identifier 5 is expected to open the Contatti page, ContactActivity.
        nav.getMenu().performIdentifierAction(5, 0);
        next(page, ContactActivity.class);
    }

    @Test
    public void pushExtrasOpenTheirPageAndShowTheirMessage() throws Exception {
        Bundle extras = new Bundle();
        // "open" names page 6, which must end in ContactActivity; "message" and "img" must show up
        // as an alert dialog over the menu.
        extras.putString("open", "6");
        extras.putString("message", "Sconto del 20% oggi");
        extras.putString("img", "http://localhost:8787/pictures/promo.png");
        MenuActivity menu = next(launch(extras), MenuActivity.class);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sconto del 20% oggi", shadowOf(dialog).getMessage());
        assertTrue(shadowOf(dialog).getView() instanceof ImageView);
        next(menu, ContactActivity.class);
        // The extras are consumed once they are used: popExtras gives null afterwards.
        assertNull(ABService.getInstance().popExtras());
    }

    @Test
    public void withNothingSavedAndOfflineTheDescriptorComesFromTheAssets() throws Exception {
        // Offline and with empty preferences, the bundled descriptor is shown and saved as
        // app_data. Going through JSONObject makes the comparison ignore the asset's formatting.
        offline();
        MenuActivity menu = next(launch(null), MenuActivity.class);
        assertEquals("Chi siamo", firstTitle(menu));
        assertEquals(new JSONObject(ABService.getInstance().loadJSONFromAsset(menu)).toString(), prefs().getString("app_data", ""));
    }

    @Test
    public void anErrorAnswerForTheDescriptorKeepsTheSavedOne() throws Exception {
        // Without "spazioit" in the backend, /app answers 404, so the saved copy renamed "Salvato"
        // must be shown and kept.
        JsonObject saved = backend.apps.remove("spazioit").getAsJsonObject();
        saved.getAsJsonArray("pages").get(0).getAsJsonObject().addProperty("title", "Salvato");
        prefs().edit().putString("app_data", saved.toString()).commit();
        MenuActivity menu = next(launch(null), MenuActivity.class);
        assertEquals("Salvato", firstTitle(menu));
        assertTrue(prefs().getString("app_data", "").contains("Salvato"));
    }

    @Test
    public void descriptorAndUsersSurviveARestart() throws Exception {
        backend.apps.getAsJsonObject("spazioit").getAsJsonArray("pages").get(0).getAsJsonObject().addProperty("title", "Dal server");
        next(launch(null), MenuActivity.class);
        // A logged user with a card number gives the card page something to show after the
        // restart.
        ABService.getInstance().setLoggedUser(RuntimeEnvironment.getApplication(), new JSONObject("{\"id\":\"1\",\"firstname\":\"Giulia\",\"card\":\"000000001\"}"));

        // Clearing the singleton and going offline imitate a fresh process: both the descriptor
        // and the user must come back from preferences.
        ABService.instance = null;
        offline();
        MenuActivity menu = tap("Carta fedeltà");
        // The rebuilt menu must still carry the served title, and its card entry must open the
        // card details.
        assertEquals("Dal server", firstTitle(menu));
        next(menu, CardDetailActivity.class);
    }
}
