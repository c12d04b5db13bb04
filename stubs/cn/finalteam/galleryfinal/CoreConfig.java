/*
 * Keeps only the context and function settings; GalleryFinal's own CoreConfig also keeps the image
 * loader and theme.
 */
package cn.finalteam.galleryfinal;

import android.content.Context;

/**
 * Stand-in for GalleryFinal's CoreConfig: the context and function settings given to init.
 */
public class CoreConfig {

    Context context;
    FunctionConfig functionConfig;

    public static class Builder {

        private final CoreConfig config = new CoreConfig();

        public Builder(Context context, ImageLoader imageLoader, ThemeConfig themeConfig) {
            config.context = context;
        }

        public Builder setFunctionConfig(FunctionConfig functionConfig) {
            config.functionConfig = functionConfig;
            return this;
        }

        public CoreConfig build() {
            return config;
        }
    }
}
