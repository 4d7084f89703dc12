/* Stand-in for the trading platform's com.aldavio.library.filesystem.FileObject: only the members the Deployment
 * Manager calls. */
package com.aldavio.library.filesystem;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A file of the server, by absolute path, with a bag of attributes.
 */
public class FileObject implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Keys of the attributes the server fills in.
     */
    public static class DefaultAttributes {
        public static final String NAME = "name";
        public static final String IS_FOLDER = "isFolder";
        public static final String FILE_SIZE = "fileSize";
        public static final String LAST_MODIFIED_TIME = "lastModifiedTime";
    }

    private final String path;

    private final Map<String, Object> attributes = new HashMap<String, Object>();

    public FileObject(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return new File(path).getName();
    }

    public void addAttribute(String name, Object value) {
        attributes.put(name, value);
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    @Override
    public String toString() {
        return path;
    }
}
