// Stand-in for the desktop game's ScrollInputProcessor: an input processor that handles nothing.
package com.megacrit.cardcrawl.helpers.input;

import com.badlogic.gdx.InputProcessor;

public class ScrollInputProcessor implements InputProcessor {
    @Override
    public boolean keyDown(int keycode) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    /**
     * This returns false and records nothing. The game's processor turns wheel movement into its
     * scroll-up and scroll-down input.
     */
    @Override
    public boolean scrolled(int amount) {
        return false;
    }
}
