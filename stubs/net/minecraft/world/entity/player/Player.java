// Stand-in for Minecraft 26.x: a player entity, named by its profile.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final NameAndId nameAndId;
    /**
     * Spectator is a plain flag in this stub, while Minecraft derives it from the player's game
     * mode.
     */
    private boolean spectator;

    protected Player(Level level, NameAndId nameAndId) {
        super(EntityType.PLAYER, level);
        this.nameAndId = nameAndId;
    }

    public NameAndId nameAndId() {
        return nameAndId;
    }

    public boolean isSpectator() {
        return spectator;
    }

    public void setSpectator(boolean spectator) {
        this.spectator = spectator;
    }

    @Override
    public Component getName() {
        return Component.literal(nameAndId.name());
    }
}
