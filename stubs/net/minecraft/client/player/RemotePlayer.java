// Stand-in for Minecraft 26.x: another player, as this client sees it.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.entity.player.Player;

public class RemotePlayer extends Player {
    public RemotePlayer(ClientLevel level, NameAndId nameAndId) {
        super(level, nameAndId);
    }
}
