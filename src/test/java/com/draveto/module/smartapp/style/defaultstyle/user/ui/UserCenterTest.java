/*
 * Walks the user-center screens of nav_graph (phone check, register, login, personal info and
 * reset password) against a StubServer started per test in a temporary folder. host() builds a
 * fresh activity and NavHostFragment and starts the graph at user_center, which then routes on
 * according to AccountUtil's sign-in state. Server calls finish asynchronously, so waitFor()
 * alternates sleeps with main-looper idles and then asserts. Accounts are prepared directly
 * through the two UserApi classes, with verification codes read from the sms.txt file the server
 * writes.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.fragment.NavHostFragment;

import com.draveto.module.smartapp.base.AppConfig;
import com.draveto.module.smartapp.style.defaultstyle.R;
import com.draveto.module.smartapp.style.defaultstyle.account.api.UserApi;
import com.draveto.module.smartapp.style.defaultstyle.v1.account.AccountUtil;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The user center screens in a Navigation host with the project's graph, over the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    /**
     * The server keeps its files here, and smsCode() reads sms.txt from the same root.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StubServer server;
    private AppCompatActivity activity;
    private NavController nav;

    @Before
    public void setUp() throws Exception {
        server = new StubServer(data.getRoot(), 0).start();
        AppConfig.getInstance().serverUrl = "http://127.0.0.1:" + server.getPort();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A host activity (started with no extras, so the screens read mode 1) whose graph starts at {@code start}. */
    private void host(int start, Bundle args) {
        activity = Robolectric.buildActivity(AppCompatActivity.class, new Intent()).setup().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(R.id.nav_host_fragment);
        activity.setContentView(container);
        NavHostFragment host = new NavHostFragment();
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.nav_host_fragment, host).setPrimaryNavigationFragment(host).commitNow();
        nav = host.getNavController();
        // The graph is inflated by hand so its start destination can be set before setGraph();
        // setting it afterwards would not change where the graph starts.
        NavGraph graph = nav.getNavInflater().inflate(R.xml.nav_graph);
        graph.setStartDestination(R.id.user_center);
        nav.setGraph(graph);
        // For any other start, the given destination is pushed on top of user_center with args.
        if (start != R.id.user_center) {
            nav.navigate(start, args);
        }
        // Idling lets user_center's routing finish, so destination() reports login_register or
        // personal_info rather than user_center.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * 500 rounds of a 10 ms sleep is about 5 s of wall time, and the final assert fails the test
     * instead of letting it go on.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private int destination() {
        return nav.getCurrentDestination().getId();
    }

    private View screen() {
        // The host is found by its container id, and its primary navigation fragment is the
        // destination currently shown.
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment().requireView();
    }

    private Fragment loadingDialog() {
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // A null result means no loading dialog is showing; tests use this to tell that no request
        // was sent or that one has ended.
        return host.getChildFragmentManager().getPrimaryNavigationFragment().getChildFragmentManager()
                .findFragmentByTag("DefaultStyleLoadingDialog");
    }

    /**
     * setText posts nothing, so unlike click() this needs no idle.
     */
    private void type(int id, String text) {
        ((EditText) screen().findViewById(id)).setText(text);
    }

    private void click(int id) {
        screen().findViewById(id).performClick();
        idle();
    }

    private static String dialogMessage() {
        // Reads the message view of the most recent dialog, so it sees whichever alert the last
        // click raised.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void confirmDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The last code the stand-in "sent" by SMS. */
    private String smsCode() throws Exception {
        List<String> lines = Files.readAllLines(new File(data.getRoot(), "sms.txt").toPath());
        // Takes the second space-separated token of the last line, so a last line of "a 1234"
        // yields "1234".
        return lines.get(lines.size() - 1).split(" ")[1];
    }

    private boolean serverKnows(String phone) throws Exception {
        // Starts as null so waitFor can tell when the callback has run, whichever thread it runs
        // on.
        AtomicReference<Boolean> registered = new AtomicReference<>();
        com.draveto.module.smartapp.style.defaultstyle.v1.api.UserApi.checkPhone(activity, phone,
                (success, result) -> registered.set(result.isRegistered()));
        waitFor(() -> registered.get() != null);
        return registered.get();
    }

    /** An account made through the register API (signed in afterwards). */
    private void registerAccount(String phone, String password) throws Exception {
        AtomicReference<Boolean> done = new AtomicReference<>();
        // A code must be sent first so that sms.txt has a line for smsCode() to read.
        UserApi.sendVerifyCode(activity, phone, (success, result) -> done.set(success));
        waitFor(() -> done.get() != null);
        // Reset to null so the next wait does not pass on the send result.
        done.set(null);
        // Registration counts only if both the transport and the server's result succeed.
        UserApi.register(activity, phone, password, smsCode(), (success, result) -> done.set(success && result.isSuccess()));
        waitFor(() -> done.get() != null);
        assertTrue(done.get());
    }

    private boolean login(String phone, String password) throws Exception {
        AtomicReference<Boolean> ok = new AtomicReference<>();
        // The result reads only result.isSuccess(), so a false return means the server refused the
        // login.
        com.draveto.module.smartapp.style.defaultstyle.v1.api.UserApi.login(activity, phone, password, "", (success, result) -> ok.set(result.isSuccess()));
        waitFor(() -> ok.get() != null);
        return ok.get();
    }

    /** The stand-in's answer code to a raw account call. */
    private int post(String action, String json) throws Exception {
        // The URL is built from the current serverUrl, so this raw POST reaches the same server
        // the app uses, without going through the app's client.
        HttpURLConnection conn = (HttpURLConnection) new URL(AppConfig.getInstance().serverUrl + "/account/" + action).openConnection();
        conn.setDoOutput(true);
        conn.getOutputStream().write(json.getBytes("UTF-8"));
        // Returns the HTTP status; the logout test expects 401 for a token the server no longer
        // accepts.
        return conn.getResponseCode();
    }

    @Test
    public void checkPhoneRejectsEmptyOrMalformedAndRoutesByRegistration() throws Exception {
        host(R.id.user_center, null);
        // With no account signed in, user_center routes to the phone-entry screen.
        assertEquals(R.id.user_center_login_register, destination());

        click(R.id.next_button);
        assertEquals(activity.getString(R.string.phone_empty), dialogMessage());
        type(R.id.phone_input, "2380000000");
        click(R.id.next_button);
        assertEquals(activity.getString(R.string.phone_invalid), dialogMessage());
        // No loading dialog means both validation errors are caught before any request is made.
        assertNull(loadingDialog());
        assertEquals(R.id.user_center_login_register, destination());

        // The surrounding spaces are trimmed, and the unknown number leads to register with the
        // phone filled in.
        type(R.id.phone_input, " 13800000001 ");
        click(R.id.next_button);
        waitFor(() -> destination() == R.id.user_center_register);
        assertEquals("13800000001", ((TextView) screen().findViewById(R.id.phone_input)).getText().toString());

        // registerAccount signs the account in, so it is cleared and the host rebuilt to reach the
        // phone check again.
        registerAccount("13800000002", "secret");
        AccountUtil.clear(activity);
        host(R.id.user_center, null);
        type(R.id.phone_input, "13800000002");
        click(R.id.next_button);
        waitFor(() -> destination() == R.id.user_center_login);
        assertEquals(View.VISIBLE, screen().findViewById(R.id.password_input).getVisibility());
    }

    @Test
    public void registerThenLoginKeepsAndShowsTheAccount() throws Exception {
        host(R.id.user_center, null);
        type(R.id.phone_input, "13800000003");
        click(R.id.next_button);
        waitFor(() -> destination() == R.id.user_center_register);
        click(R.id.send_code_button);
        // The send button turning disabled is taken as the sign that the code went out.
        waitFor(() -> !screen().findViewById(R.id.send_code_button).isEnabled());
        type(R.id.password_input, "secret");
        type(R.id.code_input, smsCode());
        ((CheckBox) screen().findViewById(R.id.agreement_check_box)).setChecked(true);
        click(R.id.register_button);
        waitFor(() -> destination() == R.id.user_center_personal_info);
        assertEquals("13800000003", ((TextView) screen().findViewById(R.id.phone_text)).getText().toString());

        // Clearing and re-hosting starts logged out, so the same number now routes to login.
        AccountUtil.clear(activity);
        host(R.id.user_center, null);
        type(R.id.phone_input, "13800000003");
        click(R.id.next_button);
        waitFor(() -> destination() == R.id.user_center_login);
        type(R.id.password_input, "secret");
        click(R.id.login_button);
        waitFor(() -> destination() == R.id.user_center_personal_info);
        assertEquals("13800000003", AccountUtil.getPhoneNumber(activity));
        assertEquals("13800000003", ((TextView) screen().findViewById(R.id.phone_text)).getText().toString());
        // The account was made during this test, so its register time formats as today's date.
        assertEquals(new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(new Date()),
                ((TextView) screen().findViewById(R.id.register_time_text)).getText().toString());
    }

    @Test
    public void logoutAndDeleteAccountReachTheServerAndClose() throws Exception {
        host(R.id.user_center, null);
        registerAccount("13800000004", "secret");
        String token = AccountUtil.getToken(activity);
        // Signed in now, so user_center routes straight to personal_info.
        host(R.id.user_center, null);
        assertEquals(R.id.user_center_personal_info, destination());
        String serverUrl = AppConfig.getInstance().serverUrl;
        // With nothing answering, the logout only ends its loading dialog and the activity stays
        // open, so a failed request does not log out locally.
        AppConfig.getInstance().serverUrl = "http://127.0.0.1:1"; // nothing answers there
        click(R.id.logout_button);
        confirmDialog();
        waitFor(() -> loadingDialog() == null);
        assertFalse(activity.isFinishing());
        AppConfig.getInstance().serverUrl = serverUrl;
        click(R.id.logout_button);
        confirmDialog();
        waitFor(() -> activity.isFinishing());
        assertFalse(AccountUtil.isLoggedIn(activity));
        // The old token is refused with 401, which shows the logout reached the server.
        assertEquals(401, post("permission", "{\"token\":\"" + token + "\"}"));

        assertTrue(login("13800000004", "secret"));
        host(R.id.user_center, null);
        click(R.id.delete_account_button);
        confirmDialog();
        waitFor(() -> activity.isFinishing());
        assertFalse(AccountUtil.isLoggedIn(activity));
        // After deletion the server no longer reports the phone as registered.
        assertFalse(serverKnows("13800000004"));
    }

    @Test
    public void resetPasswordChangesThePasswordTheServerAccepts() throws Exception {
        host(R.id.user_center, null);
        registerAccount("13800000005", "old");
        Bundle args = new Bundle();
        args.putString("phone_number", "13800000005");
        nav.navigate(R.id.user_center_reset_password, args);
        idle();
        click(R.id.send_code_button);
        waitFor(() -> !screen().findViewById(R.id.send_code_button).isEnabled());
        type(R.id.password_input, "new");
        type(R.id.code_input, smsCode());
        click(R.id.reset_button);
        // A successful reset goes back to the phone-entry screen.
        waitFor(() -> destination() == R.id.user_center_login_register);

        assertFalse(login("13800000005", "old"));
        assertTrue(login("13800000005", "new"));
    }

    @Test
    public void wrongPasswordAsksForACodeAndUncheckedAgreementSendsNothing() throws Exception {
        host(R.id.user_center, null);
        registerAccount("13800000006", "secret");
        AccountUtil.clear(activity);
        Bundle args = new Bundle();
        args.putString("phone_number", "13800000006");
        args.putBoolean("is_check_pass", true);
        nav.navigate(R.id.user_center_login, args);
        idle();
        // With is_check_pass set, the login screen starts with the password group hidden.
        assertEquals(View.GONE, screen().findViewById(R.id.password_group).getVisibility());
        type(R.id.password_input, "wrong");
        click(R.id.login_button);
        // A wrong password makes the password group visible but hides the password field itself,
        // so the screen now asks for a code.
        waitFor(() -> screen().findViewById(R.id.password_group).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen().findViewById(R.id.password_input).getVisibility());
        assertFalse(AccountUtil.isLoggedIn(activity));
        // with the password field hidden, the code alone signs in
        type(R.id.password_input, "");
        click(R.id.send_code_button);
        waitFor(() -> !screen().findViewById(R.id.send_code_button).isEnabled());
        type(R.id.code_input, smsCode());
        click(R.id.login_button);
        waitFor(() -> AccountUtil.isLoggedIn(activity));
        AccountUtil.clear(activity);

        // The same Bundle is reused with a new number, and is_check_pass is turned off for the
        // register screen.
        args.putString("phone_number", "13800000007");
        args.putBoolean("is_check_pass", false);
        nav.navigate(R.id.user_center_register, args);
        idle();
        type(R.id.password_input, "secret");
        click(R.id.register_button);
        assertEquals(activity.getString(R.string.agreement_not_checked), dialogMessage());
        assertNull(loadingDialog());
        // The unchecked agreement stops registration before any request, so the number stays
        // unknown to the server.
        assertFalse(serverKnows("13800000007"));
    }
}
