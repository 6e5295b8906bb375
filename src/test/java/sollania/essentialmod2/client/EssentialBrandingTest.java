/*
 * Checks the two branding helpers: each brand name gains a ² only once, a matched colour becomes
 * its brand colour with alpha kept, and null passes through.
 */
package sollania.essentialmod2.client;

import org.junit.jupiter.api.Test;

import java.awt.Color;

import static org.junit.jupiter.api.Assertions.*;

class EssentialBrandingTest {
    @Test
    void replaceTextBrandsEachNameOnce() {
        assertEquals("Essential Mod² and Essential²", EssentialBranding.replaceText("Essential Mod and Essential"));
        // Already branded text comes back unchanged, so a second pass adds no second ².
        assertEquals("Essential Mod² and Essential²", EssentialBranding.replaceText("Essential Mod² and Essential²"));
        assertNull(EssentialBranding.replaceText(null));
    }

    @Test
    void replaceColorKeepsAlphaAndReturnsUnmatchedColoursAsThemselves() {
        // The input has alpha 0x80 and RGB 1D6AFF; the result keeps 0x80 and takes FF5A5F.
        assertEquals(0x80FF5A5F, EssentialBranding.replaceColor(new Color(0x801D6AFF, true)).getRGB());
        Color unmatched = new Color(0x123456);
        assertSame(unmatched, EssentialBranding.replaceColor(unmatched));
        assertNull(EssentialBranding.replaceColor(null));
    }
}
