/* Stand-in for the trading platform's com.aldavio.library.util.StringUtils: only the members the Deployment
   Manager calls. */
package com.aldavio.library.util;

/**
 * String tests and tooltip text wrapping.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean nullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean notNullOrEmpty(String s) {
        return !nullOrEmpty(s);
    }

    /**
     * Wraps text at spaces into lines of at most width characters (longer words are cut) and returns them
     * as HTML lines, for a tooltip.
     */
    public static String createMultilineText(String text, int width) {
        if (text == null) {
            return null;
        }
        StringBuilder html = new StringBuilder("<html>");
        StringBuilder line = new StringBuilder();
        for (String word : text.split(" ")) {
            while (word.length() > width) {
                if (line.length() > 0) {
                    appendLine(html, line);
                }
                line.append(word, 0, width);
                appendLine(html, line);
                word = word.substring(width);
            }
            if (line.length() > 0 && line.length() + 1 + word.length() > width) {
                appendLine(html, line);
            }
            if (line.length() > 0) {
                line.append(' ');
            }
            line.append(word);
        }
        html.append(escape(line.toString()));
        return html.append("</html>").toString();
    }

    private static void appendLine(StringBuilder html, StringBuilder line) {
        html.append(escape(line.toString())).append("<br>");
        line.setLength(0);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
    }
}
