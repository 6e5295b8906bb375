package gg.essential.gui.image;

import gg.essential.elementa.components.UIImage;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the patched mod's image cache, keyed by checksum; it downloads nothing. */
public final class EssentialAssetImageFactory {
    private static final Map<String, UIImage> cache = new HashMap<>();

    private EssentialAssetImageFactory() {}

    /** The cached image for a checksum, or null. */
    public static UIImage getImage(String checksum) {
        return cache.get(checksum);
    }
}
