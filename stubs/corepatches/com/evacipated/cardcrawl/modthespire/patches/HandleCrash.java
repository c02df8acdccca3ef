// Stand-in for the mod loader's (ModTheSpire) core patch HandleCrash: holds the game's crash, which
// the app reads by reflection when the game exits.
package com.evacipated.cardcrawl.modthespire.patches;

public class HandleCrash {
    public static Throwable crash;
}
