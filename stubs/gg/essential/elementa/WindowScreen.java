package gg.essential.elementa;

import net.minecraft.client.gui.screen.Screen;

/** Stand-in for Elementa's screen: a Minecraft screen whose window is the root of a component tree. */
public class WindowScreen extends Screen {
    private final UIComponent window = new UIComponent();

    public UIComponent getWindow() {
        return window;
    }
}
