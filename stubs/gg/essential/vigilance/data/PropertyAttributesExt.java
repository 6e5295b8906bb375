package gg.essential.vigilance.data;

/** Stand-in for a setting's attributes: the texts that the settings screen shows. */
public class PropertyAttributesExt {
    public final String name;
    public final String description;
    public final String i18nName;

    public PropertyAttributesExt(String name, String description, String i18nName) {
        this.name = name;
        this.description = description;
        this.i18nName = i18nName;
    }
}
