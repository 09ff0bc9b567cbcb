/*
 * Checks the remove-ads purchase path. RemoveAdsHelper binds a plain View in a QXActivity and
 * shows it only when a stored pay_config sells the "remove_ads" position. A click opens
 * RemoveAdsDialog, whose yes button starts an Alipay payment. The static PayTask.resultStatus
 * decides the outcome: with the value tearDown restores, the payment is reported unpaid and
 * nothing changes. With "9000" the "ads_enabled" flag goes off, banners and the button hide and
 * the dialog is removed.
 */
package com.draveto.module.smartapp.style.defaultstyle;

import static com.draveto.module.smartapp.style.defaultstyle.PayTestSupport.app;
import static com.draveto.module.smartapp.style.defaultstyle.PayTestSupport.click;
import static com.draveto.module.smartapp.style.defaultstyle.PayTestSupport.sell;
import static com.draveto.module.smartapp.style.defaultstyle.PayTestSupport.text;
import static com.draveto.module.smartapp.style.defaultstyle.PayTestSupport.waitFor;
import static com.draveto.module.smartapp.style.defaultstyle.PayTestSupport.waitForUnpaid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alipay.sdk.app.PayTask;
import com.draveto.module.smartapp.app.QXActivity;

import common.core.lib.storage.Prefs;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The remove-ads button (RemoveAdsHelper) and its RemoveAdsDialog. */
@RunWith(RobolectricTestRunner.class)
public class RemoveAdsTest {

    private QXActivity activity;
    private View button;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(QXActivity.class).setup().get();
        button = new View(activity);
        // No pay_config is stored yet, so this first bind must hide the button.
        RemoveAdsHelper.bindRemoveAdsView(activity, button);
        assertEquals("not offered", View.GONE, button.getVisibility());

        // sell() stores a config offering remove_ads at price 6, and binding again has to re-read
        // it and show the button.
        sell("remove_ads");
        RemoveAdsHelper.bindRemoveAdsView(activity, button);
        assertEquals("offered", View.VISIBLE, button.getVisibility());
    }

    @After
    public void tearDown() {
        // resultStatus is static and outlives the test, so a paid status set here would otherwise
        // make later tests pay.
        PayTask.resultStatus = "6001";
    }

    private RemoveAdsDialog openDialog() {
        button.performClick();
        // Lets the dialog's fragment transaction run before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        RemoveAdsDialog dialog = (RemoveAdsDialog) activity.getSupportFragmentManager().findFragmentByTag("removeAdsDialog");
        // The price 6 from sell() appears as "¥6.0", so changing either the product price or its
        // formatting breaks this check.
        assertEquals("Pay ¥6.0 once to remove all ads from the app.", text(dialog, DefaultStyleIds.message));
        return dialog;
    }

    @Test
    public void anUnpaidPaymentChangesNothing() throws Exception {
        RemoveAdsDialog dialog = openDialog();
        click(dialog, DefaultStyleIds.btn_yes);
        // Waits for the "pay failed" log from the alipay tag, since the unpaid path has no other
        // signal to poll on.
        waitForUnpaid();

        assertTrue(dialog.getDialog().isShowing());
        assertTrue(Prefs.getBoolean(activity, "ads_enabled", true));
        assertEquals(View.VISIBLE, button.getVisibility());
    }

    @Test
    public void aPaidPaymentTurnsAdsOffHidesBannersAndTheButton() throws Exception {
        FrameLayout banner = new FrameLayout(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(banner);
        // Loading fills the banner with one child, which a paid payment must later remove.
        activity.getAdManager().loadBanner("ad_banner_mainmenu", banner);
        assertEquals(1, banner.getChildCount());

        RemoveAdsDialog dialog = openDialog();
        PayTask.resultStatus = "9000";
        click(dialog, DefaultStyleIds.btn_yes);
        // waitFor here only polls and does not fail, so the assertion below is what checks the
        // flag.
        waitFor(() -> !Prefs.getBoolean(activity, "ads_enabled", true));

        assertFalse(Prefs.getBoolean(activity, "ads_enabled", true));
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(0, banner.getChildCount());
        assertEquals(View.GONE, button.getVisibility());
        assertFalse(dialog.isAdded());
    }
}
