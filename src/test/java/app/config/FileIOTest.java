/*
 * Checks FileIO: writing and reading app files, reading bundled assets, and the size limit of
 * readStream, where a limit of 0 means no limit.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import dev.jxsoft.jptunnel.AppHost;
import dev.jxsoft.jptunnel.activity.MainActivity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileIOTest {
    private MainActivity activity;

    @Before
    public void start() {
        activity = AppHost.start();
    }

    @Test
    public void writesAndReadsAppFileAndAsset() throws IOException {
        // A written file must read back unchanged, newline included.
        FileIO.writeFile(activity, "notes.txt", "first line\nsecond line");
        assertEquals("first line\nsecond line", FileIO.readFile(activity, "notes.txt"));
        assertTrue(FileIO.readAsset(activity, "config.json").contains("\"Servers\""));
    }

    @Test
    public void readStreamStopsPastItsLimit() throws IOException {
        // A stream exactly at the limit passes, so 4096 bytes with limit 4096 gives 4096 chars.
        // 5000 bytes with limit 4096 throws FileTooLargeException, whose message names the file
        // and the limit.
        assertEquals(4096, FileIO.readStream(stream(4096), 4096, "exact.txt").length());
        assertEquals(5000, FileIO.readStream(stream(5000), 0, "unlimited.txt").length());
        try {
            FileIO.readStream(stream(5000), 4096, "big.txt");
            fail();
        } catch (FileIO.FileTooLargeException e) {
            assertEquals("File big.txt is larger than 4096 bytes", e.getMessage());
        }
    }

    /**
     * Every byte is the letter a, so the count of chars read equals the count of bytes.
     */
    private static ByteArrayInputStream stream(int length) {
        byte[] bytes = new byte[length];
        Arrays.fill(bytes, (byte) 'a');
        return new ByteArrayInputStream(bytes);
    }
}
