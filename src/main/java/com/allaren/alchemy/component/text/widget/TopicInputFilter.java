/*
 * An input filter that swallows a single typed character equal to the trigger and calls the
 * listener instead.
 */
package com.allaren.alchemy.component.text.widget;

import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.text.Spanned;

public class TopicInputFilter implements InputFilter {

	private String trigger = "#";

	private final TopicEditText.AddTopicListener listener;

	public TopicInputFilter(@NonNull String trigger, @NonNull TopicEditText.AddTopicListener listener) {
		this.trigger = trigger;
		this.listener = listener;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// Only a one-character source range qualifies, so longer insertions containing the trigger
		// pass through unchanged.
		if (listener != null && start == 0 && end == 1) {
			if (trigger.equals(source.toString())) {
				listener.onAddTopic();

				return "";
			}
		}
		return source;
	}
}
