// Stand-in for the game's DamageSources: ready-made damage sources.
package net.minecraft.world.damagesource;

public final class DamageSources {

    public DamageSource flyIntoWall() {
        return new DamageSource(DamageTypes.FLY_INTO_WALL, null);
    }
}
