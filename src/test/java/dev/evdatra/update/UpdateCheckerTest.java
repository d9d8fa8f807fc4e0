/*
 * Serves update metadata from a local HTTP server on a free port and points UpdateChecker at it
 * through a system property. check swaps the served body, resets the checker and ticks the shared
 * game until a result appears. The network test therefore runs its checks in order against one
 * server. A newer version must post exactly two chat lines, no later outcome may add any, and a
 * disabled config must make no request. metadataRules calls evaluate and compareVersions directly,
 * with no network.
 */
package dev.evdatra.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import dev.evdatra.compat.Platform;
import dev.evdatra.config.XRayConfigManager;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpdateCheckerTest {
    @TempDir
    static Path gameDir;
    static HttpServer server;
    static volatile String body;
    /**
     * volatile because the handler runs on the server's threads while the test thread sets body
     * and reads requests.
     */
    static volatile int requests;
    static Main game;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the system pick a free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/update-check.json", exchange -> {
            requests++;
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        game = Main.boot("--gameDir", gameDir.toString());
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    private static String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/update-check.json";
    }

    private static int chatLines() {
        return Minecraft.getInstance().gui.hud.getChat().lines().size();
    }

    private static UpdateChecker.Status check(String url, String latest) throws Exception {
        // A null latest serves malformed JSON; otherwise the stub file's 99.0.0 is replaced by the
        // wanted latest version.
        body = latest == null ? "{not json" : Files.readString(Path.of("stubs/update-check.json")).replace("99.0.0", latest);
        System.setProperty(UpdateChecker.URL_PROPERTY, url);
        UpdateChecker.resetForTests();
        // Polls up to 200 ticks 10 ms apart, about two seconds, for a result; one more tick lets
        // the result be acted on, such as posting chat.
        for (int i = 0; i < 200 && UpdateChecker.result() == null; i++) {
            game.input("tick");
            Thread.sleep(10);
        }
        game.input("tick");
        return UpdateChecker.result() == null ? null : UpdateChecker.result().status();
    }

    @Test
    void newerVersionPostsTwoChatLinesAndOtherAnswersEndInTheirStatus() throws Exception {
        assertEquals(UpdateChecker.Status.UPDATE_AVAILABLE, check(url(), "99.0.0"));
        List<String> chat = Minecraft.getInstance().gui.hud.getChat().lines();
        assertEquals(2, chat.size(), chat.toString());
        assertTrue(chat.get(0).contains("New Version is available") && chat.get(1).startsWith("Changelog: "), chat.toString());

        assertEquals(UpdateChecker.Status.UP_TO_DATE, check(url(), Platform.modVersion("evdatra")));
        assertEquals(UpdateChecker.Status.INSTALLED_NEWER, check(url(), "0.0.1"));
        assertEquals(UpdateChecker.Status.INVALID_DATA, check(url(), null));
        assertEquals(UpdateChecker.Status.DISABLED, check("off", "99.0.0"));
        // Chat still holds only the first check's two lines, so none of the other statuses posts
        // anything.
        assertEquals(2, chatLines());

        XRayConfigManager.get().updateCheckEnabled = false;
        int before = requests;
        // With the config switch off no result appears at all and the request count stays the
        // same.
        assertNull(check(url(), "99.0.0"));
        assertEquals(before, requests);
        XRayConfigManager.get().updateCheckEnabled = true;

        server.stop(0);
        assertEquals(UpdateChecker.Status.UNREACHABLE, check(url(), "99.0.0"));
        assertEquals(2, chatLines());
    }

    @Test
    void metadataRules() {
        String entry = "{\"mods\":{\"1713176\":{\"fabric\":{\"26.1\":{\"latest\":\"v1.5.0-rc.2+build\",\"url\":\"javascript:x\","
                + "\"changelog\":\"\u00a7aNew\\n\\n  \u00a7lthings\"}}}}}";
        // The leading v and +build are set aside and rc.2 beats rc.1. Game version 26.1.2 matches
        // the 26.1 entry, and the javascript: link gives way to safePage(null). The changelog
        // loses its § codes and extra whitespace.
        UpdateChecker.Result result = UpdateChecker.evaluate(entry, "1713176", "fabric", "26.1.2", "1.5.0-rc.1");
        assertEquals(UpdateChecker.Status.UPDATE_AVAILABLE, result.status());
        assertEquals(UpdateChecker.safePage(null), result.url());
        assertEquals("New things", result.changelog());
        // Installed 1.5.0 outranks the listed 1.5.0-rc.2, so a release beats its prereleases.
        assertEquals(UpdateChecker.Status.INSTALLED_NEWER, UpdateChecker.evaluate(entry, "1713176", "fabric", "26.1", "1.5.0").status());
        assertEquals(UpdateChecker.Status.PROJECT_NOT_LISTED, UpdateChecker.evaluate(entry, "1", "fabric", "26.1", "1.0").status());
        assertEquals(UpdateChecker.Status.LOADER_NOT_LISTED, UpdateChecker.evaluate(entry, "1713176", "forge", "26.1", "1.0").status());
        assertEquals(UpdateChecker.Status.MINECRAFT_NOT_LISTED, UpdateChecker.evaluate(entry, "1713176", "fabric", "26.2", "1.0").status());
        assertEquals(UpdateChecker.Status.INVALID_DATA, UpdateChecker.evaluate("[]", "1713176", "fabric", "26.1", "1.0").status());
        // A latest given as a JSON number instead of a string, and an installed version of "one",
        // both count as invalid data.
        assertEquals(UpdateChecker.Status.INVALID_DATA, UpdateChecker.evaluate(entry.replace("\"v1.5.0-rc.2+build\"", "1.5"),
                "1713176", "fabric", "26.1", "1.0").status());
        assertEquals(UpdateChecker.Status.INVALID_DATA, UpdateChecker.evaluate(entry, "1713176", "fabric", "26.1", "one").status());
        // Parts compare as numbers, so 1.10 beats 1.9.9, and alpha ranks above 1 after the dash.
        // V2.0+x equals 2 once the V, the trailing zero and the +x are set aside.
        assertTrue(UpdateChecker.compareVersions("1.10", "1.9.9") > 0 && UpdateChecker.compareVersions("1.0-alpha", "1.0-1") > 0);
        assertEquals(0, UpdateChecker.compareVersions("V2.0+x", "2"));
    }
}
