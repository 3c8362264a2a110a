package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

/** Stand-in for the game's window: only its keyboard, the key codes held now. */
public final class Window {
    public final Set<Integer> heldKeys = new HashSet<>();
}
