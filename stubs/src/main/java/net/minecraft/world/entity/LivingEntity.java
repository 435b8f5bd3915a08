// Stand-in for the game's LivingEntity: health, damage through a raised shield, and movement modes.
package net.minecraft.world.entity;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BlocksAttacks;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

import java.util.UUID;

import org.jspecify.annotations.Nullable;

public class LivingEntity extends Entity {
    private float health = 20.0F;
    private @Nullable ItemStack blockingWith;
    private boolean fallFlying;
    private boolean sleeping;

    public LivingEntity(EntityType type, Level level) {
        super(type, level);
    }

    public LivingEntity(EntityType type, Level level, int id, UUID uuid) {
        super(type, level, id, uuid);
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        // Only the lower bound is kept; the game also caps health at the maximum.
        this.health = Math.max(0.0F, health);
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isDeadOrDying();
    }

    /** Raises (or, with null, lowers) an item that blocks attacks. */
    public void startUsingItem(@Nullable ItemStack blocker) {
        this.blockingWith = blocker;
    }

    public boolean isBlocking() {
        return getItemBlockingWith() != null;
    }

    public @Nullable ItemStack getItemBlockingWith() {
        // Blocking starts as soon as the item is raised; the game waits for the item's block delay
        // first.
        return blockingWith != null && blockingWith.get(DataComponents.BLOCKS_ATTACKS) != null ? blockingWith : null;
    }

    /**
     * Takes the damage less what a raised shield facing its source blocks, then tells the bus of the
     * damage and, when health reaches 0, of the death.
     */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        float blocked = 0.0F;
        ItemStack shield = getItemBlockingWith();
        Vec3 from = source.getSourcePosition();
        if (shield != null && from != null) {
            Vec3 toward = from.subtract(position());
            double angle = Math.acos(new Vec3(toward.x, 0, toward.z).normalize()
                    .dot(Vec3.directionFromRotation(0, getYHeadRot())));
            BlocksAttacks blocks = shield.get(DataComponents.BLOCKS_ATTACKS);
            blocked = blocks.resolveBlockedDamage(source, amount, angle);
        }
        // No armor, absorption, effects or hurt cooldown reduce the damage here, unlike the game.
        float healthDamage = amount - blocked;
        setHealth(health - healthDamage);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, source, blocked, healthDamage));
        if (isDeadOrDying()) {
            NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source));
        }
        return healthDamage > 0.0F;
    }

    public boolean isFallFlying() {
        return fallFlying;
    }

    public void startFallFlying() {
        fallFlying = true;
    }

    public void stopFallFlying() {
        fallFlying = false;
    }

    /** The stand-in has no trident to spin with. */
    public boolean isAutoSpinAttack() {
        return false;
    }

    public boolean isSleeping() {
        return sleeping;
    }

    public void setSleeping(boolean sleeping) {
        this.sleeping = sleeping;
    }
}
