/*
 * Checks the reactions the server starts from hits, lightning and bucking, the damage a limp body
 * takes from hitting walls, and how mobs treat a limp player. Hits are noted when they land and
 * handled on the next server tick, where the first noted cause sets the launch. Which hits down a
 * player depends on the damage type, the attacker, the amount against a bar scaled by sensitivity,
 * and a raised shield facing the attacker. Wall damage is checked both through ServerRagdolls
 * directly and through collisions reported for this computer's body. The helpers join extra
 * players, spawn mobs and mounts, hurt players, and compare launch vectors.
 */
package com.brarira.ragdollifiedreactions.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarira.ragdollified.api.RagdollCollision;
import com.brarira.ragdollified.api.RagdollifiedApi;
import com.brarira.ragdollifiedreactions.GameTest;
import com.brarira.ragdollifiedreactions.Trigger;
import com.brarira.ragdollifiedreactions.client.Keybinds;
import com.brarira.ragdollifiedreactions.config.ReactionsConfig;

import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.animal.equine.AbstractHorse;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityStruckByLightningEvent;

import org.junit.jupiter.api.Test;

class HitReactionsTest extends GameTest {

    /**
     * A surface normal along x, so a hit counts as side-on.
     */
    private static final Vec3 SIDE_ON = new Vec3(1, 0, 0);

    @Test
    void hitsLightningAndBuckingThrowThePlayerOnTheNextServerTick() {
        // Three extra players standing on the same spot as this computer's player.
        ServerPlayer golemHit = other(), struck = other(), bucked = other();
        Mob golem = mob(EntityTypes.IRON_GOLEM, 3.5, 0.5);
        hurt(player, DamageTypes.FALLING_ANVIL, null, 1);
        hurt(player, DamageTypes.MOB_ATTACK, golem, 5);
        hurt(golemHit, DamageTypes.MOB_ATTACK, golem, 5);
        LightningBolt bolt = new LightningBolt(game.level);
        bolt.setPos(2.5, 64, 0.5);
        NeoForge.EVENT_BUS.post(new EntityStruckByLightningEvent(struck, bolt));
        AbstractHorse horse = ride(bucked, EntityTypes.HORSE);
        horse.setStanding(true);
        // Yaw 90 faces -x, so the rider is thrown toward +x, behind the horse.
        horse.setRot(90, 0);
        bucked.stopRiding();
        List<ServerPlayer> hit = List.of(player, golemHit, struck, bucked);
        // Nothing happens on the tick of the hits themselves.
        hit.forEach(each -> assertFalse(limp(each)));

        game.tick();

        hit.forEach(each -> assertTrue(limp(each)));
        // The anvil was noted first, so the player is crushed, not thrown from the golem.
        assertLaunch(player, 0, -4, 0);
        // The golem stands 3 blocks along +x, so the player flies 6 along -x with a lift of 2.4,
        // which is 40% of 6.
        assertLaunch(golemHit, -6, 2.4, 0);
        // The bolt struck 2 blocks along +x, so the throw is along -x with an upward 5.
        assertLaunch(struck, -3, 5, 0);
        assertLaunch(bucked, 4, 5, 0);
    }

    @Test
    void heavyHitsAreListedMobsSonicBoomsOrHardHitsButNeverBlastsFireMagicOrBlockedHits() {
        Mob golem = mob(EntityTypes.IRON_GOLEM, 0.5, 3.5), zombie = mob(EntityTypes.ZOMBIE, 0.5, 3.5);
        // A golem downs the player with only 1 damage, and so does a zombie's sonic boom.
        assertTrue(downs(DamageTypes.MOB_ATTACK, golem, 1, false));
        assertTrue(downs(DamageTypes.SONIC_BOOM, zombie, 1, false));
        // Explosions, fire and magic never down the player, even at 12 damage.
        for (ResourceKey<DamageType> never : List.of(DamageTypes.EXPLOSION, DamageTypes.ON_FIRE, DamageTypes.MAGIC)) {
            assertFalse(downs(never, golem, 12, false));
        }
        ReactionsConfig.SENSITIVITY.set(2.0);
        assertFalse(downs(DamageTypes.MOB_ATTACK, zombie, 5.9f, false));
        // With sensitivity 2.0, 6 damage from a zombie downs the player and 5.9 does not.
        assertTrue(downs(DamageTypes.MOB_ATTACK, zombie, 6, false));
        // The player faces +z, where the golem stands.
        assertFalse(downs(DamageTypes.MOB_ATTACK, golem, 12, true));
    }

    @Test
    void onlyAnUntamedStandingHorseOrALlamaBucksARiderWhoIsNotSneaking() {
        // The arguments are sneaking, tamed and standing: a sneaking rider, a tamed horse and a
        // horse not rearing each fail.
        assertFalse(bucks(EntityTypes.HORSE, true, false, true));
        assertFalse(bucks(EntityTypes.HORSE, false, true, true));
        assertFalse(bucks(EntityTypes.HORSE, false, false, false));
        // A llama bucks its rider even when it is not standing.
        assertTrue(bucks(EntityTypes.LLAMA, false, false, false));
    }

    @Test
    void aLimpBodyHittingAWallSideOnHurtsThePlayer() {
        pressAndSettle(Keybinds.TOGGLE_RAGDOLL);

        // A side-on hit at 20 costs 2.5 health two ticks later.
        assertEquals(17.5f, wallHit(SIDE_ON, 20, 2));
    }

    @Test
    void serverWallDamageIgnoresGrazesIsCappedAtEightyAndComesAtMostEveryTenTicks() {
        ServerRagdolls.begin(player, Trigger.MANUAL, Vec3.ZERO);
        // A speed of 11.9 is a graze and does no damage.
        ServerRagdolls.onWallImpact(player, 11.9f);
        assertEquals(20f, player.getHealth());
        // The graze started no cooldown.
        ServerRagdolls.onWallImpact(player, 14);
        // A speed of 14 costs 1 health.
        assertEquals(19f, player.getHealth());
        game.tick(9);
        ServerRagdolls.onWallImpact(player, 14);
        // Nine ticks later the cooldown still blocks damage.
        assertEquals(19f, player.getHealth());
        game.tick();
        ServerRagdolls.onWallImpact(player, 200);
        // On the tenth tick the cooldown is over; a speed of 200 costs 17.5, leaving 1.5.
        assertEquals(1.5f, player.getHealth());
    }

    @Test
    void theClientSkipsAnImpactsOwnCrashFloorsAndReportsAtMostEveryTenTicks() {
        ServerRagdolls.begin(player, Trigger.IMPACT, Vec3.ZERO);
        game.tick(4);
        // Tick 5 of the impact: its own crash. Tick 6: a graze is reported and the cooldown starts.
        wallHit(SIDE_ON, 20, 1);
        // The graze reported at 11 does no damage but starts the cooldown.
        assertEquals(20f, wallHit(SIDE_ON, 11, 9));
        // Still inside the cooldown, so a full-speed hit does no damage.
        assertEquals(20f, wallHit(SIDE_ON, 20, 2));
        // The cooldown has run out, so the same hit now costs 2.5.
        assertEquals(17.5f, wallHit(SIDE_ON, 20, 2));
        game.tick(10);
        // A normal with an upward part of 0.7 counts as a floor, so even after the cooldown it
        // does no damage.
        assertEquals(17.5f, wallHit(new Vec3(0.7, 0.7, 0), 20, 2));
    }

    @Test
    void mobsLetGoOfAPlayerLyingInAReaction() {
        Mob zombie = mob(EntityTypes.ZOMBIE, 3.5, 0.5);
        zombie.setTarget(player);
        zombie.getBrain().setMemory(MemoryModuleType.ATTACK_TARGET, player);
        assertSame(player, zombie.getTarget());
        hurt(player, DamageTypes.FALLING_ANVIL, null, 1);
        game.tick();

        // Lying down after the anvil clears both the mob's target and its attack memory.
        assertNull(zombie.getTarget());
        assertFalse(zombie.getBrain().hasMemoryValue(MemoryModuleType.ATTACK_TARGET));
        zombie.setTarget(player);
        // Setting the target again has no effect while the player lies limp.
        assertNull(zombie.getTarget());
        zombie.getBrain().setMemory(MemoryModuleType.ATTACK_TARGET, player);
        game.tick(5);
        // The attack memory is cleared again within five ticks.
        assertFalse(zombie.getBrain().hasMemoryValue(MemoryModuleType.ATTACK_TARGET));
    }

    @Test
    void mobsIgnoreAManualRagdollOnlyWhenConfigured() {
        ServerRagdolls.begin(player, Trigger.MANUAL, Vec3.ZERO);
        // A manual ragdoll is not ignored by default.
        assertFalse(DownedTargeting.ignored(player));
        ReactionsConfig.MOBS_IGNORE_MANUAL.set(true);
        assertTrue(DownedTargeting.ignored(player));
    }

    private ServerPlayer other() {
        // Joins a modded player not at this computer, on the same spot as this computer's player.
        return game.join(false, true, 0.5, 64, 0.5);
    }

    private Mob mob(EntityType type, double x, double z) {
        Mob mob = new Mob(type, game.level);
        mob.setPos(x, 64, z);
        game.level.addFreshEntity(mob);
        return mob;
    }

    private void hurt(ServerPlayer target, ResourceKey<DamageType> type, Mob attacker, float amount) {
        // The attacker may be null, as it is for a falling anvil.
        target.hurtServer(game.level, new DamageSource(type, attacker), amount);
    }

    private AbstractHorse ride(ServerPlayer rider, EntityType type) {
        AbstractHorse mount = new AbstractHorse(type, game.level);
        rider.startRiding(mount);
        return mount;
    }

    /** Whether a new player hurt so, a shield raised toward +z or not, lies limp a tick later. */
    private boolean downs(ResourceKey<DamageType> type, Mob attacker, float amount, boolean shield) {
        ServerPlayer target = other();
        if (shield) {
            target.startUsingItem(shield());
        }
        hurt(target, type, attacker, amount);
        game.tick();
        return limp(target);
    }

    /** Whether a new rider getting off such a mount lies limp a tick later. */
    private boolean bucks(EntityType type, boolean sneaking, boolean tamed, boolean standing) {
        ServerPlayer rider = other();
        AbstractHorse mount = ride(rider, type);
        mount.setTamed(tamed);
        mount.setStanding(standing);
        rider.setShiftKeyDown(sneaking);
        rider.stopRiding();
        game.tick();
        return limp(rider);
    }

    /** This computer's body hits terrain; the player's health the given ticks later. */
    private float wallHit(Vec3 normal, double speed, int ticks) {
        // Reports a collision of this player's body against a surface with the given normal and
        // speed.
        RagdollifiedApi.collide(new RagdollCollision(player.getId(), true, normal, speed));
        game.tick(ticks);
        return player.getHealth();
    }

    private static void assertLaunch(ServerPlayer who, double x, double y, double z) {
        Vec3 launch = RagdollifiedApi.body(who.getId()).launch;
        // Compares by distance within 1e-6 and prints the actual launch on failure.
        assertEquals(0, launch.distanceTo(new Vec3(x, y, z)), 1e-6, launch.toString());
    }
}
