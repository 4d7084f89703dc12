/* Stand-in for the trading platform's com.aldavio.configuration.ConfigDescription: only the members the Deployment Manager calls. */
package com.aldavio.configuration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Schema node of a config: key, value type, default, editor hints, validator and child
 * descriptions. A TABLE description holds its column descriptions as children and the names of
 * its key columns.
 */
public class ConfigDescription implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Names of custom properties a description may carry.
     */
    public enum CUSTOM_PROPERTY {
        DEFAULT_CONFIG_PROVIDER_IMPL("DefaultConfigProviderImpl");

        private final String key;

        private CUSTOM_PROPERTY(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    /**
     * Whether instances of a description can be assigned to users or groups.
     */
    public enum USER_ASSINABILITY {
        UN_ASSIGNABLE, USER_ASSIGNABLE, GROUP_ASSIGNABLE
    }

    private String key;
    private String displayName;
    private Class<?> type;
    private String category;
    private String description;
    private Object defaultValue;
    private boolean required;
    private boolean editableValues;
    private boolean allowOnlyProviderValues;
    private boolean multipleInstances;
    private boolean supportUDFs;
    private boolean table;
    private String[] keyColumns;
    private boolean global;
    private boolean multiInstanceGlobal;
    private USER_ASSINABILITY assignability = USER_ASSINABILITY.UN_ASSIGNABLE;
    private ValueProvider valueProvider;
    private IPropertyValidator propertyValidator;
    private EditorProperty editorProperty;
    private final List<ConfigDescription> children = new ArrayList<ConfigDescription>();
    private final Map<String, Object> customProperties = new HashMap<String, Object>();

    public ConfigDescription() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Class<?> getType() {
        return type;
    }

    public void setType(Class<?> type) {
        this.type = type;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setEditableValues(boolean editableValues) {
        this.editableValues = editableValues;
    }

    public void setAllowOnlyProviderValues(boolean allowOnlyProviderValues) {
        this.allowOnlyProviderValues = allowOnlyProviderValues;
    }

    public void setMultipleInstances(boolean multipleInstances) {
        this.multipleInstances = multipleInstances;
    }

    public void setSupportUDFs(boolean supportUDFs) {
        this.supportUDFs = supportUDFs;
    }

    public void setValueProvider(ValueProvider valueProvider) {
        this.valueProvider = valueProvider;
    }

    public void setPropertyValidator(IPropertyValidator propertyValidator) {
        this.propertyValidator = propertyValidator;
    }

    void setEditorProperty(EditorProperty editorProperty) {
        this.editorProperty = editorProperty;
    }

    /**
     * True when this is a TABLE description (its children are the columns).
     */
    public boolean isTable() {
        return table;
    }

    void setTable(String[] keyColumns) {
        this.table = true;
        this.keyColumns = keyColumns;
    }

    public boolean isGlobal() {
        return global;
    }

    /**
     * One global config per key, which users may override.
     */
    public void setGlobal(boolean global) {
        this.global = global;
    }

    public boolean isMultiInstanceGlobal() {
        return multiInstanceGlobal;
    }

    /**
     * Several global instances per key, each of which users may override.
     */
    public void setMultiInstanceGlobal(boolean multiInstanceGlobal) {
        this.multiInstanceGlobal = multiInstanceGlobal;
    }

    public USER_ASSINABILITY getAssignability() {
        return assignability;
    }

    public void setAssignability(USER_ASSINABILITY assignability) {
        this.assignability = assignability;
    }

    public void addChild(ConfigDescription child) {
        children.add(child);
    }

    public List<ConfigDescription> getChildren() {
        return Collections.unmodifiableList(children);
    }

    /**
     * The child description with the given key, or null.
     */
    public ConfigDescription getChild(String childKey) {
        for (ConfigDescription child : children) {
            if (childKey != null && childKey.equals(child.getKey())) {
                return child;
            }
        }
        return null;
    }

    /**
     * Creates a TABLE child with the given columns, rows keyed by keyColumn, adds it and returns it.
     */
    public ConfigDescription addTableConfigDescription(String tableKey, List<ConfigDescription> columns,
                                                       String keyColumn) {
        ConfigDescription tableDescription = ConfigDescriptionFactory.createTableConfigDescription(tableKey,
            columns, new String[] { keyColumn });
        addChild(tableDescription);
        return tableDescription;
    }

    public void addCustomProperty(String propertyKey, Object value) {
        customProperties.put(propertyKey, value);
    }

    public Object getCustomProperty(String propertyKey) {
        return customProperties.get(propertyKey);
    }

    public String toString() {
        return key;
    }
}
