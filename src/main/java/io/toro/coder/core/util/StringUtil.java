/*
 * Static string helpers for display and naming: making a name unique against a list,
 * human-readable byte sizes and durations, case conversion, enum prettifying, truncation and
 * whitespace stripping. The class is abstract with a private constructor, so it is never
 * instantiated.
 */
package io.toro.coder.core.util;

import java.beans.Introspector;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.WordUtils;

public abstract class StringUtil {

    private StringUtil() {
    }

    public static String generateUnique(List<String> existingValues, String value) {
        if (!existingValues.contains(value)) {
            return value;
        }
        int i = 1;
        final String base = value;
        // Suffixes count up from 1 until a free one is found; for example, with existing ["a",
        // "a1"] and value "a" the result is "a2".
        while (true) {
            value = base + i++;
            if (!existingValues.contains(value)) {
                return value;
            }
        }
    }

    public static String formatByte(long bytes, boolean si) {
        String formatted = "";
        int unit = si ? 1000 : 1024;
        if (bytes < unit) {
            formatted = bytes + " B";
        } else {
            // The exponent picks the unit prefix; for example, 1536 bytes in binary mode gives exp
            // 1, prefix "Ki" and "1.5 KiB".
            int exp = (int) (Math.log(bytes) / Math.log(unit));
            String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
            formatted = String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
        }
        return formatted;
    }

    public static String formatMillis(long ms) {
        String formatted = "";

        if (ms < 10000) {
            formatted = Long.toString(ms) + "ms";
        } else {
            float seconds = (float) ms / 1000;
            // Durations of 10000 ms or more become seconds with three decimals and locale
            // grouping, so 12345 gives "12.345s".
            formatted = String.format("%,.3fs", seconds);
        }
        return formatted;
    }

    /**
     * Convert to lowerCamelCase.
     *
     * @param s the string to convert
     * @return camelCased string
     */
    public static String snakeCaseToCamelCase(String s) {
        String[] tokens = s.split("_|-");
        if (tokens.length <= 1) {
            // Without an underscore or hyphen the input is split on case changes instead, so
            // "FooBar" becomes Foo and Bar, giving "fooBar".
            tokens = StringUtils.splitByCharacterTypeCamelCase(s);
        }
        // decapitalize leaves a string unchanged when its first two characters are both uppercase,
        // so "a_b" gives "AB" rather than "aB".
        String camelCase = Introspector.decapitalize(
                Arrays.stream(tokens).map(String::toLowerCase).map(WordUtils::capitalize)
                        .collect(Collectors.joining()));
        return camelCase;
    }

    public static String prettifyEnum(Enum<?> enumType) {
        if (enumType == null) {
            return "";
        }
        return prettifyName(enumType.name());
    }

    public static String prettifyName(String name) {
        if (name == null) {
            return "";
        }
        // Each underscore-separated word is lowercased and then capitalized, so "MY_ENUM" becomes
        // "My Enum".
        return Stream.of(name.toLowerCase().split("_"))
                .map(StringUtils::capitalize).collect(Collectors.joining(" "));
    }

    public static String truncate(String text, int maxLength) {
        if (text == null) {
            return "";
        }
        if (text.length() > maxLength) {
            // The result can be up to three characters longer than maxLength because of the
            // appended ellipsis.
            text = text.substring(0, maxLength) + "...";
        }
        return text;
    }

    public static String removeAllWhitespace(String text) {
        return text.replaceAll("\\s", "");
    }
}
