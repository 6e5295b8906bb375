package gg.essential.vigilance.data;

/** Stand-in for one setting of the patched mod's settings screen. */
public class PropertyData {
    private final PropertyAttributesExt attributes;

    public PropertyData(PropertyAttributesExt attributes) {
        this.attributes = attributes;
    }

    public PropertyAttributesExt getAttributesExt() {
        return attributes;
    }
}
