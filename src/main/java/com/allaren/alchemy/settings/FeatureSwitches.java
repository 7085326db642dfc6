/*
 * Process-wide feature flags, all true by default. They are plain static fields, so changes last
 * only for the life of the process.
 */
package com.allaren.alchemy.settings;

public class FeatureSwitches {

    public static boolean imageDisplayEnabled = true;
    public static boolean lowQualityImageEnabled = true;

    public static boolean enablePreviewTransition = true;

}
