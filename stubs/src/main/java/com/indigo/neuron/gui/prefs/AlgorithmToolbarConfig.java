/* Stand-in for the trading platform's com.indigo.neuron.gui.prefs.AlgorithmToolbarConfig: only the members the Deployment Manager calls. */
package com.indigo.neuron.gui.prefs;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The algorithm toolbar of a user: its buttons keyed by button name (JavaBean, stored with
 * XMLEncoder under gui.preferences/toolbar.algorithm).
 */
public class AlgorithmToolbarConfig implements Serializable
{
    private static final long serialVersionUID = 1L;

    private Map mapAlgorithmButtons = new HashMap();

    public AlgorithmToolbarConfig()
    {
    }

    /** The live map of button name to AlgoButton. */
    public Map getMapAlgorithmButtons()
    {
        return mapAlgorithmButtons;
    }

    public void setMapAlgorithmButtons(Map mapAlgorithmButtons)
    {
        this.mapAlgorithmButtons = mapAlgorithmButtons;
    }

    /**
     * One toolbar button: an algorithm button (type 1) or a custom icon button (type 2) of a
     * blotter menu, bound to a column (JavaBean).
     */
    public static class AlgoButton implements Serializable
    {
        private static final long serialVersionUID = 1L;

        public int buttonType;

        public String columnName;

        private int menuType;

        private String iconName;

        private String algoName;

        public AlgoButton()
        {
        }

        /** 1 = algorithm button, 2 = custom icon button. */
        public int getButtonType()
        {
            return buttonType;
        }

        public void setButtonType(int buttonType)
        {
            this.buttonType = buttonType;
        }

        public String getColumnName()
        {
            return columnName;
        }

        public void setColumnName(String columnName)
        {
            this.columnName = columnName;
        }

        /** Blotter menu the button belongs to. */
        public int getMenuType()
        {
            return menuType;
        }

        public void setMenuType(int menuType)
        {
            this.menuType = menuType;
        }

        /** Icon of the button; built-in icons start with "images/". */
        public String getIconName()
        {
            return iconName;
        }

        public void setIconName(String iconName)
        {
            this.iconName = iconName;
        }

        public String getAlgoName()
        {
            return algoName;
        }

        public void setAlgoName(String algoName)
        {
            this.algoName = algoName;
        }
    }
}
