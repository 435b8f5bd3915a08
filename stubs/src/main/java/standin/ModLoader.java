// Stand-in for NeoForge's mod loader: loads the mods beside each META-INF/neoforge.mods.toml, once.
package standin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.locale.Language;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public final class ModLoader {
    private ModLoader() {
    }

    private static final List<ModContainer> MODS = new ArrayList<>();

    /**
     * Constructs each @Mod class with a mod bus of its own and its container, posts the payload and (on
     * the client) key mapping registrations on that bus, and registers on the game bus every class
     * annotated @EventBusSubscriber for a loaded mod whose sides include this one.
     */
    public static synchronized List<ModContainer> load() {
        if (!MODS.isEmpty()) {
            return MODS;
        }
        Dist dist = FMLEnvironment.getDist();
        List<Class<?>> classes = new ArrayList<>();
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            // Only the file's location is used, to find the root of its classes; its contents are
            // never read, whereas FML takes mod ids, versions and dependencies from it.
            for (URL toml : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
                Path root = Path.of(toml.toURI()).getParent().getParent();
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                        String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                        classes.add(Class.forName(name.substring(0, name.length() - ".class".length()), false, loader));
                    }
                }
            }
            for (Class<?> type : classes) {
                Mod mod = type.getAnnotation(Mod.class);
                if (mod != null) {
                    IEventBus modBus = BusBuilder.builder().build();
                    ModContainer container = new ModContainer(mod.value(), modBus);
                    Language.load(mod.value());
                    // Only a public constructor taking exactly IEventBus and ModContainer is
                    // accepted; FML also takes other parameter combinations, such as ones
                    // including Dist, or none at all.
                    type.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
                    MODS.add(container);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ReflectiveOperationException | URISyntaxException e) {
            throw new IllegalStateException("Could not load the mods", e);
        }
        for (Class<?> type : classes) {
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && Arrays.asList(subscriber.value()).contains(dist)
                    && MODS.stream().anyMatch(mod -> mod.getModId().equals(subscriber.modid()))) {
                NeoForge.EVENT_BUS.register(type);
            }
        }
        for (ModContainer mod : MODS) {
            mod.getEventBus().post(new RegisterPayloadHandlersEvent());
            if (dist.isClient()) {
                mod.getEventBus().post(new RegisterKeyMappingsEvent(Minecraft.getInstance().options));
            }
        }
        return MODS;
    }

    /** Every loaded mod's config back to its defaults, as read from fresh config files. */
    static void resetConfigs() {
        for (ModContainer mod : MODS) {
            mod.getConfigs().forEach(config -> config.getSpec().resetToDefaults());
        }
    }
}
