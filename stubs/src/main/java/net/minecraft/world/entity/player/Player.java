// Stand-in for the game's Player: abilities, game mode and the overlay messages the player was shown.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private final Abilities abilities = new Abilities();
    private GameType gameMode = GameType.SURVIVAL;
    /** What the overlay above the hotbar showed, oldest first. */
    public final List<Component> overlayMessages = new ArrayList<>();

    public Player(Level level) {
        super(EntityTypes.PLAYER, level);
    }

    /** A client's copy of a server player, with its id and UUID. */
    public Player(Level level, int id, UUID uuid) {
        super(EntityTypes.PLAYER, level, id, uuid);
    }

    public Abilities getAbilities() {
        return abilities;
    }

    /** Tells the client of changed abilities; the client here shares the abilities it reads. */
    public void onUpdateAbilities() {
    }

    public GameType gameMode() {
        return gameMode;
    }

    public void setGameMode(GameType gameMode) {
        this.gameMode = gameMode;
    }

    public boolean isCreative() {
        return gameMode == GameType.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        return gameMode == GameType.SPECTATOR;
    }

    public void sendOverlayMessage(Component message) {
        overlayMessages.add(message);
    }

    public static final class Abilities {
        public boolean flying;
    }
}
