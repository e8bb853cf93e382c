package bunny.motionmenu;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Persisted colours and toggles for the menu (saved as motionmenu.json in the
 * config directory).
 */
public final class MenuConfig {
    /** The fixed set of selectable colours. */
    public enum Palette {
        /**
         * Every colour has a full alpha byte, so MenuIntro.fade scales from fully opaque.
         */
        WHITE(0xFFFFFFFF),
        SILVER(0xFFBFBFBF),
        GRAY(0xFF808080),
        BLACK(0xFF202020),
        RED(0xFFFF5555),
        CRIMSON(0xFFCC2222),
        ORANGE(0xFFFF9933),
        GOLD(0xFFFFAA00),
        YELLOW(0xFFFFFF55),
        LIME(0xFFAAFF55),
        GREEN(0xFF55FF55),
        AQUA(0xFF55FFFF),
        BLUE(0xFF5599FF),
        INDIGO(0xFF7755FF),
        PURPLE(0xFFAA55FF),
        PINK(0xFFFF77CC);

        public final int argb;

        Palette(int argb) {
            this.argb = argb;
        }
    }

    /**
     * Gson stores enums by constant name, so renaming a constant breaks saved files; an unknown
     * name reads back as null.
     */
    public enum UiStyle { CUSTOM, VANILLA }

    public enum TitleMode { LOGO, TEXT, NONE }

    public enum TitleFont {
        DEFAULT("default"),
        ALT("alt"),
        ILLAGERALT("illageralt"),
        UNIFORM("uniform");

        public final String path;

        TitleFont(String path) {
            this.path = path;
        }
    }

    public enum Align { LEFT, CENTER, RIGHT }

    /** Side of the screen a panel animates in from; NONE means it only fades. */
    public enum Dir {
        /**
         * dx and dy are unit signs; MenuIntro multiplies them by introDistance. LEFT starts the
         * panel off to the left, and NONE gives no offset.
         */
        LEFT(-1, 0), RIGHT(1, 0), TOP(0, -1), BOTTOM(0, 1), NONE(0, 0);

        public final int dx, dy;

        Dir(int dx, int dy) {
            this.dx = dx;
            this.dy = dy;
        }
    }

    /**
     * Resolved once at class load, so the config directory is fixed from then on.
     */
    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("motionmenu.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static MenuConfig instance;

    /**
     * Gson builds the object through the no-arg constructor, so keys missing from the file keep
     * these defaults.
     */
    public UiStyle uiStyle = UiStyle.CUSTOM;
    public boolean flatButtons = true;
    /** Show the player's head and name in the menu. */
    public boolean showProfile = true;
    public boolean styleExpanded = false;
    /** Whether the gear icon spins. */
    public boolean gearSpin = true;
    /** Milliseconds per full turn. */
    public int gearSpinMs = 6000;
    /** Title on the vanilla shell: the real Minecraft logo, plain text, or hidden. */
    public TitleMode vanillaTitle = TitleMode.LOGO;
    /** The yellow splash under the logo, vanilla style. */
    public boolean vanillaSplash = true;
    /** Nudge the whole vanilla title + buttons block, in pixels. */
    public int vanillaOffsetX = 0;
    public int vanillaOffsetY = 0;
    /** Where the title sits horizontally. */
    public Align vanillaTitleAlign = Align.CENTER;
    /** The title's vertical offset, in pixels. */
    public int vanillaTitleY = 30;
    /** Show the icon buttons of a vanilla title screen. */
    public boolean vanillaIcons = true;
    public boolean vanillaIntro = true;
    /** Which side each element flies in from. */
    public Dir vanillaTitleFrom = Dir.TOP;
    public Dir vanillaButtonsFrom = Dir.BOTTOM;
    public Dir vanillaBottomLeftFrom = Dir.LEFT;
    public Dir vanillaBottomRightFrom = Dir.RIGHT;

    // ---- colour roles (what each element looks like) ----
    public Palette idleColour = Palette.SILVER;
    public Palette hoverColour = Palette.WHITE;
    public Palette exitHoverColour = Palette.RED;
    public Palette exitIdleColour = Palette.SILVER;
    public Palette titleColour = Palette.WHITE;
    // Buttons and slider.
    public Palette buttonIdle = Palette.BLACK;
    public Palette buttonHover = Palette.GRAY;
    public Palette buttonDisabled = Palette.CRIMSON;
    public Palette exitButton = Palette.RED;
    public Palette sliderFill = Palette.BLUE;
    // ---- layout ----
    public Align menuAlign = Align.LEFT;
    public Align titleAlign = Align.LEFT;
    public int sideMargin = 24;
    public int menuOffsetY = 22;
    public int titleOffsetY = 26;
    public int spacing = 14;

    // ---- title ----
    public String titleText = "Minecraft";
    public int titleScale = 5;

    public boolean titleShadow = true;
    public TitleFont titleFont = TitleFont.DEFAULT;

    // ---- behaviour ----
    public int hoverSlide = 8;
    public boolean cornerText = true;
    public boolean cornerPlate = true;

    // ---- intro ----
    public boolean introAnimation = true;
    public int introDurationMs = 400;
    public int introStaggerMs = 45;
    public int introDistance = 70;
    public Dir menuFrom = Dir.LEFT;
    public Dir titleFrom = Dir.TOP;
    public Dir cornerFrom = Dir.RIGHT;

    // ---- panorama ----
    /** The background shown behind the menu. */
    public String background = BackgroundLibrary.BUILT_IN;
    /** How fast the panorama plays, in frames per second. */
    public int animationFps = 10;
    /** Show the background over the game while in a world. */
    public boolean inGameBackground = false;
    /** Show the animation while the pause menu is open. */
    public boolean pauseBackground = false;
    /** How strong the in-world animation is: higher is more vivid, lower fades it out. */
    public int inGameOpacity = 85;
    /** Blur behind the open menu. */
    public int backgroundBlur = 0;
    /** Darken everything behind the menu. */
    public int backgroundDim = 0;
    /** Play animated previews in the background browser. */
    public boolean animatePreviews = true;

    public static MenuConfig get() {
        if (instance == null) {
            instance = load();
        }
        return instance;
    }

    private static MenuConfig load() {
        try {
            if (Files.exists(FILE)) {
                // Gson returns null for empty input, which also falls back to defaults below.
                MenuConfig loaded = GSON.fromJson(Files.readString(FILE), MenuConfig.class);
                if (loaded != null) {
                    return loaded;
                }
            }
        } catch (Exception ignored) {
            // Fall back to defaults; saving later will rewrite a clean file.
        }
        // The defaults are not written here; the file is only rewritten on save().
        return new MenuConfig();
    }

    public void save() {
        try {
            // Write errors are ignored, so the settings then live only in memory until the next
            // successful save.
            Files.createDirectories(FILE.getParent());
            Files.writeString(FILE, GSON.toJson(this));
        } catch (IOException ignored) {
        }
    }

    /** Write this config to a file as JSON. */
    public void exportTo(Path destination) throws IOException {
        Files.writeString(destination, GSON.toJson(this));
    }

    /** Read a menu config from a file and apply it; throws if it is not one. */
    public void importFrom(Path source) throws IOException {
        // Any JSON object is accepted, with unknown keys dropped and missing ones defaulted.
        // Malformed JSON throws Gson's unchecked exception, not IOException.
        MenuConfig loaded = GSON.fromJson(Files.readString(source), MenuConfig.class);
        if (loaded == null) {
            throw new IOException("That file is not a menu config");
        }
        // Copies into this instance rather than replacing it, so code holding get() sees the
        // imported values.
        copyFrom(loaded);
        save();
    }

    /** Reset every setting to its default, optionally keeping the background. */
    public void resetToDefaults(boolean resetBackground) {
        // Does not save; the file keeps the old values until save() is called.
        String keep = background;
        copyFrom(new MenuConfig());
        if (!resetBackground) {
            background = keep;
        }
    }

    /** Overwrite every field with another config's values. */
    private void copyFrom(MenuConfig other) {
        // Every field must be listed here; one left out is neither imported nor reset.
        idleColour = other.idleColour;
        hoverColour = other.hoverColour;
        exitHoverColour = other.exitHoverColour;
        exitIdleColour = other.exitIdleColour;
        buttonIdle = other.buttonIdle;
        buttonHover = other.buttonHover;
        buttonDisabled = other.buttonDisabled;
        exitButton = other.exitButton;
        sliderFill = other.sliderFill;
        titleColour = other.titleColour;
        menuAlign = other.menuAlign;
        titleAlign = other.titleAlign;
        sideMargin = other.sideMargin;
        menuOffsetY = other.menuOffsetY;
        titleOffsetY = other.titleOffsetY;
        spacing = other.spacing;
        titleText = other.titleText;
        titleScale = other.titleScale;
        titleShadow = other.titleShadow;
        titleFont = other.titleFont;
        hoverSlide = other.hoverSlide;
        cornerText = other.cornerText;
        cornerPlate = other.cornerPlate;
        introAnimation = other.introAnimation;
        introDurationMs = other.introDurationMs;
        introStaggerMs = other.introStaggerMs;
        introDistance = other.introDistance;
        menuFrom = other.menuFrom;
        titleFrom = other.titleFrom;
        cornerFrom = other.cornerFrom;
        uiStyle = other.uiStyle;
        flatButtons = other.flatButtons;
        showProfile = other.showProfile;
        styleExpanded = other.styleExpanded;
        gearSpin = other.gearSpin;
        gearSpinMs = other.gearSpinMs;
        vanillaTitle = other.vanillaTitle;
        vanillaSplash = other.vanillaSplash;
        vanillaOffsetX = other.vanillaOffsetX;
        vanillaOffsetY = other.vanillaOffsetY;
        vanillaTitleAlign = other.vanillaTitleAlign;
        vanillaTitleY = other.vanillaTitleY;
        vanillaIcons = other.vanillaIcons;
        vanillaIntro = other.vanillaIntro;
        vanillaTitleFrom = other.vanillaTitleFrom;
        vanillaButtonsFrom = other.vanillaButtonsFrom;
        vanillaBottomLeftFrom = other.vanillaBottomLeftFrom;
        vanillaBottomRightFrom = other.vanillaBottomRightFrom;
        // A changed background is picked up by MenuAnimation.draw, which compares it with the
        // loaded one.
        background = other.background;
        animationFps = other.animationFps;
        inGameBackground = other.inGameBackground;
        pauseBackground = other.pauseBackground;
        inGameOpacity = other.inGameOpacity;
        backgroundBlur = other.backgroundBlur;
        backgroundDim = other.backgroundDim;
        animatePreviews = other.animatePreviews;
    }
}
