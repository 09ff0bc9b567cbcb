/*
 * Parses analytics settings from JSON: appId is required and svnVersion is optional with an
 * "unknown" default. Missing or invalid input leaves the defaults, with appId null, and channel is
 * never read from the JSON.
 */
package module.umeng;

import org.json.JSONObject;

public class UmengConfig {

    public String appId;
    public String svnVersion = "unknown";
    public String channel;

    public UmengConfig(String config) {
        try {
            JSONObject jsonObject = new JSONObject(config);
            appId = jsonObject.getString("appId");
            if (jsonObject.has("svnVersion")) {
                svnVersion = jsonObject.getString("svnVersion");
            }
        } catch (Exception e) {
        }
    }
}
