/*
 * Checks PackerNg.readMarket against fake APK files built in a temporary folder: a short body
 * followed by a chosen tail, so the reader has to find the channel from the file's end. One case
 * writes the market bytes, a length field and the five-byte magic; the other writes no magic and
 * expects an empty string.
 */
package com.allaren.alchemy.utils;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The channel Tracker and Bugly report is the one packer-ng wrote at the APK's end, if any. */
public class PackerNgTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Builds a throwaway file whose tail follows the same fixed body, so each case controls only
     * the bytes at the end.
     */
    private File apk(byte[] tail) throws Exception {
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("PK zip body".getBytes(StandardCharsets.UTF_8));
            out.write(tail);
        }
        return file;
    }

    @Test
    public void readsTheMarketBeforeLengthAndMagicAndNothingWithoutMagic() throws Exception {
        byte[] market = "huawei".getBytes(StandardCharsets.UTF_8);
        // Tail layout traced for a 6-byte name: bytes 0–5 hold the name, byte 6 holds its length
        // with byte 7 left zero, and bytes 8–12 hold the five magic bytes, 13 bytes in all.
        byte[] tail = new byte[market.length + 2 + 5];
        System.arraycopy(market, 0, tail, 0, market.length);
        tail[market.length] = (byte) market.length;
        System.arraycopy("!ZXK!".getBytes(StandardCharsets.UTF_8), 0, tail, market.length + 2, 5);
        assertEquals("huawei", PackerNg.readMarket(apk(tail)));

        // Without the magic at the end, the reader returns an empty string rather than null.
        assertEquals("", PackerNg.readMarket(apk("no channel".getBytes(StandardCharsets.UTF_8))));
    }
}
