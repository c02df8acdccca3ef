// Stand-in for the mod loader's (ModTheSpire) DuplicateModIDException: two selected mods share an
// id.
package com.evacipated.cardcrawl.modthespire;

public class DuplicateModIDException extends Exception {
    public DuplicateModIDException(ModInfo first, ModInfo second) {
        super("Duplicate mod id '" + first.ID + "' in " + first.jarURL + " and " + second.jarURL);
    }
}
