// Stand-in for the desktop game's TopPanel: the button positions the app moves (in pixels of a
// 1920-wide screen).
package com.megacrit.cardcrawl.ui.panels;

public class TopPanel {
    public static float TOP_RIGHT_PAD_X = 10.0f;
    public static float SETTINGS_X = 1850.0f;
    public static float DECK_X = 1770.0f;
    public static float MAP_X = 1690.0f;
}
