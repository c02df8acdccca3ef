// Stand-in for the desktop game's CardCrawlGame (the game is a host that is not rebuilt): a libGDX
// ApplicationListener that only counts its lifecycle calls and draws nothing.
package com.megacrit.cardcrawl.core;

import com.badlogic.gdx.ApplicationListener;

public class CardCrawlGame implements ApplicationListener {
    public final String configDir;
    public boolean created;
    public boolean paused;
    public boolean disposed;
    public int width;
    public int height;
    public long frames;

    public CardCrawlGame(String configDir) {
        this.configDir = configDir;
    }

    @Override
    public void create() {
        created = true;
    }

    @Override
    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void render() {
        frames++;
    }

    @Override
    public void pause() {
        paused = true;
    }

    @Override
    public void resume() {
        paused = false;
    }

    @Override
    public void dispose() {
        disposed = true;
    }
}
