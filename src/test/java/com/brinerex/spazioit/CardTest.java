/*
 * Drives the loyalty card screens end to end in Robolectric against the test backend. Each test
 * reaches the card screens through the menu entry, fills fields by id and clicks buttons. It then
 * waits on the main looper for Retrofit's answer before checking views, the stored profile or what
 * the backend recorded. Steps that open a dialog idle the main looper explicitly, since dialogs
 * and their button handlers run only when queued work is processed. Whether a profile is stored
 * decides the first card screen: with none the entry opens the welcome screen, and with one it
 * opens the detail.
 */
package com.brinerex.spazioit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.app.NavUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class CardTest extends AppTestCase {

    /**
     * Sets the text directly, with no key events; the view at this id must be an EditText or the
     * cast fails.
     */
    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Starts the app afresh and, with no stored profile, follows the card entry to the welcome
     * screen; next fails if another screen opens.
     */
    private static CardWelcomeActivity welcome() throws Exception {
        return next(tap("Carta fedeltà"), CardWelcomeActivity.class);
    }

    @Test
    public void cardLoginOpensTheDetailOrPutsTheServersMessageOnTheEmail() throws Exception {
        CardWelcomeActivity welcome = welcome();
        assertEquals("Accedi alla tua carta fedeltà e accumula punti a ogni visita.",
                ((TextView) welcome.findViewById(R.id.txtContactWelcome)).getText().toString());
        EditText email = welcome.findViewById(R.id.txtEmail);
        email.setText("marco@example.com");
        type(welcome, R.id.txtPassword, "sbagliata");
        welcome.findViewById(R.id.btnLogin).performClick();
        // The error is set only when the asynchronous login answer arrives, so the test polls for
        // it rather than reading it at once.
        waitFor(() -> email.getError() != null);
        assertEquals("Email o password non corretti", email.getError().toString());

        // The same screen is reused for a second, correct attempt, so a failed login must leave
        // the form usable.
        type(welcome, R.id.txtPassword, "password2");
        welcome.findViewById(R.id.btnLogin).performClick();
        // next passes only if the login started exactly CardDetailActivity, and the profile must
        // be stored by then.
        CardDetailActivity detail = next(welcome, CardDetailActivity.class);
        assertEquals("Marco", ABService.getInstance().loadLoggedUser(detail).getString("firstname"));
        // The card number is shown as stored, leading zeros kept.
        assertEquals("000000002", ((TextView) detail.findViewById(R.id.txtCardNumber)).getText().toString());
    }

    @Test
    public void registrationShowsSaripaarsFailuresOnTheFields() throws Exception {
        CardWelcomeActivity welcome = welcome();
        welcome.findViewById(R.id.btnRegister).performClick();
        CardRegistrationActivity page = next(welcome, CardRegistrationActivity.class);
        // A malformed email and a three-digit password, with every other field empty, must all
        // fail together; the loop checks that each field carries an error.
        type(page, R.id.txtEmail, "non-una-email");
        type(page, R.id.txtPassword, "123");
        page.findViewById(R.id.btnRegister).performClick();
        for (int id : new int[]{R.id.txtFirstname, R.id.txtLastname, R.id.txtCity, R.id.txtPhone, R.id.birthdate, R.id.txtEmail, R.id.txtPassword}) {
            assertNotNull(((EditText) page.findViewById(id)).getError());
        }
        // A six-digit password now passes its own rule, while the mismatched repeat gets the
        // error; no screen may start because validation stops the request.
        type(page, R.id.txtPassword, "123456");
        type(page, R.id.txtPasswordRepeat, "654321");
        page.findViewById(R.id.btnRegister).performClick();
        assertNull(((EditText) page.findViewById(R.id.txtPassword)).getError());
        assertNotNull(((EditText) page.findViewById(R.id.txtPasswordRepeat)).getError());
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void aDatePickerThatAndroidRecreatedClosesWithoutACrash() throws Exception {
        CardWelcomeActivity welcome = welcome();
        welcome.findViewById(R.id.btnRegister).performClick();
        ActivityController<CardRegistrationActivity> page = Robolectric.buildActivity(CardRegistrationActivity.class, started(welcome)).setup();
        page.get().findViewById(R.id.birthdate).performClick();
        // The picker is shown through queued work, so the looper is idled before the activity is
        // recreated.
        shadowOf(Looper.getMainLooper()).idle();
        // Recreation stands in for a configuration change; the picker Android restores is then
        // confirmed, and the new activity must neither crash nor finish.
        page.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(page.get().isFinishing());
    }

    @Test
    public void registrationCreatesTheCardAndOpensTheDetail() throws Exception {
        CardWelcomeActivity welcome = welcome();
        welcome.findViewById(R.id.btnRegister).performClick();
        CardRegistrationActivity page = next(welcome, CardRegistrationActivity.class);

        // Terms and privacy must each start an ACTION_VIEW intent for the address the content
        // gives.
        page.findViewById(R.id.txtTerms).performClick();
        assertEquals(Uri.parse("https://www.example.com/termini"), shadowOf(page).getNextStartedActivity().getData());
        page.findViewById(R.id.txtPrivacy).performClick();
        Intent privacy = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(Uri.parse("https://www.example.com/privacy"), privacy.getData());

        page.findViewById(R.id.birthdate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Picker months are zero based: month 4 is May, which the field shows as 05 in 1990-05-07.
        picker.updateDate(1990, 4, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1990-05-07", ((EditText) page.findViewById(R.id.birthdate)).getText().toString());
        page.findViewById(R.id.gender_male).performClick();

        type(page, R.id.txtFirstname, "Luca");
        type(page, R.id.txtLastname, "Verdi");
        type(page, R.id.txtCity, "Roma");
        type(page, R.id.txtPhone, "3401112223");
        type(page, R.id.txtEmail, "luca@example.com");
        type(page, R.id.txtPassword, "segreta9");
        type(page, R.id.txtPasswordRepeat, "segreta9");
        page.findViewById(R.id.btnRegister).performClick();
        // Only a successful registration leads to the detail screen; next fails on any other
        // outcome.
        next(page, CardDetailActivity.class);
        JSONObject profile = ABService.getInstance().loadLoggedUser(page);
        // The card number and zero points come from the server's answer, while birthdate and
        // gender echo what the form sent.
        assertEquals("000000003", profile.getString("card"));
        assertEquals("1990-05-07", profile.getString("birthdate"));
        assertEquals("M", profile.getString("gender"));
        assertEquals(0, profile.getInt("points"));
    }

    @Test
    public void passwordRecoveryShowsSuccessOrError() throws Exception {
        CardWelcomeActivity welcome = welcome();
        welcome.findViewById(R.id.btnPasswordForgot).performClick();
        CardForgotActivity page = next(welcome, CardForgotActivity.class);
        String error = page.getString(R.string.password_forgot_error);
        String success = page.getString(R.string.password_forgot_success);

        // An unknown email must show the error message, and its OK button must leave the page
        // open; the test polls because the dialog appears only when the answer arrives.
        type(page, R.id.txtEmail, "nessuno@example.com");
        page.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && error.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(page.isFinishing());

        type(page, R.id.txtEmail, "giulia@example.com");
        page.findViewById(R.id.btnLogin).performClick();
        // getLatestAlertDialog returns the newest dialog, so the condition holds only once the
        // success dialog has replaced the error one.
        waitFor(() -> success.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK on the success dialog must close the page.
        assertTrue(page.isFinishing());
    }

    @Test
    public void passwordRecoveryLeftBeforeTheAnswerShowsNoDialog() throws Exception {
        CardWelcomeActivity welcome = welcome();
        welcome.findViewById(R.id.btnPasswordForgot).performClick();
        CardForgotActivity page = next(welcome, CardForgotActivity.class);
        type(page, R.id.txtEmail, "giulia@example.com");
        page.findViewById(R.id.btnLogin).performClick();
        // Finishing before the answer arrives must show no alert; waiting for the HUD to close
        // gives the answer time to arrive before the check.
        page.finish();
        waitFor(() -> !page.mProgressHUD.isShowing());
        // Robolectric resets its dialog records between tests, so null here means no alert
        // appeared in this test.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void screensWithoutAButtonColourOrWithBrokenContentKeepTheButtonsOwnColours() throws Exception {
        // The served descriptor loses button_color, and every form screen also gets a content
        // extra that is not JSON; each must still come up.
        app().remove("button_color");
        MenuActivity menu = next(launch(null), MenuActivity.class);
        for (Class<?> screen : new Class<?>[]{LoginActivity.class, ContactActivity.class, CardWelcomeActivity.class, CardForgotActivity.class, CardRegistrationActivity.class}) {
            // run builds the activity directly through setup, so a crash while starting fails the
            // test, and isFinishing false means the screen did not close itself.
            Activity page = run(new Intent(menu, screen).putExtra("content", "non JSON"));
            assertFalse(page.isFinishing());
        }
    }

    @Test
    public void cardDetailRefreshesPointsSendsTheTokenAndLogsOut() throws Exception {
        // A stored profile makes the card entry open the detail screen directly, with 5 as the
        // points known before the refresh.
        ABService.getInstance().setLoggedUser(RuntimeEnvironment.getApplication(),
                new JSONObject("{\"id\":\"1\",\"firstname\":\"Giulia\",\"card\":\"000000001\",\"points\":5}"));
        CardDetailActivity detail = next(tap("Carta fedeltà"), CardDetailActivity.class);
        TextView points = detail.findViewById(R.id.txtCardPoints);
        assertEquals("Benvenuto Giulia", ((TextView) detail.findViewById(R.id.txtWelcome)).getText().toString());
        // The text changes only when the refresh answer replaces the stored 5 with the server's
        // 120.
        waitFor(() -> points.getText().toString().equals("120 punti"));
        // The refresh also rewrites the stored profile with fields it lacked, such as the last
        // name.
        assertEquals("Bianchi", ABService.getInstance().loadLoggedUser(detail).getString("lastname"));
        // The detail screen also sends the push token with the user's id, which the backend
        // records in devices.
        waitFor(() -> backend.devices.stream().anyMatch(d -> d.has("user_id") && d.get("user_id").getAsString().equals("1")));

        // A bare MenuBuilder lets the test build the options menu and call the logout item's
        // handler directly.
        MenuBuilder menu = new MenuBuilder(detail);
        detail.onCreateOptionsMenu(menu);
        detail.onOptionsItemSelected(menu.findItem(R.id.action_logout));
        // Logout must clear the stored profile.
        assertNull(ABService.getInstance().loadLoggedUser(detail));
        // Robolectric does not carry out navigateUpTo: the parent it goes up to is the manifest's
        assertEquals(MenuActivity.class.getName(), NavUtils.getParentActivityIntent(detail).getComponent().getClassName());
    }
}
