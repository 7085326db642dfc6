package com.allaren.alchemy.settings;

/**
 * Mutable process-wide flags, all true at startup. Nothing here persists changes.
 */
public class FeatureSwitches {

    public static boolean enableFeatureA = true;
    /** Preview opens from and closes into the source view (PreviewLauncher.getRegistry). */
    public static boolean enablePreviewTransition = true;
    public static boolean enableFeatureB = true;

    public static boolean enableFeatureC = true;

}
