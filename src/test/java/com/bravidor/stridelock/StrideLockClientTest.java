package com.bravidor.stridelock;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Drives the mod through the stand-in client, loaded once: the mod keeps its state in static fields. */
class StrideLockClientTest {
    /**
     * Matches the line Main.tick prints, "down: [names], sprinting: X, sneaking: Y"; WALKING has
     * only forward down, and RUNNING adds sprint and the sprinting flag.
     */
    private static final String WALKING = "down: [forward], sprinting: false, sneaking: false\n";
    private static final String RUNNING = "down: [forward, sprint], sprinting: true, sneaking: false\n";
    /**
     * loadMod runs the client entrypoints and appends to the static KeyMappingHelper.REGISTERED,
     * so it runs once per JVM; its output is kept here for the first test to check.
     */
    private static String loadOutput;

    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final Main client = new Main(new PrintStream(output, true));

    @BeforeAll
    static void loadMod() throws Exception {
        ByteArrayOutputStream loaded = new ByteArrayOutputStream();
        Main.loadMod(new PrintStream(loaded, true));
        loadOutput = loaded.toString();
    }

    @BeforeEach
    void startWithoutPlayer() {
        // A tick with no player clears what the previous test latched.
        run("tick");
    }

    /** Runs the commands and returns what the client printed for them. */
    private String run(String... commands) {
        // Cleared so the result holds only what these commands printed, overlay lines included.
        output.reset();
        for (String command : commands) {
            client.run(command);
        }
        return output.toString();
    }

    private static String overlay(String state) {
        return "overlay: Stride Lock: " + state + "\n";
    }

    /** Toggles on while holding the keys, then off again; returns the overlay shown on toggling on. */
    private String toggleOnHolding(String... keys) {
        for (String key : keys) {
            run("press " + key);
        }
        // The first printed line is the overlay from toggling on, ahead of the tick's "down:"
        // line; if nothing printed, "" plus the newline makes the assertion fail with a readable
        // diff.
        String shown = run("press v", "tick").lines().findFirst().orElse("") + "\n";
        for (String key : keys) {
            run("release " + key);
        }
        // V is released between presses, and the second press plus tick toggles the mod back off,
        // so every call starts from off.
        run("release v", "press v", "tick", "release v");
        return shown;
    }

    @Test
    void loadsTheModFromItsManifestAndTicksReachIt() {
        // The name comes through the mod's language file, and the key code maps back through
        // Main.KEYS to "v", upper-cased.
        assertEquals("key mapping: Toggle Stride Lock = V\n", loadOutput);
        assertEquals(overlay("forward, walk, sneak off") + WALKING, run("join", "press v", "tick"));
    }

    @Test
    void togglingOnLatchesTheHeldDirectionAndMode() {
        run("join");
        // The held keys show which one wins. W over S gives forward, S over A gives backward, A
        // over D gives left. Ctrl gives run, and Shift with Ctrl gives sneak with walk.
        assertEquals(overlay("forward, walk, sneak off"), toggleOnHolding("w", "s"));
        assertEquals(overlay("backward, walk, sneak off"), toggleOnHolding("s", "a"));
        assertEquals(overlay("left, walk, sneak off"), toggleOnHolding("a", "d"));
        assertEquals(overlay("right, walk, sneak off"), toggleOnHolding("d"));
        assertEquals(overlay("forward, run, sneak off"), toggleOnHolding("ctrl"));
        assertEquals(overlay("forward, walk, sneak on"), toggleOnHolding("shift", "ctrl"));
    }

    @Test
    void keepsTheLatchedKeysDownWithEveryKeyLetGo() {
        run("join", "press a", "press ctrl", "press v", "tick", "release a", "release ctrl", "release v");
        for (int i = 0; i < 3; i++) {
            // "tick 5" prints once after five ticks, so these are the states after 5, 10 and 15
            // ticks with no key held.
            assertEquals("down: [left, sprint], sprinting: true, sneaking: false\n", run("tick 5"));
        }
    }

    @Test
    void tappingAnotherMovementKeySteersUnlessItsOppositeIsHeld() {
        run("join", "press v", "tick", "release v");
        assertEquals(overlay("left, walk, sneak off") + "down: [left], sprinting: false, sneaking: false\n",
                run("press a", "tick"));
        // D is the opposite of the held A, so nothing changes and no overlay is shown.
        assertEquals("down: [left], sprinting: false, sneaking: false\n", run("press d", "tick"));
        assertEquals(overlay("backward, walk, sneak off") + "down: [back], sprinting: false, sneaking: false\n",
                run("release a", "release d", "press s", "tick"));
    }

    @Test
    void tappingShiftTogglesSneakAndCancelsRunning() {
        run("join", "press ctrl", "press v", "tick", "release ctrl", "release v");
        assertEquals(overlay("forward, walk, sneak on") + "down: [forward, sneak], sprinting: false, sneaking: true\n",
                run("press shift", "tick"));
        // Letting Shift go does not end sneaking; only the next tap turns it off.
        assertEquals("down: [forward, sneak], sprinting: false, sneaking: true\n", run("release shift", "tick 3"));
        assertEquals(overlay("forward, walk, sneak off") + WALKING, run("press shift", "tick"));
    }

    @Test
    void sprintKeyOrDoubleTapStartsRunningInALockedDirection() {
        run("join", "press v", "tick", "release v");
        assertEquals(overlay("forward, run, sneak off") + RUNNING, run("press ctrl", "tick"));
        // While running, tapping A changes nothing, and tapping S drops to walking but stays
        // forward.
        assertEquals(RUNNING, run("release ctrl", "press a", "tick"));
        assertEquals(overlay("forward, walk, sneak off") + WALKING, run("release a", "press s", "tick"));
        // Taps 9 ticks apart are two single taps; the next tap 3 ticks later is a double tap.
        run("release s", "tick", "press w", "tick", "release w", "tick 8");
        assertEquals(WALKING, run("press w", "tick"));
        run("release w", "tick 2");
        assertEquals(overlay("forward, run, sneak off") + RUNNING, run("press w", "tick"));
    }

    @Test
    void anOpenScreenReleasesTheForcedKeysUntilItCloses() {
        run("join", "press ctrl", "press v", "tick", "release ctrl", "release v");
        assertEquals("down: [], sprinting: false, sneaking: false\n", run("screen", "tick"));
        // Closing the screen brings back the latched forward run.
        assertEquals(RUNNING, run("close", "tick"));
    }

    @Test
    void togglingOffReleasesOnlyTheForcedKeys() {
        run("join", "press w", "press v", "tick", "release v", "press ctrl", "tick", "release ctrl");
        // W is physically held, so forward stays down after toggling off.
        assertEquals("overlay: Stride Lock off\n" + WALKING, run("press v", "tick"));
        // Two V clicks are queued before one tick, and that tick shows both overlays, on and then
        // off.
        assertEquals(overlay("forward, walk, sneak off") + "overlay: Stride Lock off\n" + WALKING,
                run("release v", "press v", "release v", "press v", "tick"));
        assertEquals("down: [], sprinting: false, sneaking: false\n", run("release w", "tick"));
    }

    @Test
    void leavingTheWorldClearsTheLatch() {
        run("join", "press s", "press v", "tick", "release s", "release v");
        // The tick runs with no player, which clears the latch; joining again and toggling gives
        // the default forward walk, not backward.
        assertEquals("down: [], sprinting: false, sneaking: false\n", run("leave", "tick"));
        assertEquals(overlay("forward, walk, sneak off") + WALKING, run("join", "press v", "tick"));
    }
}
