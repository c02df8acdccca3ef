// Stand-in for the app's game-side patch OffsetGameSettings: counts the calls the app makes after
// it moved the top panel's buttons.
package io.solrerix.game;

public class OffsetGameSettings {
    public static int actionCount;

    public static void action() {
        actionCount++;
    }
}
