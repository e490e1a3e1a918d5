/* Stand-in for Epic Fight's Armature: the skeleton whose joint poses a skinned mesh is drawn with. */
package yesman.epicfight.api.model;

public class Armature {
}
