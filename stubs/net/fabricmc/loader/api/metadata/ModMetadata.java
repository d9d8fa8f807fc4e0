// Stand-in for Fabric Loader: a mod's fabric.mod.json data.
package net.fabricmc.loader.api.metadata;

import java.util.Map;

import net.fabricmc.loader.api.Version;

/**
 * Fabric Loader declares ModMetadata as an interface; here it is a final class built from three
 * values.
 */
public final class ModMetadata {
    private final String id;
    private final Version version;
    private final Map<String, CustomValue> custom;

    public ModMetadata(String id, Version version, Map<String, CustomValue> custom) {
        this.id = id;
        this.version = version;
        this.custom = custom;
    }

    public String getId() {
        return id;
    }

    public Version getVersion() {
        return version;
    }

    /** Null when fabric.mod.json has no such custom value. */
    public CustomValue getCustomValue(String key) {
        return custom.get(key);
    }
}
