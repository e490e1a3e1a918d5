/* Stand-in for Epic Fight's LivingEntityPatch: Epic Fight's state beside a living entity. */
package yesman.epicfight.world.capabilities.entitypatch;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class LivingEntityPatch<T extends LivingEntity> {
    private final T original;
    private final List<Entity> currentlyAttackTriedEntities = new ArrayList<>();

    public LivingEntityPatch(T original) {
        this.original = original;
    }

    public T getOriginal() {
        return this.original;
    }

    /** The entities the current attack reaches. */
    public List<Entity> getCurrentlyAttackTriedEntities() {
        return this.currentlyAttackTriedEntities;
    }
}
