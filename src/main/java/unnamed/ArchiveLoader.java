/*
 * Wraps one Archive and reports whether its groups are ready. The group count is read once, when
 * the loader is constructed.
 */
package unnamed;

import java.util.ArrayList;

import net.runelite.rs.api.RSArchiveLoader;

public class ArchiveLoader implements RSArchiveLoader {

    public static ArrayList<ArchiveLoader> loaders = new ArrayList<ArchiveLoader>(10);
    public static int loadCounter;
    final Archive archive;
    public final int groupCount;
    int loadedGroups = 0;

    public ArchiveLoader(Archive archive, String name) {
        this.archive = archive;
        this.groupCount = archive.getGroupCount();
    }

    public boolean isLoaded() {
        // The count restarts from zero on each call, and a group the archive does not have counts
        // as loaded. An archive with zero groups is therefore always loaded.
        this.loadedGroups = 0;

        for(int i = 0; i < this.groupCount; ++i) {
            if(!this.archive.hasGroup(i) || this.archive.isGroupLoaded(i)) {
                ++this.loadedGroups;
            }
        }

        return this.loadedGroups >= this.groupCount;
    }

}
