package com.allaren.image.download;

import java.io.IOException;

/**
 * Decides whether a failed download is worth retrying. By default only I/O failures (timeouts,
 * dropped connections) are; an HTTP error status is not.
 */
public class DownloadErrorChecker {

    public boolean check(Throwable t) {
        return t instanceof IOException;
    }
}
