// Stand-in for NeoForge's ModConfigSpec: config values with their paths, defaults and valid ranges.
// A change to a value of a registered spec posts ModConfigEvent.Reloading on its mod's bus, as NeoForge
// does when the file changes; a value out of range is corrected to its default, as on loading.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;

import org.jspecify.annotations.Nullable;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private @Nullable ModConfig config;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
        values.forEach(value -> value.spec = this);
    }

    public List<ConfigValue<?>> getValues() {
        return values;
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
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();

        public Builder push(String name) {
            path.add(name);
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        /** Comments only go into the file, which this stand-in does not write. */
        public Builder comment(String... lines) {
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name), defaultValue));
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String name, E defaultValue) {
            return add(new EnumValue<>(path(name), defaultValue));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(name), defaultValue, min, max));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(path(name), defaultValue, min, max));
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(List<String> name,
                Supplier<List<? extends T>> defaultSupplier, Predicate<Object> elementValidator) {
            List<String> full = new ArrayList<>(path);
            full.addAll(name);
            return add(new ConfigValue<>(full, defaultSupplier.get(),
                    value -> value instanceof List<?> list && list.stream().allMatch(elementValidator)));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(new ArrayList<>(values));
        }

        private List<String> path(String name) {
            List<String> full = new ArrayList<>(path);
            full.add(name);
            return full;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private final Predicate<Object> validator;
        private @Nullable ModConfigSpec spec;
        private T value;

        ConfigValue(List<String> path, T defaultValue, Predicate<Object> validator) {
            this.path = List.copyOf(path);
            this.defaultValue = defaultValue;
            this.validator = validator;
            this.value = defaultValue;
        }

        public List<String> getPath() {
            return path;
        }

        public T getDefault() {
            return defaultValue;
        }

        @Override
        public T get() {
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
        BooleanValue(List<String> path, boolean defaultValue) {
            super(path, defaultValue, value -> value instanceof Boolean);
        }
    }

    public static class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        EnumValue(List<String> path, E defaultValue) {
            super(path, defaultValue, value -> defaultValue.getDeclaringClass().isInstance(value));
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double defaultValue, double min, double max) {
            super(path, defaultValue, value -> value instanceof Double d && d >= min && d <= max);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, int min, int max) {
            super(path, defaultValue, value -> value instanceof Integer i && i >= min && i <= max);
        }
    }
}
