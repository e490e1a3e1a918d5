/* Stand-in for Epic Fight's ValueModifier. */
package yesman.epicfight.api.utils.math;

public interface ValueModifier {
}
