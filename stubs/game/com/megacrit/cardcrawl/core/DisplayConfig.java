// Stand-in for the desktop game's DisplayConfig: only the config folder the app sets.
package com.megacrit.cardcrawl.core;

import java.io.File;

public class DisplayConfig {
    public static File configDir;
}
