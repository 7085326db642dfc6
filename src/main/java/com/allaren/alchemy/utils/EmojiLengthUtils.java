/*
 * Counts a string in display units and cuts it to a maximum length. splitCodePoints turns the
 * UTF-16 chars into entries that keep both the code point and its original chars. calculateLength
 * then walks those entries, grouping emoji sequences, and calls chooseSubList after each group.
 * chooseSubList records the prefix that still fits the first time the running length passes the
 * limit.
 */
package com.allaren.alchemy.utils;

import java.util.ArrayList;
import java.util.List;

public class EmojiLengthUtils {

    /**
     * Combines a surrogate pair with the UTF-16 formula folded into one constant; for example,
     * 0xD83D and 0xDE00 give 0x1F600.
     */
    private static int toCodePoint(char high, char low) {
        return ((high << 10) + low) + (0x010000 - (0xD800 << 10) - 0xDC00);
    }

    /**
     * Each group adds 1.0 whichever branch it takes, so the length is the number of groups. With
     * "abc" and maxLength 2, the third group brings the length to 3 and the result is "ab" with
     * length 3.
     */
    public static LengthResult calculateLength(CharSequence cs, int maxLength) {
        List<CodePoint> codePoints = splitCodePoints(cs);

        List<CodePoint> subResult = null;
        float length = 0f;

        int size = codePoints.size();

        // offset is the index of the current group's first entry, one past the end of the previous
        // group, so a prefix cut there never splits a group.
        for (int i = 0, offset = 0; i < size; i++) {
            CodePoint codePoint = codePoints.get(i);
            int cp = codePoint.codePoint;

            if (isEmoji(cp)) {
                // This range holds the regional indicator symbols; the i++ takes the following one
                // into the same unit, so a flag pair counts once.
                if (cp >= 127462 && cp <= 127487) {
                    length += 1.0f;
                    i++;
                    subResult = chooseSubList(maxLength, codePoints, subResult, length, offset);
                } else {
                    // 紧跟ZWJ必须跟emoji符号
                    while (true) {
                        // A ZWJ pulls the next code point into this group, so both are skipped:
                        // for man, ZWJ, woman, i ends on woman and the length rises by one.
                        if (i + 1 < size && codePoints.get(i + 1).codePoint == 0x200D) {
                            i += 2;
                            continue;
                        }

                        if (i + 1 >= size) {
                            break;
                        }

                        int nextCp = codePoints.get(i + 1).codePoint;
                        // Variation selectors U+FE0E and U+FE0F and skin tone modifiers U+1F3FB to
                        // U+1F3FF join the group, and the loop goes on so a modifier may still be
                        // followed by a ZWJ.
                        if (nextCp == 65038 || nextCp == 65039 || (nextCp >= 0x1F3FB && nextCp <= 0x1F3FF)) {
                            i += 1;
                        } else {
                            break;
                        }
                    }

                    length += 1.0f;
                    subResult = chooseSubList(maxLength, codePoints, subResult, length, offset);
                }
            } else if (isWideChar(cp)) {
                length += 1.0f;
                subResult = chooseSubList(maxLength, codePoints, subResult, length, offset);
            } else {
                length += 1.0f;
                subResult = chooseSubList(maxLength, codePoints, subResult, length, offset);
            }

            offset = i + 1;
        }

        // Null means no cut was recorded: the length never exceeded maxLength, or did so only on
        // the first group, where offset is 0.
        if (subResult == null) {
            subResult = codePoints;
        }

        LengthResult result = new LengthResult();
        result.length = length;

        StringBuilder sb = new StringBuilder();
        for (CodePoint codePoint : subResult) {
            sb.append(codePoint.chars);
        }

        result.result = sb.toString();
        return result;
    }

    private static List<CodePoint> chooseSubList(int maxLength, List<CodePoint> codePoints, List<CodePoint> subResult, float length,
                                                 int offset) {
        // Only the first overflow is recorded; later calls return the same list, so the cut stays
        // at the boundary where the length first went over.
        if (subResult == null && length > maxLength && offset > 0) {
            return codePoints.subList(0, offset);
        }

        return subResult;
    }

    /**
     * A valid high/low pair becomes one entry holding both chars, and any unpaired surrogate
     * becomes its own one-char entry, so appending every entry's chars rebuilds the input.
     */
    private static List<CodePoint> splitCodePoints(CharSequence cs) {
        int size = cs.length();
        List<CodePoint> array = new ArrayList<>();

        for (int i = 0; i < size; i++) {
            CodePoint codePoint;
            char c = cs.charAt(i);

            if (isHighSurrogate(c) && (i + 1) < size) {
                char second = cs.charAt(i + 1);
                if (isLowSurrogate(second)) {
                    int cp = toCodePoint(c, second);
                    codePoint = new CodePoint(cp, new char[]{c, second});
                    i++;
                } else {
                    codePoint = new CodePoint(c, new char[]{c});
                }
            } else {
                codePoint = new CodePoint(c, new char[]{c});
            }

            array.add(codePoint);
        }

        return array;
    }

    private static boolean isHighSurrogate(char c) {
        return (c >= 0xD800 && c < 0xDC00);
    }

    private static boolean isEmoji(int cp) {
        return (cp >= 126980 && cp <= 129535)
                || (cp >= 0x2122 && cp <= 0x3289)
                || cp == 0x00A9
                || cp == 0x00AE
                || cp == 0x203C
                || cp == 0x2049
                || cp == 0x23;
    }

    private static boolean isLowSurrogate(char c) {
        return (c >= 0xDC00 && c < 0xE000);
    }

    private static boolean isWideChar(int cp) {
        return (cp >= 0x2190 && cp <= 0x2bff)
                || (cp >= 0x2E80 && cp <= 0x9FE0)
                || (cp >= 0xA500 && cp <= 0xA61F)
                || (cp >= 0xA840 && cp <= 0xA87F)
                || (cp >= 0xF900 && cp <= 0xFAFF)
                || (cp >= 0xFF00 && cp <= 0xFFEF)
                || (cp >= 0x20000 && cp <= 0x2FFFF);
    }

    private static class CodePoint {

        int codePoint;

        char[] chars;

        CodePoint(int codePoint, char[] chars) {
            this.codePoint = codePoint;
            this.chars = chars;
        }

    }

    public static class LengthResult {

        /**
         * Length of the whole input, even when result is cut.
         */
        public float length;

        public String result;

        @Override
        public String toString() {
            return "LengthResult{" +
                    "length=" + length +
                    ", result='" + result + '\'' +
                    '}';
        }

    }

}
