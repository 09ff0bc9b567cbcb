/*
 * Builds PayInfo objects from inline pay_config JSON and checks the parsed fields, the findProduct
 * lookups and what a parse error leaves behind.
 */
package pay.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of the Alipay pay_config parser. */
@RunWith(RobolectricTestRunner.class)
public class PayInfoTest {

    @Test
    public void enabledProductsFirstMatchWins() {
        // The first remove_ads entry has enable false, so findProduct must skip it and give the
        // price-12 entry ahead of the price-30 one; the integer 12 is compared as a double with
        // delta 0.
        PayInfo info = new PayInfo("{\"appId\":\"app\",\"privateKey\":\"key\",\"productList\":["
                + "{\"position\":\"remove_ads\",\"name\":\"n\",\"description\":\"d\",\"price\":6.5,\"enable\":false},"
                + "{\"position\":\"remove_ads\",\"name\":\"n\",\"description\":\"d\",\"price\":12},"
                + "{\"position\":\"remove_ads\",\"name\":\"n\",\"description\":\"d\",\"price\":30}]}");

        assertEquals("key", info.privateKey);
        assertEquals(12, info.findProduct("remove_ads").price, 0);
        assertNull(info.findProduct("font"));
    }

    @Test
    public void anErrorStopsTheRestOfTheConfig() {
        // Without a privateKey the appId is still set, but no product is kept.
        PayInfo noKey = new PayInfo("{\"appId\":\"app\",\"productList\":"
                + "[{\"position\":\"p\",\"name\":\"n\",\"description\":\"d\",\"price\":1}]}");
        assertEquals("app", noKey.appId);
        assertTrue(noKey.products.isEmpty());

        // Entry b lacks a price, so only a survives (size 1) and c is lost even though it is
        // complete.
        PayInfo noPrice = new PayInfo("{\"appId\":\"app\",\"privateKey\":\"key\",\"productList\":["
                + "{\"position\":\"a\",\"name\":\"n\",\"description\":\"d\",\"price\":1},"
                + "{\"position\":\"b\",\"name\":\"n\",\"description\":\"d\"},"
                + "{\"position\":\"c\",\"name\":\"n\",\"description\":\"d\",\"price\":3}]}");
        assertEquals(1, noPrice.products.size());
        assertNull(noPrice.findProduct("c"));

        // A null config still gives an object whose lookups answer null.
        assertNull(new PayInfo(null).findProduct("a"));
    }
}
