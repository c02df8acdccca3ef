// Stand-in for the desktop game's Settings: only the flag the app reads.
package com.megacrit.cardcrawl.core;

public class Settings {
    public static boolean isMobile;
}
