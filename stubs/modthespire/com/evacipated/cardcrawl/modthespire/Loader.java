// Stand-in for the mod loader's (ModTheSpire) Loader. The patching engine is not rebuilt: this
// runs the project's own pieces (ModInfoUtils, the ExLoaderAdapter it is handed, OutJar) through
// the LoaderStep progress, and applies no patches.
package com.evacipated.cardcrawl.modthespire;

import com.evacipated.cardcrawl.modthespire.ex.ExLoaderAdapter;
import com.evacipated.cardcrawl.modthespire.ex.LoaderStep;
import com.evacipated.cardcrawl.modthespire.ex.ModInfoUtils;
import com.evacipated.cardcrawl.modthespire.ex.ProgressPublish;

import java.io.File;
import java.net.URL;
import java.util.Collections;

public class Loader {
    public static ProgressPublish progress = new ProgressPublish(LoaderStep.class);
    public static boolean OPTION_BUST_ENUMS;
    public static String MTS_ANDROID_VERSION = "";
    public static ModInfo[] MODINFOS = new ModInfo[0];

    /**
     * A fresh progress (its listener is dropped) and no mods; the options keep their values.
     */
    public static void reset() {
        progress = new ProgressPublish(LoaderStep.class);
        MODINFOS = new ModInfo[0];
    }

    /**
     * Writes the patch jar outJar. allMods is not read: only the selected mods take part.
     */
    public static void createPatch(ExLoaderAdapter adapter, File[] allMods, File[] selectedMods,
                                   String stsJar, String corePatchesJar, String outJar) throws Exception {
        step(LoaderStep.LOAD_MODS_INFO, "Reading mod info of " + selectedMods.length + " mods");
        MODINFOS = ModInfoUtils.loadSelectedModInfos(selectedMods);
        printMods();
        URL[] urls = ModInfoUtils.getUrls(stsJar, MODINFOS);

        step(LoaderStep.LOAD_MODS_DATA, "Loading game and mod classes");
        MTSClassLoader loader = adapter.createPatchesLoader(new File(corePatchesJar).toURI().toURL(), urls);
        MTSClassPool pool = adapter.createClassPool(loader);
        pool.insertClassPath(stsJar);
        for (File mod : selectedMods) {
            pool.insertClassPath(mod.getPath());
        }

        // The stand-in applies no patches, so the pool's out-jar set stays as MTSClassPool hands it.
        step(LoaderStep.PATCH_ENUMS, "Enum patches: none applied by the stand-in");
        step(LoaderStep.INJECT_PATCHES, "Patches: none applied by the stand-in");
        step(LoaderStep.PATCH_OVERRIDES, "Override patches: none applied by the stand-in");

        step(LoaderStep.OUTPUT_PATCH, "Writing " + pool.getOutJarClasses().size() + " classes to " + outJar);
        OutJar.dumpJar(pool, outJar);
    }

    /**
     * Sets up the game's class loader as the thread's context loader; the mods' own
     * initialisers are not run by the stand-in.
     */
    public static void loadMods(ExLoaderAdapter adapter, File[] allMods, File[] selectedMods,
                                String stsJar, String corePatchesJar) throws Exception {
        step(LoaderStep.LOAD_MODS_INFO, "Reading mod info of " + selectedMods.length + " mods");
        MODINFOS = ModInfoUtils.loadSelectedModInfos(selectedMods);
        printMods();

        step(LoaderStep.PREPARE_GAME, "Preparing the game class loader");
        URL coreUrl = new File(corePatchesJar).toURI().toURL();
        MTSClassLoader loader = adapter.createGameLoader(coreUrl, ModInfoUtils.getUrls(stsJar, MODINFOS),
                Collections.<URL>emptyList());
        Thread.currentThread().setContextClassLoader(loader);

        step(LoaderStep.UPDATE_GAME_SETTING, "Updating game settings");
        step(LoaderStep.INIT_MODS, "Initializing mods");
    }

    private static void step(LoaderStep step, String line) {
        progress.setStep(step);
        System.out.println(line);
    }

    private static void printMods() {
        for (ModInfo info : MODINFOS) {
            System.out.println(" - " + info.ID + " (" + info.ModVersion + ") " + info.jarURL);
        }
    }
}
