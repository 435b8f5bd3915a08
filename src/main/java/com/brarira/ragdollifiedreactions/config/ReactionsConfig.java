/*
 * Declares the server-side reaction settings as a NeoForge config spec, built once in the static
 * initializer. Values are grouped into the sections general, triggers, mobs, damage and recovery
 * by matching push and pop calls, so each key's full path is its section plus its name. The public
 * fields are handles that code reads for the live value, and SPEC is built only after every value
 * has been defined.
 */
package com.brarira.ragdollifiedreactions.config;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Server-side settings for reactions. */
public final class ReactionsConfig {
    /**
     * Holds only static state and is never instantiated.
     */
    private ReactionsConfig() {
    }

    /**
     * Entity ids in namespace:path form; this immutable list is handed to the builder through a
     * supplier as the default for heavyHitters.
     */
    private static final List<String> DEFAULT_HEAVY_HITTERS = List.of(
            "minecraft:iron_golem",
            "minecraft:warden",
            "minecraft:ender_dragon",
            "minecraft:ravager",
            "minecraft:hoglin",
            "minecraft:zoglin");

    /**
     * Built last in the static block; it covers every value defined before the build call.
     */
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue ENABLED;
    public static final ModConfigSpec.BooleanValue ALLOW_MANUAL;
    public static final ModConfigSpec.BooleanValue AFFECT_CREATIVE;
    public static final ModConfigSpec.DoubleValue SENSITIVITY;
    public static final ModConfigSpec.DoubleValue MAX_LAUNCH_SPEED;
    public static final ModConfigSpec.IntValue COOLDOWN_TICKS;

    /**
     * Trigger settings pair a switch with a threshold, strength or scale where the trigger has
     * one.
     */
    public static final ModConfigSpec.BooleanValue IMPACTS;
    public static final ModConfigSpec.DoubleValue IMPACT_THRESHOLD;
    public static final ModConfigSpec.BooleanValue LANDINGS;
    public static final ModConfigSpec.DoubleValue LANDING_THRESHOLD;
    public static final ModConfigSpec.BooleanValue KNOCKBACK;
    public static final ModConfigSpec.DoubleValue KNOCKBACK_THRESHOLD;
    public static final ModConfigSpec.BooleanValue SHIELDS_BLOCK_KNOCKBACK;
    public static final ModConfigSpec.BooleanValue EXPLOSIONS;
    public static final ModConfigSpec.DoubleValue EXPLOSION_MIN_STRENGTH;
    public static final ModConfigSpec.DoubleValue EXPLOSION_LAUNCH_SCALE;
    public static final ModConfigSpec.BooleanValue SHIELDS_BLOCK_EXPLOSIONS;
    public static final ModConfigSpec.BooleanValue PISTONS;
    public static final ModConfigSpec.DoubleValue PISTON_LAUNCH_SPEED;
    public static final ModConfigSpec.BooleanValue STICKY_PISTONS_GRAB;
    public static final ModConfigSpec.BooleanValue HEAVY_HITS;
    /**
     * The element type is a wildcard because that is the shape defineListAllowEmpty returns.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> HEAVY_HITTERS;
    public static final ModConfigSpec.DoubleValue HEAVY_HIT_MIN_DAMAGE;
    public static final ModConfigSpec.DoubleValue HEAVY_HIT_LAUNCH_SCALE;
    public static final ModConfigSpec.BooleanValue LIGHTNING;
    public static final ModConfigSpec.BooleanValue FALLING_BLOCKS;
    public static final ModConfigSpec.BooleanValue BUCKED_OFF;

    /**
     * Mob-targeting switches, kept in their own section.
     */
    public static final ModConfigSpec.BooleanValue MOBS_IGNORE_DOWNED;
    public static final ModConfigSpec.BooleanValue MOBS_IGNORE_MANUAL;

    /**
     * Wall damage is set by a minimum speed and a rate above it.
     */
    public static final ModConfigSpec.BooleanValue WALL_DAMAGE;
    public static final ModConfigSpec.DoubleValue WALL_DAMAGE_MIN_SPEED;

    public static final ModConfigSpec.DoubleValue WALL_DAMAGE_PER_SPEED;

    /**
     * Recovery timings are all in ticks, twenty to a second.
     */
    public static final ModConfigSpec.BooleanValue AUTO_GET_UP;
    public static final ModConfigSpec.IntValue MIN_RAGDOLL_TICKS;
    public static final ModConfigSpec.IntValue STILL_TICKS_TO_GET_UP;
    public static final ModConfigSpec.IntValue MAX_RAGDOLL_TICKS;

    static {
        // Each push is matched by a pop before the next section starts, or later keys would nest
        // inside it.
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        // General holds the master switches and the limits shared by every trigger.
        builder.push("general");
        ENABLED = builder
                .comment("Master switch for automatic reactions. The keybind ragdoll has its own switch below.")
                .define("enabled", true);
        ALLOW_MANUAL = builder
                .comment("Players may ragdoll themselves with the keybind (H by default).")
                .define("allowManualRagdoll", true);
        AFFECT_CREATIVE = builder
                .comment("Automatic reactions also affect creative-mode players.")
                .define("affectCreative", false);
        // The range keeps the divisor positive: at the 0.1 floor the default knockback threshold
        // of 18 rises to 180, and at the 10.0 ceiling it drops to 1.8.
        SENSITIVITY = builder
                .comment("Divides every trigger threshold: 2.0 reacts to half the force, 0.5 needs twice as much.")
                .defineInRange("sensitivity", 1.0, 0.1, 10.0);
        // The default of 40 blocks per second is 2 blocks per tick; 0 is allowed by the range.
        MAX_LAUNCH_SPEED = builder
                .comment("Fastest a body may be launched, in blocks per second.")
                .defineInRange("maxLaunchSpeed", 40.0, 0.0, 200.0);
        // The default of 40 ticks is two seconds; the cap of 1200 is one minute.
        COOLDOWN_TICKS = builder
                .comment("Ticks after getting up before another automatic reaction can happen.")
                .defineInRange("cooldownTicks", 40, 0, 1200);
        builder.pop();

        builder.push("triggers");
        IMPACTS = builder
                .comment("Slamming into a wall or ceiling, on foot, gliding, or in a vehicle you are driving.")
                .define("impacts", true);
        // Threshold ranges start at 0.5, so no trigger threshold can be set to zero.
        IMPACT_THRESHOLD = builder
                .comment("Speed lost in the impact, in blocks per second, before it knocks you down.")
                .defineInRange("impactThreshold", 16.0, 0.5, 200.0);
        LANDINGS = builder
                .comment("Hitting the ground hard at the end of a fall.")
                .define("landings", true);
        // 24 blocks per second is 1.2 blocks per tick.
        LANDING_THRESHOLD = builder
                .comment("Fall speed at impact, in blocks per second. 24 is roughly a twelve-block drop.")
                .defineInRange("landingThreshold", 24.0, 0.5, 200.0);
        KNOCKBACK = builder
                .comment("A sudden shove from outside: rams, knockback weapons, launchers, being run into.")
                .define("knockback", true);
        // With the default of 18, a plain mob hit of about 11 stays below the line unless
        // sensitivity reaches about 1.64, since 18 / 1.64 is about 11.
        KNOCKBACK_THRESHOLD = builder
                .comment("Velocity change, in blocks per second, before a shove knocks you down. A plain mob hit is about 11.")
                .defineInRange("knockbackThreshold", 18.0, 0.5, 200.0);
        SHIELDS_BLOCK_KNOCKBACK = builder
                .comment("A raised shield keeps you on your feet against shoves.")
                .define("shieldsBlockKnockback", true);
        EXPLOSIONS = builder
                .comment("Being caught in a blast.")
                .define("explosions", true);
        // Unlike the trigger thresholds, this floor may be 0.
        EXPLOSION_MIN_STRENGTH = builder
                .comment("Blast knockback, in blocks per second, needed to knock you down. A creeper three blocks away is about 10.")
                .defineInRange("explosionMinStrength", 4.0, 0.0, 200.0);
        // A scale of 1.0 leaves vanilla knockback as it is; 0 is allowed.
        EXPLOSION_LAUNCH_SCALE = builder
                .comment("How much harder than vanilla knockback a blast throws the body.")
                .defineInRange("explosionLaunchScale", 2.0, 0.0, 20.0);
        SHIELDS_BLOCK_EXPLOSIONS = builder
                .comment("A shield raised toward the blast keeps you on your feet.")
                .define("shieldsBlockExplosions", true);
        PISTONS = builder
                .comment("A piston head, or a block it pushes, hitting you.")
                .define("pistons", true);
        // Capped at 40, well under the 200 allowed for launches in general.
        PISTON_LAUNCH_SPEED = builder
                .comment("How hard a piston shoves a standing player, in blocks per second. Low, so it tips you over rather than throwing you.")
                .defineInRange("pistonLaunchSpeed", 6.0, 0.0, 40.0);
        STICKY_PISTONS_GRAB = builder
                .comment("A sticky piston that hits you holds on to the body, pulling it back as it retracts.")
                .define("stickyPistonsGrab", true);
        HEAVY_HITS = builder
                .comment(
                        "A blow from something big: an iron golem's uppercut, a warden's swing or sonic boom, the ender dragon's wings, a ravager, a hoglin's toss.",
                        "These land too softly for the knockback trigger to feel, so the server knocks you down itself. A raised shield that blocks the hit keeps you up.")
                .define("heavyHits", true);
        // The list may be empty; the validator checks only that each element is a String, not that
        // it names a known entity.
        HEAVY_HITTERS = builder
                .comment("Mobs whose every landed hit counts as heavy, by entity id.")
                .defineListAllowEmpty(List.of("heavyHitters"), () -> DEFAULT_HEAVY_HITTERS, o -> o instanceof String);
        // At the default of 12 and a sensitivity of 2.0, a hit taking 6 health qualifies,
        // following the division the description states.
        HEAVY_HIT_MIN_DAMAGE = builder
                .comment(
                        "Any other hit from a mob, player or projectile that takes at least this much health, after armor, also knocks you down.",
                        "Divided by sensitivity like the other thresholds. 0 turns this off.")
                .defineInRange("heavyHitMinDamage", 12.0, 0.0, 1000.0);
        // Following the description, at 1.5 a sideways knockback of 8 blocks per second becomes
        // 12, while the vertical part is untouched.
        HEAVY_HIT_LAUNCH_SCALE = builder
                .comment("How much harder than vanilla knockback a heavy hit throws the body sideways. The upward part stays as vanilla has it.")
                .defineInRange("heavyHitLaunchScale", 1.5, 0.0, 20.0);
        LIGHTNING = builder
                .comment("Being struck by lightning.")
                .define("lightning", true);
        FALLING_BLOCKS = builder
                .comment("An anvil, a falling stalactite or another falling block landing on you.")
                .define("fallingBlocks", true);
        BUCKED_OFF = builder
                .comment("An untamed horse, donkey, mule or llama throwing you off while you try to tame it.")
                .define("buckedOff", true);
        builder.pop();

        // A separate section, so these keys read as mobs.mobsIgnoreDownedPlayers and
        // mobs.mobsIgnoreManualRagdoll.
        builder.push("mobs");

        MOBS_IGNORE_DOWNED = builder
                .comment("Mobs leave a player alone while they lie limp after a reaction: anything targeting them gives up, and nothing new picks them until they are back on their feet.")
                .define("mobsIgnoreDownedPlayers", true);
        MOBS_IGNORE_MANUAL = builder
                .comment("Mobs also leave alone a player who went limp with the keybind. Off by default, so playing dead can't shake off a chase at will.")
                .define("mobsIgnoreManualRagdoll", false);
        builder.pop();

        // Following the description, at the defaults a 20 block/s hit does (20 - 10) x 0.25 = 2.5
        // damage, and anything at or below 10 does none.
        builder.push("damage");
        WALL_DAMAGE = builder
                .comment("A ragdoll slamming sideways into a wall hurts, less than a fall at the same speed.")
                .define("wallDamage", true);
        WALL_DAMAGE_MIN_SPEED = builder
                .comment("Speed into the wall, in blocks per second, below which it does no damage.")
                .defineInRange("wallDamageMinSpeed", 10.0, 0.0, 200.0);
        WALL_DAMAGE_PER_SPEED = builder
                .comment("Damage per block per second above the minimum. At 0.25 a 24 block/s hit does 3.5, where landing from a fall that fast does about 9.")
                .defineInRange("wallDamagePerSpeed", 0.25, 0.0, 10.0);
        builder.pop();

        builder.push("recovery");
        AUTO_GET_UP = builder
                .comment("After an automatic reaction, stand back up once the body has come to rest.")
                .define("autoGetUp", true);
        // The default of 60 ticks is three seconds.
        MIN_RAGDOLL_TICKS = builder
                .comment("Shortest an automatic reaction lasts before you can get up.")
                .defineInRange("minRagdollTicks", 60, 0, 1200);
        // The floor of 1 means the body must be still for at least one tick.
        STILL_TICKS_TO_GET_UP = builder
                .comment("Ticks the body must lie still before the automatic get-up.")
                .defineInRange("stillTicksToGetUp", 30, 1, 1200);
        // The default of 200 ticks is ten seconds; the floor of 20 keeps it at least one second.
        MAX_RAGDOLL_TICKS = builder
                .comment("Longest an automatic reaction lasts. The keybind ragdoll has no limit.")
                .defineInRange("maxRagdollTicks", 200, 20, 12000);
        builder.pop();

        // Called after the final pop, so every section is closed.
        SPEC = builder.build();
    }
}
