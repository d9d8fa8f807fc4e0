/*
 * Checks once per game run whether a newer version of the mod is listed in a remote JSON file and,
 * if so, posts a clickable chat line plus an optional changelog line. tick drives this from the
 * client thread: the first tick in a singleplayer world with checking enabled calls start, which
 * sends an async HTTP GET whose outcome goes through finish into the shared volatile result. Later
 * ticks pick that result up once, guarded by the handled flag, and only UPDATE_AVAILABLE reaches
 * chat. evaluate, compareVersions, changelog and safePage turn the downloaded text into a Result,
 * so download and parse problems become a status and a log line.
 */
package dev.evdatra.update;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.evdatra.XRayClient;
import dev.evdatra.compat.Mc;
import dev.evdatra.compat.Platform;
import dev.evdatra.config.XRayConfigManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.Style;

/**
 * Update check. One async GET per game run, off the main thread; one chat line at the first safe
 * point if a newer version is listed. Failures only end in a log line.
 */
public final class UpdateChecker {
    public static final String DEFAULT_URL = "https://mod-updates.example/update-check/update-check.json";
    public static final String PROJECT_ID = "1713176";
    public static final String LOADER = "fabric";
    public static final String FALLBACK_PAGE = "https://www.curseforge.com/minecraft/mc-mods/better-xray";
    /**
     * System property naming another metadata URL; an empty value or "off" in any case gives
     * DISABLED without any request.
     */
    public static final String URL_PROPERTY = "evdatra.updateCheck.url";

    /**
     * Body cap of 1 MiB; fetch reads one byte past it to tell an oversized body from one of
     * exactly this size.
     */
    private static final int MAX_BYTES = 1024 * 1024;
    /**
     * Timeouts complete the async request exceptionally, which start turns into UNREACHABLE.
     */
    private static final Duration CONNECT_TIMEOUT = Duration.ofSeconds(5);
    private static final Duration REQUEST_TIMEOUT = Duration.ofSeconds(10);
    /**
     * Maximum changelog length in chars, counting the ellipsis added when text is cut.
     */
    static final int MAX_CHANGELOG = 300;

    /**
     * Only UPDATE_AVAILABLE, UP_TO_DATE and INSTALLED_NEWER come from a real comparison; the rest
     * name where the check stopped, with the cause in detail.
     */
    public enum Status {
        UPDATE_AVAILABLE, UP_TO_DATE, INSTALLED_NEWER, PROJECT_NOT_LISTED, LOADER_NOT_LISTED,
        MINECRAFT_NOT_LISTED, INVALID_DATA, UNREACHABLE, DISABLED
    }

    /** latest and url are set only when the listed and installed versions were compared. */
    public record Result(Status status, String latest, String url, String changelog, String detail) {
        /**
         * Builds a result for a check that stopped before comparing, so latest, url and changelog
         * stay null.
         */
        static Result of(Status status, String detail) {
            return new Result(status, null, null, null, detail);
        }
    }

    /**
     * started and handled are used only from tick; result is volatile because the HTTP completion
     * may set it from another thread.
     */
    private static boolean started;
    private static volatile Result result;
    private static boolean handled;
    /**
     * The last lines posted, kept for the accessors; null until an update has been shown.
     */
    private static Component lastMessage;
    private static Component lastChangelog;

    private UpdateChecker() {
    }

    /** Call every client tick. No-op outside a local singleplayer world. */
    public static void tick(Minecraft client) {
        // The request is deferred until the first tick with a player in an integrated-server world
        // rather than made at startup.
        if (client.player == null || !client.hasSingleplayerServer()) {
            return;
        }
        // Read every tick: while off, nothing starts, and a check already running still finishes
        // and logs but is not shown until the switch is on again.
        if (!XRayConfigManager.get().updateCheckEnabled) {
            return;
        }
        // started flips before start runs, so even a check that fails at once is made only once
        // per game run.
        if (!started) {
            started = true;
            start();
        }
        // One read of the volatile field, so the null check and the use below see the same Result.
        Result done = result;
        if (done == null || handled) {
            return;
        }
        // Set for every status, so a non-update result is consumed silently and never checked
        // again.
        handled = true;
        if (done.status() == Status.UPDATE_AVAILABLE) {
            lastMessage = message(done);
            lastChangelog = changelogMessage(done);
            Mc.localChat(client, lastMessage);
            // The changelog line follows the main line only when some text survived cleaning.
            if (lastChangelog != null) {
                Mc.localChat(client, lastChangelog);
            }
        }
    }

    private static void start() {
        // Both versions go into the User-Agent; installed is also the right-hand side of the
        // version comparison.
        String installed = modVersion("evdatra");
        String minecraft = modVersion("minecraft");
        String url = System.getProperty(URL_PROPERTY, DEFAULT_URL).trim();
        if (url.isEmpty() || url.equalsIgnoreCase("off")) {
            finish(Result.of(Status.DISABLED, "disabled by -D" + URL_PROPERTY));
            return;
        }
        // whenComplete gets either a Result or the exception that ended the request, such as a
        // connect failure, a timeout or anything thrown while reading the response; the exception
        // becomes UNREACHABLE with its text.
        fetch(url, installed, minecraft).whenComplete((value, error) ->
                finish(error != null ? Result.of(Status.UNREACHABLE, error.toString()) : value));
    }

    private static void finish(Result value) {
        // Publishes the result before logging, then writes one info line whose wording depends on
        // the status.
        result = value;
        switch (value.status()) {
            case UPDATE_AVAILABLE -> XRayClient.LOGGER.info("[XRay] Update available: {} (installed {}) {}",
                    value.latest(), modVersion("evdatra"), value.url());
            case UP_TO_DATE -> XRayClient.LOGGER.info("[XRay] Update check: up to date ({})", value.latest());
            default -> XRayClient.LOGGER.info("[XRay] Update check skipped: {} ({})", value.status(), value.detail());
        }
    }

    private static CompletableFuture<Result> fetch(String url, String installed, String minecraft) {
        HttpRequest request;
        try {
            URI uri = URI.create(url);
            // Rejects URIs that parse but are not http or https with a host, such as a file: URI,
            // before a client is built.
            if (!isWebUri(uri)) return CompletableFuture.completedFuture(
                    Result.of(Status.INVALID_DATA, "unsupported URL " + url));
            request = HttpRequest.newBuilder(uri)
                    .timeout(REQUEST_TIMEOUT)
                    .header("Accept", "application/json")
                    .header("User-Agent", "EvdaTra/" + installed + " (Minecraft " + minecraft + "; fabric)")
                    .GET()
                    .build();
        } catch (IllegalArgumentException badUrl) {
            // URI.create and the request builder both report bad input as
            // IllegalArgumentException, and both end here as INVALID_DATA.
            return CompletableFuture.completedFuture(Result.of(Status.INVALID_DATA, "bad URL " + url));
        }
        // NORMAL follows redirects except from https to http; a fresh client per call is fine
        // because the started flag lets fetch run once per game run.
        HttpClient http = HttpClient.newBuilder()
                .connectTimeout(CONNECT_TIMEOUT)
                .followRedirects(HttpClient.Redirect.NORMAL)
                .build();
        return http.sendAsync(request, HttpResponse.BodyHandlers.ofInputStream()).thenApply(response -> {
            // try-with-resources closes the body stream on every path, including the non-200
            // return.
            try (InputStream body = response.body()) {
                if (response.statusCode() != 200) {
                    return Result.of(Status.UNREACHABLE, "HTTP " + response.statusCode());
                }
                // readNBytes stops after MAX_BYTES + 1 bytes, so a huge response is never fully
                // buffered; getting that extra byte means the cap was exceeded.
                byte[] bytes = body.readNBytes(MAX_BYTES + 1);
                if (bytes.length > MAX_BYTES) {
                    return Result.of(Status.INVALID_DATA, "response larger than 1 MiB");
                }
                // evaluate is public and takes the ids as arguments, so it can be run on any JSON
                // text without a request.
                return evaluate(new String(bytes, StandardCharsets.UTF_8), PROJECT_ID, LOADER, minecraft, installed);
            } catch (IOException error) {
                return Result.of(Status.UNREACHABLE, error.toString());
            }
        });
    }

    /** Parse the update metadata and compare the version listed for this Minecraft version with the installed one. */
    public static Result evaluate(String json, String projectId, String loader, String minecraft, String installed) {
        // Lookups go root, then mods, project id, loader and Minecraft version key; the first
        // missing or non-object level chooses the status.
        JsonObject root;
        try {
            // Gson reports malformed text as a RuntimeException subtype, caught below as
            // INVALID_DATA.
            JsonElement parsed = JsonParser.parseString(json);
            if (!parsed.isJsonObject()) return Result.of(Status.INVALID_DATA, "root is not an object");
            root = parsed.getAsJsonObject();
        } catch (RuntimeException bad) {
            return Result.of(Status.INVALID_DATA, "not JSON: " + bad.getMessage());
        }
        JsonObject mods = object(root, "mods");
        if (mods == null) return Result.of(Status.INVALID_DATA, "no mods object");
        JsonObject project = object(mods, projectId);
        if (project == null) return Result.of(Status.PROJECT_NOT_LISTED, projectId);
        JsonObject loaders = object(project, loader);
        if (loaders == null) return Result.of(Status.LOADER_NOT_LISTED, loader);
        JsonObject entry = null;
        // Tries the exact version before the major.minor key, e.g. "1.21.4" then "1.21".
        for (String key : minecraftKeys(minecraft)) {
            entry = object(loaders, key);
            if (entry != null) break;
        }
        if (entry == null) return Result.of(Status.MINECRAFT_NOT_LISTED, minecraft);
        String latest = string(entry, "latest");
        if (latest == null || latest.isBlank()) {
            return Result.of(Status.INVALID_DATA, "no latest version for " + minecraft);
        }
        // url is optional: a missing, non-string or non-web value becomes the fallback page, so a
        // compared Result never has a null url.
        String page = safePage(string(entry, "url"));
        int comparison;
        try {
            // Throws IllegalArgumentException when either side is not a version, including the
            // installed one.
            comparison = compareVersions(latest.trim(), installed);
        } catch (IllegalArgumentException bad) {
            return Result.of(Status.INVALID_DATA, bad.getMessage());
        }
        // Only the sign is used; a listed version below the installed one gives INSTALLED_NEWER,
        // which is logged but not shown.
        Status status = comparison > 0 ? Status.UPDATE_AVAILABLE
                : comparison == 0 ? Status.UP_TO_DATE : Status.INSTALLED_NEWER;
        return new Result(status, latest.trim(), page, changelog(string(entry, "changelog")), "installed " + installed);
    }

    /**
     * For "1.21.4" returns ["1.21.4", "1.21"]; for "1.21" only ["1.21"]; for null an empty list,
     * which ends in MINECRAFT_NOT_LISTED.
     */
    private static List<String> minecraftKeys(String minecraft) {
        List<String> keys = new ArrayList<>();
        if (minecraft == null) return keys;
        keys.add(minecraft);
        String[] parts = minecraft.split("\\.");
        if (parts.length > 2) keys.add(parts[0] + "." + parts[1]);
        return keys;
    }

    private static JsonObject object(JsonObject parent, String key) {
        JsonElement value = parent.get(key);
        return value != null && value.isJsonObject() ? value.getAsJsonObject() : null;
    }

    /**
     * Returns only JSON string values; a number such as "latest": 2 gives null and thus
     * INVALID_DATA.
     */
    private static String string(JsonObject parent, String key) {
        JsonElement value = parent.get(key);
        return value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()
                ? value.getAsString() : null;
    }

    /**
     * Plain-text, single-line, bounded changelog for chat: strip control chars and embedded
     * formatting/section codes, collapse whitespace, cap length. Null if nothing printable remains.
     */
    static String changelog(String text) {
        if (text == null) return null;
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // When the section sign is the last char, the extra increment just ends the loop.
            if (c == '\u00A7') { // skip the section sign and the formatting code after it
                i++;
            } else if (c == '\n' || c == '\r' || c == '\t') {
                // Line breaks and tabs become spaces so the text stays on one chat line; other
                // control chars are dropped.
                out.append(' ');
            } else if (!Character.isISOControl(c)) {
                out.append(c);
            }
        }
        // Collapses runs of spaces: "a\n\n b" becomes "a   b" in the loop and "a b" here.
        String line = out.toString().replaceAll(" {2,}", " ").trim();
        if (line.isEmpty()) return null;
        if (line.length() > MAX_CHANGELOG) {
            // Keeps 299 chars, trims trailing space and adds one ellipsis char, so a 350-char line
            // ends at most 300 chars long.
            line = line.substring(0, MAX_CHANGELOG - 1).trim() + "…";
        }
        return line;
    }

    /** Only an http(s) URL with a host may be opened; anything else becomes the fallback page. */
    static String safePage(String url) {
        if (url == null) return FALLBACK_PAGE;
        try {
            // new URI throws URISyntaxException on malformed text, caught below; the returned
            // string is the parsed URI's form.
            URI uri = new URI(url.trim());
            return isWebUri(uri) ? uri.toString() : FALLBACK_PAGE;
        } catch (Exception bad) {
            return FALLBACK_PAGE;
        }
    }

    private static boolean isWebUri(URI uri) {
        String scheme = uri.getScheme();
        // getHost is null for opaque URIs like "https:foo" and for authorities not parsed as a
        // server, so those count as non-web.
        return scheme != null && (scheme.equalsIgnoreCase("https") || scheme.equalsIgnoreCase("http"))
                && uri.getHost() != null;
    }

    /** Compare numeric cores, missing components as zero, pre-releases below the release. */
    public static int compareVersions(String a, String b) {
        // Example: "1.2" against "1.2.0" pads the shorter core with zero, finds equal cores and no
        // pre-releases, and returns 0.
        Version left = Version.parse(a);
        Version right = Version.parse(b);
        int length = Math.max(left.numbers.length, right.numbers.length);
        for (int i = 0; i < length; i++) {
            long x = i < left.numbers.length ? left.numbers[i] : 0;
            long y = i < right.numbers.length ? right.numbers[i] : 0;
            if (x != y) return Long.compare(x, y);
        }
        // Pre-release fields compare pairwise: both numeric by value, numeric before text, text by
        // compareTo; "beta.2" against "beta.10" gives -1 at the second field, and when one list is
        // a prefix the longer wins, so "rc" is below "rc.1".
        if (left.pre != null && right.pre != null) {
            String[] p = left.pre.split("\\.");
            String[] q = right.pre.split("\\.");
            for (int i = 0; i < Math.min(p.length, q.length); i++) {
                boolean pn = p[i].matches("\\d+");
                boolean qn = q[i].matches("\\d+");
                // A numeric field too long for a long throws NumberFormatException, an
                // IllegalArgumentException, so evaluate turns it into INVALID_DATA.
                int c = pn && qn ? Long.compare(Long.parseLong(p[i]), Long.parseLong(q[i]))
                        : pn ? -1 : qn ? 1 : p[i].compareTo(q[i]);
                if (c != 0) return c;
            }
            return Integer.compare(p.length, q.length);
        }
        // With equal cores a release ranks above any pre-release: "1.0" against "1.0-rc" gives 1.
        return left.pre == null ? (right.pre == null ? 0 : 1) : -1;
    }

    private record Version(long[] numbers, String pre) {
        /**
         * Example: "v1.4.0-RC.1+build5" is lowercased, loses the v and "+build5", splits at the
         * first dash into pre "rc.1" and numbers [1, 4, 0]; "1.0-" has no pre-release.
         */
        static Version parse(String text) {
            if (text == null) throw new IllegalArgumentException("missing version");
            String value = text.trim().toLowerCase(Locale.ROOT);
            if (value.startsWith("v")) value = value.substring(1);
            int plus = value.indexOf('+');
            if (plus >= 0) value = value.substring(0, plus);
            String pre = null;
            int dash = value.indexOf('-');
            if (dash >= 0) {
                pre = value.substring(dash + 1);
                value = value.substring(0, dash);
                if (pre.isEmpty()) pre = null;
            }
            // Each numeric part has 1 to 9 digits, so the parse below cannot overflow; "", "1..2"
            // or "1.x" throw.
            if (!value.matches("\\d{1,9}(\\.\\d{1,9})*"))
                throw new IllegalArgumentException("not a version: " + text);
            String[] parts = value.split("\\.");
            long[] numbers = new long[parts.length];
            for (int i = 0; i < parts.length; i++) numbers[i] = Long.parseLong(parts[i]);
            return new Version(numbers, pre);
        }
    }

    /** Chat line with a link to the listed download page; version and URL in the hover. */
    public static Component message(Result update) {
        // Needs a non-null, parseable url; results from evaluate meet this because safePage
        // returns a web URI or the fallback page.
        Component link = Component.literal("Update on Curseforge")
                .withStyle(Style.EMPTY.withColor(ChatFormatting.AQUA).withUnderlined(true)
                        .withClickEvent(new ClickEvent.OpenUrl(URI.create(update.url())))
                        .withHoverEvent(new HoverEvent.ShowText(Component.literal(
                                "Better X-Ray " + update.latest() + " (installed: " + modVersion("evdatra")
                                        + ")\n" + update.url()))));
        // Yellow bracketed text with the aqua underlined link between the brackets.
        return Component.literal("[Better X-Ray: New Version is available. ").withStyle(ChatFormatting.YELLOW)
                .append(link)
                .append(Component.literal("]").withStyle(ChatFormatting.YELLOW));
    }

    /** Second chat line with the changelog, or null when there is no changelog. */
    public static Component changelogMessage(Result update) {
        // Null when the changelog was missing or empty after cleaning.
        if (update.changelog() == null) return null;
        return Component.literal("Changelog: ").withStyle(ChatFormatting.YELLOW)
                .append(Component.literal(update.changelog()).withStyle(ChatFormatting.WHITE));
    }

    private static String modVersion(String id) {
        return Platform.modVersion(id);
    }

    public static Component lastMessage() {
        return lastMessage;
    }

    public static Component lastChangelog() {
        return lastChangelog;
    }

    /**
     * Null until finish has run; readable from any thread since the field is volatile.
     */
    public static Result result() {
        return result;
    }

    /** Test hook: forget a finished check / its message so a fake world can run the flow again. */
    public static void resetForTests() {
        // Clears every field so the next qualifying tick starts a fresh request; a request already
        // in flight is not cancelled and can still set result.
        started = false;
        handled = false;
        result = null;
        lastMessage = null;
        lastChangelog = null;
    }
}
