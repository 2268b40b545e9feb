// Stand-in for Minecraft 1.19.2's net.minecraft.world.ticks.LevelTicks: the scheduled ticks of a level, of which the stand-in schedules none.
package net.minecraft.world.ticks;

public class LevelTicks<T> {
    public int m_183574_() {
        return 0;
    }
}
