package bunny.motionmenu;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.PlayerSkinWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;
import net.minecraft.world.entity.player.PlayerSkin;

import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

/**
 * The Skins screen. A player is picked, a skin is previewed and then applied; nothing
 * touches the account until the apply button is pressed. The live preview comes from
 * the game's own model widget, so it shows exactly what a skin looks like rather than
 * an approximation.
 */
public class SkinScreen extends Screen {
    /** Screen-edge gap between the card and the window. */
    private static final int MARGIN = 40;
    private static final int TOP_MARGIN = 20;
    /** Inner padding inside the card. */
    private static final int PAD = 14;
    /** Standard button / row height, and the gap between stacked controls. */
    private static final int ROW = 20;
    private static final int GAP = 4;
    private static final int CARD_BG = 0xD8101014;
    private static final int CARD_EDGE = 0x40FFFFFF;
    /** Room kept under the model for the name tag. */
    private static final int NAME_TAG = 24;
    /** Quiet period after the last keystroke before a typed name is looked up. */
    private static final long TYPING_SETTLE_MS = 150L;

    private final Screen parent;
    /** The player's real skin, used for the live preview when they have not tried one on. */
    private Supplier<PlayerSkin> ownSkin;
    private EditBox usernameBox;
    private CycleButton<Boolean> modelButton;
    private Button applyButton;

    /** What is currently being previewed, and the bytes that would be uploaded. */
    private PlayerSkin preview;
    private byte[] previewPng;
    private byte[] previewCape;
    private String previewLabel = "";
    private boolean slim;

    private Component status = Component.empty();
    private boolean busy;

    /** A reported name still waiting for its pause to go by before being looked up. */
    private String pending;
    /** When {@link #pending} last changed - the clock starts over with every retype. */
    private long pendingAt;
    /** The name already looked up, so settling on it again does not fetch it again. */
    private String lastLookedUp = "";

    private final Path root = FabricLoader.getInstance().getConfigDir().resolve("motionmenu-skins");
    private final Path downloads = root.resolve("downloads");
    private final Path backups = root.resolve("backups");
    private final Path applied = root.resolve("applied");

    private int cardLeft;
    private int cardRight;
    private int cardTop;
    private int cardBottom;
    private int dividerX;
    private int stageLeft;

    public SkinScreen(Screen parent) {
        super(Component.literal("Skins"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // The lookup is built again on every init, including the rebuild after a resize.
        ownSkin = minecraft.getSkinManager().createLookup(minecraft.getGameProfile(), true);

        // The card runs nearly edge to edge and a divider splits it: a model stage at
        // the left and every control at the right.
        cardLeft = MARGIN;
        cardRight = width - MARGIN;
        cardTop = TOP_MARGIN;
        cardBottom = height - TOP_MARGIN;

        // For an 854 by 480 window: cardLeft 40 and cardRight 814, inner 746, leftWidth 298,
        // dividerX 366, rightX 380, rightWidth 420.
        int inner = (cardRight - cardLeft) - PAD * 2;
        int leftWidth = Math.max(120, inner * 2 / 5);
        dividerX = cardLeft + PAD + leftWidth + PAD;
        int rightX = dividerX + PAD;
        int rightWidth = (cardRight - PAD) - rightX;

        // The live model, with room left under it for the name tag.
        stageLeft = cardLeft + PAD;
        // The stage leaves room for padding, the name tag and an 8 pixel gap. At a height of 480
        // this gives stageH = 440 - 28 - 24 - 8 = 380.
        int stageH = (cardBottom - cardTop) - PAD * 2 - NAME_TAG - 8;
        // The model is kept at most half as wide as it is tall, so a wide left half does not
        // stretch it. At stageH 380 this gives stageW 190.
        int stageW = Math.min(leftWidth, stageH / 2);
        PlayerSkinWidget model = addRenderableWidget(new PlayerSkinWidget(stageW, stageH,
                minecraft.getEntityModels(), () -> preview != null ? preview : ownSkin.get()));
        model.setPosition(stageLeft + (leftWidth - stageW) / 2, cardTop + PAD);

        // The 26 pixels above the field are where extractRenderState draws the player's own name.
        int y = cardTop + PAD + 26;
        // The old box hands its text on, so a rebuild or a resize keeps the typed name.
        usernameBox = new EditBox(font, rightX, y, rightWidth, 20, usernameBox, Component.literal("Username"));
        usernameBox.setHint(Component.literal("player name"));
        // Typing takes many reports a second, so this only records the name; the
        // lookup waits in tick() until the typing stops.
        usernameBox.setResponder(text -> {
            // The name is trimmed, so surrounding spaces never count as a new name.
            pending = text.trim();
            pendingAt = System.currentTimeMillis();
        });
        addRenderableWidget(usernameBox);
        y += ROW + GAP;

        addRenderableWidget(Button.builder(Component.literal("Search & preview skin"), b -> previewFromUsername())
                .bounds(rightX, y, rightWidth, ROW).build());
        y += ROW + GAP;

        addRenderableWidget(Button.builder(Component.literal("Preview skin from file..."), b -> previewFromFile())
                .bounds(rightX, y, rightWidth, ROW).build());
        y += ROW + GAP;

        // The button starts from the current slim, so the rebuild after a lookup shows the model
        // that was fetched.
        modelButton = addRenderableWidget(CycleButton.booleanBuilder(Component.literal("Slim (Alex)"),
                        Component.literal("Classic (Steve)"), slim)
                .create(rightX, y, rightWidth, ROW, Component.literal("Model"), (b, value) -> {
                    slim = value;
                    // Nothing is previewed yet, so there is nothing to redraw.
                    if (previewPng != null) {
                        // Re-render the same bytes in the other model, no refetch.
                        showPreview(previewPng, slim, previewCape, previewLabel);
                    }
                }));
        y += ROW + GAP;

        addRenderableWidget(Button.builder(Component.literal("Reset preview"), b -> clearPreview())
                .bounds(rightX, y, rightWidth, ROW).build());
        y += ROW + GAP * 3;

        applyButton = addRenderableWidget(
                Button.builder(Component.literal("Apply to my account"), b -> apply())
                        .bounds(rightX, y, rightWidth, ROW).build());
        // init runs again on every resize and rebuild, so the button's state is taken from
        // previewPng rather than reset.
        applyButton.active = previewPng != null;
        y += ROW + GAP;

        addRenderableWidget(Button.builder(Component.literal("Download previewed skin"), b -> downloadPreview())
                .bounds(rightX, y, rightWidth, ROW).build());
        y += ROW + GAP;

        int half = (rightWidth - GAP) / 2;
        addRenderableWidget(Button.builder(Component.literal("Back up skin"), b -> backup())
                .bounds(rightX, y, half, ROW).build());
        addRenderableWidget(Button.builder(Component.literal("Open folder"), b -> openFolder())
                .bounds(rightX + half + GAP, y, rightWidth - half - GAP, ROW).build());

        addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, b -> onClose())
                .bounds(cardRight - PAD - 100, cardBottom - PAD - ROW, 100, ROW).build());
    }

    /** Settles the pending username once typing has paused, then looks the player up. */
    @Override
    public void tick() {
        super.tick();
        // While busy, pending is left in place, so the name is looked up on the first tick after
        // the job ends.
        if (pending == null || busy) {
            // Nothing typed, or a job is still running.
            return;
        }
        // A name typed at t = 1000 ms is looked up on the first tick at or after 1150 ms. Each
        // keystroke restarts the wait.
        if (System.currentTimeMillis() - pendingAt < TYPING_SETTLE_MS) {
            return;
        }
        String name = pending;
        pending = null;
        // Emptied, or typed back to the last thing looked up: nothing new to fetch.
        if (name.isEmpty() || name.equals(lastLookedUp)) {
            return;
        }
        // This is recorded before the fetch, so a failed lookup is not retried for the same name.
        // Only the search button fetches it again.
        lastLookedUp = name;
        run("Looking up " + name + "...", SkinService.skinOfPlayer(name), skin -> {
            // Discard the result if the field has moved on while this was in flight:
            // a slow response must not clobber whatever the player is typing now,
            // whether that is a new name or an emptied field.
            if (!name.equals(usernameBox.getValue().trim())) {
                return;
            }
            // The fetched skin decides the model, overriding the current toggle; the button is set
            // in place, so the field keeps the focus.
            slim = skin.slim();
            modelButton.setValue(slim);
            showPreview(skin.png(), skin.slim(), skin.cape(), name);
        });
    }

    // Player lookup

    private void previewFromUsername() {
        String name = usernameBox.getValue().trim();
        if (name.isEmpty()) {
            say("Type a player's name first", ChatFormatting.RED);
            return;
        }
        // This path skips the typing pause and lastLookedUp, so it always fetches.
        run("Fetching " + name + "'s skin...", SkinService.skinOfPlayer(name), skin -> {
            slim = skin.slim();
            showPreview(skin.png(), skin.slim(), skin.cape(), name);
            // This reruns init, which rebuilds every widget from the current fields.
            rebuildWidgets(); // refresh the Model button label
        });
    }

    private void previewFromFile() {
        Path file = pickPng();
        if (file == null) {
            return;
        }
        try {
            // A file keeps the current model and has no cape. Its label is the file name with
            // ".png" removed.
            showPreview(Files.readAllBytes(file), slim, null, file.getFileName().toString().replace(".png", ""));
        } catch (Exception e) {
            say("Could not read that file: " + e.getMessage(), ChatFormatting.RED);
        }
    }

    // Preview and apply

    private void showPreview(byte[] png, boolean slim, byte[] cape, String label) {
        // On a bad PNG the previous preview and its bytes stay as they were.
        PlayerSkin built = SkinPreview.of(png, slim, cape);
        if (built == null) {
            say("That is not a readable PNG", ChatFormatting.RED);
            return;
        }
        // These fields are set only after the decode succeeds, so previewPng always matches what
        // is on the stage.
        this.preview = built;
        this.previewPng = png;
        this.previewCape = cape;
        this.previewLabel = label;
        applyButton.active = true;
        say("Previewing " + label + (cape != null ? " (with cape)" : "") + " - nothing uploaded yet",
                ChatFormatting.YELLOW);
    }

    private void clearPreview() {
        // With preview null, the stage falls back to the player's own skin.
        preview = null;
        previewPng = null;
        previewCape = null;
        previewLabel = "";
        applyButton.active = false;
        status = Component.empty();
    }

    private void apply() {
        if (previewPng == null) {
            return;
        }
        // The upload uses the current slim, so the model toggle decides what is applied. Both are
        // kept for the archive, as the preview may change while the upload runs.
        byte[] png = previewPng;
        boolean uploadedSlim = slim;
        run("Uploading " + previewLabel + "...", SkinService.upload(png, uploadedSlim), v -> {
            // Runs only when the upload succeeds, on the main thread.
            keepApplied(png, uploadedSlim);
            say("Skin applied to your account", ChatFormatting.GREEN);
        });
    }

    /** Every skin you put on and in which model, kept offline so nothing is lost. */
    private void keepApplied(byte[] png, boolean slim) {
        try {
            Files.createDirectories(applied);
            // Files are named by epoch milliseconds and model, for example "<millis>-slim.png".
            // Separate uploads never share a name unless they land in the same millisecond.
            Files.write(applied.resolve(System.currentTimeMillis() + (slim ? "-slim" : "-classic") + ".png"), png);
        } catch (Exception ignored) {
            // A missing archive is not worth failing a skin change over.
        }
    }

    private void downloadPreview() {
        if (previewPng == null) {
            say("Preview a skin first", ChatFormatting.RED);
            return;
        }
        try {
            Files.createDirectories(downloads);
            // Any character outside letters, digits, dot, underscore and dash becomes "_": "Bob's
            // skin" is saved as "Bob_s_skin-classic.png". The same label overwrites an earlier
            // download.
            String name = previewLabel.replaceAll("[^A-Za-z0-9._-]", "_");
            Path file = downloads.resolve(name + (slim ? "-slim" : "-classic") + ".png");
            Files.write(file, previewPng);
            if (previewCape != null) {
                Files.write(downloads.resolve(name + "-cape.png"), previewCape);
            }
            say("Saved to downloads/" + file.getFileName(), ChatFormatting.GREEN);
        } catch (Exception e) {
            say("Could not save: " + e.getMessage(), ChatFormatting.RED);
        }
    }

    private void backup() {
        run("Backing up your current skin...", SkinService.backupOwnSkin(backups),
                path -> say("Saved to backups/" + path.getFileName(), ChatFormatting.GREEN));
    }

    private void openFolder() {
        try {
            // All three folders are created so the opened folder already shows them.
            Files.createDirectories(downloads);
            Files.createDirectories(backups);
            Files.createDirectories(applied);
            Util.getPlatform().openPath(root);
        } catch (Exception e) {
            say("Could not open the folder", ChatFormatting.RED);
        }
    }

    // Helpers

    private Path pickPng() {
        // The stack-allocated filter string is freed when the try block ends, which is after the
        // dialog has returned.
        try (MemoryStack stack = MemoryStack.stackPush()) {
            PointerBuffer filters = stack.mallocPointer(1);
            filters.put(stack.UTF8("*.png"));
            filters.flip();
            String chosen = TinyFileDialogs.tinyfd_openFileDialog("Choose a skin PNG", null, filters,
                    "PNG image", false);
            // tinyfd returns null when the dialog is cancelled.
            return chosen == null ? null : Path.of(chosen);
        } catch (Exception e) {
            say("Could not open a file picker", ChatFormatting.RED);
            return null;
        }
    }

    /** Runs a background job and reports the outcome back on the main thread. */
    private <T> void run(String working, CompletableFuture<T> job, Consumer<T> onDone) {
        // Only one job runs at a time. A request made while busy is dropped and the status is left
        // unchanged.
        if (busy) {
            return;
        }
        busy = true;
        say(working, ChatFormatting.GRAY);
        // whenComplete may run on another thread, so every field update is handed to the main
        // thread.
        job.whenComplete((value, error) -> minecraft.execute(() -> {
            busy = false;
            if (error != null) {
                // A failed future's error usually wraps the real cause, so the wrapped message is
                // shown when there is one; a cause without a message is shown by its name.
                Throwable cause = error.getCause() != null ? error.getCause() : error;
                say(cause.getMessage() != null ? cause.getMessage() : cause.toString(), ChatFormatting.RED);
            } else {
                onDone.accept(value);
            }
        }));
    }

    private void say(String message, ChatFormatting colour) {
        status = Component.literal(message).withStyle(colour);
    }

    // Rendering

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        // One card, its outline, and the rule between the two halves.
        gfx.fill(cardLeft, cardTop, cardRight, cardBottom, CARD_BG);
        // The card is filled before super draws, so the widgets land on top of it.
        gfx.fill(cardLeft, cardTop, cardRight, cardTop + 1, CARD_EDGE);
        gfx.fill(cardLeft, cardBottom - 1, cardRight, cardBottom, CARD_EDGE);
        gfx.fill(cardLeft, cardTop, cardLeft + 1, cardBottom, CARD_EDGE);
        gfx.fill(cardRight - 1, cardTop, cardRight, cardBottom, CARD_EDGE);
        gfx.fill(dividerX, cardTop, dividerX + 1, cardBottom, CARD_EDGE);

        super.extractRenderState(gfx, mouseX, mouseY, partialTick); // the model widget and the buttons

        // Your own name above the controls and, under the model, whose skin is on the
        // stage: you while previewing no one.
        int rightX = dividerX + PAD;
        gfx.text(font, Component.literal(minecraft.getUser().getName()),
                rightX, cardTop + PAD, 0xFFFFFFFF, true);
        if (!status.getString().isEmpty()) {
            // The status line sits 12 pixels above the Done button's row.
            gfx.text(font, status, rightX, cardBottom - PAD - ROW - 12,
                    0xFFFFFFFF, true);
        }
        nameTag(gfx);
    }

    /** The name of whoever the stage is showing, centred under the model. */
    private void nameTag(GuiGraphicsExtractor gfx) {
        String name = preview != null && !previewLabel.isEmpty()
                ? previewLabel
                : minecraft.getUser().getName();
        // This width works out to leftWidth, so the tag shares the model's centre.
        int w = dividerX - PAD - stageLeft;
        gfx.centeredText(font, Component.literal(name), stageLeft + w / 2, cardBottom - PAD - 10, 0xFFFFFFFF);
    }

    @Override
    public void onClose() {
        // Returns to the parent screen.
        minecraft.gui.setScreen(parent);
    }
}
