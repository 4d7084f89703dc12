/* Stand-in for the trading platform's com.aldavio.configuration.Config: only the members the Deployment Manager calls. */
package com.aldavio.configuration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One node of a config tree: a key, an optional instance id, a value and child nodes. Children
 * know their parent. Kept as a JavaBean so that java.beans.XMLEncoder can write it; XMLDecoder
 * adds children through getChildren().add(..), which links the parent as well.
 */
public class Config implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    private String key;
    private String id;
    private Object value;
    private Config parent;
    private final List<Config> children = new ChildList(this);
    private final List<Config> userDefinedConfigs = new ChildList(this);
    private Map<String, Object> attributeMap = new HashMap<String, Object>();

    public Config() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * Value of the direct child with the given key, or null.
     */
    public Object getValue(String childKey) {
        Config child = getChild(childKey);
        return child == null ? null : child.getValue();
    }

    public String getStringValue() {
        return value == null ? null : value.toString();
    }

    public String getTrimmedStringValue() {
        String s = getStringValue();
        return s == null ? null : s.trim();
    }

    public boolean getBooleanValue() {
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue();
        }
        return value != null && Boolean.parseBoolean(value.toString().trim());
    }

    public int getIntValue() {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return value == null ? 0 : Integer.parseInt(value.toString().trim());
    }

    public Config getParent() {
        return parent;
    }

    /**
     * The direct child (plain or user-defined) whose key equals the argument, or null.
     */
    public Config getChild(String childKey) {
        for (Config child : children) {
            if (childKey == null ? child.getKey() == null : childKey.equals(child.getKey())) {
                return child;
            }
        }
        for (Config child : userDefinedConfigs) {
            if (childKey == null ? child.getKey() == null : childKey.equals(child.getKey())) {
                return child;
            }
        }
        return null;
    }

    public List<Config> getChildren() {
        return children;
    }

    public void setChildren(List<Config> newChildren) {
        replace(children, newChildren);
    }

    public void addChild(Config child) {
        children.add(child);
    }

    /**
     * Removes the given child object (by identity) from the plain or user-defined children.
     */
    public void removeChild(Config child) {
        if (!removeSame(children, child)) {
            removeSame(userDefinedConfigs, child);
        }
    }

    public List<Config> getUserDefinedConfigs() {
        return userDefinedConfigs;
    }

    public void setUserDefinedConfigs(List<Config> udfs) {
        replace(userDefinedConfigs, udfs);
    }

    public Map<String, Object> getAttributeMap() {
        return attributeMap;
    }

    public void setAttributeMap(Map<String, Object> attributeMap) {
        this.attributeMap = attributeMap == null ? new HashMap<String, Object>() : attributeMap;
    }

    /**
     * True for a per-user or per-group override, whose id is "/Users/<user>" or "/Groups/<group>"
     * (optionally followed by "/<instance>" for multi-instance configs).
     */
    public boolean isUserOrGroupConfig() {
        return id != null && (id.startsWith(USERS_PREFIX) || id.startsWith(GROUPS_PREFIX));
    }

    static final String USERS_PREFIX = "/Users/";
    static final String GROUPS_PREFIX = "/Groups/";

    /**
     * Configs are the same config when key and id are equal.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Config)) {
            return false;
        }
        Config other = (Config) o;
        return same(key, other.key) && same(id, other.id);
    }

    public int hashCode() {
        return (key == null ? 0 : key.hashCode()) * 31 + (id == null ? 0 : id.hashCode());
    }

    public String toString() {
        return key + (id == null ? "" : "[" + id + "]") + (value instanceof Config ? "" : "=" + value);
    }

    private static boolean same(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    private static void replace(List<Config> target, Collection<Config> source) {
        if (source == target) {
            return;
        }
        List<Config> copy = source == null ? new ArrayList<Config>() : new ArrayList<Config>(source);
        target.clear();
        target.addAll(copy);
    }

    private static boolean removeSame(List<Config> list, Config child) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == child) {
                list.remove(i);
                child.parent = null;
                return true;
            }
        }
        return false;
    }

    /**
     * Child list that links every added child to its owner.
     */
    private static class ChildList extends ArrayList<Config> {
        private static final long serialVersionUID = 1L;
        private final Config owner;

        ChildList(Config owner) {
            this.owner = owner;
        }

        public boolean add(Config child) {
            link(child);
            return super.add(child);
        }

        public void add(int index, Config child) {
            link(child);
            super.add(index, child);
        }

        public Config set(int index, Config child) {
            link(child);
            return super.set(index, child);
        }

        public boolean addAll(Collection<? extends Config> c) {
            for (Config child : c) {
                link(child);
            }
            return super.addAll(c);
        }

        private void link(Config child) {
            if (child != null) {
                child.parent = owner;
            }
        }
    }
}
