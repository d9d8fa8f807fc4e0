// Stand-in for Minecraft 26.x (renderpearl): a vertex layout bound to a pipeline, known by name.
package com.mojang.renderpearl.api.vertex;

public record VertexFormat(String name) {
}
