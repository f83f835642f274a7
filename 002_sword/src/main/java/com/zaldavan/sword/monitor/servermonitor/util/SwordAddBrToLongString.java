package com.zaldavan.sword.monitor.servermonitor.util;

import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;

public class SwordAddBrToLongString {
    private final static SwordLogUtils logger = SwordLogUtils.getLogger(SwordAddBrToLongString.class);
    /**
     * 此方法是根据提供容易换行的分隔符，进行拆分长字符串
     * 
     * @param splitChar
     *            分隔符，比如空格，逗号
     * @param longString
     *            待分割的长字符串
     * @return 用&lt;br/&gt;拼接后的字符串，参数为空时返回null
     */

    public static String splitLongString(String splitChar, String longString) {
        if (splitChar == null || longString == null) {
            logger.debug("提供的分隔符或者待分割字符串为空");
            return null;
        } else {
            // splitChar is a regular expression, so characters such as "." or "|" must be escaped;
            // trailing empty pieces are dropped by split.
            String[] stringArray = longString.split(splitChar);
            int length = stringArray.length;
            // An empty longString yields one empty element and a string of only separators yields none;
            // both give the result "".
            StringBuilder newString = new StringBuilder(length > 0 ? stringArray[0] : "");

            for (int i = 1; i < length; i++) {
                newString.append("<br/>").append(stringArray[i]);
            }
            logger.debug("拼接换行符后的字符串为{}", newString);
            return newString.toString();
        }

    }

}
