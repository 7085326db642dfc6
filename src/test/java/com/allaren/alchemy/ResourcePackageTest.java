/*
 * Loads an animation by a resource id the code holds as a constant and checks both its contents
 * and its entry name, so a mismatch between that constant and the built resource table fails here.
 */
package com.allaren.alchemy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import com.allaren.alchemy.utils.network.AnimationLoader;
import com.allaren.base.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The resource package aapt builds is the one the app reads, at the ids the code holds as literals. */
@RunWith(RobolectricTestRunner.class)
public class ResourcePackageTest {

    @Test
    public void pinnedAnimationLoadsFromTheResourcePackage() {
        Context context = RuntimeEnvironment.getApplication();
        Animation animation = AnimationLoader.loadAnimation(context, Resources.Anim.fade_alpha_in);
        assertTrue(animation instanceof AnimationSet);
        AnimationSet set = (AnimationSet) animation;
        assertEquals(300, set.getDuration());
        assertTrue(set.getAnimations().get(0) instanceof AlphaAnimation);
        // Reading the entry name back shows the id literal points at fade_alpha_in itself, not
        // merely at some set lasting 300 ms.
        assertEquals("fade_alpha_in", context.getResources().getResourceEntryName(Resources.Anim.fade_alpha_in));
    }
}
