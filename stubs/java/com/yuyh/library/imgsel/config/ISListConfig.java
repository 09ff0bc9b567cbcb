// Stand-in for the ImageSelector library's ISListConfig (com.yuyh.library.imgsel, not on Maven
// Central): only the members the app calls; the stand-in's list screen reads none of them.
package com.yuyh.library.imgsel.config;

public class ISListConfig {

    public boolean multiSelect, rememberSelected, needCrop, needCamera;
    public int btnTextColor, titleColor, titleBgColor, maxNum;
    public String title;

    public static class Builder {
        private final ISListConfig config = new ISListConfig();

        public Builder multiSelect(boolean v) {
            config.multiSelect = v;
            return this;
        }

        public Builder rememberSelected(boolean v) {
            config.rememberSelected = v;
            return this;
        }

        public Builder btnTextColor(int v) {
            config.btnTextColor = v;
            return this;
        }

        public Builder title(String v) {
            config.title = v;
            return this;
        }

        public Builder titleColor(int v) {
            config.titleColor = v;
            return this;
        }

        public Builder titleBgColor(int v) {
            config.titleBgColor = v;
            return this;
        }

        public Builder needCrop(boolean v) {
            config.needCrop = v;
            return this;
        }

        public Builder needCamera(boolean v) {
            config.needCamera = v;
            return this;
        }

        public Builder maxNum(int v) {
            config.maxNum = v;
            return this;
        }

        public ISListConfig build() {
            return config;
        }
    }
}
