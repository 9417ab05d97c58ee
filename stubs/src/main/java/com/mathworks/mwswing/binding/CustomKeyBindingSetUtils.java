/*
 * Stand-in for MathWorks' mwswing key-binding library (outside code): custom sets in files.
 */
package com.mathworks.mwswing.binding;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

public final class CustomKeyBindingSetUtils {

    private CustomKeyBindingSetUtils() {
    }

    /** Reads the set in <b>file</b> and registers it with the manager under the file's path. */
    public static CustomKeyBindingSet readFromFile(File file, KeyBindingManager manager) throws ReadWriteException {
        try (InputStream in = new FileInputStream(file)) {
            CustomKeyBindingSet set = new CustomKeyBindingSetReader(null, file.getPath(), in, manager).getKeyBindingSet();
            manager.registerCustomKeyBindingSet(set);
            return set;
        } catch (IOException e) {
            throw new ReadWriteException("Unable to read " + file, e);
        }
    }

    /** Writes the bindings of <b>set</b> to <b>file</b> under the given name. */
    public static void writeToFile(File file, CustomKeyBindingSet set, String name) throws ReadWriteException {
        try (Writer out = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<KeyBindingSet name=\"" + escape(name) + "\">\n");
            for (Map.Entry<String, List<KeyStrokeList>> action : set.fBindings.entrySet()) {
                out.write("  <Action id=\"" + escape(action.getKey()) + "\">");
                for (KeyStrokeList keys : action.getValue()) {
                    out.write("<Binding>" + keys + "</Binding>");
                }
                out.write("</Action>\n");
            }
            out.write("</KeyBindingSet>\n");
        } catch (IOException e) {
            throw new ReadWriteException("Unable to write " + file, e);
        }
    }

    public static void writeModifiedDefaultToFile(File file, CustomKeyBindingSet set) throws ReadWriteException {
        writeToFile(file, set, set.getName());
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
