/*
 * Robolectric tests of ImageCacheDao, which maps a file's content to the URL it was uploaded to.
 * Each test writes temporary files with chosen bytes, then checks that a lookup finds the URL by
 * content and that saving the same content again replaces the URL. It also checks that empty
 * files, empty URLs and an empty md5 are refused.
 */
package com.allaren.alchemy.data.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.allaren.alchemy.App;
import com.allaren.base.AppInitializer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** An uploaded image is found again by its content, so the same picture is not uploaded twice. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ImageCacheDaoTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        // The test runs under a plain Application, so both static contexts the DAO relies on are
        // set by hand before each test.
        App.appContext = RuntimeEnvironment.getApplication();
        AppInitializer.context = RuntimeEnvironment.getApplication();
    }

    /**
     * Every call creates a new file, so equal bytes in two different files show the lookup works
     * by content and not by path.
     */
    private File image(String content) throws Exception {
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
        }
        return file;
    }

    @Test
    public void storesTheUrlByContentAndKeepsOneRowPerContent() throws Exception {
        File first = image("picture bytes");
        assertTrue(ImageCacheDao.saveFile(first, "http://127.0.0.1/upload/1.jpg"));
        // A second file with the same bytes finds the first file's URL.
        assertEquals("http://127.0.0.1/upload/1.jpg", ImageCacheDao.findByFile(image("picture bytes")).getUrl());
        assertNull(ImageCacheDao.findByFile(image("other bytes")));

        // The same content uploaded again replaces the url instead of adding a second row.
        assertTrue(ImageCacheDao.saveFile(first, "http://127.0.0.1/upload/2.jpg"));
        assertEquals("http://127.0.0.1/upload/2.jpg", ImageCacheDao.findByFile(first).getUrl());
    }

    @Test
    public void refusesEmptyFilesAndUrls() throws Exception {
        // A zero-length file and an empty URL are each rejected with false.
        assertFalse(ImageCacheDao.saveFile(image(""), "http://127.0.0.1/upload/3.jpg"));
        assertFalse(ImageCacheDao.saveFile(image("bytes"), ""));
        assertNull(ImageCacheDao.findByMd5(""));
    }
}
