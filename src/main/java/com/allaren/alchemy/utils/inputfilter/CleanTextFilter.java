/*
 * Input filter that removes emoji from inserted text and keeps its spans when the source is
 * Spanned.
 */
package com.allaren.alchemy.utils.inputfilter;

import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import com.allaren.alchemy.utils.StringUtils;
import com.allaren.base.util.log.ErrorLog;

public class CleanTextFilter implements InputFilter
{

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
    {
        // null leaves the edit as the framework proposed it, so deletions are not touched.
        if (source == null || source.length() == 0)
        {
            return null;
        }

        // The whole source string is filtered, not only start..end.
        String s = StringUtils.removeEmoji(source.toString());

        CharSequence result = s;

        // A plain source gets the filtered String back; a Spanned one gets a SpannableString
        // carrying the copied spans.
        if (source instanceof Spanned)
        {
            SpannableString sp = new SpannableString(s);

            try
            {
                // If copying spans fails, the filtered text is returned without spans.
                TextUtils.copySpansFrom((Spanned) source, start, end, null, sp, 0);
                result = sp;
            }
            catch (Exception e)
            {
                e.printStackTrace();

                ErrorLog.report(e);

                result = s;
            }
        }

        return result;
    }
}
