/*
 * Time-based throttle keyed by string tags, keeping the last accepted millisecond time of each tag
 * in one static map shared across the process. tryAcquire reports whether enough time has passed
 * and records the new time when it has; markAccessed only records.
 */
package com.allaren.alchemy.utils;

import android.annotation.SuppressLint;
import android.support.annotation.CheckResult;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import java.util.HashMap;

public class RateLimiter
{
	/**
	 * Maps each tag to its last accepted System.currentTimeMillis value; entries are never
	 * removed.
	 */
	private static HashMap<String, Long> timestamps = new HashMap<>();

	@SuppressLint("CheckResult")
	public static void markAccessed(@NonNull String tag)
	{
		// An interval of 0 always records the current time, which restarts the tag's window.
		tryAcquire(tag, 0);
	}

	@CheckResult
	public static boolean tryAcquire(@NonNull String tag, @IntRange(from = 0) long interval)
	{
		return tryAcquire(tag, interval, true);
	}

	@CheckResult
	public static boolean tryAcquire(@NonNull String tag, @IntRange(from = 0) long interval, boolean firstCallResult)
	{
		boolean acquired = false;

		long timestamp = System.currentTimeMillis();

		if (interval <= 0)
		{
			timestamps.put(tag, timestamp);
			return true;
		}

		Long lastStamp = timestamps.get(tag);
		if (lastStamp == null)
		{
			// first call for this tag: record it and return the caller's default
			timestamps.put(tag, timestamp);
			return firstCallResult;
		}

		long diffStamp = timestamp - lastStamp;
		// The check is strictly greater: with interval 1000 and a stored time of 5000, a call at
		// 6000 fails and one at 6001 succeeds. A failed call leaves the stored time unchanged, so
		// the window counts from the last success.
		if (diffStamp > interval)
		{
			timestamps.put(tag, timestamp);
			acquired = true;
		}

		return acquired;
	}
}
