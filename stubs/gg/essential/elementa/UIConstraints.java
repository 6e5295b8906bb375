package gg.essential.elementa;

import gg.essential.elementa.constraints.ColorConstraint;

import java.awt.Color;

/** Stand-in for Elementa's constraints: only the colour, white until set. */
public class UIConstraints {
    private ColorConstraint color = component -> Color.WHITE;

    public ColorConstraint getColor() {
        return color;
    }

    public void setColor(ColorConstraint color) {
        this.color = color;
    }
}
