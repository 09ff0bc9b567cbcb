/*
 * Turns a JSON ad configuration string into an app id plus one list of slots per ad kind, and
 * finds slots by position. The constructor hands the string to parse, which reads appId and then
 * the banner, popup, reward, native and splash arrays in that order, each filling its own public
 * list. Each array is optional. Each entry in an array needs codeId, gets a default position when
 * it has none, and is kept unless enable is false.
 */
package com.draveto.module.smartad.gdt;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdConfig {
    public String appId;
    public ArrayList<BannerSlot> banners = new ArrayList<>();
    public ArrayList<PopupSlot> popups = new ArrayList<>();
    public ArrayList<RewardSlot> rewards = new ArrayList<>();
    public ArrayList<NativeSlot> nativeSlots = new ArrayList<>();
    public ArrayList<SplashSlot> splashes = new ArrayList<>();

    /**
     * Any parsing exception is caught here, so the object keeps whatever was filled before it. A
     * string without appId leaves appId null and every list empty. A bad entry in rewardList
     * leaves banners and popups filled but nativeSlots and splashes empty.
     */
    public AdConfig(String config) {
        try {
            parse(config);
        } catch (Exception e) {
        }
    }

    private void parse(String config) throws JSONException {
        JSONObject jo = new JSONObject(config);
        // getString throws when appId is absent, which stops parsing before any list is read.
        appId = jo.getString("appId");
        parseBannerList(jo);
        parsePopupList(jo);
        parseRewardList(jo);
        parseNativeList(jo);
        parseSplashList(jo);
    }

    /**
     * Scans in list order and returns the first slot whose position equals the argument, or null.
     * If two kept entries share a position, the earlier one wins. A null argument matches nothing,
     * since parsing never leaves a position null.
     */
    public BannerSlot getBanner(String position) {
        for (int i = 0; i < banners.size(); i++) {
            BannerSlot slot = banners.get(i);
            if (slot.position.equals(position)) {
                return slot;
            }
        }
        return null;
    }

    public PopupSlot getPopup(String position) {
        for (int i = 0; i < popups.size(); i++) {
            PopupSlot slot = popups.get(i);
            if (slot.position.equals(position)) {
                return slot;
            }
        }
        return null;
    }

    public RewardSlot getReward(String position) {
        for (int i = 0; i < rewards.size(); i++) {
            RewardSlot slot = rewards.get(i);
            if (slot.position.equals(position)) {
                return slot;
            }
        }
        return null;
    }

    public SplashSlot getSplash(String position) {
        for (int i = 0; i < splashes.size(); i++) {
            SplashSlot slot = splashes.get(i);
            if (slot.position.equals(position)) {
                return slot;
            }
        }
        return null;
    }

    static class BannerSlot {
        public String position;
        public String codeId;
    }

    static class PopupSlot {
        public String position;
        public String type;
        public String codeId;
    }

    static class RewardSlot {
        public String position;
        public String codeId;
    }

    static class NativeSlot {
    }

    static class SplashSlot {
        public String position;
        public String codeId;
    }

    /**
     * A missing bannerList adds nothing and is not an error.
     */
    private void parseBannerList(JSONObject jo) throws JSONException {
        if (!jo.has("bannerList")) {
            return;
        }
        JSONArray bannerList = jo.getJSONArray("bannerList");
        for (int i = 0; i < bannerList.length(); i++) {
            JSONObject banner = bannerList.getJSONObject(i);
            BannerSlot s = new BannerSlot();
            // codeId is required: getString throws when it is absent, and that ends all later
            // parsing.
            s.codeId = banner.getString("codeId");
            if (banner.has("position")) {
                s.position = banner.getString("position");
            } else {
                s.position = "banner_default";
            }
            if (banner.has("width")) {
                int width = banner.getInt("width");
            }
            if (banner.has("height")) {
                int height = banner.getInt("height");
            }

            // An entry is kept when enable is missing or true. For example,
            // {"codeId":"a","enable":false} adds no slot.
            if (!banner.has("enable") || banner.getBoolean("enable")) {
                banners.add(s);
            }
        }
    }

    private void parseNativeList(JSONObject jo) throws JSONException {
        if (!jo.has("nativeList")) {
            return;
        }
        JSONArray nativeList = jo.getJSONArray("nativeList");
        for (int i = 0; i < nativeList.length(); i++) {
            JSONObject n = nativeList.getJSONObject(i);
            NativeSlot s = new NativeSlot();
            String codeId = n.getString("codeId");
            String position;
            if (n.has("position")) {
                position = n.getString("position");
            }

            if (!n.has("enable") || n.getBoolean("enable")) {
                nativeSlots.add(s);
            }
        }
    }

    private void parsePopupList(JSONObject jo) throws JSONException {
        if (!jo.has("popupList")) {
            return;
        }
        JSONArray popupList = jo.getJSONArray("popupList");
        for (int i = 0; i < popupList.length(); i++) {
            JSONObject popup = popupList.getJSONObject(i);
            PopupSlot s = new PopupSlot();
            s.codeId = popup.getString("codeId");
            if (popup.has("position")) {
                s.position = popup.getString("position");
            } else {
                s.position = "popup_default";
            }
            // An explicit type wins. Otherwise position popup_video gives "video", and anything
            // else gives "default". So {"codeId":"x"} gets position popup_default and type
            // default.
            if (popup.has("type")) {
                s.type = popup.getString("type");
            } else if (s.position.equals("popup_video")) {
                s.type = "video";
            } else {
                s.type = "default";
            }

            if (!popup.has("enable") || popup.getBoolean("enable")) {
                popups.add(s);
            }
        }
    }

    private void parseSplashList(JSONObject jo) throws JSONException {
        if (!jo.has("splashList")) {
            return;
        }
        JSONArray splashList = jo.getJSONArray("splashList");
        for (int i = 0; i < splashList.length(); i++) {
            JSONObject splash = splashList.getJSONObject(i);
            SplashSlot s = new SplashSlot();
            s.codeId = splash.getString("codeId");
            if (splash.has("position")) {
                s.position = splash.getString("position");
            } else {
                // Each kind has its own default position, so getSplash("splash_default") finds
                // entries written without one.
                s.position = "splash_default";
            }

            if (!splash.has("enable") || splash.getBoolean("enable")) {
                splashes.add(s);
            }
        }
    }

    private void parseRewardList(JSONObject jo) throws JSONException {
        if (!jo.has("rewardList")) {
            return;
        }
        JSONArray rewardList = jo.getJSONArray("rewardList");
        for (int i = 0; i < rewardList.length(); i++) {
            JSONObject reward = rewardList.getJSONObject(i);
            RewardSlot s = new RewardSlot();
            s.codeId = reward.getString("codeId");
            if (reward.has("position")) {
                s.position = reward.getString("position");
            } else {
                s.position = "reward_default";
            }

            if (!reward.has("enable") || reward.getBoolean("enable")) {
                rewards.add(s);
            }
        }
    }

}
