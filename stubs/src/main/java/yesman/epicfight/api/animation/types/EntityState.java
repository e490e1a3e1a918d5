/* Stand-in for Epic Fight's EntityState. */
package yesman.epicfight.api.animation.types;

public class EntityState {
}
