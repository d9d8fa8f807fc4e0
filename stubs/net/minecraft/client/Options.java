// Stand-in for Minecraft 26.x client options: key bindings and the few options the mod reads,
// written to options.txt by save().
package net.minecraft.client;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class Options {
    private final Path file;
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>(12);
    private final OptionInstance<Double> damageTiltStrength = new OptionInstance<>(1.0);
    private final OptionInstance<Boolean> bobView = new OptionInstance<>(true);

    public Options(Path file) {
        this.file = file;
    }

    public OptionInstance<Integer> renderDistance() {
        return renderDistance;
    }

    public OptionInstance<Boolean> bobView() {
        return bobView;
    }

    /** No server caps the distance in the stand-in, so this is the option itself. */
    public int getEffectiveRenderDistance() {
        return renderDistance.get();
    }

    public OptionInstance<Double> damageTiltStrength() {
        return damageTiltStrength;
    }

    /** Writes every key binding as key_&lt;name&gt;:&lt;saved key&gt;, as the game does. */
    public void save() {
        List<String> lines = new ArrayList<>();
        // Only renderDistance and the key bindings are written here; the game writes every option.
        lines.add("renderDistance:" + renderDistance.get());
        for (KeyMapping mapping : KeyMapping.all()) lines.add("key_" + mapping.getName() + ":" + mapping.saveString());
        try {
            Files.createDirectories(file.getParent());
            Files.write(file, lines);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Reads key bindings saved by an earlier save() and rebuilds the key lookup; a missing file leaves the defaults. */
    public void load() {
        if (!Files.exists(file)) return;
        try {
            for (String line : Files.readAllLines(file)) {
                int colon = line.indexOf(':');
                if (colon < 0) continue;
                String name = line.substring(0, colon), value = line.substring(colon + 1);
                // A value that is not a number throws out of load here; the game catches failures
                // while loading options and logs them.
                if (name.equals("renderDistance")) renderDistance.set(Integer.parseInt(value));
                else if (name.startsWith("key_")) {
                    for (KeyMapping mapping : KeyMapping.all()) {
                        if (mapping.getName().equals(name.substring(4))) mapping.setKey(com.mojang.blaze3d.platform.InputConstants.getKey(value));
                    }
                }
            }
            KeyMapping.resetMapping();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
