/*
 * Unlike the game's Main, which starts the client from command-line options, this stub ignores its
 * arguments and drives a bare client from text commands.
 */
package net.minecraft.client.main;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * Stand-in for the game client started with Fabric: loads the mod named by fabric.mod.json, then reads one
 * command a line (join, leave, press KEY, release KEY, screen, close, tick [N]) and feeds the mod keys and ticks.
 */
public final class Main {
    private static final Map<String, Integer> KEYS = Map.of("w", GLFW.GLFW_KEY_W, "a", GLFW.GLFW_KEY_A,
            "s", GLFW.GLFW_KEY_S, "d", GLFW.GLFW_KEY_D, "v", GLFW.GLFW_KEY_V,
            "shift", GLFW.GLFW_KEY_LEFT_SHIFT, "ctrl", GLFW.GLFW_KEY_LEFT_CONTROL);

    private final Minecraft client = new Minecraft();
    private final PrintStream out;

    public Main(PrintStream out) {
        this.out = out;
    }

    public static void main(String[] args) throws IOException, ReflectiveOperationException {
        loadMod(System.out);
        Main main = new Main(System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            main.run(line.trim());
        }
    }

    /** Loads the mod as Fabric would: its language, then each client entrypoint, once; lists its key mappings. */
    public static void loadMod(PrintStream out) throws IOException, ReflectiveOperationException {
        // Fabric Loader reads this manifest and the game loads languages through its resources;
        // this stub does both by hand.
        JsonObject mod = readJson("fabric.mod.json");
        JsonObject language = readJson("assets/" + mod.get("id").getAsString() + "/lang/en_us.json");
        language.entrySet().forEach(entry -> Component.LANGUAGE.put(entry.getKey(), entry.getValue().getAsString()));
        for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray("client")) {
            Class<?> type = Class.forName(entrypoint.getAsString());
            ((ClientModInitializer) type.getDeclaredConstructor().newInstance()).onInitializeClient();
        }
        for (KeyMapping mapping : KeyMappingHelper.REGISTERED) {
            int keyCode = KeyMappingHelper.getBoundKeyOf(mapping).getValue();
            String key = KEYS.entrySet().stream().filter(entry -> entry.getValue() == keyCode)
                    .map(Map.Entry::getKey).findFirst().orElse(String.valueOf(keyCode));
            out.println("key mapping: " + Component.translatable(mapping.getName()).getString() + " = " + key.toUpperCase());
        }
    }

    private static JsonObject readJson(String resource) throws IOException {
        InputStream stream = Main.class.getClassLoader().getResourceAsStream(resource);
        if (stream == null) {
            throw new IOException("missing on the classpath: " + resource);
        }
        try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, JsonObject.class);
        }
    }

    public void run(String line) {
        String[] words = line.split("\\s+");
        switch (words[0]) {
            case "join" -> {
                client.player = new LocalPlayer(out);
                client.level = new ClientLevel();
            }
            case "leave" -> {
                client.player = null;
                client.level = null;
            }
            case "screen" -> client.screen = new Screen();
            case "close" -> client.screen = null;
            case "press", "release" -> key(words, words[0].equals("press"));
            case "tick" -> {
                if (words.length > 1 && !words[1].matches("\\d{1,6}")) {
                    out.println("unknown tick count: " + words[1]);
                } else {
                    tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
                }
            }
            case "" -> {
            }
            default -> out.println("unknown command: " + line);
        }
    }

    private void key(String[] words, boolean press) {
        String name = words.length > 1 ? words[1] : "";
        Integer keyCode = KEYS.get(name);
        if (keyCode == null) {
            out.println("unknown key: " + name);
            return;
        }
        if (press) {
            client.getWindow().heldKeys.add(keyCode);
        } else {
            client.getWindow().heldKeys.remove(keyCode);
        }
        for (KeyMapping mapping : client.options.keyMappings()) {
            if (KeyMappingHelper.getBoundKeyOf(mapping).getValue() == keyCode) {
                mapping.setDown(press);
                if (press) {
                    mapping.click();
                }
            }
        }
    }

    private void tick(int count) {
        for (int i = 0; i < count; i++) {
            // Only the mod's end-of-tick callbacks run here. The game's own tick, which would
            // update the player's sprint and sneak state from the keys, does not happen. The flags
            // printed are therefore only what the mod set.
            ClientTickEvents.END_CLIENT_TICK.invoke(client);
        }
        Options options = client.options;
        List<String> down = new ArrayList<>();
        KeyMapping[] mappings = {options.keyUp, options.keyDown, options.keyLeft, options.keyRight, options.keyShift, options.keySprint};
        String[] names = {"forward", "back", "left", "right", "sneak", "sprint"};
        for (int i = 0; i < mappings.length; i++) {
            if (mappings[i].isDown()) {
                down.add(names[i]);
            }
        }
        LocalPlayer player = client.player;
        out.println("down: " + down + ", sprinting: " + (player != null && player.isSprinting())
                + ", sneaking: " + (player != null && player.isShiftKeyDown()));
    }
}
