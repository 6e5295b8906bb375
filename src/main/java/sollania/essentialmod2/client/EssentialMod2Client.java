/*
 * Fabric client entry point that runs the one-time Essential patches and then re-patches every
 * screen once it finishes initialising.
 */
package sollania.essentialmod2.client;

import sollania.essentialmod2.EssentialMod2;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;

public final class EssentialMod2Client implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        EssentialRuntimePatcher.initialize();
        // AFTER_INIT fires once a screen's widgets exist, so the widget tree walked by patchScreen
        // is populated.
        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> EssentialRuntimePatcher.patchScreen(screen));
        EssentialMod2.LOGGER.info("Essential Mod² client branding initialized.");
    }
}
