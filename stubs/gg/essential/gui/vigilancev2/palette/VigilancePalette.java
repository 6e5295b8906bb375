package gg.essential.gui.vigilancev2.palette;

import java.awt.Color;

/** Stand-in for the patched mod's settings palette. */
public final class VigilancePalette {
    public static final Color SLIDER_FILL = new Color(0x2997FF);
    public static final Color BACKGROUND = new Color(0x181818);

    private VigilancePalette() {}
}
