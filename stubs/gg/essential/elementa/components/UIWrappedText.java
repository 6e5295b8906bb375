/*
 * Only stores the text and wraps or draws nothing, unlike Elementa.
 */
package gg.essential.elementa.components;

import gg.essential.elementa.UIComponent;

/** Stand-in for Elementa's wrapped text component. */
public class UIWrappedText extends UIComponent {
    private String text;

    public UIWrappedText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
