// Stand-in for NeoForge's LivingDamageEvent: Post tells of damage taken, what was blocked and what hurt.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;

public abstract class LivingDamageEvent extends Event {

    public static class Post extends LivingDamageEvent {
        private final LivingEntity entity;
        private final DamageSource source;
        private final float blockedDamage;
        private final float healthDamage;

        /**
         * Both amounts are passed in here, where NeoForge's Post reads them from a DamageContainer
         * and extends LivingEvent.
         */
        public Post(LivingEntity entity, DamageSource source, float blockedDamage, float healthDamage) {
            this.entity = entity;
            this.source = source;
            this.blockedDamage = blockedDamage;
            this.healthDamage = healthDamage;
        }

        public LivingEntity getEntity() {
            return entity;
        }

        public DamageSource getSource() {
            return source;
        }

        public float getBlockedDamage() {
            return blockedDamage;
        }

        public float getHealthDamage() {
            return healthDamage;
        }
    }
}
