// Stand-in for Tinkers' Construct 3's IMaterialStats (stubs/): a marker; stats are MaterialStatType.Stats.
package slimeknights.tconstruct.library.materials.stats;

public interface IMaterialStats {}
