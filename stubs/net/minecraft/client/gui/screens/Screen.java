package net.minecraft.client.gui.screens;

/** Stand-in for a game screen: open or not, nothing more. */
public class Screen {
}
