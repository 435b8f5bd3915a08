// Stand-in for the game's DamageType, named only as the type of damage type keys and tags.
package net.minecraft.world.damagesource;

public final class DamageType {
    private DamageType() {
    }
}
