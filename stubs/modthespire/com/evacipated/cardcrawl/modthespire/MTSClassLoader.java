// Stand-in for the mod loader's (ModTheSpire) MTSClassLoader: a URLClassLoader over the core
// patches and the mod jars that can also define classes changed by javassist.
package com.evacipated.cardcrawl.modthespire;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.ProtectionDomain;

import javassist.CannotCompileException;
import javassist.CtClass;

public class MTSClassLoader extends URLClassLoader {
    /**
     * The core patches come first, then urls (which may be null).
     */
    public MTSClassLoader(URL corePatchesUrl, URL[] urls, ClassLoader parent) {
        super(join(corePatchesUrl, urls), parent);
    }

    private static URL[] join(URL first, URL[] rest) {
        int count = rest == null ? 0 : rest.length;
        URL[] all = new URL[count + 1];
        all[0] = first;
        if (rest != null) {
            System.arraycopy(rest, 0, all, 1, count);
        }
        return all;
    }

    public void loadToClass(CtClass c) throws CannotCompileException, IOException {
        byte[] bytes = c.toBytecode();
        defineClassCustom(c.getName(), bytes, 0, bytes.length, null);
    }

    public Class<?> defineClassCustom(String name, byte[] b, int off, int len, ProtectionDomain pd) {
        return defineClass(name, b, off, len, pd);
    }
}
