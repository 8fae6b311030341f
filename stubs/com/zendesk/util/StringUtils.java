// Stand-in for the Zendesk support SDK's StringUtils (the SDK is not served).
package com.zendesk.util;

public class StringUtils {

    /** True when the text holds more than whitespace. */
    public static boolean hasLength(String text) {
        return text != null && text.trim().length() > 0;
    }
}
