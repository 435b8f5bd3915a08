// Stand-in for NeoForge's ModConfigSpec: config values with their defaults and valid ranges.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;

import org.jspecify.annotations.Nullable;

/**
 * A change to a value of a registered spec posts ModConfigEvent.Reloading on its mod's bus, as NeoForge
 * does when the file changes; a value out of range is corrected to its default, as on loading.
 */
public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private @Nullable ModConfig config;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
        values.forEach(value -> value.spec = this);
    }

    public void acceptConfig(ModConfig config) {
        this.config = config;
    }

    /** Every value back to its default, as from a fresh config file; no reload is posted. */
    public void resetToDefaults() {
        values.forEach(ConfigValue::reset);
    }

    private void changed() {
        if (config != null) {
            config.getModContainer().getEventBus().post(new ModConfigEvent.Reloading(config));
        }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();

        /** Sections, like comments, only shape the file, which this stand-in does not write. */
        public Builder push(String name) {
            return this;
        }

        public Builder pop() {
            return this;
        }


        public Builder comment(String... lines) {
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            // The name is ignored here, so two values may share one; NeoForge keys each value by
            // its path.
            return add(new BooleanValue(defaultValue));
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String name, E defaultValue) {
            return add(new EnumValue<>(defaultValue));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(defaultValue, min, max));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(defaultValue, min, max));
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(List<String> name,
                Supplier<List<? extends T>> defaultSupplier, Predicate<Object> elementValidator) {
            return add(new ConfigValue<>(defaultSupplier.get(),
                    value -> value instanceof List<?> list && list.stream().allMatch(elementValidator)));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(new ArrayList<>(values));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final T defaultValue;
        private final Predicate<Object> validator;
        private @Nullable ModConfigSpec spec;
        private T value;

        ConfigValue(T defaultValue, Predicate<Object> validator) {
            this.defaultValue = defaultValue;
            this.validator = validator;
            this.value = defaultValue;
        }

        @Override
        public T get() {
            // Gives the default even before any config is bound; NeoForge throws until the config
            // is loaded.
            return value;
        }

        public void set(T newValue) {
            value = validator.test(newValue) ? newValue : defaultValue;
            if (spec != null) {
                spec.changed();
            }
        }

        private void reset() {
            value = defaultValue;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(boolean defaultValue) {
            super(defaultValue, value -> value instanceof Boolean);
        }
    }

    public static class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        EnumValue(E defaultValue) {
            super(defaultValue, value -> defaultValue.getDeclaringClass().isInstance(value));
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(double defaultValue, double min, double max) {
            super(defaultValue, value -> value instanceof Double d && d >= min && d <= max);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(int defaultValue, int min, int max) {
            super(defaultValue, value -> value instanceof Integer i && i >= min && i <= max);
        }
    }
}
