// Stand-in for Minecraft's Minecraft: the client singleton (player, options, screens, textures, resources, task queue, frames).
package net.minecraft.client;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.Window;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.SkinManager;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.resources.ResourceManager;

public class Minecraft {
    private static Minecraft instance;
    public final Font font = new Font();
    public final Options options;
    public final Gui gui;
    public ClientLevel level;
    private final Path gameDir;
    private final User user;
    private final Window window;
    private final TextureManager textureManager = new TextureManager();
    private final LanguageManager languageManager = new LanguageManager();
    private final SkinManager skinManager = new SkinManager();
    private final PackRepository packRepository;
    private ResourceManager resourceManager;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private volatile boolean running = true;
    private BufferedImage lastFrame;

    public Minecraft(Path gameDir, User user, int width, int height) {
        instance = this;
        this.gameDir = gameDir;
        this.user = user;
        this.window = new Window(width, height);
        this.packRepository = new PackRepository(getResourcePackDirectory());
        this.options = new Options(this, gameDir);
        packRepository.setSelected(options.resourcePacks);
        reloadResourcePacks();
        this.gui = new Gui(this);
    }

    public static Minecraft getInstance() { return instance; }

    public Path gameDirectory() { return gameDir; }
    public User getUser() { return user; }
    public GameProfile getGameProfile() { return new GameProfile(user.getProfileId(), user.getName()); }
    public Window getWindow() { return window; }
    public TextureManager getTextureManager() { return textureManager; }
    public LanguageManager getLanguageManager() { return languageManager; }
    public SkinManager getSkinManager() { return skinManager; }
    /**
     * Builds a new model set on each call, whereas the real client keeps and returns one loaded
     * set.
     */
    public EntityModelSet getEntityModels() { return new EntityModelSet(); }
    /**
     * A fixed string here; the real client returns the version it was launched with.
     */
    public String getLaunchedVersion() { return "1.21.11 (stand-in)"; }
    public PackRepository getResourcePackRepository() { return packRepository; }
    public Path getResourcePackDirectory() { return gameDir.resolve("resourcepacks"); }
    public ResourceManager getResourceManager() { return resourceManager; }

    /** Rebuilds the resource manager from the enabled packs (stand-in for the reload). */
    public void reloadResourcePacks() { resourceManager = new ResourceManager(packRepository.getSelectedPaths()); }

    public void execute(Runnable task) { tasks.add(task); }

    public void runTasks() {
        Runnable r;
        while (running && (r = tasks.poll()) != null) r.run();
    }

    public void stop() {
        if (!running) return;
        running = false;
        // The real client prints nothing when it stops; this output is extra.
        System.out.println("stopped");
        System.out.flush();
    }

    public boolean isRunning() { return running; }

    public void tick() {
        // Only the open screen ticks here; the real client tick also advances the world, the
        // player and much more.
        Screen s = gui.screen();
        if (s != null) s.tick();
    }

    /** Draws one frame at scale 2 and keeps it as the last frame. */
    public BufferedImage renderFrame(int mouseX, int mouseY, float partialTick) {
        int w = window.getGuiScaledWidth(), h = window.getGuiScaledHeight();
        BufferedImage canvas = new BufferedImage(w * 2, h * 2, BufferedImage.TYPE_INT_ARGB);
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(canvas, w, h, textureManager);
        g.fill(0, 0, w, h, 0xFF000000);
        if (level != null) {
            g.fill(0, 0, w, h * 3 / 5, 0xFF88B8F0);
            g.fill(0, h * 3 / 5, w, h, 0xFF4A8C30);
            g.centeredText(font, Component.literal("World"), w / 2, h / 2 - 4, 0xFFFFFFFF);
        }
        Screen s = gui.screen();
        if (s != null) {
            s.extractBackground(g, mouseX, mouseY, partialTick);
            g.nextStratum();
            s.extractRenderState(g, mouseX, mouseY, partialTick);
        }
        g.extractDeferredElements();
        return lastFrame = canvas;
    }

    public BufferedImage lastFrame() { return lastFrame; }

    public void resize(int width, int height) {
        window.setGuiSize(width, height);
        Screen s = gui.screen();
        if (s != null) s.resize(width, height);
    }
}
