// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.storage.LevelStorageSource: only the access to one world folder.
package net.minecraft.world.level.storage;

import java.nio.file.Path;

public class LevelStorageSource {
    public static class LevelStorageAccess {
        private final Path levelDir;

        public LevelStorageAccess(Path levelDir) {
            this.levelDir = levelDir;
        }

        public Path m_78283_(LevelResource resource) {
            return levelDir.resolve(resource.m_78187_());
        }
    }
}
