/* Stand-in for the trading platform's com.indigo.utils.customcolumn.CustomColumnBean: only the members the Deployment Manager calls. */
package com.indigo.utils.customcolumn;

import java.io.Serializable;

/**
 * The definition of a custom blotter column, from which CustomColumnSourceIO writes its Java
 * source: data type, package and class, value formula, number format, summing and group formula.
 */
public class CustomColumnBean implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final short ptsDataType;

    private final String packageName;

    private final String className;

    private final String formula;

    private final boolean summable;

    private final boolean numeric;

    private final int decimalPlaces;

    private final String prefix;

    private final String toolTip;

    private final String sumType;

    private final String groupFormula;

    private final String refColumn;

    private final boolean absValue;

    public CustomColumnBean(short ptsDataType, String packageName, String className, String formula,
            boolean summable, boolean numeric, int decimalPlaces, String prefix, String toolTip,
            String sumType, String groupFormula, String refColumn, boolean absValue)
    {
        this.ptsDataType = ptsDataType;
        this.packageName = packageName;
        this.className = className;
        this.formula = formula;
        this.summable = summable;
        this.numeric = numeric;
        this.decimalPlaces = decimalPlaces;
        this.prefix = prefix;
        this.toolTip = toolTip;
        this.sumType = sumType;
        this.groupFormula = groupFormula;
        this.refColumn = refColumn;
        this.absValue = absValue;
    }

    public short getPtsDataType()
    {
        return ptsDataType;
    }

    public String getPackageName()
    {
        return packageName;
    }

    /** The column name, which is the simple name of its class. */
    public String getColName()
    {
        return className;
    }

    public String getFormula()
    {
        return formula;
    }

    public boolean isSummable()
    {
        return summable;
    }

    public boolean isNumeric()
    {
        return numeric;
    }

    public int getDecimalPlaces()
    {
        return decimalPlaces;
    }

    public String getPrefix()
    {
        return prefix;
    }

    public String getToolTip()
    {
        return toolTip;
    }

    public String getSumType()
    {
        return sumType;
    }

    public String getGroupFormula()
    {
        return groupFormula;
    }

    public String getRefColumn()
    {
        return refColumn;
    }

    public boolean isAbsValue()
    {
        return absValue;
    }

    /**
     * The number format read back from a custom column source: whether the column is numeric and
     * its decimal places.
     */
    public static class NumericFormatBean implements Serializable
    {
        private static final long serialVersionUID = 1L;

        private final boolean numeric;

        private final int decimalPlaces;

        public NumericFormatBean(boolean numeric, int decimalPlaces)
        {
            this.numeric = numeric;
            this.decimalPlaces = decimalPlaces;
        }

        public boolean isNumeric()
        {
            return numeric;
        }

        public int getDecimalPlaces()
        {
            return decimalPlaces;
        }
    }
}
