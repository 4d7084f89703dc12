/*
 * Builds one plain-text summary with two sections. The first lists the source users, each followed
 * by the paths of its workspace objects. The second lists the destination users with their paths.
 * The source map is written straight in. The target list holds maps that are first merged by user
 * key and then written. Both sections are joined by a separator line when both are present.
 */
package com.aldavio.deployment.gui.screen;

import com.aldavio.deployment.data.WorkspaceObject;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Formats the source and destination users with their sorted paths into one message.
 */
public class SidebarMsgFormatter implements IMessageFormatter {

    /**
     * Returns an empty string when both arguments are null. Each user block is the user key, then
     * one path per line, then a blank line. Source lists and merged target lists are sorted in
     * place, so the caller's lists are reordered.
     */
    public String format(Map<String, List<WorkspaceObject>> sourceMap, List<Object> target) {

        StringBuffer srcBuffer = null;
        if (sourceMap != null) {
            srcBuffer = new StringBuffer("Source user(s): " + NEW_LINE);
        }

        SidebarWOComparator comparator = new SidebarWOComparator();
        if (sourceMap != null) {
            for (Map.Entry<String, List<WorkspaceObject>> entry : sourceMap.entrySet()) {
                srcBuffer.append(entry.getKey());
                // Orders by path string in natural String order, for example "/a/z" before "/b".
                Collections.sort(entry.getValue(), comparator);
                for (WorkspaceObject obj : entry.getValue()) {
                    srcBuffer.append(NEW_LINE + obj.getPath());
                }
                srcBuffer.append(NEW_LINE);
                srcBuffer.append(NEW_LINE);
            }
        }
        StringBuffer destBuffer = null;
        if (target != null) {
            destBuffer = new StringBuffer("Destination user(s): " + NEW_LINE);
        }
        Map<String, List<String>> targetResultMap = new HashMap<String, List<String>>();

        if (target != null) {
            for (Object obj : target) {
                Map<String, List<String>> destMap = null;
                try {
                    // An element that is not a Map fails this cast and is skipped by the catch.
                    // Entries merged from earlier elements stay in the result.
                    destMap = (Map<String, List<String>>) obj;
                    for (Map.Entry<String, List<String>> entry : destMap.entrySet()) {

                        List<String> targetPaths = targetResultMap.get(entry.getKey());
                        // The first list seen for a user is stored as is, and later lists for that
                        // user are appended to it. For example, maps {u1:[a]} and {u1:[b]} give
                        // u1:[a, b], and the first caller's list is itself grown.
                        if (targetPaths != null) {
                            targetPaths.addAll(entry.getValue());
                            continue;
                        }
                        targetResultMap.put(entry.getKey(), entry.getValue());
                    }
                }
                catch (Exception e) {
                    // casting error ignore
                }
            }
        }

        // When target is null this map stays empty, so the null destBuffer is never touched here.
        for (Map.Entry<String, List<String>> entry : targetResultMap.entrySet()) {
            destBuffer.append(entry.getKey());
            Collections.sort(entry.getValue());
            for (String path : entry.getValue()) {
                destBuffer.append(NEW_LINE + path);
            }
            destBuffer.append(NEW_LINE);
            destBuffer.append(NEW_LINE);
        }

        StringBuffer finalMessage = new StringBuffer();
        // A created buffer always holds its header, so its length is never zero. A section
        // therefore appears whenever its argument was non-null, even with no entries. The
        // separator is added only when both sections appear.
        if (srcBuffer != null && srcBuffer.length() > 0) {
            finalMessage.append(srcBuffer);
            if (destBuffer != null && destBuffer.length() > 0) {
                finalMessage.append(NEW_LINE + "====================================" + NEW_LINE);
            }
        }
        if (destBuffer != null && destBuffer.length() > 0) {
            finalMessage.append(destBuffer);
        }
        return finalMessage.toString();
    }

    private class SidebarWOComparator implements Comparator<WorkspaceObject> {

        public int compare(WorkspaceObject o1, WorkspaceObject o2) {
            // A null path throws NullPointerException from String.compareTo.
            return o1.getPath().compareTo(o2.getPath());
        }

    }

}
