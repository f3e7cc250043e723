package com.pelvelor.gm.x.image;

/**
 * How {@link com.pelvelor.gm.x.HttpClient#loadImage} shows an image.
 */
public class ImageOptions {
    private final int placeholder;

    private ImageOptions(Builder builder) {
        this.placeholder = builder.placeholder;
    }

    /**
     * Drawable resource shown while the image loads; 0 for none.
     */
    public int getPlaceholder() {
        return placeholder;
    }

    public static class Builder {
        private int placeholder;

        public Builder placeholder(int resId) {
            this.placeholder = resId;
            return this;
        }

        public ImageOptions build() {
            return new ImageOptions(this);
        }
    }
}
