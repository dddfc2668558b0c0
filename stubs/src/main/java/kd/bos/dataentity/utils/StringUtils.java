package kd.bos.dataentity.utils;

import java.util.Arrays;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Stand-in of the host platform's string helpers.
 */
public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    public static boolean isBlank(Object value) {
        return value == null || value.toString().trim().isEmpty();
    }

    public static boolean isNotBlank(Object value) {
        return !isBlank(value);
    }

    public static boolean equals(String a, String b) {
        return Objects.equals(a, b);
    }

    public static String join(Object[] values, String separator) {
        return Arrays.stream(values).map(String::valueOf).collect(Collectors.joining(separator));
    }
}
