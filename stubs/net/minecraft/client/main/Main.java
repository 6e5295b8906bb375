package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import gg.essential.config.EssentialConfig;
import gg.essential.elementa.UIComponent;
import gg.essential.elementa.WindowScreen;
import gg.essential.elementa.components.UIImage;
import gg.essential.elementa.components.UIText;
import gg.essential.elementa.components.UIWrappedText;
import gg.essential.gui.EssentialPalette;
import gg.essential.gui.image.EssentialAssetImageFactory;
import gg.essential.gui.vigilancev2.palette.VigilancePalette;
import gg.essential.vigilance.data.PropertyAttributesExt;
import gg.essential.vigilance.data.PropertyData;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.MinecraftClient;
import sollania.essentialmod2.client.EssentialRuntimePatcher;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game's start. Like Fabric Loader, it starts the client entrypoints of
 * fabric.mod.json; like the game, it opens one screen read from standard input, a component a
 * line as {@code text|wrapped RRGGBB TEXT}, then prints what the screen and the patched mod show.
 */
public final class Main {
    private Main() {}

    /**
     * Unlike the game's main, which parses launch options, this one ignores its arguments and
     * builds the screen from standard input.
     */
    public static void main(String[] args) throws Exception {
        PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
        startClientEntrypoints();

        WindowScreen screen = new WindowScreen();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            if (!line.isBlank()) {
                String[] parts = line.split(" ", 3);
                String text = parts.length > 2 ? parts[2] : "";
                UIComponent component = switch (parts[0]) {
                    case "text" -> new UIText(text);
                    case "wrapped" -> new UIWrappedText(text);
                    default -> throw new IllegalArgumentException("Unknown component kind: " + parts[0]);
                };
                Color colour = new Color(Integer.parseInt(parts[1], 16));
                component.getConstraints().setColor(c -> colour);
                screen.getWindow().addChild(component);
            }
        }
        ScreenEvents.AFTER_INIT.invoker().afterInit(new MinecraftClient(), screen, 854, 480);

        out.println("Screen:");
        for (UIComponent component : screen.getWindow().getChildren()) {
            boolean wrapped = component instanceof UIWrappedText;
            out.printf("  %s %06X %s%n",
                wrapped ? "wrapped" : "text",
                component.getConstraints().getColor().getColor(component).getRGB() & 0xFFFFFF,
                wrapped ? ((UIWrappedText) component).getText() : ((UIText) component).getText());
        }
        out.println("Palette (ARGB):");
        for (Class<?> palette : List.of(EssentialPalette.class, VigilancePalette.class)) {
            for (Field field : palette.getFields()) {
                out.printf("  %s.%s %08X%n", palette.getSimpleName(), field.getName(), ((Color) field.get(null)).getRGB());
            }
        }
        out.println("Settings:");
        for (PropertyData property : EssentialConfig.INSTANCE.getGui().get()) {
            PropertyAttributesExt attributes = property.getAttributesExt();
            out.printf("  %s | %s | %s%n", attributes.name, attributes.description, attributes.i18nName);
        }
        out.println("Image cache:");
        for (String checksum : EssentialRuntimePatcher.EDITABLE_CACHE_OVERRIDE_CHECKSUMS) {
            UIImage image = EssentialAssetImageFactory.getImage(checksum);
            out.printf("  %s %s%n", checksum,
                image == null ? "missing" : image.getImage().getWidth() + "x" + image.getImage().getHeight());
        }
    }

    /** Like Fabric Loader: creates each client entrypoint that fabric.mod.json names, and calls it. */
    public static List<ClientModInitializer> startClientEntrypoints() throws Exception {
        JsonObject mod;
        // Only the first fabric.mod.json resource on the classpath is read, whereas Fabric Loader
        // gathers the entrypoints of every loaded mod.
        try (Reader reader = new InputStreamReader(
                Main.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            mod = JsonParser.parseReader(reader).getAsJsonObject();
        }
        List<ClientModInitializer> started = new ArrayList<>();
        // Only plain string entries work here: Fabric Loader also accepts object entries with a
        // value and an adapter, which getAsString would reject with an exception.
        for (JsonElement name : mod.getAsJsonObject("entrypoints").getAsJsonArray("client")) {
            ClientModInitializer entrypoint = (ClientModInitializer) Class.forName(name.getAsString())
                .getConstructor().newInstance();
            entrypoint.onInitializeClient();
            started.add(entrypoint);
        }
        return started;
    }
}
