// Stand-in for the desktop game's AbstractPlayer: the card hover/drag state the app releases.
package com.megacrit.cardcrawl.characters;

public class AbstractPlayer {
    public boolean isHoveringCard;
    public boolean isDraggingCard;

    public void releaseCard() {
        isHoveringCard = false;
        isDraggingCard = false;
    }
}
