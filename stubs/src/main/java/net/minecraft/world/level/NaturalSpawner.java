// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.NaturalSpawner: only the members this mod calls.
package net.minecraft.world.level;

import it.unimi.dsi.fastutil.objects.Object2IntMap;
import net.minecraft.world.entity.MobCategory;

public class NaturalSpawner {
    public static class SpawnState {
        private final Object2IntMap<MobCategory> counts;

        public SpawnState(Object2IntMap<MobCategory> counts) {
            this.counts = counts;
        }

        public Object2IntMap<MobCategory> m_47148_() {
            return counts;
        }
    }
}
