/*
 * Reads ModInfo records for the chosen mod files, checks their IDs and dependencies, and orders
 * them. loadSelectedModInfos runs the steps in sequence: read each file, reject duplicate IDs and
 * missing required dependencies, sort through a GraphTS built from the dependency edges, then move
 * basemod to the front. getUrls turns an ordered ModInfo array into class path URLs, with the
 * patches directory appended last.
 */
package com.evacipated.cardcrawl.modthespire.ex;

import com.evacipated.cardcrawl.modthespire.CyclicDependencyException;
import com.evacipated.cardcrawl.modthespire.DuplicateModIDException;
import com.evacipated.cardcrawl.modthespire.GraphTS;
import com.evacipated.cardcrawl.modthespire.MissingDependencyException;
import com.evacipated.cardcrawl.modthespire.ModInfo;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ModInfoUtils {

    public static URL[] getUrls(String patchesPath, ModInfo[] modInfos) throws MalformedURLException {

        // Sized for every mod jar plus the patches path.
        List<URL> list = new ArrayList<>(modInfos.length + 1);
        for (ModInfo modInfo : modInfos) {
            list.add(modInfo.jarURL);
        }
        // The patches path goes through File, so a relative path resolves against the working
        // directory.
        URL patchPathURL = new File(patchesPath).toURI().toURL();
        list.add(patchPathURL);

        return list.toArray(new URL[0]);
    }
    /**
     * Load the ModInfos of the selected mod jars.
     */
    public static ModInfo[] loadSelectedModInfos(File[] modFiles) throws Exception {
        ModInfo[] modInfos = loadModBasicInfos(modFiles);
        // Checking must come first, because orderDependencies passes findDependencyIndex's result
        // to addEdge unguarded for required dependencies, and this check ensures each of them is
        // found.
        ModInfoUtils.checkDependencies(modInfos);
        modInfos = ModInfoUtils.orderDependencies(modInfos);

        // put `basemod` in front when it is not the first mod
        if (modInfos != null && modInfos.length > 0) {
            String firstModId = modInfos[0].ID;
            // Example: the order stslib, basemod, mymod becomes basemod, stslib, mymod, and the
            // other mods keep their relative order.
            if (!"basemod".equals(firstModId)) {
                System.out.println("The first mod is" + firstModId);
                int idx = -1;
                for (int i = 0; i < modInfos.length; i++) {
                    if (Objects.equals(modInfos[i].ID, "basemod")) {
                        idx = i;
                        break;
                    }
                }
                // Without a basemod entry, the sorted order is returned unchanged.
                if (idx < 0) {
                    System.out.println("base mod not found");
                    return modInfos;
                }
                ArrayList<ModInfo> reordered = new ArrayList<>();
                reordered.add(modInfos[idx]);
                for (ModInfo modInfo : modInfos) {
                    // Matching on the ID skips the entry already placed first; there can be only
                    // one, since duplicate IDs were rejected.
                    if (!Objects.equals(modInfo.ID, "basemod")) {
                        reordered.add(modInfo);
                    }
                }
                System.out.println("Reordered " + reordered);
                return reordered.toArray(new ModInfo[0]);
            }
        }
        return modInfos;
    }

    /**
     * Read the ModInfo data of the selected mod jar files.
     *
     * @param modFiles the selected mod files
     * @return array of modinfo object
     */
    public static ModInfo[] loadModBasicInfos(File[] modFiles) {
        ModInfo[] modInfos = new ModInfo[modFiles.length];
        for (int i = 0; i < modFiles.length; ++i) {
            // The result at index i belongs to modFiles[i].
            modInfos[i] = ModInfo.ReadModInfo(modFiles[i]);
        }
        return modInfos;
    }


    private static void checkDependencies(ModInfo[] modInfos) throws MissingDependencyException, DuplicateModIDException {
        Map<String, ModInfo> modIDMap = new HashMap<>();
        // Mods without an ID are left out of the duplicate check and can never satisfy a
        // dependency.
        for (ModInfo info : modInfos) {
            if (info.ID != null) {
                if (modIDMap.containsKey(info.ID)) {
                    // The exception carries both the first mod registered under the ID and the
                    // later one.
                    throw new DuplicateModIDException(modIDMap.get(info.ID), info);
                }
                modIDMap.put(info.ID, info);
            }
        }

        for (ModInfo info : modInfos) {
            // Only required dependencies are checked, so optional ones may be absent. The first
            // unmatched name throws, naming the mod that asked for it.
            for (String dependency : info.Dependencies) {
                boolean found = false;
                for (ModInfo innerInfo : modInfos) {
                    if (innerInfo.ID != null && innerInfo.ID.equals(dependency)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    throw new MissingDependencyException(info, dependency);
                }
            }
        }
    }

    private static int findDependencyIndex(ModInfo[] modInfos, String dependency) {
        for (int i = 0; i < modInfos.length; ++i) {
            // Null entries and null IDs are passed over; the first mod whose ID equals the name
            // wins, and -1 means none matched.
            if ((modInfos[i] != null) && (modInfos[i].ID != null)) {
                if (modInfos[i].ID.equals(dependency)) {
                    return i;
                }
            }
        }
        return -1;
    }

    private static ModInfo[] orderDependencies(ModInfo[] modInfos) throws CyclicDependencyException {
        GraphTS<ModInfo> graph = new GraphTS<>();

        // The edges below name mods by their position in modInfos, so vertices are added in that
        // same order.
        for (ModInfo modInfo : modInfos) {
            graph.addVertex(modInfo);
        }

        for (int i = 0; i < modInfos.length; ++i) {
            for (String dependency : modInfos[i].Dependencies) {
                // Each edge runs from the dependency's index to the dependent's index.
                graph.addEdge(findDependencyIndex(modInfos, dependency), i);
            }
            for (String dependency : modInfos[i].OptionalDependencies) {
                final int dependencyIndex = findDependencyIndex(modInfos, dependency);
                // An optional dependency that was not selected adds no edge.
                if (dependencyIndex != -1) {
                    graph.addEdge(dependencyIndex, i);
                }
            }
        }

        graph.tsortStable();

        // The result is read from graph.sortedArray, which tsortStable fills.
        return graph.sortedArray.toArray(new ModInfo[graph.sortedArray.size()]);
    }

}
