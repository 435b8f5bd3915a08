// Stand-in for NeoForge's ModConfig: a registered config spec of one type, owned by its mod.
package net.neoforged.fml.config;

import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModConfig {
    private final Type type;
    private final ModConfigSpec spec;
    private final ModContainer container;

    public ModConfig(Type type, ModConfigSpec spec, ModContainer container) {
        this.type = type;
        this.spec = spec;
        this.container = container;
        // Binds at once here; NeoForge binds the spec when the file loads.
        spec.acceptConfig(this);
    }

    public Type getType() {
        return type;
    }

    public ModConfigSpec getSpec() {
        return spec;
    }

    public ModContainer getModContainer() {
        return container;
    }

    public enum Type {
        COMMON,
        CLIENT,
        SERVER
    }
}
