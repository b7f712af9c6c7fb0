/*
 * Tests the create, change, confirm and forgot password dialogs reached from SettingActivity,
 * against a local HTTP server that AccountServer starts before each test and that is stopped after
 * it. Text is typed into dialog fields and submitted with the positive button. Refusals are read
 * back as TextInputLayout error text, and accepted input is checked on the BrowserApp instance.
 * Registration and forgot requests finish asynchronously, so await polls a condition while idling
 * the main looper, and AccountServer.sentTo shows where forgot requests went.
 */
package mobi.melvevo.downloadvideoplus.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import example.api.AccountServer;

import java.util.function.BooleanSupplier;

import mobi.melvevo.downloadvideoplus.activity.SettingActivity;
import mobi.melvevo.downloadvideoplus.app.BrowserApp;
import mobi.melvevo.downloadvideopro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The password dialogs against the account server stand-in, on port 443 of this machine (the test
 * JVM maps api.example to 127.0.0.1).
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordDialogsTest {
    /**
     * Contains a plus sign, and the forgot test checks that the server received it intact.
     */
    private static final String EMAIL = "me+1@mail.example";
    private HttpServer server;
    private BrowserApp app;
    private SettingActivity activity;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server. unreachableServerLeavesItUnregistered stops it early and
        // nulls the field, which the null check in tearDown allows for.
        server = AccountServer.start(443);
        app = BrowserApp.getInstance();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    private SettingActivity open() {
        return activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private AlertDialog click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Sets each id's field from texts in the same order, then submits, so callers must pass at
     * least as many texts as ids. A dialog that refuses input stays open, so tests refill the same
     * dialog.
     */
    private static void fill(AlertDialog dialog, int[] ids, String... texts) {
        for (int i = 0; i < ids.length; i++) {
            ((EditText) dialog.findViewById(ids[i])).setText(texts[i]);
        }
        press(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    /**
     * Returns null while the layout shows no error.
     */
    private String error(AlertDialog dialog, int layout) {
        CharSequence error = ((TextInputLayout) dialog.findViewById(layout)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * Results delivered to the main looper only run when it is idled, so each poll idles it and
     * then sleeps 20 ms. The assertion fails the test once 10000 ms have passed.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** Fills the create dialog with a valid email and password. */
    private void createPassword(String password) {
        fill(click(R.id.create_password), new int[]{R.id.email, R.id.password}, EMAIL, password);
    }

    @Test
    public void createRefusesABadEmailOrEmptyPasswordThenRegisters() throws Exception {
        open();
        AlertDialog dialog = click(R.id.create_password);
        int[] fields = {R.id.email, R.id.password};
        // A malformed address is refused with the invalid-email error while the dialog stays open.
        fill(dialog, fields, "me@mail", "secret");
        assertEquals(activity.getString(R.string.dialog_create_password_invalid_email), error(dialog, R.id.layout_email));
        fill(dialog, fields, EMAIL, "");
        assertEquals(activity.getString(R.string.dialog_create_password_empty_pas), error(dialog, R.id.layout_password));
        // Nothing is saved while either field is refused.
        assertNull(app.getPassword());

        fill(dialog, fields, EMAIL, "secret");
        assertEquals("secret", app.getPassword());
        assertEquals(EMAIL, app.getEmail());
        // After success the screen swaps the create row for the password-set row.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.password_setted).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.create_password).getVisibility());
        // Registration completes asynchronously, so it is awaited rather than asserted at once.
        await(app::isRegistered);
    }

    @Test
    public void changeRefusesEachBadFieldThenRegistersTheNewPassword() throws Exception {
        app.setPassword("old");
        app.setEmail(EMAIL);
        open();
        AlertDialog dialog = click(R.id.change_password);
        int[] fields = {R.id.password_old, R.id.password_new, R.id.password_new_confirm};
        String empty = activity.getString(R.string.dialog_change_password_empty_password);
        // Each row holds old, new and confirm, and pairs by index with the layout that must show
        // the error and with the expected message. For example, row 3 has a mismatched
        // confirmation and errors on the confirm layout, and row 4 has a wrong old password and
        // errors on the old layout.
        String[][] refused = {{"", "new", "new"}, {"old", "", "new"}, {"old", "new", ""}, {"old", "new", "nex"}, {"bad", "new", "new"}};
        int[] layouts = {R.id.password_old_layout, R.id.password_new_layout, R.id.password_new_confirm_layout,
                R.id.password_new_confirm_layout, R.id.password_old_layout};
        String[] errors = {empty, empty, empty, activity.getString(R.string.dialog_change_passwrod_confirm_password_not_match),
                activity.getString(R.string.dialog_change_password_invalid_password)};
        for (int i = 0; i < refused.length; i++) {
            fill(dialog, fields, refused[i]);
            assertEquals(errors[i], error(dialog, layouts[i]));
            // Every refused row leaves the stored password unchanged.
            assertEquals("old", app.getPassword());
        }
        fill(dialog, fields, "old", "new", "new");
        assertEquals("new", app.getPassword());
        await(app::isRegistered);
    }

    @Test
    public void unreachableServerLeavesItUnregistered() throws Exception {
        // The server is stopped and registered is preset to true, so the later change to false can
        // be observed.
        server.stop(0);
        server = null;
        app.setRegistered(true);
        open();
        createPassword("secret");
        // The password is still saved locally when the server cannot be reached, and only the
        // registered flag turns false.
        assertEquals("secret", app.getPassword());
        await(() -> !app.isRegistered());
    }

    @Test
    public void confirmRefusesEmptyAndWrongPassword() {
        app.setPassword("pw");
        open();
        // A one-element array lets the lambda set a flag that the test reads afterwards.
        boolean[] confirmed = {false};
        DialogConfirmPassword.newInstance(() -> confirmed[0] = true).show(activity.getSupportFragmentManager(), null);
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        int[] field = {R.id.password};
        fill(dialog, field, "");
        assertEquals(activity.getString(R.string.dialog_confirm_password_empty_pas), error(dialog, R.id.layout_password));
        fill(dialog, field, "wrong");
        assertEquals(activity.getString(R.string.dialog_confirm_password_invalid_password), error(dialog, R.id.layout_password));
        assertFalse(confirmed[0]);
        fill(dialog, field, "pw");
        assertTrue(confirmed[0]);
        // The correct password runs the callback and dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void forgotAsksTheServerToSendThePasswordToTheRegisteredEmail() throws Exception {
        open();
        createPassword("secret");
        await(app::isRegistered);
        AlertDialog dialog = click(R.id.forget_password);
        // The prompt names the stored email through the dialog_forgot_password_message format.
        assertEquals(activity.getString(R.string.dialog_forgot_password_message, EMAIL),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        String sent = activity.getString(R.string.dialog_forgot_password_sent);
        await(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
        // The last recipient recorded by the server must be the registered email.
        assertEquals(EMAIL, AccountServer.sentTo().get(AccountServer.sentTo().size() - 1));
    }

    @Test
    public void forgotFromTheConfirmDialogSaysWhenTheEmailIsNotRegistered() throws Exception {
        app.setPassword("pw");
        app.setEmail("nobody@mail.example");
        open();
        // The callback is null because only the forgot path is used. The neutral button opens the
        // forgot prompt, and that prompt's positive button sends the request.
        DialogConfirmPassword.newInstance(null).show(activity.getSupportFragmentManager(), null);
        ShadowLooper.idleMainLooper();
        press((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_NEUTRAL);
        press((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        String notSent = activity.getString(R.string.dialog_forgot_password_not_sent);
        await(() -> notSent.equals(ShadowToast.getTextOfLatestToast()));
        // The server records no send to the unregistered address, and the app shows the not-sent
        // toast instead.
        assertFalse(AccountServer.sentTo().contains("nobody@mail.example"));
    }
}
