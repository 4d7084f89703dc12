/* Stand-in for the trading platform's com.aldavio.configuration.ui.editor.ICustomEditorValueProvider: only the members the Deployment Manager calls. */
package com.aldavio.configuration.ui.editor;

import com.aldavio.configuration.ValueProvider;

import java.util.Collection;

/**
 * Custom editor whose choices come from a value provider; init receives the EditorProperty state.
 */
public interface ICustomEditorValueProvider {

    void init(Object state);

    ValueProvider getValueProvider();

    void setValueProvider(ValueProvider valueProvider);

    void setItems(Collection<?> items);

    void setSort(boolean sort);

    void allowOnlyValueProviderValues(boolean b);
}
