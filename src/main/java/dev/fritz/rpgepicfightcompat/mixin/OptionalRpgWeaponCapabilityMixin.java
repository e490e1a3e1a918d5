/*
 * Changes the resource map that Epic Fight's item capability reload listener gets at the head of
 * apply. It runs the map through OptionalWeaponProfiles.filter, with a skip test that depends on
 * whether the item named by each key is registered.
 */
package dev.fritz.rpgepicfightcompat.mixin;

import com.google.gson.JsonElement;

import dev.fritz.rpgepicfightcompat.OptionalWeaponProfiles;

import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(targets = "yesman.epicfight.api.data.reloader.ItemCapabilityReloadListener", remap = false)
public abstract class OptionalRpgWeaponCapabilityMixin {
    @ModifyVariable(
            method = "apply(Ljava/util/Map;Lnet/minecraft/server/packs/resources/ResourceManager;Lnet/minecraft/util/profiling/ProfilerFiller;)V",
            at = @At("HEAD"),
            argsOnly = true,
            ordinal = 0,
            require = 1,
            allow = 1,
            remap = false
    )
    private Map<ResourceLocation, JsonElement> rpgCompat$skipAbsentOptionalWeapons(
            Map<ResourceLocation, JsonElement> resources) {
        // The first eight path characters are cut off whatever they are, e.g.
        // "modid:weapons/sword" checks item "modid:sword". Math.min turns a shorter path such as
        // "axe" into the empty string, so substring never goes out of range.
        return OptionalWeaponProfiles.filter(resources, key ->
                OptionalWeaponProfiles.shouldSkip(key.getNamespace(), true, key.getPath(),
                        BuiltInRegistries.ITEM.containsKey(ResourceLocation.fromNamespaceAndPath(key.getNamespace(),
                        key.getPath().substring(Math.min(key.getPath().length(), "weapons/".length())))))
        );
    }
}
