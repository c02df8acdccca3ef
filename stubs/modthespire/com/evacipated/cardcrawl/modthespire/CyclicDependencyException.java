// Stand-in for the mod loader's (ModTheSpire) CyclicDependencyException: mods that depend on each
// other in a loop.
package com.evacipated.cardcrawl.modthespire;

public class CyclicDependencyException extends Exception {
    public CyclicDependencyException(String message) {
        super(message);
    }
}
