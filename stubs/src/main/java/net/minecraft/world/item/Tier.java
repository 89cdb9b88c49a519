// Stand-in for Minecraft 1.20.1's Tier (stubs/): a marker; tiers are named by TierSortingRegistry.
package net.minecraft.world.item;

public interface Tier {}
