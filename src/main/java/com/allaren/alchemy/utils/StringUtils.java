/*
 * String helpers for image and page URLs, relative and calendar date labels, stream-to-JSON
 * parsing, phone and URL matching, and small text cleanups. The thumbnail, crop and quality
 * rewriters act only on URLs that hostPattern recognises, and they return any URL already
 * containing "?quality=" as given, so running one on its own output does not stack parameters. The
 * calendar-based date labels compare the timestamp with ServerClock's current time rather than the
 * device clock. buildImageUrl and buildMediaUrl hand the sizing to ImageRequest, while
 * buildThumbnailUrl and buildCroppedUrl edit the string themselves.
 */
package com.allaren.alchemy.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;

import com.allaren.alchemy.App;
import com.allaren.alchemy.component.image.ImageRequest;
import com.allaren.alchemy.model.entity.MediaBean;
import com.allaren.base.ServerClock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class StringUtils
{

    /**
     * Matches a single CR or LF, so "a\r\nb" loses both characters and becomes "ab".
     */
    private static final Pattern lineBreakPattern = Pattern.compile("\\r|\\n");
    /**
     * In Java regex a surrogate pair inside a class stands for one code point, so this class
     * removes every supplementary character, including most emoji, plus any unpaired surrogate.
     */
    private static final Pattern surrogatePattern = Pattern.compile("[\\ud800\\udc00-\\udbff\\udfff\\ud800-\\udfff]");
    /**
     * The last character must come from a narrower set without '.', ',', ';', ':', '!' or '?', so
     * punctuation that follows a link in prose is not captured.
     */
    private static final Pattern urlPattern = Pattern.compile("http(s?)://[-A-Za-z0-9+&@#/%?=~_|!:," +
            ".;]+[-A-Za-z0-9+&@#/%=~_|]", Pattern.CASE_INSENSITIVE);
    /**
     * Used with find(), so the anchored prefix must sit at the start of the URL but anything may
     * follow it.
     */
    private static final Pattern hostPattern = Pattern.compile(
            "^http[s]?://(.*)\\.(alpha|bravo|charlie|delta|echo|foxtrot)\\.example", Pattern.CASE_INSENSITIVE);

    @CheckResult
    public static CharSequence removeLineBreaks(CharSequence text)
    {
        return TextUtils.isEmpty(text) ? text : lineBreakPattern.matcher(text).replaceAll("");
    }

    public static String buildNewsUrl(int newsId)
    {
        return String.format("%snews/%s", "http://m.news.example/", newsId);
    }

    @CheckResult
    public static String buildImageUrl(int targetWidth, int targetHeight, boolean forceTransform, int originWidth, int originHeight, String coverUrl, boolean isGif)
    {
        boolean isImageLong = false;

        // A picture more than 2.5 times taller than it is wide counts as long. For example,
        // 400x1200 has a ratio of 3.0, so the target height grows to at least targetWidth /
        // UiUtils.getContentRatio() and transform mode is forced on.
        if (originWidth > 0 && originHeight > 0 && originHeight / ((float) originWidth) > 2.5f)
        {
            targetHeight = Math.max(targetHeight, (int) (targetWidth / UiUtils.getContentRatio()));
            isImageLong = true;
        }

        ImageRequest imageRequest = new ImageRequest(coverUrl).
                setTargetSize(originWidth, originHeight).
                setResizeSize(targetWidth, targetHeight).
                setTransformMode(forceTransform || isImageLong).
                setOriginal(isGif);

        return imageRequest.buildUrl();
    }

    @CheckResult
    public static String formatRelativeTime(long timestamp)
    {
        String timeStr;

        // A timestamp in the future gives a negative diff and so falls into the first branch.
        long diff = DateUtils.currentTime() - timestamp;

        if (diff <= 60000L)
        {                                         // 1分钟内
            timeStr = "刚刚";
        }
        else if (diff < 3600000L)
        {                                    // 1小时内
            // Integer division floors the value: a diff of 150000 ms shows as 2 minutes.
            timeStr = (diff / 60000L) + "分钟前";
        }
        else if (diff < 86400000L)
        {                                      // 24小时内
            timeStr = (diff / 3600000L) + "小时前";
        }
        else if (diff < 2 * 86400000L)
        {                                    // 昨天
            // Chosen by elapsed hours, not by calendar date: anything from 24 up to 48 hours ago
            // gets this label, and 48 to 72 hours gets the next one.
            timeStr = "昨天";
        }
        else if (diff < 3 * 86400000L)
        {                                    // 前天
            timeStr = "两天前";
        }
        else
        {
            // Beyond three days the label is an absolute date, with the year shown only when it
            // differs from the server clock's current year.
            Calendar one = Calendar.getInstance();
            one.setTimeInMillis(timestamp);

            Calendar two = Calendar.getInstance();
            two.setTimeInMillis(ServerClock.getInstance().getCurrentTimeMillis());

            if (DateUtils.isSameYear(one, two))
            {   // 今年
                timeStr = DateUtils.formatDate(timestamp, "M月dd日");
            }
            else
            {  // 往年
                timeStr = DateUtils.formatDate(timestamp, "yyyy年M月dd日");
            }
        }

        return timeStr;
    }

    @CheckResult
    public static String buildMediaUrl(@Nullable MediaBean media, int targetWidth, int targetHeight, boolean isCrop)
    {
        // A null media yields an empty string rather than null.
        if (media == null)
        {
            return "";
        }

        return buildImageUrl(targetWidth, targetHeight, isCrop, media.getWidth(), media.getHeight(), media.getCover(), media.isGif());
    }

    /**
     * Uses the layout params' width and height as given, so MATCH_PARENT or WRAP_CONTENT arrive as
     * their negative constants.
     */
    public static String buildMediaUrl(MediaBean media, View targetView, boolean isCrop)
    {
        return buildMediaUrl(media, targetView.getLayoutParams().width, targetView.getLayoutParams().height, isCrop);
    }

    @CheckResult
    public static String buildThumbnailUrl(String url, int targetWidth, int targetHeight, int targetQuality)
    {
        return buildThumbnailUrl(url, targetWidth, targetHeight, targetQuality, false);
    }

    /**
     * Empty input gives null; only recognised hosts without an existing quality parameter get
     * "?quality=N" appended.
     */
    @CheckResult
    public static String appendQuality(String url, int quality)
    {
        if (TextUtils.isEmpty(url))
        {
            return null;
        }
        if (isAppHostUrl(url) && !url.contains("?quality="))
        {
            return url + "?quality=" + quality;
        }
        return url;
    }

    @CheckResult
    public static String buildThumbnailUrl(String url, int targetWidth, int targetHeight, int targetQuality, boolean crop)
    {
        // Null, empty, unrecognised-host and already-qualified URLs come back as given.
        if (isNotHostUrl(url) || url.contains("?quality="))
        {
            return url;
        }

        StringBuilder sb = new StringBuilder(url);

        // URLs with an ?imageMogr2 chain get a "thumbnail/WxH>" step joined with exactly one
        // slash, then an optional "/quality/N" step, instead of the ?quality parameter.
        if (url.indexOf("?imageMogr2") >= 0)
        {
            if (url.endsWith("/"))
            {
                sb.append("thumbnail/");
            }
            else
            {
                sb.append("/thumbnail/");
            }
            sb.append(targetWidth).append("x").append(targetHeight).append(">");
            if (targetQuality > 0)
            {
                sb.append("/quality/").append(targetQuality);
            }
        }
        else
        {
            // A URL ending in "unknown" gets no size marker but can still receive the quality
            // parameter.
            if (!url.endsWith("unknown"))
            {
                int pointIndex = sb.lastIndexOf(".");
                // Only a dot within the last seven characters counts as the extension dot. For
                // "p/abc.jpg" the dot is 4 from the end, so with crop at 200x100 the result is
                // "p/abc=C200x100.jpg".
                if (targetWidth > 0 && targetHeight > 0 && pointIndex >= 0 && pointIndex > url.length() - 8)
                {    // . of the file extension near the end
                    sb.insert(pointIndex, "=" + (crop ? "C" : "") + targetWidth + "x" + targetHeight + (crop ? "" : ")_"));
                }
            }

            // A quality of 0 or less adds nothing.
            if (targetQuality > 0)
            {
                sb.append("?quality=").append(targetQuality);
            }
        }

        return sb.toString();
    }

    /**
     * The guards run in order: empty gives null; non-http, unrecognised-host or already-qualified
     * URLs, and a non-positive original size, return the url unchanged; a non-positive target
     * falls back to a plain thumbnail at the original size.
     */
    @CheckResult
    public static String buildCroppedUrl(String url, int originWidth, int originHeight,
                                         int targetWidth, int targetHeight, int targetQuality)
    {
        if (TextUtils.isEmpty(url))
        {
            return null;
        }
        if (!isHttpUrl(url) || !isAppHostUrl(url) || url.contains("?quality="))
        {
            return url;
        }
        if (originHeight <= 0 || originWidth <= 0)
        {
            return url;
        }
        if (targetHeight <= 0 || targetWidth <= 0)
        {
            return buildThumbnailUrl(url, originWidth, originHeight, targetQuality);
        }

        StringBuilder sb = new StringBuilder(url);

        if (!url.endsWith("unknown"))
        {
            int index = sb.lastIndexOf(".");
            if (index >= 0)
            {
                // Shrinks the original box to fit inside the target while keeping its aspect
                // ratio; the compound assignments truncate to int.
                if (originWidth > targetWidth || originHeight > targetHeight)
                {
                    if (1f * originWidth / targetWidth > 1f * originHeight / targetHeight)
                    {
                        originHeight *= 1f * targetWidth / originWidth;
                        originWidth = targetWidth;
                    }
                    else
                    {
                        originWidth *= 1f * targetHeight / originHeight;
                        originHeight = targetHeight;
                    }
                }

                // Worked case: original 1000x500 and target 200x200. Since 1000/200=5 beats
                // 500/200=2.5, the box becomes 200x100. The integer rates are 1 and 2, so offsetX
                // is 0 and offsetY is (200 - 100) / 2 = 50, and "=C200x100+0+50" goes before the
                // last dot.
                int rateX = targetWidth / originWidth;
                int rateY = targetHeight / originHeight;
                int offsetX;
                int offsetY;
                if (rateX > rateY)
                {
                    offsetX = (int) ((originHeight * 1f / targetHeight * targetWidth - originWidth) / 2);
                    offsetY = 0;
                }
                else if (rateX < rateY)
                {
                    offsetX = 0;
                    offsetY = (int) ((originWidth * 1f / targetWidth * targetHeight - originHeight) / 2);
                }
                else
                {
                    // Equal integer rates, like zero offsets below, fall back to a plain thumbnail
                    // of the fitted size with no crop marker.
                    return buildThumbnailUrl(url, originWidth, originHeight, targetQuality);
                }

                if (offsetX == 0 && offsetY == 0)
                {
                    return buildThumbnailUrl(url, originWidth, originHeight, targetQuality);
                }
                // append crop params
                sb.insert(index, String.format(Locale.getDefault(), "=C%dx%d+%d+%d", originWidth, originHeight, offsetX, offsetY));
            }
        }

        // Added even when the url ends in "unknown" or has no dot, and even when targetQuality is
        // 0 or less, unlike in buildThumbnailUrl.
        sb.append("?quality=").append(targetQuality);

        return sb.toString();
    }

    /**
     * Returns null when reading fails or the text is not a JSON object; the error is only printed.
     */
    public static JSONObject parseJsonStream(InputStream stream)
    {
        JSONObject jsonObject = null;
        try
        {
            String responseStr = readStreamToString(stream);
            jsonObject = new JSONObject(responseStr);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public static void copyToClipboard(Context context, String content)
    {
        if (context == null)
        {
            context = App.appContext;
        }

        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Uses a null label and the text/plain MIME type, with content stored as the item's text.
        ClipData clip = new ClipData(null, new String[]{"text/plain"}, new ClipData.Item(content));
        clipboard.setPrimaryClip(clip);
    }

    @CheckResult
    public static boolean isAppHostUrl(String url)
    {
        return hostPattern.matcher(url).find();
    }

    /**
     * matches() needs the whole input to match, and the pattern is compiled again on every call.
     */
    private static boolean matchesRegex(String regex, String input)
    {
        return Pattern.compile(regex).matcher(input).matches();
    }

    // 校验手机号码
    @CheckResult
    public static boolean isValidPhone(String phone, boolean isDomestic)
    {
        // The domestic rule needs eleven digits, starting with 1 and then a digit from 3 to 9:
        // 13800000000 passes and 12800000000 fails. The foreign rule accepts six to twelve digits,
        // with no plus sign or separators.
        String RegexDomestic = "^[1]{1}[3456789]{1}[0-9]{9}$";
        String RegexForeign = "[0-9]{6,12}";

        return matchesRegex(isDomestic ? RegexDomestic : RegexForeign, phone);
    }


    public static String buildOurNewsUrl(int newsId){
        return String.format("%sourNews/%s", "http://m.news.example/", newsId);
    }
    
    @CheckResult
    public static String formatDateTime(long timestamp)
    {
        Calendar one = Calendar.getInstance();
        one.setTimeInMillis(timestamp);

        Calendar two = Calendar.getInstance();
        two.setTimeInMillis(ServerClock.getInstance().getCurrentTimeMillis());


        String timestampStr;
        // Order matters here: same day is tested first, so today shows only the time, and an
        // earlier day in the current week shows the weekday name.
        if (DateUtils.isSameDay(one, two))
        {
            timestampStr = DateUtils.formatDate(timestamp, "H:mm");
        }
        else if (DateUtils.isYesterday(one, two))
        {
            timestampStr = DateUtils.formatDate(timestamp, "昨天 H:mm");
        }
        else if (DateUtils.isSameWeek(one, two))
        {
            timestampStr = DateUtils.formatDate(timestamp, "E H:mm");
        }
        else if (DateUtils.isSameYear(one, two))
        {
            timestampStr = DateUtils.formatDate(timestamp, "M月dd日 H:mm");
        }
        else
        {
            timestampStr = DateUtils.formatDate(timestamp, "yyyy年M月dd日 H:mm");
        }

        return timestampStr;
    }

    @NonNull
    private static String readStreamToString(InputStream stream) throws IOException
    {
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        int len;
        byte[] buffer = new byte[512];
        // Reads in 512-byte chunks until read returns -1, then closes the stream, so callers must
        // not reuse it.
        while ((len = stream.read(buffer)) != -1)
        {
            output.write(buffer, 0, len);
        }

        stream.close();

        // Decoded with the platform default charset.
        String responseStr = new String(output.toByteArray());
        output.close();

        return responseStr;
    }

    @CheckResult
    public static String removeEmoji(String str)
    {
        return TextUtils.isEmpty(str) ? str : surrogatePattern.matcher(str).replaceAll("");
    }
    public static String buildNewsFlashUrl(int id)
    {
        return String.format("%snewsFlash/%s", "http://m.news.example/", id);
    }
    @CheckResult
    public static String formatDateWithToday(long timestamp)
    {
        Calendar one = Calendar.getInstance();
        one.setTimeInMillis(timestamp);

        Calendar two = Calendar.getInstance();
        two.setTimeInMillis(ServerClock.getInstance().getCurrentTimeMillis());

        String timestampStr;
        // Same ladder as formatDateTime without the time or the same-week branch; today and
        // yesterday carry a literal label plus the weekday.
        if (DateUtils.isSameDay(one, two))
        {
            timestampStr = DateUtils.formatDate(timestamp, "M月dd日 · 今天 · E");
        }
        else if (DateUtils.isYesterday(one, two))
        {
            timestampStr = DateUtils.formatDate(timestamp, "M月dd日 · 昨天 · E");
        }
        else if (DateUtils.isSameYear(one, two))
        {
            timestampStr = DateUtils.formatDate(timestamp, "M月dd日");
        }
        else
        {
            timestampStr = DateUtils.formatDate(timestamp, "yyyy年M月dd日");
        }

        return timestampStr;
    }

    @Nullable
    public static List<String> extractUrls(String text)
    {
        // Stays null unless at least one URL is found, so empty text or no matches gives null, not
        // an empty list.
        List<String> urlList = null;
        if (!TextUtils.isEmpty(text))
        {
            Matcher m = urlPattern.matcher(text);
            while (m.find())
            {
                String str = m.group();
                if (urlList == null)
                {
                    urlList = new ArrayList<>(3);
                }
                urlList.add(str);
            }
        }

        return urlList;
    }
    public static String buildPostingUrl(int id)
    {
        return String.format("%sposting/%s", "http://m.news.example/", id);
    }
    @CheckResult
    public static String formatDateWithLabel(long timestamp)
    {
        Calendar one = Calendar.getInstance();
        one.setTimeInMillis(timestamp);

        Calendar two = Calendar.getInstance();
        two.setTimeInMillis(ServerClock.getInstance().getCurrentTimeMillis());

        String timestampStr;
        // Adds a day-before-yesterday branch ahead of the year check, and every label ends with
        // the weekday through E.
        if (DateUtils.isSameDay(one, two))
        {
            timestampStr = DateUtils.formatDate(timestamp, "今天，E");
        }
        else if (DateUtils.isYesterday(one, two))
        {
            timestampStr = DateUtils.formatDate(timestamp, "昨天，E");
        }
        else if (DateUtils.isDayBeforeYesterday(one, two))
        {
            timestampStr = DateUtils.formatDate(timestamp, "前天，E");
        }
        else if (DateUtils.isSameYear(one, two))
        {
            timestampStr = DateUtils.formatDate(timestamp, "M月dd日，E");
        }
        else
        {
            timestampStr = DateUtils.formatDate(timestamp, "yyyy年M月dd日，E");
        }

        return timestampStr;
    }

    public static boolean isHttpUrl(@NonNull String url)
    {
        String urlStr = url.toLowerCase();
        return urlStr.startsWith("http://") || urlStr.startsWith("https://");
    }

    private static boolean isNotHostUrl(String url)
    {
        // The emptiness test runs first, so a null url never reaches the matcher.
        return TextUtils.isEmpty(url) || !isAppHostUrl(url);
    }

    public static String formatFileSize(long fileSize)
    {
        // Units and rounding come from the platform Formatter and the app context's locale.
        return Formatter.formatFileSize(App.appContext, fileSize);
    }
    /**
     * Strips ASCII and ideographic spaces first, then CR and LF, each in a single pass, and keeps
     * tabs; null gives "". Because spaces go first, " \n x" becomes " x": the space after the
     * newline is exposed only once the space pass has finished.
     */
    public static String trimWhitespace(String str)
    {
        if (str == null)
        {
            return "";
        }
        while (str.startsWith(" ") || str.startsWith("　"))
        {
            str = str.substring(1, str.length());
        }
        while (str.endsWith(" ") || str.endsWith("　"))
        {
            str = str.substring(0, str.length() - 1);
        }
        while (str.startsWith("\n") || str.startsWith("\r"))
        {
            str = str.substring(1, str.length());
        }
        while (str.endsWith("\n") || str.endsWith("\r"))
        {
            str = str.substring(0, str.length() - 1);
        }
        return str;
    }
    @CheckResult
    public static int parseIntOrDefault(String text)
    {
        // -1 is returned for empty, non-numeric or overflowing text, so it cannot be told apart
        // from the input "-1".
        int defaultVal = -1;

        if (TextUtils.isEmpty(text))
        {
            return defaultVal;
        }

        try
        {
            return Integer.parseInt(text);
        }
        catch (NumberFormatException ignored)
        {
        }

        return defaultVal;
    }

    @CheckResult
    public static int parseDigits(String text)
    {
        if (TextUtils.isEmpty(text))
        {
            return -1;
        }
        // Drops every non-digit, so "a1b2" gives 12 and "-5" gives 5; text with no digits becomes
        // "" and returns -1.
        String digits = text.replaceAll("[^0-9]", "");
        return parseIntOrDefault(digits);
    }
    public static boolean isBlank(String str) {
        // String.trim removes only characters up to U+0020, so a string of ideographic spaces is
        // not blank here, though trimWhitespace would empty it.
        return str == null || str.trim().length() == 0;
    }
    public static String encodeString(String originStr)
    {
        // The bytes use the platform default charset in both directions; the transformation itself
        // is CryptoUtils' encode.
        return new String(CryptoUtils.getInstance().encode(originStr.getBytes()));
    }
}
