package cn.finalteam.galleryfinal;

/**
 * Stand-in for GalleryFinal's FunctionConfig. Only a forced crop with a crop width and height is
 * used (the picture is scaled to that size); the other switches are accepted and not used.
 */
public class FunctionConfig {

    boolean forceCrop;
    int cropWidth;
    int cropHeight;

    public static class Builder {

        private final FunctionConfig config = new FunctionConfig();

        public Builder setEnableCamera(boolean enable) {
            return this;
        }

        public Builder setEnableEdit(boolean enable) {
            return this;
        }

        public Builder setEnableCrop(boolean enable) {
            return this;
        }

        public Builder setForceCrop(boolean forceCrop) {
            config.forceCrop = forceCrop;
            return this;
        }

        public Builder setCropWidth(int width) {
            config.cropWidth = width;
            return this;
        }

        public Builder setCropHeight(int height) {
            config.cropHeight = height;
            return this;
        }

        public Builder setCropSquare(boolean square) {
            return this;
        }

        public FunctionConfig build() {
            return config;
        }
    }
}
