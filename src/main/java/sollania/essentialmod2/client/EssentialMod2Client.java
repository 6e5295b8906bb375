package sollania.essentialmod2.client;

import sollania.essentialmod2.EssentialMod2;

import net.fabricmc.api.ClientModInitializer;

public final class EssentialMod2Client implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // All patching happens once here. Later patchScreen calls reuse this result, or do nothing
        // if it failed.
        EssentialRuntimePatcher.initialize();
        EssentialMod2.LOGGER.info("Essential Mod² client branding initialized.");
    }
}
