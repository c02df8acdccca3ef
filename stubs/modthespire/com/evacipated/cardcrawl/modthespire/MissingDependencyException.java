// Stand-in for the mod loader's (ModTheSpire) MissingDependencyException: a selected mod needs a
// mod that is not selected.
package com.evacipated.cardcrawl.modthespire;

public class MissingDependencyException extends Exception {
    public MissingDependencyException(ModInfo mod, String dependency) {
        super("Unable to find dependency '" + dependency + "' for mod '" + mod.ID + "'");
    }
}
