package net.minecraft.client.player;

import java.io.PrintStream;
import net.minecraft.network.chat.Component;

/** Stand-in for the game's player: its sneak and sprint flags, and an overlay that prints each message. */
public class LocalPlayer {
    private final PrintStream overlay;
    private boolean shiftKeyDown;
    private boolean sprinting;

    public LocalPlayer(PrintStream overlay) {
        this.overlay = overlay;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public void sendOverlayMessage(Component message) {
        overlay.println("overlay: " + message.getString());
    }
}
