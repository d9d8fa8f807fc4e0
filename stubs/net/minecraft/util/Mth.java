// Stand-in for Minecraft 26.x: small math helpers.
package net.minecraft.util;

public final class Mth {
    public static final float PI = (float) Math.PI;

    private Mth() {
    }

    public static int floor(double value) {
        return (int) Math.floor(value);
    }

    public static int clamp(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    public static float clamp(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    public static double clamp(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    public static float sin(float value) {
        // Exact Math.sin here, while the real Mth.sin reads a 65536-entry table, so results differ
        // slightly.
        return (float) Math.sin(value);
    }

    public static float cos(float value) {
        // Exact too, unlike the real table-based cosine.
        return (float) Math.cos(value);
    }

    /** HSV (each 0..1) to an ARGB int with the given alpha (0..255). */
    public static int hsvToArgb(float hue, float saturation, float value, int alpha) {
        float h = (hue - (float) Math.floor(hue)) * 6.0f;
        int sector = (int) h % 6;
        float f = h - (int) h;
        float p = value * (1.0f - saturation);
        float q = value * (1.0f - f * saturation);
        float t = value * (1.0f - (1.0f - f) * saturation);
        float r, g, b;
        switch (sector) {
            case 0 -> { r = value; g = t; b = p; }
            case 1 -> { r = q; g = value; b = p; }
            case 2 -> { r = p; g = value; b = t; }
            case 3 -> { r = p; g = q; b = value; }
            case 4 -> { r = t; g = p; b = value; }
            default -> { r = value; g = p; b = q; }
        }
        return (alpha & 0xFF) << 24 | channel(r) << 16 | channel(g) << 8 | channel(b);
    }

    private static int channel(float component) {
        return clamp((int) (component * 255.0f), 0, 255);
    }
}
