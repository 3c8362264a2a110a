package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

/** Stand-in for the game's KeyMapping: a named binding to one key, its down state and its queued presses. */
public class KeyMapping {
    private final String name;
    private final InputConstants.Key key;
    private boolean down;
    private int clickCount;

    /**
     * This stub ignores the category argument, unlike the game's KeyMapping, which keeps it for
     * the controls screen.
     */
    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.name = name;
        this.key = new InputConstants.Key(type, keyCode);
    }

    public String getName() {
        return name;
    }

    public InputConstants.Key getKey() {
        return key;
    }

    public boolean isDown() {
        return down;
    }

    public void setDown(boolean down) {
        this.down = down;
    }

    public void click() {
        clickCount++;
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public enum Category {
        MOVEMENT
    }
}
