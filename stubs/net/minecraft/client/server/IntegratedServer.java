// Stand-in for Minecraft 26.x: the singleplayer server run inside the client, owned by one player.
package net.minecraft.client.server;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.players.NameAndId;

public class IntegratedServer extends MinecraftServer {
    private final NameAndId owner;

    public IntegratedServer(NameAndId owner) {
        this.owner = owner;
    }

    @Override
    public boolean isSingleplayerOwner(NameAndId player) {
        return owner != null && player != null && owner.id().equals(player.id());
    }
}
