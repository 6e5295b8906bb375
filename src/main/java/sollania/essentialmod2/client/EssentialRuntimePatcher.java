/*
 * Rebrands Essential's loaded UI at runtime through reflection. initialize runs once: it resolves
 * Elementa classes and methods into static fields, obtains sun.misc.Unsafe, rewrites setting
 * strings and palette Color statics, and seeds Essential's image cache with bundled PNGs.
 * patchScreen, run after each screen init, walks the screen's component tree breadth-first,
 * rewriting text through the components' setters and wrapping each colour constraint in a proxy
 * that recolours returned Colors. patchScreen depends on the static handles set by initialize and
 * does nothing once initialization has failed.
 */
package sollania.essentialmod2.client;

import sollania.essentialmod2.EssentialMod2;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;

/**
 * Applies the branding substitutions to Essential at runtime through reflection.
 */
public final class EssentialRuntimePatcher {
    /**
     * Each listed class, if present, has its static Color fields swapped; an absent class is
     * skipped without logging.
     */
    private static final String[] PALETTE_CLASSES = {
        "gg.essential.gui.EssentialPalette",
        "gg.essential.gui.vigilancev2.palette.VigilancePalette",
    };
    /**
     * Override paths are this root plus a checksum plus ".png", resolved on this class's
     * classpath.
     */
    private static final String CACHE_RESOURCE_ROOT = "/assets/essentialmod2/cache-overrides/";

    /**
     * PNG overrides for Essential's cached images, stored by their Essential
     * cache checksums.
     */
    public static final String[] EDITABLE_CACHE_OVERRIDE_CHECKSUMS = {
        "1565274760d05c6559c72ef8ba3b12b97f7a13393d7175434d2f83cd1c9aab0d",
        "7dd4ed79bf9a96d578cc08b5d912e6b35b05dcf18222b1b39648425180b8616c",
        "530c658503b0a7d472137c4e282f5be9cd5b4f9043c23106d4420dbcc49ad736",
        "6456c965c89aadaae58d8d0164db07c0498e787f6b62644b4642d36b3183c6cc",
        "18139b9659ef399e3a0148bc58a027a0908cf003249d5715b0d5284ac49a1dca",
    };

    /**
     * INITIALIZED guards a single run of initialize; FAILED, once set, makes patchScreen return at
     * once.
     */
    private static final AtomicBoolean INITIALIZED = new AtomicBoolean();
    private static final AtomicBoolean FAILED = new AtomicBoolean();
    /**
     * These two make the screen-success and screen-failure messages log only once per session.
     */
    private static final AtomicBoolean LOGGED_SCREEN_PATCH = new AtomicBoolean();
    private static final AtomicBoolean LOGGED_SCREEN_FAILURE = new AtomicBoolean();

    /**
     * Reflective handles filled by loadElementaMethods and read by patchScreen and its helpers.
     */
    private static Class<?> windowScreenClass;
    private static Class<?> uiComponentClass;
    private static Class<?> uiTextClass;
    private static Class<?> uiWrappedTextClass;
    private static Class<?> colorConstraintClass;
    private static Method getWindowMethod;
    private static Method getChildrenMethod;
    private static Method getConstraintsMethod;
    private static Method getColorConstraintMethod;
    private static Method setColorConstraintMethod;
    private static Method uiTextGetTextMethod;
    private static Method uiTextSetTextMethod;
    private static Method wrappedTextGetTextMethod;
    private static Method wrappedTextSetTextMethod;
    /**
     * Null when Unsafe could not be reached; settings and palette patching then report zero
     * changes.
     */
    private static UnsafeAccess unsafeAccess;

    private EssentialRuntimePatcher() {}

    public static void initialize() {
        // compareAndSet lets only the first caller run the body; later calls return even if that
        // run failed, so there is no retry.
        if (!INITIALIZED.compareAndSet(false, true)) {
            return;
        }
        try {
            ClassLoader loader = EssentialRuntimePatcher.class.getClassLoader();
            // Runs first because patchScreen needs these handles; if a class or method is missing,
            // the exception skips every later step.
            loadElementaMethods(loader);
            // Must precede the settings and palette steps, which write through Unsafe and return 0
            // when this is null.
            unsafeAccess = UnsafeAccess.create();
            int settingsText = patchSettingsText(loader);
            int paletteColours = patchPaletteColours(loader);
            int remoteImages = installRemoteImages(loader);
            EssentialMod2.LOGGER.info(
                "Essential runtime patcher initialized: {} colours, {} setting strings, {} remote images.",
                paletteColours,
                settingsText,
                remoteImages);
        } catch (Throwable throwable) {
            // Any failure here, including one from the image step after earlier steps succeeded,
            // disables all screen patching.
            FAILED.set(true);
            EssentialMod2.LOGGER.error("Failed to initialize Essential Mod² runtime patches.", unwrap(throwable));
        }
    }

    /**
     * Walks the widget tree of an Essential screen, rebranding its text and
     * wrapping its colour constraints.
     */
    public static void patchScreen(Object screen) {
        // Covers a screen event arriving before the client initializer has called initialize.
        if (!INITIALIZED.get()) {
            initialize();
        }
        // Only Elementa WindowScreen instances expose getWindow; other screens are ignored.
        if (FAILED.get() || screen == null || !windowScreenClass.isInstance(screen)) {
            return;
        }

        try {
            Object window = getWindowMethod.invoke(screen);
            if (window == null) {
                return;
            }

            // Breadth-first walk from the window; the identity-based set visits each component
            // object once even if it appears under two parents or equals() treats distinct
            // components as equal.
            ArrayDeque<Object> queue = new ArrayDeque<>();
            Set<Object> visited = Collections.newSetFromMap(new IdentityHashMap<>());
            queue.add(window);

            int textChanges = 0;
            int colourChanges = 0;
            while (!queue.isEmpty()) {
                Object component = queue.removeFirst();
                // Skips nulls, components already seen and children that are not UIComponents.
                if (component == null || !visited.add(component) || !uiComponentClass.isInstance(component)) {
                    continue;
                }

                // Each helper returns 0 or 1, so the totals count changed components.
                textChanges += patchTextComponent(component);
                colourChanges += wrapColourConstraint(component);

                // Only an Iterable result is descended into; any other return leaves this branch
                // unexplored.
                Object children = getChildrenMethod.invoke(component);
                if (children instanceof Iterable<?> iterable) {
                    for (Object child : iterable) {
                        if (child != null) {
                            queue.addLast(child);
                        }
                    }
                }
            }
            // Logs only for the first screen that produced a change; screens with nothing to
            // change never set the flag.
            if (textChanges > 0 || colourChanges > 0) {
                if (LOGGED_SCREEN_PATCH.compareAndSet(false, true)) {
                    EssentialMod2.LOGGER.info(
                        "Essential screen patch active: {} text changes and {} colour constraints.",
                        textChanges,
                        colourChanges);
                }
            }
        } catch (Throwable throwable) {
            // Changes made before the failure stay applied; only the first failure in the session
            // is logged.
            if (LOGGED_SCREEN_FAILURE.compareAndSet(false, true)) {
                EssentialMod2.LOGGER.error("Failed to patch an Essential screen.", unwrap(throwable));
            }
        }
    }

    private static void loadElementaMethods(ClassLoader loader) throws Exception {
        // Passing false loads classes without running their static initializers.
        windowScreenClass = Class.forName("gg.essential.elementa.WindowScreen", false, loader);
        uiComponentClass = Class.forName("gg.essential.elementa.UIComponent", false, loader);
        uiTextClass = Class.forName("gg.essential.elementa.components.UIText", false, loader);
        uiWrappedTextClass = Class.forName("gg.essential.elementa.components.UIWrappedText", false, loader);
        colorConstraintClass = Class.forName("gg.essential.elementa.constraints.ColorConstraint", false, loader);
        getWindowMethod = windowScreenClass.getMethod("getWindow");
        getChildrenMethod = uiComponentClass.getMethod("getChildren");
        getConstraintsMethod = uiComponentClass.getMethod("getConstraints");
        Class<?> constraintsClass = Class.forName("gg.essential.elementa.UIConstraints", false, loader);
        // Scans for the zero-argument getColor whose return type is exactly ColorConstraint,
        // passing over any getColor with a different return type.
        getColorConstraintMethod = findColorGetter(constraintsClass);
        setColorConstraintMethod = constraintsClass.getMethod("setColor", colorConstraintClass);
        uiTextGetTextMethod = uiTextClass.getMethod("getText");
        uiTextSetTextMethod = uiTextClass.getMethod("setText", String.class);
        wrappedTextGetTextMethod = uiWrappedTextClass.getMethod("getText");
        wrappedTextSetTextMethod = uiWrappedTextClass.getMethod("setText", String.class);
    }

    /**
     * Rewrites the name, description and i18nName of each settings property. EssentialConfig is
     * loaded with initialization so INSTANCE is set before it is read. Returns the number of
     * string fields changed.
     */
    private static int patchSettingsText(ClassLoader loader) throws Exception {
        if (unsafeAccess == null) {
            return 0;
        }

        Class<?> configClass = Class.forName("gg.essential.config.EssentialConfig", true, loader);
        Object config = configClass.getField("INSTANCE").get(null);
        Object guiState = configClass.getMethod("getGui").invoke(config);
        Class<?> stateClass = Class.forName("gg.essential.gui.elementa.state.v2.State", false, loader);
        Object properties = stateClass.getMethod("get").invoke(guiState);
        // The state's value must be Iterable; otherwise no properties are patched.
        if (!(properties instanceof Iterable<?> iterable)) {
            return 0;
        }

        Class<?> propertyDataClass = Class.forName("gg.essential.vigilance.data.PropertyData", false, loader);
        Method getAttributes = propertyDataClass.getMethod("getAttributesExt");
        int changes = 0;
        for (Object property : iterable) {
            // Entries that are not PropertyData are skipped rather than failing.
            if (property == null || !propertyDataClass.isInstance(property)) {
                continue;
            }

            Object attributes = getAttributes.invoke(property);
            // Each name must be declared on the attributes object's own class; a missing one
            // throws NoSuchFieldException, which escapes initialize and sets FAILED.
            for (String fieldName : SETTINGS_TEXT_FIELDS) {
                changes += patchStringField(attributes, fieldName);
            }
        }
        return changes;
    }

    private static final String[] SETTINGS_TEXT_FIELDS = {
        "name", "description", "i18nName",
    };

    private static int patchStringField(Object target, String fieldName) throws Exception {
        // getDeclaredField looks only at the runtime class itself, not its superclasses.
        Field field = target.getClass().getDeclaredField(fieldName);
        field.setAccessible(true);
        String original = (String) field.get(target);
        String replacement = EssentialBranding.replaceText(original);
        // A null or unchanged string leaves the field untouched and counts as no change.
        if (replacement == null || replacement.equals(original)) {
            return 0;
        }

        // Writes the new reference directly at the field's offset through Unsafe rather than
        // through Field.set.
        unsafeAccess.replaceObject(target, field, replacement);
        return 1;
    }

    private static int patchTextComponent(Object component) throws Exception {
        // UIText is tested before UIWrappedText; any other component returns 0.
        if (uiTextClass.isInstance(component)) {
            return patchText(component, uiTextGetTextMethod, uiTextSetTextMethod);
        }
        if (uiWrappedTextClass.isInstance(component)) {
            return patchText(component, wrappedTextGetTextMethod, wrappedTextSetTextMethod);
        }
        return 0;
    }

    private static int patchText(Object component, Method getter, Method setter) throws Exception {
        Object value = getter.invoke(component);
        // Non-String values, including null, are left alone.
        if (!(value instanceof String original)) {
            return 0;
        }
        String replacement = EssentialBranding.replaceText(original);
        // replaceText returns non-null for non-null input, so equals is safe; the setter runs only
        // on a real change, so re-patching a screen leaves its text stable.
        if (replacement.equals(original)) {
            return 0;
        }
        setter.invoke(component, replacement);
        return 1;
    }

    /**
     * Replaces a component's colour constraint with a recolouring proxy around it. A null
     * constraint or one already wrapped by this class returns 0, so patching the same screen twice
     * does not nest proxies.
     */
    private static int wrapColourConstraint(Object component) throws Exception {
        Object constraints = getConstraintsMethod.invoke(component);
        if (constraints == null) {
            return 0;
        }

        Object constraint = getColorConstraintMethod.invoke(constraints);
        if (constraint == null || isOurProxy(constraint)) {
            return 0;
        }

        // The proxy implements only ColorConstraint and is defined in that interface's class
        // loader; any call then goes through RecolouringConstraintHandler.
        Object proxy = Proxy.newProxyInstance(
            colorConstraintClass.getClassLoader(),
            new Class<?>[] {colorConstraintClass},
            new RecolouringConstraintHandler(constraint));
        // Installs the proxy through the constraints object's own setter, so later colour reads by
        // the component go through the handler.
        setColorConstraintMethod.invoke(constraints, proxy);
        return 1;
    }

    private static boolean isOurProxy(Object constraint) {
        // A proxy is recognised as ours by its handler type, not by its interfaces.
        return Proxy.isProxyClass(constraint.getClass())
            && Proxy.getInvocationHandler(constraint) instanceof RecolouringConstraintHandler;
    }

    private static Method findColorGetter(Class<?> constraintsClass) {
        for (Method method : constraintsClass.getMethods()) {
            if (method.getName().equals("getColor")
                && method.getParameterCount() == 0
                && method.getReturnType() == colorConstraintClass) {
                return method;
            }
        }
        // Thrown when no match exists, which aborts loadElementaMethods and therefore initialize.
        throw new IllegalStateException("Could not find UIConstraints#getColor().");
    }

    /**
     * Swaps every static Color field of each palette class that replaceColor maps. Non-static
     * fields and fields of other types are skipped. Returns the number of fields changed.
     */
    private static int patchPaletteColours(ClassLoader loader) {
        if (unsafeAccess == null) {
            return 0;
        }

        int changes = 0;
        for (String className : PALETTE_CLASSES) {
            try {
                // true runs the class's static initializer so its Color fields hold values before
                // they are read.
                Class<?> paletteClass = Class.forName(className, true, loader);
                for (Field field : paletteClass.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers()) || field.getType() != Color.class) {
                        continue;
                    }
                    field.setAccessible(true);
                    Color original = (Color) field.get(null);
                    Color replacement = EssentialBranding.replaceColor(original);
                    // Identity comparison works because replaceColor returns the same instance
                    // when unmapped; a null field value also compares equal and is skipped.
                    if (replacement != original) {
                        // Writes the field through its static base and offset, so the new Color
                        // reaches the field even if it is declared final.
                        unsafeAccess.replaceStatic(field, replacement);
                        // Also overwrite the original Color instance in place, so references
                        // already taken from the field show the replacement colour too.
                        unsafeAccess.replaceColorValue(original, replacement.getRGB());
                        // Example: a field holding opaque 0x1D6AFF now holds a new Color 0xFF5A5F,
                        // and the old instance's stored ARGB becomes 0xFFFF5A5F.
                        changes++;
                    }
                }
            } catch (ClassNotFoundException ignored) {
                // Palette class not present; skip it.
            } catch (Throwable throwable) {
                // Logged per class; the loop continues to the next palette class, and fields
                // already changed in this class stay changed and counted.
                EssentialMod2.LOGGER.warn("Could not patch palette class {}.", className, unwrap(throwable));
            }
        }
        return changes;
    }

    /**
     * Puts a ready UIImage for each bundled PNG into Essential's static cache map, keyed by
     * checksum and replacing any existing entry. The cast assumes String keys. A missing or
     * undecodable resource is logged and skipped, while I/O or reflection errors propagate and
     * abort initialize.
     */
    private static int installRemoteImages(ClassLoader loader) throws Exception {
        Class<?> factoryClass = Class.forName("gg.essential.gui.image.EssentialAssetImageFactory", true, loader);
        Class<?> uiImageClass = Class.forName("gg.essential.elementa.components.UIImage", true, loader);
        Field cacheField = factoryClass.getDeclaredField("cache");
        cacheField.setAccessible(true);

        @SuppressWarnings("unchecked")
        Map<String, Object> cache = (Map<String, Object>) cacheField.get(null);
        // Resolved once, before the loop, and reused for each image.
        Constructor<?> imageConstructor = uiImageClass.getConstructor(CompletableFuture.class);
        int installed = 0;
        for (String checksum : EDITABLE_CACHE_OVERRIDE_CHECKSUMS) {
            String path = CACHE_RESOURCE_ROOT + checksum + ".png";
            // try-with-resources accepts a null resource without closing it, so the null check
            // below still runs.
            try (InputStream input = EssentialRuntimePatcher.class.getResourceAsStream(path)) {
                if (input == null) {
                    EssentialMod2.LOGGER.error("Missing image override: {}", path);
                    continue;
                }
                // ImageIO.read returns null when no installed reader recognises the data.
                BufferedImage image = ImageIO.read(input);
                if (image == null) {
                    EssentialMod2.LOGGER.error("Invalid image override: {}", path);
                    continue;
                }
                // An already completed future hands the decoded image to UIImage at once.
                Object uiImage = imageConstructor.newInstance(CompletableFuture.completedFuture(image));
                cache.put(checksum, uiImage);
                installed++;
            }
        }
        return installed;
    }

    /**
     * Strips one InvocationTargetException layer so logs show the exception thrown by the
     * reflected method; other throwables pass through as is.
     */
    private static Throwable unwrap(Throwable throwable) {
        if (throwable instanceof InvocationTargetException invocation && invocation.getCause() != null) {
            return invocation.getCause();
        }
        return throwable;
    }

    /**
     * Forwards each ColorConstraint call to the wrapped constraint and recolours any Color it
     * returns; non-Color results pass through unchanged.
     */
    private static final class RecolouringConstraintHandler implements InvocationHandler {
        private final Object delegate;

        private RecolouringConstraintHandler(Object delegate) {
            this.delegate = delegate;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] arguments) throws Throwable {
            // Object methods are answered by the proxy itself, so the proxy has identity-based
            // equals and hashCode while toString names the wrapped constraint.
            if (method.getDeclaringClass() == Object.class) {
                return switch (method.getName()) {
                    case "toString" -> "EssentialMod2ColorConstraint[" + delegate + "]";
                    case "hashCode" -> System.identityHashCode(proxy);
                    // The proxy equals only itself, never the wrapped constraint.
                    case "equals" -> proxy == (arguments == null ? null : arguments[0]);
                    default -> method.invoke(delegate, arguments);
                };
            }

            try {
                Object result = method.invoke(delegate, arguments);
                // replaceColor keeps the alpha the wrapped constraint returned and changes only
                // mapped RGB values.
                return result instanceof Color color ? EssentialBranding.replaceColor(color) : result;
            } catch (InvocationTargetException invocation) {
                // Rethrows the wrapped constraint's own exception so callers do not see the
                // reflection wrapper.
                throw invocation.getCause();
            }
        }
    }

    /**
     * Reflective handles to sun.misc.Unsafe methods for writing fields by memory offset, plus the
     * precomputed offset of Color's value field.
     */
    private static final class UnsafeAccess {
        private final Object unsafe;
        private final Method staticFieldBase;
        private final Method staticFieldOffset;
        private final Method objectFieldOffset;
        private final Method putObject;
        private final Method putInt;
        private final long colorValueOffset;

        private UnsafeAccess(
            Object unsafe,
            Method staticFieldBase,
            Method staticFieldOffset,
            Method objectFieldOffset,
            Method putObject,
            Method putInt,
            long colorValueOffset) {
            this.unsafe = unsafe;
            this.staticFieldBase = staticFieldBase;
            this.staticFieldOffset = staticFieldOffset;
            this.objectFieldOffset = objectFieldOffset;
            this.putObject = putObject;
            this.putInt = putInt;
            this.colorValueOffset = colorValueOffset;
        }

        /**
         * Any failure during lookup is logged and yields null rather than throwing.
         */
        private static UnsafeAccess create() {
            try {
                Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
                Field singleton = unsafeClass.getDeclaredField("theUnsafe");
                singleton.setAccessible(true);
                Object unsafe = singleton.get(null);
                Method staticFieldBase = unsafeClass.getMethod("staticFieldBase", Field.class);
                Method staticFieldOffset = unsafeClass.getMethod("staticFieldOffset", Field.class);
                Method objectFieldOffset = unsafeClass.getMethod("objectFieldOffset", Field.class);
                Method putObject;
                try {
                    // Tries putObject and falls back to putReference when the former is absent
                    // from this Unsafe class.
                    putObject = unsafeClass.getMethod("putObject", Object.class, long.class, Object.class);
                } catch (NoSuchMethodException ignored) {
                    putObject = unsafeClass.getMethod("putReference", Object.class, long.class, Object.class);
                }
                Method putInt = unsafeClass.getMethod("putInt", Object.class, long.class, int.class);
                // Color keeps its packed ARGB in the private int field value; its offset is
                // computed once here and reused for every Color write.
                Field colorValue = Color.class.getDeclaredField("value");
                // The reflective call returns a boxed Long, which this cast unboxes.
                long colorValueOffset = (long) objectFieldOffset.invoke(unsafe, colorValue);
                return new UnsafeAccess(unsafe, staticFieldBase, staticFieldOffset, objectFieldOffset, putObject, putInt, colorValueOffset);
            } catch (Throwable throwable) {
                EssentialMod2.LOGGER.warn("Could not access Unsafe.", unwrap(throwable));
                return null;
            }
        }

        /**
         * Static fields are addressed by a base object plus offset rather than by an instance.
         */
        private void replaceStatic(Field field, Object value) throws Exception {
            Object base = staticFieldBase.invoke(unsafe, field);
            long offset = (long) staticFieldOffset.invoke(unsafe, field);
            putObject.invoke(unsafe, base, offset, value);
        }

        /**
         * Offsets are looked up on each call rather than cached.
         */
        private void replaceObject(Object target, Field field, Object value) throws Exception {
            long offset = (long) objectFieldOffset.invoke(unsafe, field);
            putObject.invoke(unsafe, target, offset, value);
        }

        /**
         * Overwrites the packed ARGB inside an existing Color, so every holder of that instance
         * sees the new colour through getRGB.
         */
        private void replaceColorValue(Color color, int argb) throws Exception {
            putInt.invoke(unsafe, color, colorValueOffset, argb);
        }
    }
}
