/*
 * Lists the image addresses in an html string by scanning it with one regular expression.
 */
package com.h3c.zhdj.app.widget.richeditor.common;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

    /**
     * Group 1 is a quoted src value inside an img tag, in any letter case; for example <IMG alt=x
     * SRC='a.png'> gives a.png. An unquoted src is not matched.
     */
    private static final Pattern IMG_SRC = Pattern.compile("<img\\b[^>]*?\\bsrc\\s*=\\s*[\"']([^\"']*)[\"']",
            Pattern.CASE_INSENSITIVE);

    /**
     * html 中 <img> 的 src，按出现的顺序
     */
    public static ArrayList<String> getHtmlImagesList(String html) {
        ArrayList<String> urls = new ArrayList<>();
        if (html == null) {
            return urls;
        }
        Matcher matcher = IMG_SRC.matcher(html);
        while (matcher.find()) {
            urls.add(matcher.group(1));
        }
        return urls;
    }
}
