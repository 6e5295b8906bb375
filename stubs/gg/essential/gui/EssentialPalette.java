package gg.essential.gui;

import java.awt.Color;

/** Stand-in for the patched mod's palette: a few colours, one with alpha, one not in the brand table. */
public final class EssentialPalette {
    public static final Color ACCENT_BLUE = new Color(0x1D6AFF);
    public static final Color LINK = new Color(0x3282F5);
    public static final Color TEXT_HIGHLIGHT_BACKGROUND = new Color(0x80507BBA, true);
    public static final Color TEXT = new Color(0xBFBFBF);

    private EssentialPalette() {}
}
