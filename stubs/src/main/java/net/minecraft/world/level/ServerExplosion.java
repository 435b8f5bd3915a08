// Stand-in for the game's ServerExplosion: goes off, tells the bus, then finds the players it throws.
package net.minecraft.world.level;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ExplosionEvent;

public class ServerExplosion {
    private final ServerLevel level;
    private final Vec3 center;
    private final float radius;
    private final DamageSource damageSource;
    private final Map<Player, Vec3> hitPlayers = new LinkedHashMap<>();

    public ServerExplosion(ServerLevel level, Vec3 center, float radius, DamageSource damageSource) {
        this.level = level;
        this.center = center;
        this.radius = radius;
        this.damageSource = damageSource;
    }

    /**
     * Posts the detonation, then gives each player within twice the radius a knockback away from the
     * centre, full at the centre and none at the edge.
     */
    public void explode() {
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, this));
        double reach = radius * 2.0;
        AABB area = new AABB(center.x - reach, center.y - reach, center.z - reach, center.x + reach, center.y + reach, center.z + reach);
        for (Player player : level.getEntitiesOfClass(Player.class, area)) {
            double distance = player.position().distanceTo(center) / reach;
            if (distance <= 1.0) {
                hitPlayers.put(player, player.position().subtract(center).normalize().scale(1.0 - distance));
            }
        }
    }

    public Vec3 center() {
        return center;
    }

    public DamageSource getDamageSource() {
        return damageSource;
    }

    public Map<Player, Vec3> getHitPlayers() {
        return hitPlayers;
    }
}
