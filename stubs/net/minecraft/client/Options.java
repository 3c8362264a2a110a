package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import org.lwjgl.glfw.GLFW;

/** Stand-in for the game's options: the movement key mappings at their default keys and the sprint double-tap window. */
public class Options {
    public final KeyMapping keyUp = movement("key.forward", GLFW.GLFW_KEY_W);
    public final KeyMapping keyDown = movement("key.back", GLFW.GLFW_KEY_S);
    public final KeyMapping keyLeft = movement("key.left", GLFW.GLFW_KEY_A);
    public final KeyMapping keyRight = movement("key.right", GLFW.GLFW_KEY_D);
    public final KeyMapping keyShift = movement("key.sneak", GLFW.GLFW_KEY_LEFT_SHIFT);
    public final KeyMapping keySprint = movement("key.sprint", GLFW.GLFW_KEY_LEFT_CONTROL);

    private static KeyMapping movement(String name, int keyCode) {
        return new KeyMapping(name, InputConstants.Type.KEYSYM, keyCode, KeyMapping.Category.MOVEMENT);
    }

    /** Ticks within which a second forward tap starts sprinting. */
    public Supplier<Integer> sprintWindow() {
        return () -> 7;
    }

    /** The game's own mappings followed by those that mods registered. */
    public List<KeyMapping> keyMappings() {
        List<KeyMapping> mappings = new ArrayList<>(List.of(keyUp, keyDown, keyLeft, keyRight, keyShift, keySprint));
        mappings.addAll(KeyMappingHelper.REGISTERED);
        return mappings;
    }
}
