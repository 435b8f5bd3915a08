// The example run in the stand-in game: one player goes limp with the ragdoll key and gets up again.
package standin;

import com.brarira.ragdollifiedreactions.client.Keybinds;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.block.Blocks;

/**
 * Lays a 5x5 stone floor at y 63, has one player join on it, then presses the ragdoll key twice,
 * five ticks apart, printing what the client showed and the player's pose. Closing the game at the
 * end of the try block makes everyone leave and stops the server.
 */
public final class Example {
    private Example() {
    }

    public static void main(String[] args) {
        try (Game game = Game.start()) {
            for (int x = -2; x <= 2; x++) {
                for (int z = -2; z <= 2; z++) {
                    game.level.setBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState());
                }
            }
            // Local and modded, so client.player is this player, whose overlay messages report
            // reads.
            ServerPlayer player = game.join(true, true, 0.5, 64, 0.5);
            game.tick(5);
            report(game, player, "The player presses the ragdoll key");
            // Game lets the key go after the next tick, so only the first of the five ticks sees
            // it down.
            game.press(Keybinds.TOGGLE_RAGDOLL);
            game.tick(5);
            report(game, player, "The player presses it again");
            game.press(Keybinds.TOGGLE_RAGDOLL);
            game.tick(5);
            report(game, player, "Done");
        }
    }

    private static void report(Game game, ServerPlayer player, String next) {
        for (Component message : game.client.player.overlayMessages) {
            System.out.println("Shown: " + message.getString());
        }
        // Clearing makes each report print only what was shown since the last one.
        game.client.player.overlayMessages.clear();
        // Lying limp is read from a forced swimming pose.
        System.out.println(player.getForcedPose() == Pose.SWIMMING ? "The player lies limp." : "The player stands.");
        System.out.println(next + ".");
    }
}
