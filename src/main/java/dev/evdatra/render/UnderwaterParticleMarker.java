package dev.evdatra.render;

/** A particle that can be marked as underwater. */
public interface UnderwaterParticleMarker {
    /**
     * Takes no arguments and returns nothing; it only sets the mark.
     */
    void evdatra$markUnderwater();
}
