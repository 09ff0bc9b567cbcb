/*
 * Parses an Alipay payment setup from JSON into an app id, a private key and the list of enabled
 * products, and finds products by position. The constructor swallows parsing errors, so callers
 * always get an object whose fields show how far parsing got.
 */
package pay.alipay;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayInfo {

    public String appId;
    public String privateKey;
    public ArrayList<Product> products = new ArrayList<>();

    public PayInfo(String json) {
        try {
            parse(json);
        } catch (Exception e) {
        }
    }

    private void parse(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        // Both keys are required; if either is missing, no products are read and the list stays
        // empty.
        appId = jsonObject.getString("appId");
        privateKey = jsonObject.getString("privateKey");
        parseProducts(jsonObject);
    }

    public Product findProduct(String position) {
        for (int i = 0; i < products.size(); i++) {
            Product product = products.get(i);
            // Linear scan that returns the first match, so with duplicate positions the earlier
            // entry wins; a null position never matches.
            if (product.position.equals(position)) {
                return product;
            }
        }
        return null;
    }

    private void parseProducts(JSONObject jsonObject) throws JSONException {
        if (!jsonObject.has("productList")) {
            return;
        }
        JSONArray productList = jsonObject.getJSONArray("productList");
        for (int i = 0; i < productList.length(); i++) {
            JSONObject product = productList.getJSONObject(i);
            Product item = new Product();
            // A product missing any of these four keys throws and ends parsing: products before it
            // are kept and later ones are dropped.
            item.position = product.getString("position");
            item.name = product.getString("name");
            item.description = product.getString("description");
            item.price = product.getDouble("price");
            // products without "enable" count as enabled
            if (!product.has("enable") || product.getBoolean("enable")) {
                products.add(item);
            }
        }
    }

    public static class Product {

        public String position;
        public String name;
        public String description;
        public double price;
    }
}
