package bunny.motionmenu;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * Drives the stand-in client the way the README's start command starts it: a child JVM with a game folder
 * and player commands, ending with quit. Gives back everything the client printed.
 */
final class Client {
    static final Path TOP = Path.of(System.getProperty("user.dir")).toAbsolutePath().getParent();

    private final Path gameDir;
    private final Process process;
    private final Writer commands;
    private final StringBuffer printed = new StringBuffer();
    private final Thread reader;
    private BufferedImage frame;

    private Client(Path gameDir, List<String> options) throws Exception {
        this.gameDir = Files.createDirectories(gameDir);
        List<String> command = new ArrayList<>(List.of("sh", TOP.resolve("stubs/run-client.sh").toString()));
        StringBuilder javaOptions = new StringBuilder();
        for (String option : options) {
            if (option.startsWith("-D")) javaOptions.append(option).append(' ');
            else command.add(option);
        }
        command.addAll(List.of("--gameDir", gameDir.toString()));
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
        builder.environment().put("JAVA_OPTS", javaOptions.toString());
        builder.environment().put("STANDIN_PICK", gameDir.resolve("picked").toString());
        process = builder.start();
        commands = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
        reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) printed.append(line).append('\n');
            } catch (Exception ignored) {
                // The client ended.
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    /** Options are start-command flags (such as --with-video) or -D properties for the JVM. */
    static Client start(Path gameDir, List<String> options, String... commands) throws Exception {
        return new Client(gameDir, options).send(commands);
    }

    static String run(Path gameDir, List<String> options, String... commands) throws Exception {
        return start(gameDir, options, commands).quit();
    }

    static String run(Path gameDir, String... commands) throws Exception {
        return run(gameDir, List.of(), commands);
    }

    Client send(String... lines) throws Exception {
        commands.write(String.join("\n", lines) + "\n");
        commands.flush();
        return this;
    }

    /** What a test waits for, read from the client's output, its newest frame or the files it wrote. */
    interface Shown {
        boolean in(Client client) throws Exception;
    }

    /**
     * Keeps the client running (ticking and rendering) until it shows what the test waits for, looking
     * again after each new frame; gives up after two minutes.
     */
    Client until(Shown shown) throws Exception {
        long end = System.nanoTime() + TimeUnit.MINUTES.toNanos(2);
        do {
            assertTrue(System.nanoTime() < end && process.isAlive(), "the client never showed it:\n" + printed);
            int listed = screens();
            // The second listing marks the end of the first, which comes after the frame.
            send("wait 100", "shot " + gameDir.resolve("frame.png"), "screen", "screen");
            while (screens() < listed + 2 && process.isAlive()) Thread.sleep(20);
            frame = ImageIO.read(gameDir.resolve("frame.png").toFile());
        } while (!shown.in(this));
        return this;
    }

    /** Waits until a listing of the client's screen, from this call on, shows this text. */
    Client until(String text) throws Exception {
        int from = printed.length();
        return until(client -> client.printed.substring(from).contains(text));
    }

    String printed() {
        return "\n" + printed;
    }

    private int screens() {
        return printed().split("\nscreen ", -1).length;
    }

    /** The frame of the last look that {@link #until} took. */
    BufferedImage frame() {
        return frame;
    }

    /** Ends the client and gives back everything it printed. */
    String quit() throws Exception {
        try {
            send("quit");
            commands.close();
        } catch (IOException stopped) {
            // The game was already stopped.
        }
        boolean ended = process.waitFor(120, TimeUnit.SECONDS);
        process.destroyForcibly();
        assertTrue(ended, "the client did not end");
        reader.join(10_000);
        return printed.toString();
    }
}
