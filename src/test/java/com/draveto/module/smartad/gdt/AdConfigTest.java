/*
 * Feeds JSON strings to AdConfig and checks the lookups it builds. Entries without a position get
 * a default one, disabled entries are skipped, and the first kept entry wins among duplicates.
 * Popup type comes from a type field or from a popup_video position. A missing appId, or the first
 * entry without a codeId, stops parsing of everything after it.
 */
package com.draveto.module.smartad.gdt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of the gdt.config parser. */
@RunWith(RobolectricTestRunner.class)
public class AdConfigTest {

    @Test
    public void defaultsDisabledEntriesDuplicatesAndPopupTypes() {
        // Of the three top banners, b2 is disabled, so getBanner("top") returns b3 and never b4.
        AdConfig config = new AdConfig("{\"appId\":\"app\","
                + "\"bannerList\":[{\"codeId\":\"b1\"},{\"codeId\":\"b2\",\"position\":\"top\",\"enable\":false},"
                + "{\"codeId\":\"b3\",\"position\":\"top\",\"width\":640,\"height\":100},{\"codeId\":\"b4\",\"position\":\"top\"}],"
                + "\"popupList\":[{\"codeId\":\"p1\"},{\"codeId\":\"p2\",\"position\":\"popup_video\"},"
                + "{\"codeId\":\"p3\",\"position\":\"exit\",\"type\":\"video\"}],"
                + "\"rewardList\":[{\"codeId\":\"r1\",\"enable\":true}],"
                + "\"nativeList\":[{\"codeId\":\"n1\",\"position\":\"feed\"}],"
                + "\"splashList\":[{\"codeId\":\"s1\"}]}");

        assertEquals("app", config.appId);
        assertEquals("b1", config.getBanner("banner_default").codeId);
        assertEquals("b3", config.getBanner("top").codeId);
        // p1 has neither position nor type, so it falls to popup_default with type default; p2
        // gets video from its popup_video position alone.
        assertEquals("default", config.getPopup("popup_default").type);
        assertEquals("video", config.getPopup("popup_video").type);
        assertEquals("video", config.getPopup("exit").type);
        assertEquals("r1", config.getReward("reward_default").codeId);
        // A native entry with an explicit position still counts as one slot.
        assertEquals(1, config.nativeSlots.size());
        assertEquals("s1", config.getSplash("splash_default").codeId);
        assertNull(config.getBanner("bottom"));
        assertNull(config.getSplash("top"));
    }

    @Test
    public void anErrorStopsTheRestOfTheConfig() {
        // Without appId nothing else is read, not even a valid bannerList.
        AdConfig noAppId = new AdConfig("{\"bannerList\":[{\"codeId\":\"b1\"}]}");
        assertNull(noAppId.appId);
        assertTrue(noAppId.banners.isEmpty());

        // The second banner has no codeId: b1 before it is kept, while b3 after it and the whole
        // splashList are lost.
        AdConfig noCodeId = new AdConfig("{\"appId\":\"app\",\"bannerList\":[{\"codeId\":\"b1\",\"position\":\"top\"},"
                + "{\"position\":\"bottom\"},{\"codeId\":\"b3\",\"position\":\"left\"}],"
                + "\"splashList\":[{\"codeId\":\"s1\"}]}");
        assertEquals("b1", noCodeId.getBanner("top").codeId);
        assertNull(noCodeId.getBanner("left"));
        assertTrue(noCodeId.splashes.isEmpty());

        // A null string yields an empty config instead of an exception, and lookups on it return
        // null.
        AdConfig notJson = new AdConfig(null);
        assertNull(notJson.appId);
        assertNull(notJson.getPopup("popup_default"));
    }
}
