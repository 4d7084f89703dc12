package com.aldavio.deployment.utils;

import com.indigo.utils.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Stream helpers: copy a stream into another, close a pair of streams quietly and check bean XML before it is
 * decoded.
 */
public final class IOUtils {

    private static final String CLASS_NAME = IOUtils.class.getName();

    private static final int BUFFER_SIZE = 8192;

    private static final List<String> BEAN_XML_TAGS = Arrays.asList("java", "object", "void", "array", "class",
            "null", "string", "char", "boolean", "byte", "short", "int", "long", "float", "double");

    private static final List<String> BEAN_XML_ATTRIBUTES = Arrays.asList("version", "class", "id", "idref",
            "property", "method", "index", "length", "field", "code");

    private static final String BEAN_XML_METHODS = "add|put|valueOf|(empty|unmodifiable|synchronized|singleton)\\w*";

    private IOUtils() {
    }

    /**
     * Copies every byte of in to out until the end of in, then flushes out. Neither stream is closed, so a
     * zip entry or a statement parameter can go on being used after the copy.
     */
    public static void transferData(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        out.flush();
    }

    /**
     * Closes both streams, each on its own; null streams are skipped and close failures are logged only.
     */
    public static void closeStreams(InputStream in, OutputStream out) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException ex) {
                Log.warning(CLASS_NAME, "closeStreams", "Cannot close input stream: " + ex.getMessage());
            }
        }
        if (out != null) {
            try {
                out.close();
            } catch (IOException ex) {
                Log.warning(CLASS_NAME, "closeStreams", "Cannot close output stream: " + ex.getMessage());
            }
        }
    }

    /**
     * Reads bean XML as XMLEncoder writes it, closes in, and returns the same bytes for an XMLDecoder. XML that
     * names a class other than the platform's beans (com.indigo, com.aldavio, of this product only its data
     * beans), java.util and the java.lang value types, or that calls a method other than the encoder's add, put,
     * valueOf and collection factories, is refused before anything is decoded, with the IllegalArgumentException
     * that callers already meet as a decoding failure.
     */
    public static InputStream readBeanXml(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            transferData(in, bytes);
        } finally {
            in.close();
        }
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            factory.newSAXParser().parse(new ByteArrayInputStream(bytes.toByteArray()), new DefaultHandler() {
                private StringBuilder className;

                @Override
                public void startElement(String uri, String localName, String tag, Attributes attributes)
                        throws SAXException {
                    boolean allowed = BEAN_XML_TAGS.contains(tag);
                    for (int i = 0; i < attributes.getLength(); i++) {
                        String name = attributes.getQName(i);
                        String value = attributes.getValue(i);
                        allowed &= BEAN_XML_ATTRIBUTES.contains(name) && (!"class".equals(name) || isBeanXmlClass(value))
                                && (!"method".equals(name) || value.matches(BEAN_XML_METHODS));
                    }
                    if (!allowed) {
                        throw new SAXException("Element <" + tag + "> is not allowed in bean XML");
                    }
                    className = "class".equals(tag) ? new StringBuilder() : null;
                }

                @Override
                public void characters(char[] ch, int start, int length) {
                    if (className != null) {
                        className.append(ch, start, length);
                    }
                }

                @Override
                public void endElement(String uri, String localName, String tag) throws SAXException {
                    if (className != null && !isBeanXmlClass(className.toString().trim())) {
                        throw new SAXException("Class " + className + " is not allowed in bean XML");
                    }
                    className = null;
                }
            });
        } catch (SAXException e) {
            throw new IllegalArgumentException("Refused bean XML: " + e.getMessage(), e);
        } catch (ParserConfigurationException e) {
            throw new IllegalArgumentException("Refused bean XML: " + e.getMessage(), e);
        }
        return new ByteArrayInputStream(bytes.toByteArray());
    }

    private static boolean isBeanXmlClass(String name) {
        return name.matches("boolean|byte|char|short|int|long|float|double|java\\.beans\\.XMLDecoder"
                + "|java\\.lang\\.(String|Boolean|Byte|Character|Short|Integer|Long|Float|Double|Enum|Object)"
                + "|java\\.util\\.[\\w$]+|com\\.indigo\\..+|com\\.aldavio\\.deployment\\.data\\..+")
                || (name.startsWith("com.aldavio.") && !name.startsWith("com.aldavio.deployment."));
    }
}
