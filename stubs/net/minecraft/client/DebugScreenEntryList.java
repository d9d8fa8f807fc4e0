// Stand-in for Minecraft 26.x DebugScreenEntryList: whether the F3 overlay is shown.
package net.minecraft.client;

public class DebugScreenEntryList {
    private boolean overlayVisible;

    public boolean isOverlayVisible() {
        return overlayVisible;
    }

    public void toggleOverlay() {
        overlayVisible = !overlayVisible;
    }
}
