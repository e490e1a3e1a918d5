/* Stand-in for Minecraft 1.21.1's ServerLevel. */
package net.minecraft.server.level;

public class ServerLevel {
}
