/*
 * A size-limited disk cache whose only lasting state is the files in its directory; load rebuilds
 * the in-memory index on each open. entries maps each key to its byte total in access order, and
 * editors holds the one open Editor per key. Reads return a Snapshot of open streams, while writes
 * go through edit, newOutputStream for each index, then commit or abort. Each commit ends in
 * trimToSize, which evicts the oldest entries not under edit, and all public operations
 * synchronize on the cache.
 */
package com.allaren.base.cache.disk;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 有大小上限的硬盘缓存。每个条目有 valueCount 个值，值 i 存为目录下的文件 "key.i"；编辑写入 "key.i.tmp"，
 * commit 时改名生效，abort 时丢弃。超过上限时按最近最少使用淘汰整个条目。目录下的 "version" 文件记录
 * appVersion 与 valueCount，打开时二者不一致则清空缓存。
 */
public final class DiskLruCache {

    private static final String VERSION_FILE = "version";
    private static final Pattern KEY_PATTERN = Pattern.compile("[a-z0-9_-]{1,120}");

    /** 键不是 1 到 120 个 [a-z0-9_-] 字符 */
    public static class InvalidKeyException extends RuntimeException {
        InvalidKeyException(String message) {
            super(message);
        }
    }

    /** 编辑器已 commit 或 abort 后仍被使用 */
    public static class EntryClosedException extends RuntimeException {
        EntryClosedException(String message) {
            super(message);
        }
    }

    /** 条目的值没有全部写入就 commit */
    public static class EditStateException extends RuntimeException {
        EditStateException(String message) {
            super(message);
        }
    }

    public static final class Util {
        public static final Charset UTF_8 = Charset.forName("UTF-8");

        private Util() {
        }

        /**
         * Collects the whole input into a string and closes the reader even when reading fails.
         */
        public static String readFully(Reader reader) throws IOException {
            try {
                StringWriter writer = new StringWriter();
                char[] buffer = new char[1024];
                int count;
                while ((count = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, count);
                }
                return writer.toString();
            } finally {
                reader.close();
            }
        }
    }

    private final File directory;
    private final int appVersion;
    private final int valueCount;
    private final long maxSize;
    private long size;
    private boolean closed;
    /** 键到条目总字节数，按访问顺序排列，最前面的最久未用 */
    private final LinkedHashMap<String, Long> entries = new LinkedHashMap<>(0, 0.75f, true);
    /**
     * At most one editor per key; while one is present it blocks a second edit, remove and
     * eviction of that key.
     */
    private final Map<String, Editor> editors = new LinkedHashMap<>();

    private DiskLruCache(File directory, int appVersion, int valueCount, long maxSize) {
        this.directory = directory;
        this.appVersion = appVersion;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
    }

    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        if (valueCount <= 0) {
            throw new IllegalArgumentException("valueCount <= 0");
        }
        DiskLruCache cache = new DiskLruCache(directory, appVersion, valueCount, maxSize);
        cache.load();
        return cache;
    }

    private void load() throws IOException {
        // The result of mkdirs is not checked; the isDirectory test below rejects a path that
        // still is not a directory.
        directory.mkdirs();
        if (!directory.isDirectory()) {
            throw new IOException("not a directory: " + directory);
        }
        // The version file holds appVersion and valueCount on two lines, so 3 and 2 give "3\n2\n".
        String expected = appVersion + "\n" + valueCount + "\n";
        File versionFile = new File(directory, VERSION_FILE);
        String actual = null;
        if (versionFile.exists()) {
            actual = Util.readFully(new java.io.InputStreamReader(new FileInputStream(versionFile), Util.UTF_8));
        }
        // A missing version file reads as null, so it clears the directory as well, and a fresh
        // directory starts empty with a new version file.
        if (!expected.equals(actual)) {
            deleteContents(directory);
            try (OutputStream os = new FileOutputStream(versionFile)) {
                os.write(expected.getBytes(Util.UTF_8));
            }
        }
        // 只有全部值都在的条目才算存在；残留的 .tmp 与不完整条目删除
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        // Sorting by modification time makes each key enter byKey, and then entries, at its oldest
        // file, so eviction order after reopening follows file ages, oldest first.
        Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        Map<String, List<File>> byKey = new LinkedHashMap<>();
        for (File file : files) {
            String name = file.getName();
            if (name.equals(VERSION_FILE)) {
                continue;
            }
            int dot = name.indexOf('.');
            // Leftover .tmp files are uncommitted edits; names with no dot, or starting with one,
            // cannot be "key.i" and are deleted too.
            if (name.endsWith(".tmp") || dot <= 0) {
                file.delete();
                continue;
            }
            String key = name.substring(0, dot);
            List<File> list = byKey.get(key);
            if (list == null) {
                list = new ArrayList<>();
                byKey.put(key, list);
            }
            list.add(file);
        }
        for (Map.Entry<String, List<File>> e : byKey.entrySet()) {
            long length = 0;
            boolean complete = true;
            // An entry counts only if key.0 through key.(valueCount-1) all exist, and its size is
            // the sum of their lengths.
            for (int i = 0; i < valueCount; i++) {
                File clean = cleanFile(e.getKey(), i);
                if (!clean.exists()) {
                    complete = false;
                    break;
                }
                length += clean.length();
            }
            if (complete) {
                entries.put(e.getKey(), length);
                size += length;
            } else {
                for (File f : e.getValue()) {
                    f.delete();
                }
            }
        }
        // If maxSize is smaller than the stored total, entries are evicted as soon as the cache
        // opens.
        trimToSize();
    }

    private static void deleteContents(File dir) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            // A failed delete is an error only if the file is still there.
            if (!file.delete() && file.exists()) {
                throw new IOException("failed to delete " + file);
            }
        }
    }

    private File cleanFile(String key, int index) {
        return new File(directory, key + "." + index);
    }

    private File dirtyFile(String key, int index) {
        return new File(directory, key + "." + index + ".tmp");
    }

    private void checkNotClosed() {
        if (closed) {
            throw new IllegalStateException("cache is closed");
        }
    }

    private static void validateKey(String key) {
        if (key == null || !KEY_PATTERN.matcher(key).matches()) {
            throw new InvalidKeyException("keys must match regex [a-z0-9_-]{1,120}: \"" + key + "\"");
        }
    }

    /**
     * 条目不存在或还没有 commit 过时返回 null
     */
    public synchronized Snapshot get(String key) throws IOException {
        checkNotClosed();
        validateKey(key);
        // entries.get, unlike containsKey, moves the key to the most recently used end of the
        // access-ordered map.
        if (entries.get(key) == null) {
            return null;
        }
        InputStream[] ins = new InputStream[valueCount];
        try {
            for (int i = 0; i < valueCount; i++) {
                ins[i] = new FileInputStream(cleanFile(key, i));
            }
        } catch (FileNotFoundException e) {
            // 文件被外部删除：条目作废
            for (InputStream in : ins) {
                if (in != null) {
                    in.close();
                }
            }
            // Closes whatever streams opened, drops the entry and reports it as absent.
            removeEntry(key);
            return null;
        }
        // Touching file 0 records the read in the file times that load sorts by on the next open.
        cleanFile(key, 0).setLastModified(System.currentTimeMillis());
        // The caller must close the Snapshot to release its valueCount streams.
        return new Snapshot(ins);
    }

    public synchronized boolean contains(String key) throws IOException {
        checkNotClosed();
        validateKey(key);
        return entries.containsKey(key);
    }

    /**
     * 同一键同时只能有一个编辑器，正在编辑时返回 null
     */
    public synchronized Editor edit(String key) throws IOException {
        checkNotClosed();
        validateKey(key);
        if (editors.containsKey(key)) {
            return null;
        }
        Editor editor = new Editor(key);
        editors.put(key, editor);
        return editor;
    }

    public synchronized boolean remove(String key) throws IOException {
        checkNotClosed();
        validateKey(key);
        // An entry under edit cannot be removed, and an absent key returns false.
        if (editors.containsKey(key) || !entries.containsKey(key)) {
            return false;
        }
        removeEntry(key);
        return true;
    }

    private void removeEntry(String key) throws IOException {
        for (int i = 0; i < valueCount; i++) {
            File file = cleanFile(key, i);
            if (!file.delete() && file.exists()) {
                throw new IOException("failed to delete " + file);
            }
        }
        // size falls by the stored total only when the key was in entries.
        Long length = entries.remove(key);
        if (length != null) {
            size -= length;
        }
    }

    private synchronized void completeEdit(Editor editor, boolean success) throws IOException {
        String key = editor.key;
        // A stale editor is rejected; the current one leaves editors before any later throw, so
        // even a failed commit frees the key.
        if (editors.get(key) != editor) {
            throw new EditStateException("editor is not the current editor of " + key);
        }
        editors.remove(key);
        if (success) {
            for (int i = 0; i < valueCount; i++) {
                // Each index must be written now or exist from an earlier commit: a new entry with
                // valueCount 2 and only index 0 written throws here, after its temp files are
                // deleted.
                if (!editor.written[i] && !cleanFile(key, i).exists()) {
                    for (int j = 0; j < valueCount; j++) {
                        dirtyFile(key, j).delete();
                    }
                    throw new EditStateException("newly created entry didn't create value for index " + i);
                }
            }
            long length = 0;
            for (int i = 0; i < valueCount; i++) {
                File dirty = dirtyFile(key, i);
                File clean = cleanFile(key, i);
                if (dirty.exists()) {
                    // The committed file is removed first, since renameTo onto an existing file
                    // behaves differently across platforms.
                    clean.delete();
                    if (!dirty.renameTo(clean)) {
                        throw new IOException("failed to rename " + dirty);
                    }
                }
                // Indices not rewritten keep their committed file, which still counts toward
                // length.
                length += clean.length();
            }
            Long old = entries.put(key, length);
            // Adds only the change: replacing an old total of 300 with 500 when size is 1000 gives
            // 1200.
            size += length - (old == null ? 0 : old);
            trimToSize();
        } else {
            for (int i = 0; i < valueCount; i++) {
                dirtyFile(key, i).delete();
            }
        }
    }

    private void trimToSize() throws IOException {
        // Iterates over a copy because removeEntry changes entries; keys come oldest first, and
        // eviction stops once size is within maxSize or the keys run out.
        Iterator<String> it = new ArrayList<>(entries.keySet()).iterator();
        while (size > maxSize && it.hasNext()) {
            String key = it.next();
            // Entries under edit are skipped, so size can remain above maxSize.
            if (!editors.containsKey(key)) {
                removeEntry(key);
            }
        }
    }

    public synchronized long size() {
        return size;
    }

    public synchronized boolean isClosed() {
        return closed;
    }

    /**
     * 值在 commit 时已写入文件，这里只做容量整理
     */
    public synchronized void flush() throws IOException {
        checkNotClosed();
        trimToSize();
    }

    public synchronized void close() throws IOException {
        if (closed) {
            return;
        }
        // abort removes each editor from editors, hence the copy.
        for (Editor editor : new ArrayList<>(editors.values())) {
            editor.abort();
        }
        closed = true;
    }

    public final class Snapshot implements java.io.Closeable {
        private final InputStream[] ins;

        private Snapshot(InputStream[] ins) {
            this.ins = ins;
        }

        public InputStream getInputStream(int index) {
            // The index must be below valueCount.
            return ins[index];
        }

        @Override
        public void close() {
            // Errors are swallowed so that every stream still gets a close attempt.
            for (InputStream in : ins) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public final class Editor {
        private final String key;
        /**
         * Records which indices this edit wrote; completeEdit accepts an unwritten index only when
         * a committed file for it exists.
         */
        private final boolean[] written = new boolean[valueCount];
        private boolean done;

        private Editor(String key) {
            this.key = key;
        }

        private void checkOpen() {
            if (done) {
                throw new EntryClosedException("editor of " + key + " is already committed or aborted");
            }
        }

        public OutputStream newOutputStream(int index) throws IOException {
            checkOpen();
            // An index of valueCount or more throws here, before any file is created.
            written[index] = true;
            return new FileOutputStream(dirtyFile(key, index));
        }

        public void commit() throws IOException {
            checkOpen();
            // done is set before completeEdit, so the editor is finished even if completion
            // throws.
            done = true;
            completeEdit(this, true);
        }

        public void abort() throws IOException {
            checkOpen();
            done = true;
            completeEdit(this, false);
        }
    }
}
