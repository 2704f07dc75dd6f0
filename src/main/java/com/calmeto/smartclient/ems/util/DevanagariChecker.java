/*
 * Tests an int code point against a fixed numeric range.
 */
package com.calmeto.smartclient.ems.util;

/**
 * 检测输入字符是否处于Devanagari编码集中
 */
public final class DevanagariChecker {

    private static final String[] firstLetterSet = new String[]{"A", "B", "C", "K"};
    private static final String[] secondLetterSet = new String[]{"G", "Q", "W"};
    private static final String[] thirdLetterSet = new String[]{"D", "E", "F", "M", "S", "T", "U"};
    private static final String[] fourthLetterSet = new String[]{"H", "I", "J", "Q", "X"};
    private static final String[] fifthLetterSet = new String[]{"R"};

    public static boolean isDevanagariChar(int maybe) {
        // The range is inclusive at both ends, 2304 to 2559 (0x0900 to 0x09FF): 2304 returns true
        // and 2560 returns false.
        return (2304 <= maybe && maybe <= 2559);
    }
}
