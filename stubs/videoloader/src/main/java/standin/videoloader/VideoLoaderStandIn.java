// Stand-in for the Video Loader companion mod: imports a GIF (JDK ImageIO) into a numbered PNG frame folder, with plain screens.
package standin.videoloader;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Iterator;
import java.util.stream.Stream;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

import bunny.motionmenu.BackgroundLibrary;
import bunny.motionmenu.VideoImport;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.util.tinyfd.TinyFileDialogs;
import org.w3c.dom.Node;

public class VideoLoaderStandIn implements VideoImport {
    private static final String NOT_GIF = "This file is not a GIF the stand-in decoder can read";
    private static final String[] PATTERNS = {"*.gif", "*.mp4", "*.mov", "*.mkv", "*.webm"};
    private final long frameDelayMs = Long.getLong("standin.videoloader.frameDelayMs", 150L);

    private boolean running;
    private String file = "", name = "";
    private int done, total = -1;
    private volatile boolean cancel;
    private Thread worker;
    private Result result;

    @Override
    public void openImporter(Screen parent) {
        if (running()) {
            openOverlay(parent); // one import at a time: show the one in flight
            return;
        }
        String path;
        try (MemoryStack stack = MemoryStack.stackPush()) {
            PointerBuffer filters = stack.mallocPointer(PATTERNS.length);
            for (String p : PATTERNS) filters.put(stack.UTF8(p));
            filters.flip();
            path = TinyFileDialogs.tinyfd_openFileDialog("Import video or GIF", null, filters, "Videos and GIFs", false);
        }
        if (path == null) return;
        Path source = Path.of(path);
        String fileName = source.getFileName().toString();
        int dot = fileName.lastIndexOf('.');
        String base = dot > 0 ? fileName.substring(0, dot) : fileName;
        // A name already in the library gets a number, so old frames never mix with new ones.
        String unique = base;
        for (int n = 2; Files.exists(BackgroundLibrary.folderOf(unique)); n++) unique = base + " (" + n + ")";
        Path folder = BackgroundLibrary.folderOf(unique);
        try {
            Files.createDirectories(folder); // made now, so the browser lists it as the importing tile
        } catch (IOException ignored) { // the worker's own createDirectories reports it
        }
        synchronized (this) {
            running = true;
            file = fileName;
            name = unique;
            done = 0;
            total = -1;
            cancel = false;
            result = null;
            worker = new Thread(() -> importGif(source, fileName, folder), "Video Loader import");
            worker.setDaemon(true);
            worker.start();
        }
        // Back to the browser, as the real import dialog closes: re-laid out, it shows the new tile.
        Minecraft.getInstance().gui.setScreen(parent);
    }

    private void importGif(Path source, String fileName, Path folder) {
        Result end;
        try {
            end = decode(source, folder);
        } catch (Throwable e) { // even an Error ends the import, so running() never sticks
            String why = e instanceof Error ? e.toString()
                    : e instanceof IOException && e.getMessage() != null ? e.getMessage() : NOT_GIF;
            end = new Result(fileName, done(), why, false);
        }
        if (cancel) end = new Result(name, done(), null, true);
        if (end.failed() || end.cancelled()) deleteFolder(folder);
        synchronized (this) {
            result = end;
            running = false;
        }
    }

    /** Decodes every frame onto a canvas of the GIF's logical screen size, each at its own offset. */
    private Result decode(Path source, Path folder) throws IOException, InterruptedException {
        try (ImageInputStream in = ImageIO.createImageInputStream(source.toFile())) {
            Iterator<ImageReader> readers = in == null ? null : ImageIO.getImageReaders(in);
            ImageReader reader = readers != null && readers.hasNext() ? readers.next() : null;
            if (reader == null || !"gif".equalsIgnoreCase(reader.getFormatName())) return new Result(file, 0, NOT_GIF, false);
            try {
                reader.setInput(in, false);
                int count = reader.getNumImages(true);
                if (count <= 0) return new Result(file, 0, NOT_GIF, false);
                synchronized (this) { total = count; }
                Node screen = node(reader.getStreamMetadata(), "javax_imageio_gif_stream_1.0", "LogicalScreenDescriptor");
                BufferedImage first = reader.read(0);
                int w = Math.max(attr(screen, "logicalScreenWidth", 0), first.getWidth());
                int h = Math.max(attr(screen, "logicalScreenHeight", 0), first.getHeight());
                BufferedImage canvas = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
                Files.createDirectories(folder);
                for (int i = 0; i < count && !cancel; i++) {
                    BufferedImage frame = i == 0 ? first : reader.read(i);
                    Node desc = node(reader.getImageMetadata(i), "javax_imageio_gif_image_1.0", "ImageDescriptor");
                    Graphics2D g = canvas.createGraphics();
                    g.drawImage(frame, attr(desc, "imageLeftPosition", 0), attr(desc, "imageTopPosition", 0), null);
                    g.dispose();
                    ImageIO.write(canvas, "png", folder.resolve(String.format("%05d.png", i)).toFile());
                    synchronized (this) { done = i + 1; }
                    if (frameDelayMs > 0) Thread.sleep(frameDelayMs);
                }
                return new Result(name, count, null, false);
            } finally {
                reader.dispose();
            }
        }
    }

    private static Node node(IIOMetadata meta, String format, String child) {
        if (meta == null) return null;
        for (Node n = meta.getAsTree(format).getFirstChild(); n != null; n = n.getNextSibling()) {
            if (child.equals(n.getNodeName())) return n;
        }
        return null;
    }

    private static int attr(Node node, String name, int fallback) {
        Node a = node == null ? null : node.getAttributes().getNamedItem(name);
        return a == null ? fallback : Integer.parseInt(a.getNodeValue()); // ImageIO writes them as integers
    }

    private static void deleteFolder(Path folder) {
        if (!Files.isDirectory(folder)) return;
        try (Stream<Path> entries = Files.walk(folder)) {
            entries.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException ignored) {
        }
    }

    /** Stops the import and waits for its partial folder to go, so the browser re-lists without it. */
    private void cancel() {
        Thread w;
        synchronized (this) {
            if (!running) return;
            cancel = true;
            w = worker;
        }
        w.interrupt();
        try {
            w.join(5000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override public synchronized boolean running() { return running; }
    @Override public synchronized String file() { return file; }
    @Override public synchronized String backgroundName() { return name; }
    @Override public synchronized float progress() { return total <= 0 ? -1f : done / (float) total; }
    @Override public synchronized int done() { return done; }
    private synchronized int total() { return total; }

    @Override
    public synchronized Result take() {
        Result r = result;
        result = null;
        return r;
    }

    @Override
    public void openOverlay(Screen parent) {
        Minecraft.getInstance().gui.setScreen(new Overlay(parent));
    }

    @Override
    public void openDecoderSetup(Screen parent) {
        Minecraft.getInstance().gui.setScreen(new DecoderSetup(parent));
    }

    private static class DecoderSetup extends Plain {
        DecoderSetup(Screen parent) {
            super(parent, "Decoder setup");
        }

        @Override
        public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
            line(g, "The stand-in decoder reads GIF files only:", -24);
            line(g, "there is no faster decoder to set up here.", -12);
            super.extractRenderState(g, mouseX, mouseY, partialTick);
        }
    }

    /** The running import: file, frames done, a bar, Cancel and Back. */
    private class Overlay extends Plain {
        private Button cancelButton;

        Overlay(Screen parent) {
            super(parent, "Importing");
        }

        @Override
        protected void init() {
            cancelButton = addRenderableWidget(Button.builder(Component.literal("Cancel"), b -> { cancel(); back(); })
                    .bounds(width / 2 - 102, height / 2 + 30, 100, 20).build());
            super.init();
            backButton.setX(width / 2 + 2);
        }

        @Override
        public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
            boolean on = running();
            float p = progress();
            line(g, on ? file() + " -> " + backgroundName() : "No import running", -30);
            line(g, done() + (p < 0f ? " frames" : " / " + total() + " frames"), -16);
            int left = width / 2 - 100, top = height / 2;
            g.fill(left, top, left + 200, top + 8, 0xFF333333);
            g.fill(left, top, left + (int) (200 * Math.max(0f, p)), top + 8, 0xFF55DDFF);
            cancelButton.active = on;
            super.extractRenderState(g, mouseX, mouseY, partialTick);
        }
    }

    /** A titled screen with a Back button returning to the screen it was given. */
    private static class Plain extends Screen {
        private final Screen parent;
        Button backButton;

        Plain(Screen parent, String title) {
            super(Component.literal(title));
            this.parent = parent;
        }

        @Override
        protected void init() {
            backButton = addRenderableWidget(Button.builder(Component.literal("Back"), b -> back())
                    .bounds(width / 2 - 50, height / 2 + 30, 100, 20).build());
        }

        void back() { minecraft.gui.setScreen(parent); }

        @Override public void onClose() { back(); }

        void line(GuiGraphicsExtractor g, String text, int dy) {
            g.centeredText(font, Component.literal(text), width / 2, height / 2 + dy, 0xFFFFFFFF);
        }

        @Override
        public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
            g.centeredText(font, title, width / 2, height / 2 - 50, 0xFF55DDFF);
            super.extractRenderState(g, mouseX, mouseY, partialTick);
        }
    }
}
