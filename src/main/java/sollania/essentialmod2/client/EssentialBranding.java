/*
 * Maps selected Essential colours and text to their rebranded forms, and is used by the runtime
 * patcher for palette fields, colour constraints, setting strings and widget text. Colours are
 * matched on the 24 RGB bits only, through a lookup map built once from the public replacement
 * table. Text passes through two regex rewrites in a fixed order.
 */
package sollania.essentialmod2.client;

import java.awt.Color;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The ordered map of Essential's colour constants. Each entry reads as
 * {@code original -> replacement}; both values are 24-bit RGB without alpha.
 */
public final class EssentialBranding {
    /**
     * One table entry; sourceRgb is the lookup key and replacementRgb the value, both compared
     * without alpha.
     */
    public record BrandColorReplacement(String label, int sourceRgb, int replacementRgb) {}

    /** All matched Essential colour constants and their replacements. */
    public static final BrandColorReplacement[] EDITABLE_COLOR_REPLACEMENTS = {
        new BrandColorReplacement("Light Accent", 0x58BBFF, 0xFF8C90),
        new BrandColorReplacement("Primary Accent", 0x1D6AFF, 0xFF5A5F),
        new BrandColorReplacement("Dark Accent", 0x213BC2, 0xCE1016),
        new BrandColorReplacement("Deep Accent", 0x202B5F, 0x8E0B0F),
        new BrandColorReplacement("Toggle Active / Checkbox", 0x0A82FD, 0xFF6368),
        new BrandColorReplacement("Toggle Hover", 0x4BA4FF, 0xFF7E83),
        new BrandColorReplacement("Slider Fill / Menu Accent", 0x2997FF, 0xFF7377),
        new BrandColorReplacement("Filled Button", 0x274673, 0xD3171D),
        new BrandColorReplacement("Filled Button Hover", 0x2F5FA4, 0xF1454A),
        new BrandColorReplacement("Outline Button Fill", 0x223F69, 0xC30F15),
        new BrandColorReplacement("Outline Button Fill Hover", 0x2A5695, 0xE63439),
        new BrandColorReplacement("Outline Button Border", 0x3671C7, 0xFF5E63),
        new BrandColorReplacement("Outline Button Border Hover", 0x5490E8, 0xFF7479),
        new BrandColorReplacement("UI Shadow", 0x0A253F, 0x8E0B0F),
        new BrandColorReplacement("Blue Group Icon", 0x1299FF, 0xFF7075),
        new BrandColorReplacement("Link", 0x3282F5, 0xFF696E),
        new BrandColorReplacement("Link Hover", 0x5FA3F8, 0xFF8185),
        new BrandColorReplacement("Search Outline", 0x2D4670, 0xD4191F),
        new BrandColorReplacement("Disabled Button / Coin Background", 0x1E2A3C, 0x8E0B0F),
        new BrandColorReplacement("Coin Price Hover", 0x3073D4, 0xFF5F64),
        new BrandColorReplacement("Text Selection Background", 0x507BBA, 0xFF676C),
        new BrandColorReplacement("Pinned Component Background", 0x111E30, 0x8E0B0F),
        new BrandColorReplacement("Selected Component Background", 0x121E30, 0x8E0B0F),
        new BrandColorReplacement("Message Highlight", 0x333E49, 0xC50F15),
        new BrandColorReplacement("Outfits Category Aqua", 0x17C7FF, 0xFF888C),
        new BrandColorReplacement("Minecraft Text Blue", 0x5555FF, 0xFB5459)
    };

    /**
     * Built from the array during class initialisation, so the array above must already be
     * assigned; its textual order guarantees that.
     */
    private static final Map<Integer, Integer> COLOR_REPLACEMENTS = createColorMap();

    /** Matches {@code Essential Mod} not already followed by {@code ²}. */
    private static final Pattern ESSENTIAL_MOD = Pattern.compile("\\bEssential Mod\\b(?!²)");

    /** Don't double-append after {@code Essential Mod} has already been handled. */
    private static final Pattern ESSENTIAL = Pattern.compile("\\bEssential(?!²)(?! Mod\\b)");

    private EssentialBranding() {}

    /** Exact-RGB colour substitution. Preserves the alpha channel exactly. */
    public static Color replaceColor(Color original) {
        // Null in gives null out, so callers such as the palette patcher can pass unchecked field
        // values.
        if (original == null) {
            return null;
        }
        // Masking drops alpha before lookup: a Color with ARGB 0x801D6AFF yields key 0x1D6AFF.
        Integer replacement = COLOR_REPLACEMENTS.get(original.getRGB() & 0xFFFFFF);
        if (replacement == null) {
            // Returns the same instance when unmapped, which lets callers detect "no change" with
            // an identity check.
            return original;
        }
        // Splits the 24-bit value into channels and keeps the caller's alpha: 0xFF5A5F with alpha
        // 0x80 becomes Color(0xFF, 0x5A, 0x5F, 0x80).
        return new Color(
            (replacement >> 16) & 0xFF,
            (replacement >> 8) & 0xFF,
            replacement & 0xFF,
            original.getAlpha());
    }

    /** {@code Essential Mod} becomes {@code Essential Mod²} and {@code Essential} becomes {@code Essential²}. */
    public static String replaceText(String original) {
        // The case-sensitive contains check skips both regex passes for most strings; null is
        // returned unchanged.
        if (original == null || !original.contains("Essential")) {
            return original;
        }
        // Runs first so that "Essential Mod" becomes "Essential Mod²" and is then skipped by the
        // second pattern's lookaheads; "About Essential" becomes "About Essential²" only in the
        // second pass.
        String modApplied = ESSENTIAL_MOD.matcher(original).replaceAll("Essential Mod²");
        return ESSENTIAL.matcher(modApplied).replaceAll("Essential²");
    }

    /**
     * Counts distinct source colours; the table's 26 sources are all distinct, so this is 26, and
     * a repeated source would keep only the later replacement.
     */
    public static int colorCount() {
        return COLOR_REPLACEMENTS.size();
    }

    /**
     * LinkedHashMap.put overwrites on a repeated source key, and Map.copyOf then yields an
     * unmodifiable map whose iteration order is not kept, which lookups do not need.
     */
    private static Map<Integer, Integer> createColorMap() {
        Map<Integer, Integer> map = new LinkedHashMap<>();
        for (BrandColorReplacement replacement : EDITABLE_COLOR_REPLACEMENTS) {
            map.put(replacement.sourceRgb(), replacement.replacementRgb());
        }
        return Map.copyOf(map);
    }
}
