/*
 * Only stores the text and draws nothing, unlike Elementa.
 */
package gg.essential.elementa.components;

import gg.essential.elementa.UIComponent;

/** Stand-in for Elementa's one-line text component. */
public class UIText extends UIComponent {
    private String text;

    public UIText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
