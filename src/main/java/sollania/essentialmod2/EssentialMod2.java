/*
 * Holds the mod identifier shared across the mod and the SLF4J logger named after it.
 */
package sollania.essentialmod2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Shared identifiers for Essential Mod². */
public final class EssentialMod2 {
    public static final String MOD_ID = "essentialmod2";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    private EssentialMod2() {}
}
