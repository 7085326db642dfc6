package com.allaren.alchemy.component.image;

/**
 * Builds the url of a media image at its size through ImageRequest; GIFs keep their url, since
 * the thumbnail service would turn them into stills.
 */
public class ImageUrlBuilder {

    private final String url;
    private boolean gif;
    private int width;
    private int height;
    private boolean original;

    public ImageUrlBuilder(String url) {
        this.url = url;
    }

    public ImageUrlBuilder setGif(boolean gif) {
        this.gif = gif;
        return this;
    }

    public ImageUrlBuilder setSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public ImageUrlBuilder setOriginal(boolean original) {
        this.original = original;
        return this;
    }

    public String build() {
        ImageRequest request = new ImageRequest(url)
                .setSkipUrlRewrite(gif)
                .setOriginal(original);
        // the request keeps its default resize box when the media size is unknown
        if (width > 0 && height > 0) {
            request.setTargetSize(width, height);
        }
        return request.buildUrl();
    }
}
