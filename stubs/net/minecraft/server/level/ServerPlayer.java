// Stand-in for Minecraft 26.x: a player as the server sees it.
package net.minecraft.server.level;

import net.minecraft.server.players.NameAndId;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public ServerPlayer(ServerLevel level, NameAndId nameAndId) {
        super(level, nameAndId);
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) level;
    }
}
