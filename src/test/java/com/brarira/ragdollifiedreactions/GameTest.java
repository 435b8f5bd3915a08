package com.brarira.ragdollifiedreactions;

import com.brarira.ragdollified.api.RagdollifiedApi;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BlocksAttacks;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import standin.Game;

/** Starts a stand-in game with a stone floor at y 63 and this computer's player on it at (0.5, 64, 0.5). */
public abstract class GameTest {
    protected Game game;
    protected ServerPlayer player;
    protected LocalPlayer local;

    @BeforeEach
    void startGame() {
        game = Game.start();
        fill(-8, 63, -8, 8, 63, 8, Blocks.STONE.defaultBlockState());
        player = game.join(true, true, 0.5, 64, 0.5);
        local = game.client.player;
        // Long enough for the client's start-request throttle, which outlives a game, to run out.
        game.tick(10);
    }

    @AfterEach
    void stopGame() {
        game.close();
    }

    protected void fill(int x0, int y0, int z0, int x1, int y1, int z1, BlockState state) {
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    game.level.setBlock(new BlockPos(x, y, z), state);
                }
            }
        }
    }

    /** Lying limp: a body exists and the server holds the player in the lying pose. */
    protected static boolean limp(ServerPlayer who) {
        return RagdollifiedApi.hasRagdoll(who.getId()) && who.getForcedPose() == Pose.SWIMMING;
    }

    /** A shield, to raise with startUsingItem. */
    protected static ItemStack shield() {
        return new ItemStack().set(DataComponents.BLOCKS_ATTACKS, new BlocksAttacks(Optional.empty()));
    }

    /** What this computer's player was shown, as text, oldest first. */
    protected List<String> shown() {
        return local.overlayMessages.stream().map(message -> message.getString()).toList();
    }

    /** Presses the key and lets the request and its answer go through. */
    protected void pressAndSettle(net.minecraft.client.KeyMapping key) {
        game.press(key);
        game.tick(3);
    }
}
