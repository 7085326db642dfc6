/*
 * Maps a launch-image payload parsed by fastjson. The top-level JSON key list fills launchImages,
 * and each entry becomes a LaunchImage. JSONField sits on both getter and setter, so reading and
 * writing use the same JSON names. Unlike most responses here, it does not extend BaseResponse.
 */
package com.allaren.alchemy.model.response;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class LaunchPicResponse {

    private List<LaunchImage> launchImages;
    
    /**
     * Serializable, so an entry can be stored or passed as a whole. Each setter returns this for
     * chaining.
     */
    public static class LaunchImage implements Serializable {

        private String id;

        private long endTime;

        private String androidUrl;

        private long startTime;


        public String getAndroidUrl() {
            return androidUrl;
        }

        /**
         * Bound to the JSON key endTimeUnix rather than endTime. If the key is missing, the setter
         * is not called and the value stays 0.
         */
        @JSONField(name = "endTimeUnix")
        public long getEndTime() {
            return endTime;
        }

        public String getId() {
            return id;
        }

        @JSONField(name = "startTimeUnix")
        public long getStartTime() {
            return startTime;
        }

        public LaunchImage setAndroidUrl(String androidUrl) {
            this.androidUrl = androidUrl;
            return this;
        }

        @JSONField(name = "endTimeUnix")
        public LaunchImage setEndTime(long endTime) {
            this.endTime = endTime;
            return this;
        }

        public LaunchImage setId(String id) {
            this.id = id;
            return this;
        }

        @JSONField(name = "startTimeUnix")
        public LaunchImage setStartTime(long startTime) {
            this.startTime = startTime;
            return this;
        }
    }

    @JSONField(name = "list")
    public List<LaunchImage> getLaunchImages() {
        return launchImages;
    }

    @JSONField(name = "list")
    public LaunchPicResponse setLaunchImages(List<LaunchImage> launchImages) {
        this.launchImages = launchImages;
        return this;
    }
}
