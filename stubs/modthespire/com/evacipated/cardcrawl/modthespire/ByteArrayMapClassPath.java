// Stand-in for the mod loader's (ModTheSpire) ByteArrayMapClassPath: a javassist class path that
// serves class files held in memory.
package com.evacipated.cardcrawl.modthespire;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Map;

import javassist.ClassPath;

public class ByteArrayMapClassPath implements ClassPath {
    private final Map<String, byte[]> classes;

    /**
     * Keys are class names such as "a.b.C", values the class file bytes.
     */
    public ByteArrayMapClassPath(Map<String, byte[]> classes) {
        this.classes = classes;
    }

    @Override
    public InputStream openClassfile(String classname) {
        byte[] bytes = classes.get(classname);
        return bytes == null ? null : new ByteArrayInputStream(bytes);
    }

    @Override
    public URL find(String classname) {
        final byte[] bytes = classes.get(classname);
        if (bytes == null) {
            return null;
        }
        URLStreamHandler handler = new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) {
                return new URLConnection(url) {
                    @Override
                    public void connect() {
                    }

                    @Override
                    public InputStream getInputStream() {
                        return new ByteArrayInputStream(bytes);
                    }
                };
            }
        };
        try {
            return new URL("bytes", "", -1, "/" + classname.replace('.', '/') + ".class", handler);
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return "ByteArrayMapClassPath(" + classes.size() + " classes)";
    }
}
