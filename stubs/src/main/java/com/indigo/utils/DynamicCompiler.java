/* Stand-in for the trading platform's com.indigo.utils.DynamicCompiler: only the members the Deployment Manager
   calls. */
package com.indigo.utils;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

/**
 * Compiles single Java source files at run time with the JDK compiler (javax.tools). Keeps one static
 * classpath for the callers to set once and reuse.
 */
public final class DynamicCompiler {

    private static final String CLASS_NAME = DynamicCompiler.class.getName();

    private static URL[] classpath;

    private DynamicCompiler() {
    }

    public static synchronized URL[] getClasspath() {
        return classpath;
    }

    public static synchronized void setClasspath(URL[] cp) {
        classpath = cp;
    }

    /**
     * Compiles sourceFile into destDir against the given classpath.
     *
     * @return null on success, otherwise the compiler's messages
     */
    public static String compile(String sourceFile, URL[] cp, String destDir) throws IOException {
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        if (compiler == null) {
            return "No Java compiler available in this runtime";
        }
        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<JavaFileObject>();
        List<String> options = new ArrayList<String>();
        options.add("-d");
        options.add(destDir);
        if (cp != null && cp.length > 0) {
            options.add("-classpath");
            options.add(toPath(cp));
        }
        boolean ok;
        StandardJavaFileManager fileManager = compiler.getStandardFileManager(diagnostics, null, null);
        try {
            Iterable<? extends JavaFileObject> units = fileManager.getJavaFileObjects(new File(sourceFile));
            ok = compiler.getTask(null, fileManager, diagnostics, options, null, units).call();
        } finally {
            fileManager.close();
        }
        if (ok) {
            return null;
        }
        StringBuilder message = new StringBuilder();
        for (Diagnostic<? extends JavaFileObject> d : diagnostics.getDiagnostics()) {
            if (d.getKind() == Diagnostic.Kind.ERROR) {
                message.append("line ").append(d.getLineNumber()).append(": ")
                        .append(d.getMessage(Locale.getDefault())).append('\n');
            }
        }
        Log.error(CLASS_NAME, "compile", "Compilation of " + sourceFile + " failed: " + message);
        return message.length() == 0 ? "Compilation of " + sourceFile + " failed" : message.toString();
    }

    private static String toPath(URL[] cp) {
        StringBuilder path = new StringBuilder();
        for (URL url : cp) {
            if (path.length() > 0) {
                path.append(File.pathSeparator);
            }
            try {
                path.append(new File(url.toURI()).getPath());
            } catch (URISyntaxException | IllegalArgumentException ex) {
                path.append(url.getPath());
            }
        }
        return path.toString();
    }
}
