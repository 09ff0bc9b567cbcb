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
import java.nio.file.Files;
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

    /** A host activity (started with the "extra_mode" the screens read) whose graph starts at {@code start}. */
    private void host(int start, Bundle args) {
        activity = Robolectric.buildActivity(AppCompatActivity.class, new Intent().putExtra("extra_mode", 1)).setup().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(R.id.nav_host_fragment);
        activity.setContentView(container);
        NavHostFragment host = new NavHostFragment();
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.nav_host_fragment, host).setPrimaryNavigationFragment(host).commitNow();
        nav = host.getNavController();
        NavGraph graph = nav.getNavInflater().inflate(R.xml.nav_graph);
        graph.setStartDestination(R.id.user_center);
        nav.setGraph(graph);
        if (start != R.id.user_center) {
            nav.navigate(start, args);
        }
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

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
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment().requireView();
    }

    private Fragment loadingDialog() {
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment().getChildFragmentManager()
                .findFragmentByTag("DefaultStyleLoadingDialog");
    }

    private void type(int id, String text) {
        ((EditText) screen().findViewById(id)).setText(text);
    }

    private void click(int id) {
        screen().findViewById(id).performClick();
        idle();
    }

    private static String dialogMessage() {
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
        return lines.get(lines.size() - 1).split(" ")[1];
    }

    private boolean serverKnows(String phone) throws Exception {
        AtomicReference<Boolean> registered = new AtomicReference<>();
        com.draveto.module.smartapp.style.defaultstyle.v1.api.UserApi.checkPhone(activity, phone,
                (success, result) -> registered.set(result.isRegistered()));
        waitFor(() -> registered.get() != null);
        return registered.get();
    }

    /** An account made through the register API (signed in afterwards). */
    private void registerAccount(String phone, String password) throws Exception {
        AtomicReference<Boolean> done = new AtomicReference<>();
        UserApi.sendVerifyCode(activity, phone, (success, result) -> done.set(success));
        waitFor(() -> done.get() != null);
        done.set(null);
        UserApi.register(activity, phone, password, smsCode(), (success, result) -> done.set(success && result.isSuccess()));
        waitFor(() -> done.get() != null);
        assertTrue(done.get());
    }

    @Test
    public void checkPhoneRejectsEmptyOrMalformedAndRoutesByRegistration() throws Exception {
        host(R.id.user_center, null);
        assertEquals(R.id.user_center_login_register, destination());

        click(R.id.next_button);
        assertEquals(activity.getString(R.string.phone_empty), dialogMessage());
        type(R.id.phone_input, "2380000000");
        click(R.id.next_button);
        assertEquals(activity.getString(R.string.phone_invalid), dialogMessage());
        assertNull(loadingDialog());
        assertEquals(R.id.user_center_login_register, destination());

        type(R.id.phone_input, " 13800000001 ");
        click(R.id.next_button);
        waitFor(() -> destination() == R.id.user_center_register);
        assertEquals("13800000001", ((TextView) screen().findViewById(R.id.phone_input)).getText().toString());

        registerAccount("13800000002", "secret");
        AccountUtil.clear(activity);
        host(R.id.user_center, null);
        type(R.id.phone_input, "13800000002");
        click(R.id.next_button);
        waitFor(() -> destination() == R.id.user_center_login);
        assertEquals(View.VISIBLE, screen().findViewById(R.id.password_input).getVisibility());
    }
}
