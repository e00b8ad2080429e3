package com.tencent.grobot.common;

public class DataConvert {
    /**
     * The decimal value of the text, or 0 when it is null or no number.
     */
    public static int stringToInt(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
