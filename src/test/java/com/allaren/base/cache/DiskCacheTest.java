/*
 * Covers two layers: DiskCacheManager, a singleton keyed by request path that stores objects and
 * reads them back as typed lists, and DiskLruCache, driven directly on a temporary folder. The LRU
 * test fills a 10-byte cache with 5-byte entries to force an eviction. It also checks that an
 * aborted edit leaves nothing and that only one editor can be open per key. Reopening the folder
 * shows entries survive under the same app version but not under another; put and read handle the
 * single-value entries.
 */
package com.allaren.base.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.allaren.base.AppInitializer;
import com.allaren.base.cache.disk.DiskCacheManager;
import com.allaren.base.cache.disk.DiskLruCache;

import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** List screens show their cached first page: what is put under a key reads back until removed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DiskCacheTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void managerStoresListsByKeyUntilRemoved() {
        // The manager singleton is created after the static context is set, so it is filled before
        // getInstance.
        AppInitializer.context = RuntimeEnvironment.getApplication();
        DiskCacheManager cache = DiskCacheManager.getInstance();
        cache.putObject("post/getPostList", Arrays.asList("a", "b"));
        List<String> list = cache.getList("post/getPostList", String.class);
        assertEquals(Arrays.asList("a", "b"), list);
        assertTrue(cache.contains("post/getPostList"));
        // A key that was never written reads as null, not as an empty value.
        assertNull(cache.getString("follow/getFollowPostList"));

        cache.remove("post/getPostList");
        assertNull(cache.getList("post/getPostList", String.class));
    }

    /**
     * Writes the UTF-8 bytes into value index 0, the only one when the cache is opened with one
     * value per entry. The stream is closed before commit, which makes the entry readable.
     */
    private static void put(DiskLruCache cache, String key, String value) throws Exception {
        DiskLruCache.Editor editor = cache.edit(key);
        try (OutputStream os = editor.newOutputStream(0)) {
            os.write(value.getBytes("UTF-8"));
        }
        editor.commit();
    }

    /**
     * get gives null for an absent or uncommitted key; otherwise value 0 is read back in full as
     * UTF-8.
     */
    private static String read(DiskLruCache cache, String key) throws Exception {
        DiskLruCache.Snapshot snapshot = cache.get(key);
        return snapshot == null ? null
                : DiskLruCache.Util.readFully(new InputStreamReader(snapshot.getInputStream(0), "UTF-8"));
    }

    @Test
    public void lruCacheEvictsOldestAndDropsOtherVersions() throws Exception {
        File dir = folder.newFolder();
        // Opened with app version 1, one value per entry and a 10-byte limit, so two 5-byte
        // entries fill it.
        DiskLruCache cache = DiskLruCache.open(dir, 1, 1, 10);
        put(cache, "a", "12345");
        put(cache, "b", "12345");
        assertEquals("12345", read(cache, "a")); // a is now the most recently used
        // Adding c brings the total to 15 bytes, over the 10-byte limit. The least recently used
        // entry is evicted, which is b because a was just read.
        put(cache, "c", "12345");
        assertFalse(cache.contains("b"));
        assertTrue(cache.contains("a") && cache.contains("c"));

        // While this editor is open, a second edit of d returns null; abort then drops the write,
        // so d never becomes readable.
        DiskLruCache.Editor aborted = cache.edit("d");
        assertNull(cache.edit("d")); // one editor per key
        aborted.newOutputStream(0).close();
        aborted.abort();
        assertNull(read(cache, "d"));

        // A fresh open on the same folder with version 1 reads a back, while an open with version
        // 2 does not use the stored data, so a reads as null.
        assertEquals("12345", read(DiskLruCache.open(dir, 1, 1, 10), "a"));
        assertNull(read(DiskLruCache.open(dir, 2, 1, 10), "a"));
    }
}
