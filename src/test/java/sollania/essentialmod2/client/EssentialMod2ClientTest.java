/*
 * Tests the runtime patcher end to end by starting the client entrypoint once, in @BeforeAll,
 * through Main.startClientEntrypoints, so every test sees the palette, settings and image cache
 * already patched. Screen tests build their own component trees and fire ScreenEvents.AFTER_INIT
 * by hand through open, which is how later screens get rebranded. The patched state lives in
 * static fields and is shared by all tests, while the start-up log is captured once by redirecting
 * System.err.
 */
package sollania.essentialmod2.client;

import gg.essential.config.EssentialConfig;
import gg.essential.elementa.UIComponent;
import gg.essential.elementa.WindowScreen;
import gg.essential.elementa.constraints.ColorConstraint;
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
import net.minecraft.client.gui.screen.Screen;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.jupiter.api.Assertions.*;

/** The jobs, through the client entrypoint as the stand-in host starts it, once for the whole class. */
class EssentialMod2ClientTest {
    /**
     * Captured before the start so the palette test can check both that the field now holds
     * another object and that this earlier reference also reads as the new colour.
     */
    private static Color accentTakenBeforeStart;
    private static List<ClientModInitializer> entrypoints;
    private static String startLog;

    @BeforeAll
    static void startLikeTheHost() throws Exception {
        accentTakenBeforeStart = EssentialPalette.ACCENT_BLUE;
        // The list is assigned inside the lambda so that it is taken while the log is redirected;
        // logOf itself returns only the captured text.
        startLog = logOf(() -> entrypoints = Main.startClientEntrypoints());
    }

    @Test
    void hostStartsTheEntrypointWhichInitializesThePatcher() {
        assertEquals(List.of(EssentialMod2Client.class), entrypoints.stream().map(Object::getClass).toList());
        // Passing the log as the message makes a failure print everything that was captured.
        assertTrue(startLog.contains(
            "Essential runtime patcher initialized: 4 colours, 4 setting strings, 5 remote images."), startLog);
    }

    @Test
    void paletteColoursAreReplacedInPlaceWithAlphaKept() {
        assertNotSame(accentTakenBeforeStart, EssentialPalette.ACCENT_BLUE);
        assertEquals(0xFFFF5A5F, EssentialPalette.ACCENT_BLUE.getRGB());
        assertEquals(0xFFFF5A5F, accentTakenBeforeStart.getRGB());
        // The alpha of 0x80 survives while the RGB part changes to FF676C.
        assertEquals(0x80FF676C, EssentialPalette.TEXT_HIGHLIGHT_BACKGROUND.getRGB());
        assertEquals(0xFFFF7377, VigilancePalette.SLIDER_FILL.getRGB());
        // TEXT has no brand entry, so it keeps BFBFBF with full alpha.
        assertEquals(0xFFBFBFBF, EssentialPalette.TEXT.getRGB());
    }

    @Test
    void settingsTextsAreRebranded() {
        List<PropertyData> settings = EssentialConfig.INSTANCE.getGui().get();
        PropertyAttributesExt notifications = settings.get(0).getAttributesExt();
        assertEquals("Essential Mod² notifications", notifications.name);
        assertEquals("Shows toasts from Essential².", notifications.description);
        assertEquals("Essential² notifications", notifications.i18nName);
        // The second setting has no i18nName, and that null has to stay null.
        assertNull(settings.get(1).getAttributesExt().i18nName);
    }

    @Test
    void cacheHoldsAnImageForEachChecksum() {
        // A null here means the patcher did not put that checksum's image in the cache.
        for (String checksum : EssentialRuntimePatcher.EDITABLE_CACHE_OVERRIDE_CHECKSUMS) {
            assertNotNull(EssentialAssetImageFactory.getImage(checksum), checksum);
        }
    }

    @Test
    void openingAWindowScreenRebrandsItsWholeTreeOnce() {
        UIText text = new UIText("Essential Mod settings");
        UIWrappedText wrapped = new UIWrappedText("Open Essential");
        // 0x1D6AFF is ACCENT_BLUE's old value and 0x3282F5 is LINK's, so both should map to brand
        // colours (FF5A5F and FF696E below).
        text.getConstraints().setColor(component -> new Color(0x1D6AFF));
        wrapped.getConstraints().setColor(component -> new Color(0x3282F5));
        WindowScreen screen = new WindowScreen();
        // The plain component in between checks that the walk reaches the window's grandchildren
        // and not only its direct children.
        screen.getWindow().addChild(new UIComponent().addChild(text).addChild(wrapped));

        // Opening the screen twice checks that a second pass adds no further ² and does not wrap
        // the colour constraint again.
        open(screen);
        ColorConstraint wrappedOnce = text.getConstraints().getColor();
        open(screen);

        assertEquals("Essential Mod² settings", text.getText());
        assertEquals("Open Essential²", wrapped.getText());
        assertEquals(0xFF5A5F, colour(text));
        assertEquals(0xFF696E, colour(wrapped));
        assertSame(wrappedOnce, text.getConstraints().getColor());
    }

    @Test
    void aScreenThatIsNotAWindowScreenIsLeftAlone() throws Exception {
        // A plain Screen has no component tree, so nothing should be logged and no exception
        // should escape.
        assertEquals("", logOf(() -> open(new Screen())));
    }

    @Test
    void wrappedConstraintsExceptionReachesTheCallerAsItself() {
        IllegalStateException failure = new IllegalStateException("no colour");
        UIText text = new UIText("Essential");
        text.getConstraints().setColor(component -> {
            throw failure;
        });
        WindowScreen screen = new WindowScreen();
        screen.getWindow().addChild(text);
        open(screen);

        // The patcher's colour wrapper must rethrow the original exception, so assertSame checks
        // that it is the very same object.
        assertSame(failure, assertThrows(IllegalStateException.class, () -> colour(text)));
    }

    /**
     * Returns Void so that a call to it is a value and can serve as a Callable for logOf.
     */
    private static Void open(Screen screen) {
        // The scaled width and height are not checked by any test here.
        ScreenEvents.AFTER_INIT.invoker().afterInit(new MinecraftClient(), screen, 854, 480);
        return null;
    }

    private static int colour(UIComponent component) {
        // Alpha is masked off so that colours compare as plain RRGGBB values such as 0xFF5A5F.
        return component.getConstraints().getColor().getColor(component).getRGB() & 0xFFFFFF;
    }

    /** What the mod logs while the call runs: slf4j-simple writes to the current System.err. */
    private static String logOf(Callable<?> call) throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Autoflush is on so that each line is in the buffer by the time it is read.
        System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
        try {
            call.call();
        } finally {
            // Restored in finally so that a call that throws does not leave System.err redirected
            // for later tests.
            System.setErr(err);
        }
        return log.toString(StandardCharsets.UTF_8);
    }
}
