// Stand-in for Fabric Loader: a value from the `custom` block of fabric.mod.json.
package net.fabricmc.loader.api.metadata;

import com.google.gson.JsonElement;

/**
 * Fabric Loader's CustomValue is an interface, but this stub is a class that wraps a Gson element.
 */
public final class CustomValue {
    public enum CvType { OBJECT, ARRAY, STRING, NUMBER, BOOLEAN, NULL }

    private final JsonElement value;

    public CustomValue(JsonElement value) {
        this.value = value;
    }

    public CvType getType() {
        if (value.isJsonObject()) return CvType.OBJECT;
        if (value.isJsonArray()) return CvType.ARRAY;
        if (value.isJsonNull()) return CvType.NULL;
        if (value.getAsJsonPrimitive().isBoolean()) return CvType.BOOLEAN;
        return value.getAsJsonPrimitive().isNumber() ? CvType.NUMBER : CvType.STRING;
    }

    public String getAsString() {
        if (getType() != CvType.STRING) throw new ClassCastException("not a string: " + value);
        return value.getAsString();
    }
}
