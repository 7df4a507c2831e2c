// Plain stand-in for NeoForge: the loader's part for the host runner: find the mod, build it, subscribe listeners, fire the mod-bus events.
package net.neoforged.fml;

import foundry.veil.api.client.render.VeilRenderer;
import foundry.veil.forge.event.ForgeVeilRendererAvailableEvent;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.caffeinemc.mods.sodium.api.config.HostSodiumOptions;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterBlockStateModels;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterRenderPipelinesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Boot order used by {@link #boot}: scan the mod's classes, build the @Mod class with its mod bus
 * (a real bus that only takes IModBusEvent events) and container, register the
 * @EventBusSubscriber classes for the current side, then {@link #fireRegistration} (RegisterEvent
 * per registry key: sound events, data components, blocks, items, then the other keys in the
 * order their DeferredRegisters were created; then capabilities and payloads),
 * {@link #fireClientRegistration} (pipelines, block-state model types, tint sources, menu screens,
 * standalone models, block-entity renderers) and {@link #fireOptionalMods} (the
 * Veil renderer event when "veil" is loaded, Sodium entry points when "sodium" is loaded).
 */
public final class HostModLoader {
    private static final java.util.Map<String, ModContainer> BOOTED = new java.util.HashMap<>();

    /**
     * Everything: returns the built mod's container. Call ModList.hostSetLoaded (and
     * FMLPaths.hostSetGameDir) before. Booting the same prefix again returns the same container,
     * since registries, buses and the mod's static holders live for the whole JVM.
     */
    public static synchronized ModContainer boot(String packagePrefix) {
        ModContainer existing = BOOTED.get(packagePrefix);
        if (existing != null) {
            return existing;
        }
        List<Class<?>> classes = findClasses(packagePrefix);
        Class<?> modClass = classes.stream().filter(type -> type.isAnnotationPresent(Mod.class)).findFirst()
                .orElseThrow(() -> new IllegalStateException("No @Mod class under " + packagePrefix));
        ModContainer container = construct(modClass);
        registerSubscribers(container, classes);
        fireRegistration(container);
        if (FMLEnvironment.getDist().isClient()) {
            fireClientRegistration(container);
        }
        fireOptionalMods(container, classes);
        BOOTED.put(packagePrefix, container);
        return container;
    }

    /** Every class under the package prefix on the class path (directories and jars), loaded without running static init. */
    public static List<Class<?>> findClasses(String packagePrefix) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = HostModLoader.class.getClassLoader();
        }
        String path = packagePrefix.replace('.', '/');
        Set<String> names = new TreeSet<>();
        try {
            Enumeration<URL> roots = loader.getResources(path);
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if (url.getProtocol().equals("file")) {
                    Path dir = Path.of(url.toURI());
                    Path base = dir;
                    for (int i = 0; i < path.split("/").length; i++) {
                        base = base.getParent();
                    }
                    Path root = base;
                    try (Stream<Path> files = Files.walk(dir)) {
                        files.filter(file -> file.toString().endsWith(".class")).forEach(file -> names.add(className(root.relativize(file).toString())));
                    }
                } else if (url.getProtocol().equals("jar")) {
                    JarURLConnection connection = (JarURLConnection) url.openConnection();
                    try (JarFile jar = connection.getJarFile()) {
                        for (JarEntry entry : Collections.list(jar.entries())) {
                            if (entry.getName().startsWith(path + "/") && entry.getName().endsWith(".class")) {
                                names.add(className(entry.getName()));
                            }
                        }
                    }
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        } catch (URISyntaxException exception) {
            throw new IllegalStateException(exception);
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) {
            if (name.endsWith("module-info") || name.endsWith("package-info")) {
                continue;
            }
            try {
                classes.add(Class.forName(name, false, loader));
            } catch (ClassNotFoundException | LinkageError missing) {
                System.err.println("[HostModLoader] skipping " + name + ": " + missing);
            }
        }
        return classes;
    }

    private static String className(String file) {
        return file.substring(0, file.length() - ".class".length()).replace('/', '.').replace('\\', '.');
    }

    /** Builds the @Mod class; its constructor may take any of IEventBus (the mod bus), ModContainer and Dist. */
    public static ModContainer construct(Class<?> modClass) {
        Mod mod = modClass.getAnnotation(Mod.class);
        if (mod == null) {
            throw new IllegalArgumentException(modClass.getName() + " has no @Mod");
        }
        IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        ModContainer container = new ModContainer(mod.value(), modBus);
        if (!Arrays.asList(mod.dist()).contains(FMLEnvironment.getDist())) {
            return container;
        }
        Constructor<?> chosen = null;
        for (Constructor<?> constructor : modClass.getDeclaredConstructors()) {
            boolean usable = Arrays.stream(constructor.getParameterTypes())
                    .allMatch(type -> type == IEventBus.class || type == ModContainer.class || type == Dist.class);
            if (usable && (chosen == null || constructor.getParameterCount() > chosen.getParameterCount())) {
                chosen = constructor;
            }
        }
        if (chosen == null) {
            throw new IllegalStateException(modClass.getName() + " has no constructor taking (IEventBus, ModContainer, Dist)");
        }
        Object[] args = Arrays.stream(chosen.getParameterTypes())
                .map(type -> type == IEventBus.class ? modBus : type == ModContainer.class ? container : FMLEnvironment.getDist())
                .toArray();
        try {
            chosen.setAccessible(true);
            chosen.newInstance(args);
        } catch (InvocationTargetException failure) {
            throw rethrow(failure.getCause());
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException(exception);
        }
        return container;
    }

    /**
     * Registers each static @SubscribeEvent method of every @EventBusSubscriber class whose modid
     * is empty or the container's and whose sides include the current one. Bus: as declared, or
     * for AUTOMATIC the mod bus when the event implements IModBusEvent, else NeoForge.EVENT_BUS.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void registerSubscribers(ModContainer container, Iterable<Class<?>> classes) {
        for (Class<?> type : classes) {
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber == null) {
                continue;
            }
            if (!subscriber.modid().isEmpty() && !subscriber.modid().equals(container.getModId())) {
                continue;
            }
            if (!Arrays.asList(subscriber.value()).contains(FMLEnvironment.getDist())) {
                continue;
            }
            for (Method method : type.getDeclaredMethods()) {
                SubscribeEvent annotation = method.getAnnotation(SubscribeEvent.class);
                if (annotation == null) {
                    continue;
                }
                if (!Modifier.isStatic(method.getModifiers())) {
                    throw new IllegalArgumentException("@SubscribeEvent method " + method + " in an @EventBusSubscriber class must be static");
                }
                Class<?>[] params = method.getParameterTypes();
                if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                    throw new IllegalArgumentException("@SubscribeEvent method " + method + " must take exactly one Event");
                }
                boolean modEvent = IModBusEvent.class.isAssignableFrom(params[0]);
                IEventBus bus = switch (subscriber.bus()) {
                    case MOD -> container.getEventBus();
                    case GAME -> NeoForge.EVENT_BUS;
                    case AUTOMATIC -> modEvent ? container.getEventBus() : NeoForge.EVENT_BUS;
                };
                method.setAccessible(true);
                EventPriority priority = annotation.priority();
                bus.addListener(priority, annotation.receiveCanceled(), (Class) params[0], event -> invoke(method, event));
            }
        }
    }

    private static void invoke(Method method, Object event) {
        try {
            method.invoke(null, event);
        } catch (InvocationTargetException failure) {
            throw rethrow(failure.getCause());
        } catch (IllegalAccessException exception) {
            throw new IllegalStateException(exception);
        }
    }

    private static RuntimeException rethrow(Throwable cause) {
        if (cause instanceof RuntimeException runtime) {
            return runtime;
        }
        if (cause instanceof Error error) {
            throw error;
        }
        return new IllegalStateException(cause);
    }

    /** RegisterEvent for each registry key in order, then RegisterCapabilitiesEvent and RegisterPayloadHandlersEvent. */
    public static void fireRegistration(ModContainer container) {
        IEventBus bus = container.getEventBus();
        for (ResourceKey<? extends Registry<?>> key : registrationOrder()) {
            bus.post(new RegisterEvent(key));
        }
        bus.post(new RegisterCapabilitiesEvent());
        bus.post(new RegisterPayloadHandlersEvent());
    }

    /** Registry keys in the order RegisterEvent is fired. */
    public static List<ResourceKey<? extends Registry<?>>> registrationOrder() {
        Set<ResourceKey<? extends Registry<?>>> order = new LinkedHashSet<>();
        order.add(Registries.SOUND_EVENT);
        order.add(Registries.DATA_COMPONENT_TYPE);
        order.add(Registries.BLOCK);
        order.add(Registries.ITEM);
        for (DeferredRegister<?> register : DeferredRegister.hostAll()) {
            order.add(register.getRegistryKey());
        }
        return new ArrayList<>(order);
    }

    public static void fireClientRegistration(ModContainer container) {
        IEventBus bus = container.getEventBus();
        bus.post(new RegisterRenderPipelinesEvent());
        bus.post(new RegisterBlockStateModels());
        bus.post(new RegisterColorHandlersEvent.BlockTintSources());
        bus.post(new RegisterMenuScreensEvent());
        bus.post(new ModelEvent.RegisterStandalone());
        bus.post(new EntityRenderersEvent.RegisterRenderers());
    }

    /** Veil: posts ForgeVeilRendererAvailableEvent with VeilRenderer.hostInstance(). Sodium: runs the @ConfigEntryPointForge classes. */
    public static void fireOptionalMods(ModContainer container, Iterable<Class<?>> classes) {
        if (!FMLEnvironment.getDist().isClient()) {
            return;
        }
        if (ModList.get().isLoaded("veil")) {
            container.getEventBus().post(new ForgeVeilRendererAvailableEvent(VeilRenderer.hostInstance()));
        }
        if (ModList.get().isLoaded("sodium")) {
            HostSodiumOptions.load(classes);
        }
    }
}
