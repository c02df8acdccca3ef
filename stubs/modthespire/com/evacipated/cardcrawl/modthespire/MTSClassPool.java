// Stand-in for the mod loader's (ModTheSpire) MTSClassPool: the javassist pool the patches are
// applied in; it also collects the classes that go into the patch jar.
package com.evacipated.cardcrawl.modthespire;

import java.util.LinkedHashSet;
import java.util.Set;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.LoaderClassPath;

public class MTSClassPool extends ClassPool {
    private final Set<CtClass> outJarClasses = new LinkedHashSet<>();

    public MTSClassPool(MTSClassLoader loader) {
        super(null);
        appendSystemPath();
        appendClassPath(new LoaderClassPath(loader));
    }

    /**
     * The classes the loader changed, in the order they were added.
     */
    public Set<CtClass> getOutJarClasses() {
        return outJarClasses;
    }
}
