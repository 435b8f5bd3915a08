// Stand-in for the game's BlockEntity: extra data kept at a block position.
package net.minecraft.world.level.block.entity;

public class BlockEntity {
}
