/*
 * Serves a fixed list of three settings through getGui, whose state always gives that same list.
 */
package gg.essential.config;

import gg.essential.gui.elementa.state.v2.State;
import gg.essential.vigilance.data.PropertyAttributesExt;
import gg.essential.vigilance.data.PropertyData;

import java.util.List;

/** Stand-in for the patched mod's settings: a few settings, some naming the mod. */
public final class EssentialConfig {
    public static final EssentialConfig INSTANCE = new EssentialConfig();

    private final List<PropertyData> settings = List.of(
        new PropertyData(new PropertyAttributesExt(
            "Essential Mod notifications", "Shows toasts from Essential.", "Essential notifications")),
        new PropertyData(new PropertyAttributesExt("Screenshot manager", "Opens screenshots in Essential.", null)),
        new PropertyData(new PropertyAttributesExt("Discord integration", "Shows your game on Discord.", "Discord")));

    private EssentialConfig() {}

    public State<List<PropertyData>> getGui() {
        return () -> settings;
    }
}
