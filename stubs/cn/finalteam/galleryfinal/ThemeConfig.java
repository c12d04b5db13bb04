package cn.finalteam.galleryfinal;

/**
 * Stand-in for GalleryFinal's ThemeConfig. The stand-in picker shows no screen, so the colours
 * are accepted and not used.
 */
public class ThemeConfig {

    public static class Builder {

        public Builder setTitleBarBgColor(int color) {
            return this;
        }

        public Builder setFabNornalColor(int color) {
            return this;
        }

        public Builder setFabPressedColor(int color) {
            return this;
        }

        public ThemeConfig build() {
            return new ThemeConfig();
        }
    }
}
