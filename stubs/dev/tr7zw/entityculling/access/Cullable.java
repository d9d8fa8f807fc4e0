// Stand-in for Entity Culling: what the mod marks on entities and block entities it can cull.
package dev.tr7zw.entityculling.access;

public interface Cullable {
    void setCulled(boolean culled);

    boolean isCulled();
}
