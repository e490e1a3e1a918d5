/* Stand-in for Epic Fight's ValueModifier: changes a base value. */
package yesman.epicfight.api.utils.math;

public interface ValueModifier {
    float getTotalValue(float baseValue);
}
