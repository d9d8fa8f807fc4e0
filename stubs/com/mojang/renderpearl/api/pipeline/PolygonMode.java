// Stand-in for Minecraft 26.x (renderpearl): how a pipeline rasterises polygons.
package com.mojang.renderpearl.api.pipeline;

public enum PolygonMode {
    FILL,
    WIREFRAME
}
