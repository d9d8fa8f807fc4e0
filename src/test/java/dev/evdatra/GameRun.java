/*
 * Starts net.minecraft.client.main.Main in a child JVM that uses this JVM's java binary and class
 * path. It writes the given lines to the child's standard input, closes it, and returns everything
 * the process printed. Options starting with -D go before the main class as system properties; all
 * other options follow the game folder as program arguments.
 */
package dev.evdatra;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Runs the stand-in game's start in its own JVM, the way a player starts it, fed with input lines. */
public final class GameRun {
    private GameRun() {
    }

    public static String run(Path gameDir, List<String> options, String... lines) throws IOException, InterruptedException {
        // The update-check property is passed on every run, ahead of any -D option the caller
        // gives.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "-Devdatra.updateCheck.url=off"));
        command.addAll(options.stream().filter(o -> o.startsWith("-D")).toList());
        command.addAll(List.of("net.minecraft.client.main.Main", "--gameDir", gameDir.toString()));
        // For example, List.of("--mods", "sodium") ends the command with --gameDir, the folder,
        // --mods, sodium.
        command.addAll(options.stream().filter(o -> !o.startsWith("-D")).toList());
        // Standard error is merged into standard output, so crash traces appear in the returned
        // text.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        try (OutputStream in = process.getOutputStream()) {
            // Closing the stream at the end of the try block gives the child end of input after
            // the last line.
            in.write((String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
        }
        // readAllBytes blocks until the child closes its output.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // After the output is read, the child gets up to 60 more seconds to exit and is then
        // killed; the text already read is returned either way.
        if (!process.waitFor(60, TimeUnit.SECONDS)) process.destroyForcibly();
        return output;
    }
}
