/*
 * Makes a user name usable as a file name by replacing reserved characters with "?", falling back
 * to "name" for null or empty input.
 */
package com.h3c.zhdj.app.utils;

import android.text.TextUtils;

public class StringUtils {

    /**
     * 文件名中不容许包括某些字符
     */
    public static String removeSpecialChar(String userName) {
        String res;
        if (TextUtils.isEmpty(userName)) {
            res = "name";
        } else {
            // Each entry is a regex, hence the escapes; "\\\\" matches one backslash. Example:
            // "a:b(c)" becomes "a?b?c?".
            String[] reg = {";", ":", ",", "=", "-", "\\(", "\\)", "\\[", "\\]", "\\{", "\\}", "@", "#", "\\*", "\\\\" };
            res = userName;
            for (String str : reg) {
                res = res.replaceAll(str, "?");
            }
        }
        return res;
    }
}
