package com.evnenex.skinsupportlib;

public class StringUtils {
    
    /**
     * Shortens text longer than the given length, putting "..." in the middle
     * and keeping the given number of characters at the end.
     * @param text the text to shorten, may be null
     * @param truncate the maximum length before truncation applies
     * @param ending number of characters kept from the end
     * @return the shortened text, or the original text if short enough
     */
    public static String truncateText(String text, int truncate, int ending) {

        if (null == text) {
            return text;
        }

        int originalLength = text.length();

        if (originalLength > truncate) {

            // The result is exactly `truncate` characters long. For example, 20 characters with
            // truncate 10 and ending 3 give 4 + "..." + 3. Requires truncate >= ending + 3,
            // otherwise substring throws.
            String leftHalf = text.substring(0, (truncate - ending - 3));
            String rightHalf = text.substring(originalLength - ending, originalLength);

            return leftHalf + "..." + rightHalf;
        }

        return text;
    }

    /**
     * With ending 0, keeps the first truncate - 3 characters and adds "...".
     */
    public static String truncateText(String text, int truncate) {
        return truncateText(text, truncate, 0);
    }

}
