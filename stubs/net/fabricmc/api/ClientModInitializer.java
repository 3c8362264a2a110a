package net.fabricmc.api;

/** Stand-in for Fabric Loader's client entrypoint, which the client calls once after loading the mod. */
public interface ClientModInitializer {
    void onInitializeClient();
}
