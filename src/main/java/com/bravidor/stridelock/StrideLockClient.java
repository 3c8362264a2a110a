/*
 * Latches the player's movement keys while the toggle key is on, so the player keeps walking,
 * sprinting or sneaking without holding keys. At the end of each client tick it reads the real
 * keyboard state, turns fresh presses into changes of the latched direction, sneak and sprint,
 * then forces the matching key mappings down. The forcing flags record which mappings were
 * overwritten, so releaseInputs clears only those and leaves any key the player is physically
 * holding pressed. All state lives in static fields shared by the tick callback and toggle.
 */
package com.bravidor.stridelock;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public final class StrideLockClient implements ClientModInitializer {
    public static final String MOD_ID = "stridelock";

    /**
     * Registered when the class loads, with V as the default key in the movement category; its
     * clicks are drained in the tick callback.
     */
    private static final KeyMapping TOGGLE_STRIDE_LOCK = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.stridelock.toggle",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_V,
            KeyMapping.Category.MOVEMENT
    ));

    private static boolean autoMoving;
    private static boolean sprintMode;
    private static Direction movementDirection = Direction.FORWARD;
    private static boolean sneakMode;
    /**
     * Each forcing flag is set when its mapping is overwritten and cleared by releaseInputs, so a
     * release never touches a mapping this class did not press.
     */
    private static boolean forcingMovementState;
    private static boolean forcingSneakState;
    private static boolean forcingSprintState;

    /**
     * Incremented on every end tick, even while disabled, so double-tap gaps are measured in real
     * client ticks.
     */
    private static int clientTickCounter;
    // Far in the past, so the first forward tap never counts as a double tap.
    private static int lastForwardTapTick = Integer.MIN_VALUE / 4;
    /**
     * Physical key states from the last processed tick, used to detect fresh presses; the sprint
     * key is not stored because it is read as held, not as an edge.
     */
    private static boolean previousPhysicalForwardDown;
    private static boolean previousPhysicalBackwardDown;
    private static boolean previousPhysicalLeftDown;
    private static boolean previousPhysicalRightDown;
    private static boolean previousPhysicalSneakDown;

    @Override
    public void onInitializeClient() {
        ClientTickEvents.END_CLIENT_TICK.register(StrideLockClient::onEndClientTick);
    }

    private static void onEndClientTick(Minecraft client) {
        clientTickCounter++;

        // Drains every queued click, so two clicks in one tick turn the lock on and then off
        // again.
        while (TOGGLE_STRIDE_LOCK.consumeClick()) {
            toggle(client);
        }

        if (client.player == null || client.level == null) {
            // Leaving the world resets all latched state, so the lock starts off in the next
            // world.
            disable(client);
            return;
        }

        if (!autoMoving) {
            releaseInputs(client);
            return;
        }

        if (client.screen != null) {
            // An open screen releases the keys but keeps the latched state, so closing the screen
            // resumes the same movement.
            releaseInputs(client);
            return;
        }

        PhysicalInputs physicalInputs = readPhysicalInputs(client);
        // Snapshots taken so the overlay message appears only when direction, sprint or sneak
        // actually changed this tick.
        Direction previousDirection = movementDirection;
        boolean previousSprintMode = sprintMode;
        boolean previousSneakMode = sneakMode;

        // Order matters: direction and sneak are settled first, sprint is then decided from them,
        // and the sprint key is forced last so it matches the final sprintMode.
        updateLatchedState(physicalInputs);
        applyMovementState(client);
        applySneakState(client);
        updateSprintState(client, physicalInputs);
        applySprintState(client);

        if (previousDirection != movementDirection || previousSprintMode != sprintMode || previousSneakMode != sneakMode) {
            showCurrentState(client);
        }

        // Must run after updateSprintState, because the double-tap check compares against last
        // tick's forward state; storing it earlier would hide every fresh forward press.
        rememberPhysicalInputs(physicalInputs);
    }

    private static void toggle(Minecraft client) {
        if (autoMoving) {
            disable(client);
            showStatus(client, Component.translatable("message.stridelock.disabled"));
            return;
        }

        // Enabling with no player does nothing; disabling above works without one.
        if (client.player == null) {
            return;
        }

        captureMovementState(client);
        sneakMode = client.player.isShiftKeyDown() || client.options.keyShift.isDown();
        // Sprint is latched only when not sneaking, because sneaking and sprinting are kept
        // mutually exclusive.
        sprintMode = !sneakMode && (client.player.isSprinting() || client.options.keySprint.isDown());
        autoMoving = true;

        PhysicalInputs physicalInputs = readPhysicalInputs(client);
        // Storing the keys held at toggle time stops them from counting as fresh presses on the
        // next tick; a held forward key counts as the first tap, so one more tap within the sprint
        // window starts running.
        rememberPhysicalInputs(physicalInputs);
        if (physicalInputs.forward()) {
            lastForwardTapTick = clientTickCounter;
        }

        showCurrentState(client);
    }

    private static void disable(Minecraft client) {
        // Called before sprintMode is cleared, so releaseInputs still sees that sprinting was
        // latched and stops it.
        releaseInputs(client);
        autoMoving = false;
        sprintMode = false;
        movementDirection = Direction.FORWARD;
        sneakMode = false;
        previousPhysicalForwardDown = false;
        previousPhysicalBackwardDown = false;
        previousPhysicalLeftDown = false;
        previousPhysicalRightDown = false;
        previousPhysicalSneakDown = false;
        // Reset so a tap from before disabling can never pair with a later one.
        lastForwardTapTick = Integer.MIN_VALUE / 4;
    }

    private static void releaseInputs(Minecraft client) {
        if (forcingMovementState) {
            // A forced key the player is physically holding stays down, so turning the lock off
            // while holding forward keeps walking.
            releaseIfNotPhysicallyPressed(client, client.options.keyUp);
            releaseIfNotPhysicallyPressed(client, client.options.keyDown);
            releaseIfNotPhysicallyPressed(client, client.options.keyLeft);
            releaseIfNotPhysicallyPressed(client, client.options.keyRight);
            forcingMovementState = false;
        }

        if (client.player != null && sprintMode) {
            client.player.setSprinting(false);
        }

        if (forcingSprintState) {
            releaseIfNotPhysicallyPressed(client, client.options.keySprint);
            forcingSprintState = false;
        }

        if (forcingSneakState) {
            releaseIfNotPhysicallyPressed(client, client.options.keyShift);
            if (client.player != null) {
                client.player.setShiftKeyDown(false);
            }
            forcingSneakState = false;
        }
    }

    /**
     * Priority is forward, backward, left, right; with nothing held it defaults to forward.
     * Holding left and backward together gives BACKWARD.
     */
    private static void captureMovementState(Minecraft client) {
        boolean forward = isMovementPressed(client, client.options.keyUp);
        boolean backward = isMovementPressed(client, client.options.keyDown);
        boolean left = isMovementPressed(client, client.options.keyLeft);
        boolean right = isMovementPressed(client, client.options.keyRight);

        if (forward) {
            movementDirection = Direction.FORWARD;
        } else if (backward) {
            movementDirection = Direction.BACKWARD;
        } else if (left) {
            movementDirection = Direction.LEFT;
        } else if (right) {
            movementDirection = Direction.RIGHT;
        } else {
            movementDirection = Direction.FORWARD;
        }
    }

    private static boolean isMovementPressed(Minecraft client, KeyMapping keyMapping) {
        // Counts either the mapping's current state or the raw keyboard key.
        return keyMapping.isDown() || isPhysicalKeyDown(client, keyMapping);
    }

    private static void applyMovementState(Minecraft client) {
        // Exactly one of the four movement mappings ends up down each tick.
        client.options.keyUp.setDown(movementDirection == Direction.FORWARD);
        client.options.keyDown.setDown(movementDirection == Direction.BACKWARD);
        client.options.keyLeft.setDown(movementDirection == Direction.LEFT);
        client.options.keyRight.setDown(movementDirection == Direction.RIGHT);
        forcingMovementState = true;
    }

    private static void applySneakState(Minecraft client) {
        client.options.keyShift.setDown(sneakMode);
        client.player.setShiftKeyDown(sneakMode);
        forcingSneakState = true;
    }

    private static void updateSprintState(Minecraft client, PhysicalInputs physicalInputs) {
        // Sprint can start only while walking forward and not sneaking, via the held sprint key or
        // a double tap; when the sprint key is held the double-tap check is skipped, so that press
        // does not update the tap tick.
        if (!sneakMode && !sprintMode && movementDirection == Direction.FORWARD
                && (physicalInputs.sprint() || didDoubleTapForwardToSprint(client, physicalInputs.forward()))) {
            sprintMode = true;
        }

        // The player's sprint flag is resynced every tick, so anything that stops sprinting is
        // overridden on the next tick.
        if (sprintMode && !client.player.isSprinting()) {
            client.player.setSprinting(true);
        } else if (!sprintMode && client.player.isSprinting()) {
            client.player.setSprinting(false);
        }
    }

    private static void applySprintState(Minecraft client) {
        client.options.keySprint.setDown(sprintMode);
        // When not sprinting, the flag stays false, so releaseInputs leaves the sprint key alone.
        forcingSprintState = sprintMode;
    }

    private static void updateLatchedState(PhysicalInputs physicalInputs) {
        boolean forwardPressedThisTick = physicalInputs.forward() && !previousPhysicalForwardDown;
        boolean backwardPressedThisTick = physicalInputs.backward() && !previousPhysicalBackwardDown;
        boolean leftPressedThisTick = physicalInputs.left() && !previousPhysicalLeftDown;
        boolean rightPressedThisTick = physicalInputs.right() && !previousPhysicalRightDown;
        boolean sneakPressedThisTick = physicalInputs.sneak() && !previousPhysicalSneakDown;

        // A sneak tap flips sneak mode, and turning sneak on cancels sprint.
        if (sneakPressedThisTick) {
            sneakMode = !sneakMode;
            if (sneakMode) {
                sprintMode = false;
            }
        }

        // While sprinting the direction is locked; tapping the opposite key stops the sprint but
        // keeps the direction. For example, sprinting forward and tapping backward falls back to
        // walking forward.
        if (sprintMode) {
            if ((movementDirection == Direction.FORWARD && backwardPressedThisTick)
                    || (movementDirection == Direction.BACKWARD && forwardPressedThisTick)) {
                sprintMode = false;
            }
        } else {
            // A fresh press changes direction unless its opposite key is also held. Walking
            // forward and tapping left gives LEFT.
            if (forwardPressedThisTick && !physicalInputs.backward()) {
                movementDirection = Direction.FORWARD;
            } else if (backwardPressedThisTick && !physicalInputs.forward()) {
                movementDirection = Direction.BACKWARD;
            } else if (leftPressedThisTick && !physicalInputs.right()) {
                movementDirection = Direction.LEFT;
            } else if (rightPressedThisTick && !physicalInputs.left()) {
                movementDirection = Direction.RIGHT;
            }
        }

        // Sideways movement can still turn forward or backward while sprint is latched, since
        // toggle may latch sprint with a sideways direction.
        if (movementDirection == Direction.LEFT || movementDirection == Direction.RIGHT) {
            if (forwardPressedThisTick && !physicalInputs.backward()) {
                movementDirection = Direction.FORWARD;
            } else if (backwardPressedThisTick && !physicalInputs.forward()) {
                movementDirection = Direction.BACKWARD;
            }
        }
    }

    private static boolean didDoubleTapForwardToSprint(Minecraft client, boolean physicalForwardDown) {
        // Only a fresh press counts. With the tap recorded at tick 100 and a window of 7, a press
        // at tick 105 gives 5, which is within 7, so sprint starts; each fresh press becomes the
        // new reference tick.
        boolean pressedThisTick = physicalForwardDown && !previousPhysicalForwardDown;
        if (!pressedThisTick) {
            return false;
        }

        int sprintWindow = client.options.sprintWindow().get();
        boolean doubleTapped = clientTickCounter - lastForwardTapTick <= sprintWindow;
        lastForwardTapTick = clientTickCounter;
        return doubleTapped;
    }

    private static void rememberPhysicalInputs(PhysicalInputs physicalInputs) {
        previousPhysicalForwardDown = physicalInputs.forward();
        previousPhysicalBackwardDown = physicalInputs.backward();
        previousPhysicalLeftDown = physicalInputs.left();
        previousPhysicalRightDown = physicalInputs.right();
        previousPhysicalSneakDown = physicalInputs.sneak();
    }

    private static PhysicalInputs readPhysicalInputs(Minecraft client) {
        return new PhysicalInputs(
                isPhysicalKeyDown(client, client.options.keyUp),
                isPhysicalKeyDown(client, client.options.keyDown),
                isPhysicalKeyDown(client, client.options.keyLeft),
                isPhysicalKeyDown(client, client.options.keyRight),
                isPhysicalKeyDown(client, client.options.keyShift),
                isPhysicalKeyDown(client, client.options.keySprint)
        );
    }

    private static void releaseIfNotPhysicallyPressed(Minecraft client, KeyMapping keyMapping) {
        if (!isPhysicalKeyDown(client, keyMapping)) {
            keyMapping.setDown(false);
        }
    }

    /**
     * Reads the window's real key state, so mappings forced with setDown do not affect it;
     * mappings bound to anything but a keyboard key always read as not pressed.
     */
    private static boolean isPhysicalKeyDown(Minecraft client, KeyMapping keyMapping) {
        InputConstants.Key key = KeyMappingHelper.getBoundKeyOf(keyMapping);
        return key.getType() == InputConstants.Type.KEYSYM
                && InputConstants.isKeyDown(client.getWindow(), key.getValue());
    }

    private static void showStatus(Minecraft client, Component message) {
        if (client.player != null) {
            // Shown as an overlay message above the hotbar; skipped when there is no player.
            client.player.sendOverlayMessage(message);
        }
    }

    private static void showCurrentState(Minecraft client) {
        // Fills the state message with the current direction, walk or run, and sneak on or off.
        showStatus(client, Component.translatable(
                "message.stridelock.state",
                Component.translatable(movementDirection.translationKey),
                Component.translatable(sprintMode ? "message.stridelock.mode.run" : "message.stridelock.mode.walk"),
                Component.translatable(sneakMode ? "message.stridelock.sneak.on" : "message.stridelock.sneak.off")
        ));
    }

    private enum Direction {
        FORWARD("message.stridelock.direction.forward"),
        BACKWARD("message.stridelock.direction.backward"),
        LEFT("message.stridelock.direction.left"),
        RIGHT("message.stridelock.direction.right");

        private final String translationKey;

        Direction(String translationKey) {
            this.translationKey = translationKey;
        }
    }

    /**
     * Snapshot of the six raw key states read once per tick, so every decision in a tick sees the
     * same inputs.
     */
    private record PhysicalInputs(
            boolean forward,
            boolean backward,
            boolean left,
            boolean right,
            boolean sneak,
            boolean sprint
    ) {
    }
}
