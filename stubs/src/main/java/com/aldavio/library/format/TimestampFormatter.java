/* Stand-in for the trading platform's com.aldavio.library.format.TimestampFormatter: only the members the
   Deployment Manager calls. */
package com.aldavio.library.format;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Thread-safe date formatting with a SimpleDateFormat pattern.
 */
public class TimestampFormatter {

    private final String pattern;

    public TimestampFormatter(String pattern) {
        this.pattern = pattern;
    }

    public String format(Date date) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * @return the parsed java.util.Date
     */
    public Object parse(String text) throws ParseException {
        return new SimpleDateFormat(pattern).parse(text);
    }
}
