/* Stand-in for the trading platform's com.indigo.utils.customcolumn.CustomColumnSourceIO: only the members the Deployment Manager calls. */
package com.indigo.utils.customcolumn;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringEscapeUtils;

/**
 * Writes the Java source of a custom column and reads its number format and formula back.
 * The value formula is the body of getValue(Object row), which returns double for numeric
 * columns and Object otherwise; the group formula is the body of getGroupValue(List rows).
 */
public class CustomColumnSourceIO
{
    private static final String ENCODING = "UTF-8";

    private static final String FORMULA_START = "        // formula start\n";

    private static final String FORMULA_END = "        // formula end\n";

    private static final Pattern NUMERIC = Pattern.compile("public static final boolean NUMERIC = (true|false);");

    private static final Pattern DECIMAL_PLACES = Pattern.compile("public static final int DECIMAL_PLACES = (-?\\d+);");

    /** Writes the source of the column to the file, creating its folder. */
    public static void write(File f, CustomColumnBean bean) throws IOException
    {
        StringBuilder src = new StringBuilder();
        if (bean.getPackageName() != null && bean.getPackageName().length() > 0)
        {
            src.append("package ").append(bean.getPackageName()).append(";\n\n");
        }
        src.append("/** Custom column ").append(bean.getColName()).append(" of blotter data type ")
                .append(bean.getPtsDataType()).append(". */\n");
        src.append("public class ").append(bean.getColName()).append("\n{\n");
        src.append("    public static final short PTS_DATA_TYPE = ").append(bean.getPtsDataType()).append(";\n");
        src.append("    public static final boolean NUMERIC = ").append(bean.isNumeric()).append(";\n");
        src.append("    public static final int DECIMAL_PLACES = ").append(bean.getDecimalPlaces()).append(";\n");
        src.append("    public static final boolean SUMMABLE = ").append(bean.isSummable()).append(";\n");
        src.append("    public static final boolean ABS_VALUE = ").append(bean.isAbsValue()).append(";\n");
        src.append("    public static final String PREFIX = ").append(literal(bean.getPrefix())).append(";\n");
        src.append("    public static final String TOOL_TIP = ").append(literal(bean.getToolTip())).append(";\n");
        src.append("    public static final String SUM_TYPE = ").append(literal(bean.getSumType())).append(";\n");
        src.append("    public static final String REF_COLUMN = ").append(literal(bean.getRefColumn())).append(";\n\n");
        src.append("    public ").append(bean.isNumeric() ? "double" : "Object").append(" getValue(Object row)\n    {\n");
        src.append(FORMULA_START).append(body(bean.getFormula())).append(FORMULA_END).append("    }\n\n");
        src.append("    public Object getGroupValue(java.util.List rows)\n    {\n");
        String groupFormula = bean.getGroupFormula();
        if (groupFormula == null)
        {
            groupFormula = CustomColumnUtil.createGroupFormula(bean.getPtsDataType(), bean.isNumeric());
        }
        src.append(body(groupFormula)).append("    }\n}\n");
        FileUtils.writeStringToFile(f, src.toString(), ENCODING);
    }

    /** Reads whether the column in the source file is numeric, and its decimal places. */
    public static CustomColumnBean.NumericFormatBean parseNumericFormat(File f) throws IOException
    {
        String src = FileUtils.readFileToString(f, ENCODING);
        Matcher numeric = NUMERIC.matcher(src);
        Matcher places = DECIMAL_PLACES.matcher(src);
        if (!numeric.find())
        {
            throw new IOException("No custom column source: " + f);
        }
        int decimalPlaces = places.find() ? Integer.parseInt(places.group(1)) : -1;
        return new CustomColumnBean.NumericFormatBean(Boolean.parseBoolean(numeric.group(1)), decimalPlaces);
    }

    /**
     * Reads the value formula of the source file: the body of getValue, whose return type is
     * double when numeric is true and Object otherwise. Returns "" when that method is absent.
     */
    public static String parseFormula(File f, boolean numeric) throws IOException
    {
        String src = FileUtils.readFileToString(f, ENCODING);
        int method = src.indexOf("public " + (numeric ? "double" : "Object") + " getValue(Object row)");
        if (method < 0)
        {
            return "";
        }
        int start = src.indexOf(FORMULA_START, method);
        int end = src.indexOf(FORMULA_END, method);
        if (start < 0 || end < start)
        {
            return "";
        }
        return src.substring(start + FORMULA_START.length(), end);
    }

    private static String literal(String value)
    {
        return value == null ? "null" : "\"" + StringEscapeUtils.escapeJava(value) + "\"";
    }

    private static String body(String code)
    {
        if (code == null)
        {
            return "";
        }
        return code.endsWith("\n") ? code : code + "\n";
    }
}
