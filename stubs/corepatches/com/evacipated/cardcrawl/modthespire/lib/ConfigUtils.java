// Stand-in for the mod loader's (ModTheSpire) core patch ConfigUtils: only the config folder that
// the app sets by reflection.
package com.evacipated.cardcrawl.modthespire.lib;

public class ConfigUtils {
    public static String CONFIG_DIR;
}
