/* Stand-in for Epic Fight's AssetAccessor. */
package yesman.epicfight.api.asset;

public interface AssetAccessor<T> {
}
