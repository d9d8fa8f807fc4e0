// Stand-in for Fabric Loader: a version range such as ">=1.8.0 <1.10" (terms joined by spaces all
// hold; "||" separates alternatives; "*" matches any version; "~" and "^" as in semver).
package net.fabricmc.loader.api.metadata.version;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.VersionParsingException;

/**
 * Fabric Loader declares VersionPredicate as an interface extending Predicate; here it is a final
 * class wrapping one composed test.
 */
public final class VersionPredicate implements Predicate<Version> {
    private final Predicate<Version> test;

    private VersionPredicate(Predicate<Version> test) {
        this.test = test;
    }

    public static VersionPredicate parse(String text) throws VersionParsingException {
        Predicate<Version> any = null;
        for (String alternative : text.split("\\|\\|")) {
            Predicate<Version> all = v -> true;
            String[] terms = alternative.trim().split("\\s+");
            if (terms.length == 1 && terms[0].isEmpty()) throw new VersionParsingException("Empty predicate: " + text);
            for (String term : terms) all = all.and(term(term));
            any = any == null ? all : any.or(all);
        }
        return new VersionPredicate(any);
    }

    private static Predicate<Version> term(String term) {
        if (term.equals("*")) return v -> true;
        for (String op : new String[] {">=", "<=", ">", "<", "=", "~", "^"}) {
            if (!term.startsWith(op)) continue;
            Version bound = Version.parse(term.substring(op.length()));
            switch (op) {
                case ">=": return v -> v.compareTo(bound) >= 0;
                case "<=": return v -> v.compareTo(bound) <= 0;
                case ">": return v -> v.compareTo(bound) > 0;
                case "<": return v -> v.compareTo(bound) < 0;
                case "=": return v -> v.compareTo(bound) == 0;
                case "~": return v -> v.compareTo(bound) >= 0 && v.compareTo(next(bound, 1)) < 0;
                default: return v -> v.compareTo(bound) >= 0 && v.compareTo(next(bound, 0)) < 0;
            }
        }
        Version exact = Version.parse(term);
        return v -> v.compareTo(exact) == 0;
    }

    // The lowest version above every version that shares the bound's first (index + 1) numbers.
    private static Version next(Version bound, int index) {
        List<String> parts = new ArrayList<>();
        String[] numbers = bound.getFriendlyString().split("[-+]")[0].split("\\.");
        for (int i = 0; i < index; i++) parts.add(i < numbers.length ? numbers[i] : "0");
        parts.add(String.valueOf((index < numbers.length ? Integer.parseInt(numbers[index]) : 0) + 1));
        return Version.parse(String.join(".", parts));
    }

    @Override
    public boolean test(Version version) {
        return test.test(version);
    }
}
