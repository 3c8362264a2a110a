package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;

/** Stand-in for Fabric API's client tick events: callbacks that the client runs at the end of every tick. */
public final class ClientTickEvents {
    public static final Event END_CLIENT_TICK = new Event();

    private ClientTickEvents() {
    }

    public interface EndTick {
        void onEndTick(Minecraft client);
    }

    public static final class Event {
        private final List<EndTick> callbacks = new ArrayList<>();

        public void register(EndTick callback) {
            callbacks.add(callback);
        }

        public void invoke(Minecraft client) {
            callbacks.forEach(callback -> callback.onEndTick(client));
        }
    }
}
