// Stand-in for Fabric Loader: a semantic version (numbers, optional -pre-release and +build).
package net.fabricmc.loader.api;

public final class Version implements Comparable<Version> {
    private final String text;
    private final int[] numbers;
    private final String pre;

    private Version(String text, int[] numbers, String pre) {
        this.text = text;
        this.numbers = numbers;
        this.pre = pre;
    }

    /** Throws VersionParsingException for text that is no version. */
    public static Version parse(String text) throws VersionParsingException {
        // Fabric Loader falls back to a plain string version for non-semantic text, while this
        // stub throws.
        String core = text;
        int plus = core.indexOf('+');
        if (plus >= 0) core = core.substring(0, plus);
        String pre = null;
        int dash = core.indexOf('-');
        if (dash >= 0) {
            pre = core.substring(dash + 1);
            core = core.substring(0, dash);
        }
        String[] parts = core.split("\\.", -1);
        int[] numbers = new int[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) numbers[i] = Integer.parseInt(parts[i]);
        } catch (NumberFormatException e) {
            throw new VersionParsingException("Invalid version: " + text);
        }
        if (numbers.length == 0 || numbers[0] < 0 || (pre != null && pre.isEmpty())) throw new VersionParsingException("Invalid version: " + text);
        return new Version(text, numbers, pre);
    }

    public String getFriendlyString() {
        return text;
    }

    private int component(int index) {
        return index < numbers.length ? numbers[index] : 0;
    }

    @Override
    public int compareTo(Version other) {
        for (int i = 0; i < Math.max(numbers.length, other.numbers.length); i++) {
            int c = Integer.compare(component(i), other.component(i));
            if (c != 0) return c;
        }
        // A pre-release sorts below its release.
        if (pre == null || other.pre == null) return pre == null ? (other.pre == null ? 0 : 1) : -1;
        // Pre-release labels are compared as whole strings, while semantic versioning compares
        // dot-separated parts, numeric ones by value, so here rc.10 sorts below rc.9.
        return pre.compareTo(other.pre);
    }

    @Override
    public String toString() {
        return text;
    }
}
