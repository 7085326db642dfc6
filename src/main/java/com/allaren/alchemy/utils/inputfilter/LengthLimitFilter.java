/*
 * Input filter that caps text length, as measured by EmojiLengthUtils, at maxLength. For each edit
 * it measures the range of dest being replaced, the current length of dest and the room that is
 * left. It then returns an empty insert, the shortened result or the whole insert, and reports the
 * resulting length to an optional listener.
 */
package com.allaren.alchemy.utils.inputfilter;

import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import com.allaren.alchemy.utils.EmojiLengthUtils;

public class LengthLimitFilter implements InputFilter
{
    private final int maxLength;
    private OnLimitListener listener;

    public LengthLimitFilter(int maxLength)
    {
        this.maxLength = maxLength;
    }

    public LengthLimitFilter setListener(OnLimitListener listener)
    {
        this.listener = listener;
        return this;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
    {
        try
        {
            // The replaced range is measured because that text goes away, so its length is given
            // back to the budget.
            float dSpcialLen = dend - dstart;
            if (dSpcialLen > 0)
            {
                EmojiLengthUtils.LengthResult res = EmojiLengthUtils.calculateLength(dest.subSequence(dstart, dend), Integer.MAX_VALUE);
                dSpcialLen = res.length;
            }

            EmojiLengthUtils.LengthResult nowLen = EmojiLengthUtils.calculateLength(dest.toString(), maxLength);

            // Room for new text; e.g. maxLength 10, dest measuring 8 and 2 of it being replaced
            // give 10 - 8 + 2 = 4. The float is cut to an int when passed on, so 3.5 allows 3.
            float keep = maxLength - nowLen.length + dSpcialLen;
            EmojiLengthUtils.LengthResult sLen = null;

            if (keep > 0 && source != null)
            {
                sLen = EmojiLengthUtils.calculateLength(source, (int) keep);
            }

            CharSequence res;
            // No room or no source: the insert becomes "" and the listener gets the length that
            // remains once the replaced range is removed.
            if (sLen == null)
            {
                res = "";

                if (listener != null)
                {
                    listener.onLimit(nowLen.length - dSpcialLen, maxLength);
                }
            }
            else if (sLen.length + nowLen.length - dSpcialLen > maxLength)
            {
                res = sLen.result;

                if (listener != null)
                {
                    listener.onLimit(maxLength, maxLength);
                }
            }
            else
            {
                res = source.toString();

                if (listener != null)
                {
                    listener.onLimit(sLen.length + nowLen.length - dSpcialLen, maxLength);
                }
            }

            if (source instanceof Spanned)
            {
                SpannableString sp = new SpannableString(res);
                TextUtils.copySpansFrom((Spanned) source, start, Math.min(end, start + res.length()), null, sp, 0);
                source = sp;
            }
            else
            {
                source = res;
            }
        }
        catch (Exception e)
        {
            // Any failure returns the source unchanged, because source is only reassigned as the
            // last step of the try.
            e.printStackTrace();
        }

        return source;
    }

    public interface OnLimitListener
    {
        void onLimit(float currLength, int maxLength);
    }
}
