/*
 * Zips a folder tree with Zipper, extracts it into another folder and compares the two trees entry
 * by entry. content maps each relative path to its bytes, with a folder as a key ending in "/" and
 * a null value. This way empty folders and zero-length files are compared too.
 */
package com.aldavio.deployment.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.Deflater;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipperTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void zipAndExtractKeepsFolderContent() throws IOException {
        File root = tmp.newFolder("users");
        write(new File(root, "alice/config.xml"), "<config name=\"a\"/>".getBytes(StandardCharsets.UTF_8));
        write(new File(root, "alice/views/v1.txt"), "first view".getBytes(StandardCharsets.UTF_8));
        // Byte i is i*31 cut to 8 bits, e.g. i=9 gives 279, stored as 23; since 31 is odd the
        // pattern repeats every 256 bytes.
        byte[] big = new byte[50000];
        for (int i = 0; i < big.length; i++) {
            big[i] = (byte) (i * 31);
        }
        write(new File(root, "bob/data.bin"), big);
        // A zero-length file at the top level of the tree.
        write(new File(root, "deploymentMarkFile"), new byte[0]);
        // An empty folder has no file entries, so it is also checked on its own after extraction.
        assertTrue(new File(root, "carol/empty").mkdirs());

        File zip = new File(tmp.getRoot(), "users.zip");
        new Zipper(zip).makeZip(root, Deflater.BEST_COMPRESSION);
        File out = tmp.newFolder("out");
        new Zipper(zip).extractZip(out);

        // Extraction recreates the zipped folder under its own name, out/users.
        File extracted = new File(out, "users");
        Map<String, byte[]> expected = content(root, "");
        Map<String, byte[]> actual = content(extracted, "");
        // Equal key sets catch missing or extra entries; assertArrayEquals accepts the null values
        // of folders.
        assertEquals(expected.keySet(), actual.keySet());
        for (String name : expected.keySet()) {
            assertArrayEquals(name, expected.get(name), actual.get(name));
        }
        assertTrue(new File(extracted, "carol/empty").isDirectory());
    }

    private static void write(File file, byte[] data) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
    }

    /** Relative path -> bytes for files, null for directories. */
    private static Map<String, byte[]> content(File dir, String prefix) throws IOException {
        Map<String, byte[]> map = new TreeMap<String, byte[]>();
        for (File f : dir.listFiles()) {
            String name = prefix + f.getName();
            if (f.isDirectory()) {
                map.put(name + "/", null);
                map.putAll(content(f, name + "/"));
            } else {
                map.put(name, Files.readAllBytes(f.toPath()));
            }
        }
        return map;
    }
}
