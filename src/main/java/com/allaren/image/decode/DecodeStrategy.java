package com.allaren.image.decode;

/**
 * The rules decoding follows: which images are long or large, when the thumbnail (centre) mode
 * applies, and the BitmapFactory sample size.
 */
public class DecodeStrategy {

    /**
     * Long images are sampled to the target width only, so they stay readable when scrolled.
     */
    public boolean isLongImage(int imageWidth, int imageHeight) {
        return imageHeight > imageWidth * 3;
    }

    public boolean isLargeImage(int imageWidth, int imageHeight) {
        return (long) imageWidth * imageHeight > 4096L * 4096L;
    }

    /**
     * Whether, in thumbnail mode, only the centre of the image matching the requested ratio is
     * decoded.
     */
    public boolean isRatioMismatch(int imageWidth, int imageHeight, int requestWidth, int requestHeight) {
        float rImage = imageWidth / (float) imageHeight;
        float rRequest = requestWidth / (float) requestHeight;
        return Math.max(rImage, rRequest) > 1.5f * Math.min(rImage, rRequest);
    }

    /**
     * The largest power of two that keeps the image at least as big as the request on each side
     * (on the width alone for long images); progressive (thumbnail) decoding allows one step more
     * when the image would still cover the request by half.
     */
    public int calculateSampleSize(int imageWidth, int imageHeight, int requestWidth, int requestHeight, boolean progressive) {
        if (requestWidth <= 0 || requestHeight <= 0) {
            return 1;
        }
        boolean longImage = isLongImage(imageWidth, imageHeight);
        int sample = 1;
        while (imageWidth / (sample * 2) >= requestWidth
                && (longImage || imageHeight / (sample * 2) >= requestHeight)) {
            sample *= 2;
        }
        if (progressive && imageWidth / (sample * 2) >= requestWidth / 2 && imageHeight / (sample * 2) >= requestHeight / 2
                && imageWidth / sample > requestWidth * 2) {
            sample *= 2;
        }
        return sample;
    }
}
