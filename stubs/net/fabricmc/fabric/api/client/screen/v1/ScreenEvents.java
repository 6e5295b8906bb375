package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.MinecraftClient;
import net.minecraft.client.gui.screen.Screen;

/** Stand-in for Fabric API's screen events: only the event fired after a screen is initialized. */
public final class ScreenEvents {
    public static final Event<AfterInit> AFTER_INIT = new Event<>(listeners -> (client, screen, scaledWidth, scaledHeight) -> {
        for (AfterInit listener : listeners) {
            listener.afterInit(client, screen, scaledWidth, scaledHeight);
        }
    });

    private ScreenEvents() {}

    @FunctionalInterface
    public interface AfterInit {
        void afterInit(MinecraftClient client, Screen screen, int scaledWidth, int scaledHeight);
    }
}
