/*
 * Immutable holder for three results of creating patches: the compile class path URLs, the
 * sideloaded mod URLs and a ByteArrayMapClassPath of patch classes. Each is fixed at construction
 * and exposed through a getter.
 */
package com.evacipated.cardcrawl.modthespire.ex;

import com.evacipated.cardcrawl.modthespire.ByteArrayMapClassPath;

import java.net.URL;

public class CreatePatchResult {

    private final URL[] compileClassPathUrls;

    private final URL[] sideloadModUrls;

    private final ByteArrayMapClassPath patchesClassPatch;

    /**
     * The arrays are stored as given, so later changes the caller makes to them show through the
     * getters.
     */
    public CreatePatchResult(URL[] compileClassPathUrls, URL[] sideloadModUrls, ByteArrayMapClassPath patchesClassPatch) {
        this.compileClassPathUrls = compileClassPathUrls;
        this.sideloadModUrls = sideloadModUrls;
        this.patchesClassPatch = patchesClassPatch;
    }

    public URL[] getCompileClassPathUrls() {
        return compileClassPathUrls;
    }

    public URL[] getSideloadModUrls() {
        return sideloadModUrls;
    }

    public ByteArrayMapClassPath getPatchesClassPatch() {
        return patchesClassPatch;
    }
}
