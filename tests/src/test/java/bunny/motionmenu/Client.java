package bunny.motionmenu;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Drives the stand-in client the way the README's start command starts it: a child JVM with a game folder
 * and a script of player commands, ending with quit. Gives back everything the client printed.
 */
final class Client {
    static final Path TOP = Path.of(System.getProperty("user.dir")).toAbsolutePath().getParent();

    private Client() {
    }

    /** Options are start-command flags (such as --with-video) or -D properties for the JVM. */
    static String run(Path gameDir, List<String> options, String... commands) throws Exception {
        List<String> command = new ArrayList<>(List.of("sh", TOP.resolve("stubs/run-client.sh").toString()));
        StringBuilder javaOptions = new StringBuilder();
        for (String option : options) {
            if (option.startsWith("-D")) javaOptions.append(option).append(' ');
            else command.add(option);
        }
        command.addAll(List.of("--gameDir", gameDir.toString()));
        Path log = Files.createDirectories(gameDir).resolve("client.log");
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log.toFile());
        builder.environment().put("JAVA_OPTS", javaOptions.toString());
        builder.environment().put("STANDIN_PICK", gameDir.resolve("picked").toString());
        Process process = builder.start();
        process.getOutputStream().write((String.join("\n", commands) + "\nquit\n").getBytes(StandardCharsets.UTF_8));
        process.getOutputStream().close();
        boolean ended = process.waitFor(120, TimeUnit.SECONDS);
        process.destroyForcibly();
        assertTrue(ended, "the client did not end");
        return Files.readString(log);
    }

    static String run(Path gameDir, String... commands) throws Exception {
        return run(gameDir, List.of(), commands);
    }
}
