// Stand-in for the bundled BaseMod mod's WhatMod: only the switch the app turns off by reflection.
package basemod.patches.whatmod;

public class WhatMod {
    public static boolean enabled = true;
}
