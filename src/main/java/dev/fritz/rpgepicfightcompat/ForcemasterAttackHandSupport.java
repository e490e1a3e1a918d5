/*
 * Decides whether a player's knuckle attack that is authored for the off hand should strike with
 * the main hand instead, by matching the main-hand item id against a fixed set of knuckle ids.
 */
package dev.fritz.rpgepicfightcompat;

import java.util.Set;

public final class ForcemasterAttackHandSupport {
	private static final Set<String> KNUCKLES = Set.of(
		"forcemaster_rpg:wooden_knuckle",
		"forcemaster_rpg:stone_knuckle",
		"forcemaster_rpg:iron_knuckle",
		"forcemaster_rpg:golden_knuckle",
		"forcemaster_rpg:diamond_knuckle",
		"forcemaster_rpg:netherite_knuckle",
		"forcemaster_rpg:ruby_knuckle",
		"forcemaster_rpg:aeternium_knuckle",
		"forcemaster_rpg:aether_knuckle",
		"forcemaster_rpg:elder_guardian_knuckle",
		"forcemaster_rpg:ender_dragon_knuckle",
		"forcemaster_rpg:glacial_knuckle",
		"forcemaster_rpg:wither_knuckle",
		"forcemaster_rpg:unique_knuckle_0",
		"forcemaster_rpg:unique_knuckle_1"
	);

	private ForcemasterAttackHandSupport() {}

	public static boolean shouldUseMainHand(
		String mainItemId,
		boolean player,
		boolean offhandEmpty,
		boolean authoredOffhand
	) {
		// All four conditions must hold; the null check comes before the lookup because a Set.of
		// set throws on contains(null). For example, a diamond knuckle with a filled off hand
		// keeps the authored hand.
		return player
			&& offhandEmpty
			&& authoredOffhand
			&& mainItemId != null
			&& KNUCKLES.contains(mainItemId);
	}
}
