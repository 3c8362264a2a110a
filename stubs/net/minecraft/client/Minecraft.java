package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;

/** Stand-in for the game client: its player, level, open screen, options and window, nothing that runs. */
public class Minecraft {
    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public final Options options = new Options();
    private final Window window = new Window();

    public Window getWindow() {
        return window;
    }
}
