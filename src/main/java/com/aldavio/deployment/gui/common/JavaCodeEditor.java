package com.aldavio.deployment.gui.common;

import com.jidesoft.editor.CodeEditor;

/**
 * Code editor used to show Java sources held in workspace objects (custom-column formulas and
 * ".java" filters). Callers set the text and make it read-only; the editor scrolls by itself.
 */
public class JavaCodeEditor extends CodeEditor
{
    private static final long serialVersionUID = 1L;

    public JavaCodeEditor()
    {
        super();
        setName("Java");
    }
}
