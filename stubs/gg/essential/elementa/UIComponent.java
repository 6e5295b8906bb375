package gg.essential.elementa;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Elementa's component: a node of the tree with its constraints. */
public class UIComponent {
    private final List<UIComponent> children = new ArrayList<>();
    private final UIConstraints constraints = new UIConstraints();

    public List<UIComponent> getChildren() {
        return children;
    }

    public UIConstraints getConstraints() {
        return constraints;
    }

    public UIComponent addChild(UIComponent child) {
        children.add(child);
        return this;
    }
}
