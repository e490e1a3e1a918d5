/* Stand-in for the part of NeoForge's launcher that applies mixins: a Java agent that boots the real Mixin library,
 * adds the mixin configs that META-INF/neoforge.mods.toml names and passes every class the application loads through
 * Mixin's transformer. It loads every mixin target at start, so a mixin that fails stops the start. */
package net.neoforged.fml.loading;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class StandInAgent {
    private static final Pattern MIXIN_CONFIG = Pattern.compile("^\\s*config\\s*=\\s*\"([^\"]+)\"", Pattern.MULTILINE);
    private static final ThreadLocal<Boolean> TRANSFORMING = ThreadLocal.withInitial(() -> false);
    private static Throwable failure;

    private StandInAgent() {
    }

    public static void premain(String arguments, Instrumentation instrumentation) throws Exception {
        // A mixin whose target class is missing is an error, not a warning.
        System.setProperty("mixin.debug.strict.targets", "true");
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(FMLEnvironment.dist.isClient()
                ? MixinEnvironment.Side.CLIENT : MixinEnvironment.Side.SERVER);
        for (URL modsToml : Collections.list(ClassLoader.getSystemResources("META-INF/neoforge.mods.toml"))) {
            try (var in = modsToml.openStream()) {
                Matcher config = MIXIN_CONFIG.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                while (config.find()) {
                    Mixins.addConfiguration(config.group(1));
                    System.out.println("[loader] mixin config " + config.group(1));
                }
            }
        }
        IMixinTransformer transformer = ((StandInMixinService) MixinService.getService()).startDefaultPhase();
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                if (loader != ClassLoader.getSystemClassLoader() || TRANSFORMING.get()) {
                    return null;
                }
                TRANSFORMING.set(true);
                try {
                    byte[] transformed = transformer.transformClassBytes(name.replace('/', '.'), name.replace('/', '.'), bytes);
                    if (transformed != bytes) {
                        System.out.println("[loader] mixins applied to " + name.replace('/', '.'));
                    }
                    return transformed;
                } catch (Throwable error) {
                    // The JVM would swallow this and load the class unchanged.
                    failure = error;
                    error.printStackTrace();
                    return null;
                } finally {
                    TRANSFORMING.set(false);
                }
            }
        });
        // Selects and prepares the configs, then loads every target through the transformer.
        TRANSFORMING.set(true);
        transformer.couldTransformClass(MixinEnvironment.getCurrentEnvironment(), StandInAgent.class.getName());
        TRANSFORMING.set(false);
        MixinEnvironment.getCurrentEnvironment().audit();
        if (failure != null) {
            throw new IllegalStateException("A mixin failed to apply", failure);
        }
    }
}
