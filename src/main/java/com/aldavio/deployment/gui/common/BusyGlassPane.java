/*
 * Wraps a component in a busy layer and passes progress settings on to the current BusyModel. It
 * listens to that model so the busy state is switched off once the value reaches the maximum.
 * setBusyModel moves the listener from the old model to the new one, and every range accessor
 * reads or writes the model directly.
 */
package com.aldavio.deployment.gui.common;

import com.indigo.utils.Log;

import java.lang.reflect.Method;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.divxdede.swing.busy.BusyModel;
import org.divxdede.swing.busy.JBusyComponent;
import org.divxdede.swing.busy.ui.BusyLayerUI;

public class BusyGlassPane<T extends JComponent> extends JBusyComponent<T> implements ChangeListener {
    private static final long serialVersionUID = 1L;

    public BusyGlassPane() { super(); }
    public BusyGlassPane(T view, BusyLayerUI ui) { super(view, ui); }
    public BusyGlassPane(T view) { super(view); }
    
    public void setDescription (String description) {
        BusyModel model = getBusyModel();
        
        try {            
            // Reflection lets any model class with a public setDescription(String) take the text;
            // if it has none, the exception is logged and the description is dropped.
            Method method = model.getClass().getMethod("setDescription", new Class[] { String.class });
            method.invoke(model, description);            
        } catch(Exception e) { Log.logException(2, "Unable to set description to the busy component", e); }
    }
    
    @Override
    public void setBusyModel(BusyModel model) {
        BusyModel oldModel = getBusyModel();
        if(oldModel != null)
            oldModel.removeChangeListener(this);
        
        super.setBusyModel(model);
        // The new model must not be null, as the listener is added to it without a check.
        model.addChangeListener(this);
    }
    
    public void setDeterminate(final boolean determinate) { getBusyModel().setDeterminate(determinate); }
    public boolean isDeterminate() { return getBusyModel().isDeterminate(); }
    
    public void setMinimum(final int newMinimum) { getBusyModel().setMinimum(newMinimum); }
    public int getMinimum() { return getBusyModel().getMinimum(); }
    
    public void setMaximum(final int newMaximum) { getBusyModel().setMaximum(newMaximum); }
    public int getMaximum() { return getBusyModel().getMaximum(); }
    
    public void setValue(final int newValue) { getBusyModel().setValue(newValue); }
    public int getValue() { return getBusyModel().getValue(); }
    
    // ------------------ //
    // ChangeListener
    // ------------------ //
    private void changeBusyStateOnComplete() {
        // Example: with a maximum of 100, a change event after setValue(100) or higher clears the
        // busy state, while 99 leaves it busy.
        if(getValue() >= getMaximum())
            setBusy(false);
    }
    @Override
    public void stateChanged(ChangeEvent e) { changeBusyStateOnComplete(); }
}
