/*
 * Formats a duration given as whole-number text into time; if parsing or formatting throws, the
 * input is returned unchanged.
 */
package com.welrifen.core.parsers;

import com.welrifen.util.DateUtil;

public class FieldSanitizer {
    static String sanitizeDuration(String duration) {
        try {
            duration = DateUtil.formatTime(Integer.parseInt(duration));
        } catch (Exception e) { }

        return duration;
    }
}
