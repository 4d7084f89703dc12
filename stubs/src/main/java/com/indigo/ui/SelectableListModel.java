/* Stand-in for the trading platform's com.indigo.ui.SelectableListModel: only the members the Deployment Manager calls. */
package com.indigo.ui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractListModel;

/**
 * A fixed list model holding a copy of the given items in their iteration order.
 */
public class SelectableListModel extends AbstractListModel<Object> {

    private static final long serialVersionUID = 1L;

    private final List<Object> items;

    public SelectableListModel(Collection<?> items) {
        this.items = items == null ? new ArrayList<Object>() : new ArrayList<Object>(items);
    }

    public int getSize() {
        return items.size();
    }

    public Object getElementAt(int index) {
        return items.get(index);
    }
}
