/*
 * Stands in for the protection domain and code source lookups of a class whose protection domain
 * is null. getProtectionDomain returns a MockProtectionDomain wrapping such a class. getCodeSource
 * recognizes that wrapper and builds a CodeSource whose location comes from finding the class file
 * through resourceClassLoader. Every call logs its argument to standard output.
 */
package com.evacipated.cardcrawl.modthespire.ex;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;

public class ExClassUtils {

    /**
     * Shared by all callers; setResourceClassLoader replaces it for every later
     * getLocation(String) lookup.
     */
    private static ClassLoader resourceClassLoader = ExClassUtils.class.getClassLoader();

    public static void setResourceClassLoader(ClassLoader classLoader){
        resourceClassLoader = classLoader;
    }

    public static ProtectionDomain getProtectionDomain(Class<?> clz){
        System.out.println("ExClassUtils.getProtectionDomain " + clz);

        ProtectionDomain protectionDomain = clz.getProtectionDomain();
        if (protectionDomain == null){
            return new MockProtectionDomain(clz);
        }
        return protectionDomain;
    }

    public static URL getLocation(CodeSource codeSource){
        System.out.println("ExClassUtils.getLocation " + codeSource);
        return codeSource.getLocation();
    }

    public static URL getLocation(String clzName){
        System.out.println("ExClassUtils.getLocation " + clzName);
        // Returns null when the class file cannot be found through the current resource loader.
        URL resourceUrl = resourceClassLoader.getResource(clzName.replace(".", "/") + ".class");
        if (resourceUrl == null){
            System.err.println("ExClassUtils.getLocation " + clzName + " not found");
            return null;
        }

        // for a class inside a jar, cut the "!/..." part to get the jar location
        String fileUrl = resourceUrl.getFile();
        // For a jar resource, getFile drops the jar: scheme, so jar:file:/m/a.jar!/p/C.class gives
        // file:/m/a.jar!/p/C.class, and cutting at the last ! leaves file:/m/a.jar.
        int idx = fileUrl.lastIndexOf('!');
        if (idx >= 0){
            try {
                return new URL(fileUrl.substring(0, idx));
            }catch (MalformedURLException ex){
                throw new RuntimeException(ex);
            }
        }

        // A class outside a jar yields the URL of its .class file itself, not of its directory.
        return resourceUrl;
    }

    public static CodeSource getCodeSource(ProtectionDomain protectionDomain){

        System.out.println("ExClassUtils.getCodeSource " + protectionDomain);
        if (protectionDomain instanceof MockProtectionDomain){
            Class<?> clz = ((MockProtectionDomain) protectionDomain).getClz();
            // The location is null when the class file cannot be found, which gives a CodeSource
            // with no location.
            URL location = getLocation(clz.getName());
            return new CodeSource(location, (Certificate[]) null);
        }
        return protectionDomain.getCodeSource();
    }


    static class MockProtectionDomain extends ProtectionDomain {

        private final Class<?> clz;
        public MockProtectionDomain(Class<?> clz) {
            // No code source and no permissions; the wrapped class is all that getCodeSource
            // needs.
            super(null, null);
            this.clz = clz;
        }

        public Class<?> getClz() {
            return clz;
        }
    }
}
