package net.minecraft.client.multiplayer;

/** Stand-in for the game's loaded world: present or not, nothing more. */
public class ClientLevel {
}
