/*
 * Input filter that strips line breaks from inserted text and, when the inserted text is Spanned,
 * keeps its spans on the result.
 */
package com.allaren.alchemy.utils.inputfilter;

import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import com.allaren.alchemy.utils.StringUtils;
import com.allaren.base.util.log.ErrorLog;

public class CleanSpannedFilter implements InputFilter
{

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
    {
        // Returning null tells the framework to accept the edit as proposed, so empty inserts such
        // as deletions pass through untouched.
        if (source == null || source.length() == 0)
        {
            return null;
        }

        // Line breaks are removed from the whole source, not only the start..end range.
        CharSequence s = StringUtils.removeLineBreaks(source);

        if (source instanceof Spanned)
        {
            SpannableString sp = new SpannableString(s);

            try
            {
                // Spans from the range start..end are placed from offset 0. On any failure the
                // text without line breaks is kept, without the spans.
                TextUtils.copySpansFrom((Spanned) source, start, end, null, sp, 0);
                s = sp;
            }
            catch (Exception e)
            {
                e.printStackTrace();

                ErrorLog.report(e);

                s = StringUtils.removeLineBreaks(source);
            }
        }

        return s;
    }
}
