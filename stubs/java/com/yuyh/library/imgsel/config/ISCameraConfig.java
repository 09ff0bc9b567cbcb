// Stand-in for the ImageSelector library's ISCameraConfig (com.yuyh.library.imgsel, not on Maven
// Central): only the members the app calls.
package com.yuyh.library.imgsel.config;

public class ISCameraConfig {

    public boolean needCrop;

    public static class Builder {
        private final ISCameraConfig config = new ISCameraConfig();

        public Builder needCrop(boolean needCrop) {
            config.needCrop = needCrop;
            return this;
        }

        public ISCameraConfig build() {
            return config;
        }
    }
}
