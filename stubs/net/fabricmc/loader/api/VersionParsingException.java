// Stand-in for Fabric Loader: thrown for malformed versions and version predicates.
package net.fabricmc.loader.api;

/**
 * Unchecked here, while Fabric Loader's VersionParsingException is a checked exception.
 */
public class VersionParsingException extends RuntimeException {
    public VersionParsingException(String message) {
        super(message);
    }
}
