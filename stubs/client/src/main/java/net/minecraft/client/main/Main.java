// Stand-in for Minecraft's Main: parses the launch arguments, starts the client and runs the stdin command loop.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import javax.imageio.ImageIO;
import net.fabricmc.loader.impl.StandInLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

public final class Main {
    private static final Map<String, Integer> KEYS = Map.of("escape", 256, "enter", 257, "tab", 258,
            "backspace", 259, "right", 262, "left", 263);
    private static Minecraft mc;
    private static int mouseX, mouseY;

    private Main() {}

    public static void main(String[] args) throws Exception {
        Map<String, String> opts = new HashMap<>();
        // Each --name takes the next argument as its value, and words without the prefix are
        // skipped, unlike Minecraft's option parser.
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].startsWith("--")) opts.put(args[i].substring(2), args[++i]);
        }
        Path gameDir = Path.of(opts.getOrDefault("gameDir", "run")).toAbsolutePath().normalize();
        StandInLoader.setGameDir(gameDir);
        Files.createDirectories(gameDir);
        String name = opts.getOrDefault("username", "Player");
        UUID uuid = opts.containsKey("uuid") ? parseUuid(opts.get("uuid"))
                : UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        User user = new User(name, uuid, opts.getOrDefault("accessToken", "0"));
        // The default size of 427 by 240 is half of Minecraft's 854 by 480.
        mc = new Minecraft(gameDir, user, Integer.parseInt(opts.getOrDefault("width", "427")),
                Integer.parseInt(opts.getOrDefault("height", "240")));
        mc.gui.setScreen(new TitleScreen());
        mc.runTasks();
        mc.renderFrame(mouseX, mouseY, 0f);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        // Unlike Minecraft's Main, which runs the game loop, this reads one scripted command per
        // line from stdin, then runs queued tasks and renders a frame after each command.
        while (mc.isRunning() && (line = in.readLine()) != null) {
            if (line.endsWith("\r")) line = line.substring(0, line.length() - 1);
            if (line.isBlank() || line.startsWith("#")) continue;
            if (line.trim().equals("quit")) break;
            try {
                command(line);
                mc.runTasks();
                if (mc.isRunning()) mc.renderFrame(mouseX, mouseY, 0f);
            } catch (Throwable t) {
                t.printStackTrace();
                say("error " + t);
            }
        }
        System.out.flush();
        System.exit(0);
    }

    private static UUID parseUuid(String s) {
        String d = s.replace("-", "");
        if (d.length() != 32) return UUID.fromString(s);
        return UUID.fromString(d.replaceFirst("(.{8})(.{4})(.{4})(.{4})(.{12})", "$1-$2-$3-$4-$5"));
    }

    static void say(String line) {
        System.out.println(line);
        System.out.flush();
    }

    private static void command(String line) throws Exception {
        String cmd = line.split(" ", 2)[0];
        String rest = line.length() > cmd.length() ? line.substring(cmd.length() + 1) : "";
        String[] a = rest.trim().isEmpty() ? new String[0] : rest.trim().split("\\s+");
        Screen screen = mc.gui.screen();
        switch (cmd) {
            case "click" -> click(Double.parseDouble(a[0]), Double.parseDouble(a[1]));
            case "press" -> press(rest);
            case "move" -> { mouseX = (int) Double.parseDouble(a[0]); mouseY = (int) Double.parseDouble(a[1]); }
            case "scroll" -> {
                double x = Double.parseDouble(a[0]), y = Double.parseDouble(a[1]);
                mouseX = (int) x;
                mouseY = (int) y;
                if (screen != null) screen.mouseScrolled(x, y, 0, Double.parseDouble(a[2]));
            }
            case "type" -> {
                for (int cp : rest.codePoints().toArray()) {
                    Screen s = mc.gui.screen();
                    if (s != null) s.charTyped(new CharacterEvent(cp, 0));
                }
            }
            case "key" -> key(rest.trim());
            case "wait" -> waitFor(Long.parseLong(a[0]));
            case "shot" -> {
                File file = new File(rest.trim()).getAbsoluteFile();
                if (file.getParentFile() != null) file.getParentFile().mkdirs();
                ImageIO.write(mc.lastFrame(), "png", file);
            }
            case "screen" -> listScreen(screen);
            case "pick" -> {
                String target = System.getenv("STANDIN_PICK");
                if (target == null || target.isEmpty()) say("error STANDIN_PICK is not set");
                else Files.writeString(Path.of(target), rest.trim() + "\n");
            }
            case "resize" -> mc.resize(Integer.parseInt(a[0]), Integer.parseInt(a[1]));
            default -> say("error unknown command " + line);
        }
    }

    private static void click(double x, double y) {
        mouseX = (int) x;
        mouseY = (int) y;
        Screen s = mc.gui.screen();
        if (s == null) return;
        MouseButtonEvent event = new MouseButtonEvent(x, y, 0);
        s.mouseClicked(event, false);
        s.mouseReleased(event);
    }

    private static void press(String label) {
        Screen s = mc.gui.screen();
        if (s != null) {
            for (GuiEventListener child : s.children()) {
                if (child instanceof AbstractWidget w && w.visible && w.getMessage().getString().equals(label)) {
                    click(w.getX() + w.getWidth() / 2, w.getY() + w.getHeight() / 2);
                    return;
                }
            }
        }
        say("error no widget " + label);
    }

    private static void key(String name) {
        Integer code = KEYS.get(name);
        if (code == null && name.length() == 1 && Character.isLetterOrDigit(name.charAt(0))) code = (int) Character.toUpperCase(name.charAt(0));
        if (code == null) {
            say("error unknown key " + name);
            return;
        }
        Screen s = mc.gui.screen();
        if (s != null) s.keyPressed(new KeyEvent(code, 0, 0));
        else if (mc.level != null && code == 256) mc.gui.setScreen(new PauseScreen(true));
        else if (mc.level != null && code == 'T') mc.gui.setScreen(new ChatScreen(""));
        else if (mc.level != null && code == 'E') mc.gui.setScreen(new InventoryScreen());
    }

    private static void waitFor(long ms) throws InterruptedException {
        // Ticks run every 50 ms up to the end time, and frames are drawn between them with the
        // fraction of the current tick as partial tick. For example, 120 ms gives two ticks, at 50
        // and 100 ms.
        long start = System.nanoTime(), end = start + ms * 1_000_000L, nextTick = start + 50_000_000L;
        while (mc.isRunning()) {
            long now = System.nanoTime();
            while (now >= nextTick && nextTick <= end && mc.isRunning()) {
                mc.tick();
                nextTick += 50_000_000L;
            }
            mc.runTasks();
            if (!mc.isRunning()) return;
            mc.renderFrame(mouseX, mouseY, Math.min(1f, (now - (nextTick - 50_000_000L)) / 50_000_000f));
            if (now >= end) return;
            Thread.sleep(Math.max(1, Math.min(30, (end - System.nanoTime()) / 1_000_000L)));
        }
    }

    private static void listScreen(Screen s) {
        if (s == null) {
            say("screen none");
            return;
        }
        say("screen " + s.getClass().getName() + " | " + s.getTitle().getString());
        for (GuiEventListener child : s.children()) {
            if (!(child instanceof AbstractWidget w)) continue;
            String type = w.getClass().getSimpleName();
            if (type.isEmpty()) type = w.getClass().getName().substring(w.getClass().getName().lastIndexOf('.') + 1);
            say("widget " + type + " | " + w.getMessage().getString() + " | " + w.getX() + " " + w.getY() + " "
                    + w.getWidth() + " " + w.getHeight() + " | " + w.active);
        }
    }
}
