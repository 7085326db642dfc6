/*
 * A loader request subclass that always answers false to isAnimatable and otherwise passes its
 * builder straight to the library's ImageRequest.
 */
package com.allaren.alchemy.component.image;

import com.allaren.image.request.RequestBuilder;

public class StaticImageLoader extends com.allaren.image.request.ImageRequest {

    public StaticImageLoader(RequestBuilder builder) {
        super(builder);
    }

    @Override
    protected boolean isAnimatable() {
        return false;
    }
}
