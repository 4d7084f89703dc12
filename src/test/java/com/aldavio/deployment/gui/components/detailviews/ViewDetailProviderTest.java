/*
 * Checks that ViewDetailProvider's non-public createView turns an XML-encoded LayoutDetails stream
 * into a non-null result. The test builds a one-component layout, serializes it in memory with
 * java.beans.XMLEncoder, then calls createView through reflection with those bytes and a
 * WorkspaceObject for a view path.
 */
package com.aldavio.deployment.gui.components.detailviews;

import static org.junit.Assert.assertNotNull;

import com.aldavio.deployment.data.WorkspaceObject;
import com.indigo.neuron.gui.ComponentLayout;
import com.indigo.neuron.gui.LayoutDetails;

import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Test;

/**
 * A view stored in the ordinary LayoutDetails format gets its "Components" view.
 */
public class ViewDetailProviderTest {

    @Test
    public void decodesAViewStoredAsLayoutDetails() throws Exception {
        // XMLEncoder writes only properties whose values differ from those of a freshly
        // constructed instance, so these setters decide what the encoded component carries.
        ComponentLayout component = new ComponentLayout();
        component.setVisible(true);
        component.setObjectType((short) 13);
        component.setComponentName("Activity 1");
        component.setLayoutName("DayLayout");
        LayoutDetails view = new LayoutDetails();
        view.setComponentList(Arrays.asList(component));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        XMLEncoder encoder = new XMLEncoder(bytes);
        encoder.writeObject(view);
        // Closing flushes the encoder and writes the closing document element; reading the bytes
        // before this would give incomplete XML.
        encoder.close();

        // The method is looked up by its exact parameter types and made accessible because it is
        // not public; if the signature changes, getDeclaredMethod throws NoSuchMethodException and
        // the test fails.
        Method createView = ViewDetailProvider.class.getDeclaredMethod("createView", InputStream.class,
                WorkspaceObject.class);
        createView.setAccessible(true);
        Object components = createView.invoke(new ViewDetailProvider(),
                new ByteArrayInputStream(bytes.toByteArray()), new WorkspaceObject("/Views/view/MainView"));
        // Only a non-null result is required, not its contents.
        assertNotNull("no Components view for a LayoutDetails view", components);
    }
}
