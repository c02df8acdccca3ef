// Stand-in for the desktop game's AbstractDungeon: only the current player (null outside a run).
package com.megacrit.cardcrawl.dungeons;

import com.megacrit.cardcrawl.characters.AbstractPlayer;

public class AbstractDungeon {
    public static AbstractPlayer player;
}
