/*
 * Holds the fields that ImageUrlParser extracts from an image URL. Numbers default to 0 and
 * strings to "", so a field that was not parsed reads as zero or empty. The setters return this so
 * calls can be chained.
 */
package com.allaren.alchemy.component.url;

public class ImageUrlInfo {

    int width;
    int height;
    int color;
    /**
     * Filled from the _s<digits>_ token. ImageLoaderSetup divides it by 1024 before comparing.
     */
    int scale;
    int density;
    /**
     * Holds the full URL, including any query, as set by ImageUrlParser.parse.
     */
    String url = "";
    String extension = "";

    public int getWidth() {
        return width;
    }

    public ImageUrlInfo setWidth(int width) {
        this.width = width;
        return this;
    }

    public int getHeight() {
        return height;
    }

    public ImageUrlInfo setHeight(int height) {
        this.height = height;
        return this;
    }

    public int getScale() {
        return scale;
    }

    public ImageUrlInfo setScale(int scale) {
        this.scale = scale;
        return this;
    }

    public ImageUrlInfo setDensity(int ppi) {
        this.density = ppi;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public ImageUrlInfo setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getExtension() {
        return extension;
    }

    public ImageUrlInfo setExtension(String extension) {
        this.extension = extension;
        return this;
    }

    public ImageUrlInfo setColor(int color) {
        this.color = color;
        return this;
    }
}
