/*
 * Opens MVLandingPage with a "click" URL and a "hash" extra, and checks that it loads the URL into
 * its WebView. Its close button must run only the callback of the registered AdController whose
 * hash matches, then finish the page. Two controllers go into the shared AdRegistry list
 * beforehand, and tearDown empties that list so later tests start clean.
 */
package com.miravel.ads.sdk.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.miravel.ads.sdk.core.AdController;
import com.miravel.ads.sdk.model.AdRegistry;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MVLandingPageTest {

    @After
    public void tearDown() {
        // AdRegistry is a singleton, so controllers added here would otherwise remain for the next
        // test.
        AdRegistry.getInstance().adControllers.clear();
    }

    @Test
    public void loadsTheClickLinkAndCloseTellsTheAdsWithThatHash() {
        List<String> dismissed = new ArrayList<>();
        View shown = new View(RuntimeEnvironment.getApplication());
        View other = new View(RuntimeEnvironment.getApplication());
        // Records "shown" only if the callback is handed this controller's own view, and "?"
        // otherwise.
        AdRegistry.getInstance().adControllers.add(new AdController("h1", v -> dismissed.add(v == shown ? "shown" : "?"), shown));
        AdRegistry.getInstance().adControllers.add(new AdController("h2", v -> dismissed.add("other"), other));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MVLandingPage.class)
                .putExtra("click", "https://ads.example/landing").putExtra("hash", "h1");
        MVLandingPage page = Robolectric.buildActivity(MVLandingPage.class, intent).setup().get();

        // The page's root is the content's first child, with the WebView at index 0 and the close
        // ImageButton at index 1; reordering them breaks these casts.
        ViewGroup root = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        WebView webView = (WebView) root.getChildAt(0);
        assertEquals("https://ads.example/landing", shadowOf(webView).getLastLoadedUrl());

        ((ImageButton) root.getChildAt(1)).performClick();
        // Exactly ["shown"] proves that h1's callback ran once with its view and h2's never ran.
        assertEquals(List.of("shown"), dismissed);
        assertTrue(page.isFinishing());
    }
}
