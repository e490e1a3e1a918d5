/* Stand-in for Epic Fight's DynamicAnimation. */
package yesman.epicfight.api.animation.types;

public class DynamicAnimation {
}
