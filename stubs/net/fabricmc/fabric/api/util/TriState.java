// Stand-in for Fabric API: a boolean with a third, "default" value.
package net.fabricmc.fabric.api.util;

public enum TriState {
    FALSE,
    DEFAULT,
    TRUE
}
