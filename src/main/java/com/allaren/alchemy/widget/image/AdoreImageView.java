/*
 * Image view that skips reloading a URL it already shows successfully, and on a failed load
 * registers itself with the shared ImageViewRecycler so redisplayIfNeeded can retry it later. Load
 * callbacks arrive through a ChainedDisplayListener installed at construction, which calls any
 * caller listener first and then this view. onStarted and onCompleted clear the retry flag and
 * unregister, onError sets it and registers, and detaching also unregisters.
 */
package com.allaren.alchemy.widget.image;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.allaren.alchemy.component.image.recycle.ImageViewRecycler;
import com.allaren.alchemy.model.entity.MediaBean;
import com.allaren.alchemy.settings.FeatureSwitches;
import com.allaren.alchemy.utils.StringUtils;
import com.allaren.base.util.Logger;
import com.allaren.image.ImageLoader;
import com.allaren.image.decode.ImageAttrs;
import com.allaren.image.request.CancelCause;
import com.allaren.image.request.DisplayCache;
import com.allaren.image.request.DisplayListener;
import com.allaren.image.request.ErrorCause;
import com.allaren.image.request.ImageFrom;
import com.allaren.image.request.ImageRequest;
import com.allaren.image.request.LoadPriority;

public class AdoreImageView extends com.allaren.image.LoaderImageView implements DisplayListener
{

	/**
	 * Nothing in this class changes it, so a failed load always registers.
	 */
	private boolean cacheable = true;
	private ChainedDisplayListener displayListenerChain;

	/**
	 * Set by onError, cleared by onStarted and onCompleted; redisplayIfNeeded acts only while it
	 * is true.
	 */
	private boolean needsRedisplay = true;
	private boolean displaySucceeded = false;
	private boolean skipSameUrl = true;

	/**
	 * Tracks registration so unregistering happens at most once per registration, however many
	 * callbacks arrive.
	 */
	private boolean registered;

	/**
	 * URL of the latest displayImage request; a resource display resets it to null.
	 */
	private String lastDisplayImageUrl;

	public AdoreImageView(Context context)
	{
		this(context, null);
	}

	public AdoreImageView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public AdoreImageView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		// The view itself is the first listener; setDisplayListener below only replaces the
		// second, so a caller can't unhook this view's own bookkeeping.
		displayListenerChain = new ChainedDisplayListener(this, null);
		super.setDisplayListener(displayListenerChain);
	}

	private void registerToCache()
	{
		if (cacheable)
		{
			registered = true;
			ImageViewRecycler.getInstance().registerView(this);
		}
	}

	private void unregisterFromCache()
	{
		if (registered)
		{
			registered = false;
			ImageViewRecycler.getInstance().unregisterView(this);
		}
	}

	@Nullable
	@Override
	public ImageRequest displayResourceImage(int resId)
	{
		lastDisplayImageUrl = null;
		// With FeatureSwitches.imageDisplayEnabled off nothing is loaded and null is returned.
		return FeatureSwitches.imageDisplayEnabled
			? super.displayResourceImage(resId)
			: null;
	}

	@Nullable
	public ImageRequest displayMedia(MediaBean data, boolean hwaccl)
	{
		String url = StringUtils.buildMediaUrl(data, this, false);
		return displayImage(url);
	}

	@Nullable
	@Override
	public ImageRequest displayImage(@Nullable String url)
	{
		if (FeatureSwitches.imageDisplayEnabled)
		{
			// Skips only when the last load succeeded, a drawable is showing and the display cache
			// already holds this exact URI; a null URL never skips.
			if (url != null && displaySucceeded && skipSameUrl && getDrawable() != null)
			{
				DisplayCache displayCache = getDisplayCache();
				if (displayCache != null && TextUtils.equals(displayCache.uri, url))
				{
					Logger.log("displayImage 图片重复，不重新加载了:%s", url);
					return null;
				}
			}

			// Recorded before the load starts, so it holds the URL even if that load later fails.
			lastDisplayImageUrl = url;
			return super.displayImage(url);
		}
		return null;
	}

	@Override
	public void onCompleted(Drawable drawable, ImageFrom imageFrom, ImageAttrs imageAttrs)
	{
		needsRedisplay = false;
		displaySucceeded = true;
		unregisterFromCache();
	}

	@Override
	public void setDisplayCache(DisplayCache params)
	{
		super.setDisplayCache(params);
	}

	@Override
	public void onCanceled(CancelCause cause)
	{
		//do nothing
	}

	@Override
	public void onError(ErrorCause cause)
	{
		needsRedisplay = true;
		displaySucceeded = false;
		registerToCache();
	}

	public void redisplayIfNeeded()
	{
		if (needsRedisplay)
		{
			Logger.log("redisplay from check Error");
			DisplayCache displayCache = getDisplayCache();
			if (displayCache != null)
			{
				// Reissues the request from the cached URI and options rather than
				// lastDisplayImageUrl, lowered to LOW priority.
				ImageRequest request = ImageLoader.with(getContext()).display(displayCache.uri, this).options(displayCache.options).commit();
				if (request != null)
				{
					request.setPriority(LoadPriority.LOW);
				}
			}
		}
	}

	@Override
	public void onStarted()
	{
		// A new load has begun, so the earlier success no longer counts and a same-URL call made
		// during loading reloads.
		needsRedisplay = false;
		displaySucceeded = false;
		unregisterFromCache();
	}

	public String getLastDisplayImageUrl()
	{
		return lastDisplayImageUrl;
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// Removes any registration once the view leaves the window.
		unregisterFromCache();
	}


	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, @Nullable Rect previouslyFocusedRect)
	{
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}

	@Override
	public void setDisplayListener(DisplayListener listener)
	{
		// Only the caller slot changes; passing null removes the caller listener while this view
		// keeps receiving callbacks.
		displayListenerChain.setSecondListener(listener);
	}

	@Override
	public void setImageDrawable(Drawable drawable)
	{
		// Exceptions from the base class are printed and swallowed rather than thrown to the
		// caller.
		try
		{
			super.setImageDrawable(drawable);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
