/* Stand-in for the trading platform's com.aldavio.configuration.ConfigDescriptionFactory: only the members the Deployment Manager calls. */
package com.aldavio.configuration;

import java.util.List;

/**
 * Builders of the usual kinds of config descriptions. Each call returns a new description.
 */
public class ConfigDescriptionFactory {

    private ConfigDescriptionFactory() {
    }

    public static ConfigDescription createBooleanConfigDescription(String key, String category,
                                                                   boolean defaultValue, String description,
                                                                   boolean required) {
        return create(key, Boolean.class, category, Boolean.valueOf(defaultValue), description, required);
    }

    public static ConfigDescription createConfigDescription(String key, Class<?> type, String category,
                                                            Object defaultValue, String description,
                                                            boolean required, IPropertyValidator validator) {
        ConfigDescription cd = create(key, type, category, defaultValue, description, required);
        cd.setPropertyValidator(validator);
        return cd;
    }

    public static ConfigDescription createConfigDescription(String key, Class<?> type, Object defaultValue) {
        return create(key, type, null, defaultValue, null, false);
    }

    public static ConfigDescription createComboBoxConfigDescription(String key, Class<?> type,
                                                                    ValueProvider provider, String category,
                                                                    String description, boolean required,
                                                                    boolean editableValues) {
        ConfigDescription cd = create(key, type, category, null, description, required);
        cd.setValueProvider(provider);
        cd.setEditableValues(editableValues);
        return cd;
    }

    /**
     * An ordered list of strings (the value is a java.util.LinkedList).
     */
    public static ConfigDescription createOrderableListConfigDescription(String key, ValueProvider provider,
                                                                         String category, String description,
                                                                         boolean required, boolean editableValues,
                                                                         Object defaultValue) {
        ConfigDescription cd = create(key, java.util.LinkedList.class, category, defaultValue, description,
            required);
        cd.setValueProvider(provider);
        cd.setEditableValues(editableValues);
        return cd;
    }

    /**
     * A TABLE: the value is a Config with one row child per row, each row with one child per column.
     */
    public static ConfigDescription createTableConfigDescription(String key, List<ConfigDescription> columns,
                                                                 String[] keyColumns) {
        ConfigDescription cd = create(key, Config.class, null, null, null, false);
        for (ConfigDescription column : columns) {
            cd.addChild(column);
        }
        cd.setTable(keyColumns);
        return cd;
    }

    public static ConfigDescription createCustomEditorConfigDescription(String key, EditorProperty editor,
                                                                        Class<?> type, Object defaultValue,
                                                                        IPropertyValidator validator,
                                                                        String description, boolean required) {
        ConfigDescription cd = create(key, type, null, defaultValue, description, required);
        cd.setEditorProperty(editor);
        cd.setPropertyValidator(validator);
        return cd;
    }

    private static ConfigDescription create(String key, Class<?> type, String category, Object defaultValue,
                                            String description, boolean required) {
        ConfigDescription cd = new ConfigDescription();
        cd.setKey(key);
        cd.setType(type);
        cd.setCategory(category);
        cd.setDefaultValue(defaultValue);
        cd.setDescription(description);
        cd.setRequired(required);
        return cd;
    }
}
