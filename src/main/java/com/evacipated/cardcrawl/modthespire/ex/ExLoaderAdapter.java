/*
 * Supplies the version strings and builds the class loaders and the class pool used to load the
 * game and its patches. Both loaders are MTSClassLoader instances whose parent is the loader that
 * loaded this class. createClassPool wraps a given loader in an MTSClassPool.
 */
package com.evacipated.cardcrawl.modthespire.ex;

import com.evacipated.cardcrawl.modthespire.MTSClassLoader;
import com.evacipated.cardcrawl.modthespire.MTSClassPool;

import java.io.IOException;
import java.net.URL;
import java.util.List;

public class ExLoaderAdapter {
    /**
     * These fields are public, static and not final, so any code can replace the values, and the
     * getters then return the new ones.
     */
    public static String MTS_VERSION = "3.30.3";
    public static String VERSION_NUM = "[V2.3.4] (12-18-2022)";

    public String gameVersion(){
        return VERSION_NUM;
    }

    public String mtsVersion(){
        return MTS_VERSION;
    }

    public MTSClassLoader createGameLoader(URL desktopJarURL, URL[] gameUrls, List<URL> sideloadModUrls) throws IOException, IllegalAccessException {
        return new MTSClassLoader(desktopJarURL, gameUrls, ExLoaderAdapter.class.getClassLoader());
    }

    public MTSClassLoader createPatchesLoader(URL gameURL, URL[] modUrls) throws IOException, IllegalAccessException {
        return new MTSClassLoader(gameURL, modUrls, ExLoaderAdapter.class.getClassLoader());
    }

    public MTSClassPool createClassPool(MTSClassLoader classLoader) {
        return new MTSClassPool(classLoader);
    }
}
