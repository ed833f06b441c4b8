/*
 * Holds the background location cache. LocCacheStore turns each platform Location into a
 * LocationInfo and keeps a bounded list in memory. Each add rewrites the whole list as JSON to
 * loc_cache.json under StorageDirs.rootDir, and loadFromDisk replaces the memory list with that
 * file's content.
 */
package com.jalvelio.webproject.util;

import android.location.Location;

import com.jalvelio.webproject.model.LocationInfo;
import com.evdetra.ztool.Cache;
import com.evdetra.ztool.FileUtils;

import java.io.File;
import java.util.ArrayList;

public final class AppInit {

    /**
     * The locations kept while the app tracks in the background, saved as JSON in
     * StorageDirs.rootDir so they survive a restart. Only the newest MAX_SIZE are kept.
     */
    public static final class LocCacheStore {
        public static final LocCacheStore instance = new LocCacheStore();
        public static final int MAX_SIZE = 500;

        public final ArrayList<LocationInfo> locations = new ArrayList<>();

        private LocCacheStore() {
        }

        public synchronized void add(Location location) {
            LocationInfo info = new LocationInfo();
            info.isSuccess = true;
            info.lat = location.getLatitude();
            info.lon = location.getLongitude();
            locations.add(info);
            // Drops the oldest entries from the front: with 500 stored, the 501st add removes
            // index 0 and keeps 500.
            while (locations.size() > MAX_SIZE) {
                locations.remove(0);
            }
            FileUtils.writeBytes(Cache.toJson(locations).getBytes(), cacheFile());
        }

        /**
         * Clears first, so when no cache file exists the list ends up empty rather than keeping
         * old entries.
         */
        public synchronized void loadFromDisk() {
            locations.clear();
            File file = cacheFile();
            if (file.isFile()) {
                Cache.populate(FileUtils.readString(file, "utf-8"), LocationInfo.class, locations);
            }
        }

        private static File cacheFile() {
            return new File(StorageDirs.rootDir, "loc_cache.json");
        }
    }
}
