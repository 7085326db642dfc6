/*
 * Carries the content and look of one notification and is built through NotifyConfigBuilder, whose
 * defaults match the field defaults here. The getters shorten long text for display: titles longer
 * than 20 characters and bodies longer than 40 are cut and end in "...".
 */
package com.allaren.alchemy.component.notify;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.allaren.alchemy.R;

public class NotifyConfig {

    private String title, body;
    @Nullable
    private String ticker;
    private long createTime;
    private Bitmap image;
    private Intent actionIntent;
    @DrawableRes
    private int smallIcon = R.drawable.ic_launcher_round;
    private Bitmap largeIcon;

    private String channelName = "链金术";

    /**
     * Package-private, so code outside the package creates configs through builder(). Values are
     * stored as given without checks, so nulls pass through.
     */
    NotifyConfig(String title, String body, @Nullable String ticker, long createTime, Bitmap img, Intent actionIntent,
                 int smallIcon, Bitmap largeIcon, String channelName) {
        this.title = title;
        this.body = body;
        this.ticker = ticker;
        this.createTime = createTime;
        this.image = img;
        this.actionIntent = actionIntent;
        this.smallIcon = smallIcon;
        this.largeIcon = largeIcon;
        this.channelName = channelName;
    }

    public String getTitle() {
        String t = title;
        // A 25-character title becomes its first 20 characters plus "...", 23 in all. A title of
        // exactly 20 is kept, and a null or empty title is returned unchanged. substring counts
        // UTF-16 units, so a surrogate pair straddling position 20 would be split.
        if (!TextUtils.isEmpty(t) && t.length() > 20) {
            t = String.format("%s...", t.substring(0, 20));
        }
        return t;
    }

    public String getTickerOrTitle() {
        // Only a null ticker falls back to the title; an empty ticker is returned as it is.
        return ticker == null ? getTitle() : ticker;
    }

    public String getBody() {
        String body = this.body;
        // Same rule as getTitle with a limit of 40: a 50-character body comes back as its first 40
        // characters followed by "...".
        if (!TextUtils.isEmpty(body) && body.length() > 40) {
            body = String.format("%s...", body.substring(0, 40));
        }
        return body;
    }

    public Bitmap getImage() {
        return image;
    }

    public Intent getActionIntent() {
        return actionIntent;
    }

    public int getSmallIcon() {
        return smallIcon;
    }

    public Bitmap getLargeIcon() {
        return largeIcon;
    }

    public String getChannelName() {
        return channelName;
    }

    /**
     * Each call returns a fresh builder, so settings never carry over from one config to the next.
     */
    public static NotifyConfigBuilder builder() {
        return new NotifyConfigBuilder();
    }

    public static class NotifyConfigBuilder {
        private String title;
        private String body;
        private String ticker;
        private long createTime;
        private Bitmap image;
        private Intent actionIntent;
        private int smallIcon = R.drawable.ic_launcher_round;
        private Bitmap largeIcon;
        private String channelName = "链金术";

        NotifyConfigBuilder() {
        }

        public NotifyConfig.NotifyConfigBuilder setSmallIcon(int smallIcon) {
            this.smallIcon = smallIcon;
            return this;
        }

        public NotifyConfig.NotifyConfigBuilder setCreateTime(long createTime) {
            this.createTime = createTime;
            return this;
        }

        public NotifyConfig.NotifyConfigBuilder setActionIntent(Intent actionIntent) {
            this.actionIntent = actionIntent;
            return this;
        }

        public NotifyConfig.NotifyConfigBuilder setLargeIcon(Bitmap largeIcon) {
            this.largeIcon = largeIcon;
            return this;
        }

        public NotifyConfig.NotifyConfigBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * build can be called more than once, and each call makes a new config from the builder's
         * current values. No field has to be set first.
         */
        public NotifyConfig build() {
            return new NotifyConfig(title, body, ticker, createTime, image, actionIntent, smallIcon, largeIcon, channelName);
        }

        public NotifyConfig.NotifyConfigBuilder setBody(String body) {
            this.body = body;
            return this;
        }

        public NotifyConfig.NotifyConfigBuilder setChannelName(String channelName) {
            this.channelName = channelName;
            return this;
        }

        @Override
        public String toString() {
            return "NotifyConfig.NotifyConfigBuilder(title=" + this.title + ", body=" + this.body + ", ticker=" + this.ticker + ", createTime=" + this.createTime + ", img=" + this.image + ", actionIntent=" + this.actionIntent + ", smallIcon=" + this.smallIcon + ", largeIcon=" + this.largeIcon + ", channelName=" + this.channelName + ")";
        }
    }
}
