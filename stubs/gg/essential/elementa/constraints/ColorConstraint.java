package gg.essential.elementa.constraints;

import gg.essential.elementa.UIComponent;

import java.awt.Color;

/** Stand-in for Elementa's colour constraint: gives the colour a component is drawn in. */
public interface ColorConstraint {
    Color getColor(UIComponent component);
}
