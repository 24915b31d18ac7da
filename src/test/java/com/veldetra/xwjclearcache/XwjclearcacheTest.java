/*
 * Runs the xwjclearcache plugin on the activity from the Shell rule, with external storage
 * reported as mounted. setUp places a 1 MiB file under the internal cache dir and a 512 KiB file
 * in the external cache dir. Each test calls execute with an action name and a JSONArray and reads
 * the reply from Plugins.Answers. The two files add up to 1536 KiB, which getAppCacheSize reports
 * as "1.5MB"; after clearAllCache it reports "0MB".
 */
package com.veldetra.xwjclearcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import java.io.File;
import java.io.RandomAccessFile;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import testutil.Plugins;
import testutil.Shell;

@RunWith(RobolectricTestRunner.class)
public class XwjclearcacheTest {
    @Rule
    public final Shell shell = new Shell();
    private Activity activity;
    private xwjclearcache plugin;

    @Before
    public void setUp() throws Exception {
        // Set before getExternalCacheDir is called below, so the external file is created while
        // storage reads as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = shell.activity;
        plugin = shell.plugin("xwjclearcache");
        sized(new File(activity.getCacheDir(), "a/b.bin"), 1024 * 1024);
        sized(new File(activity.getExternalCacheDir(), "c.bin"), 512 * 1024);
    }

    /**
     * Creates the parent folders, then sets the file's length directly, so the file has an exact
     * size without writing any data.
     */
    private static void sized(File file, long length) throws Exception {
        file.getParentFile().mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
            f.setLength(length);
        }
    }

    @Test
    public void getAppCacheSizeCountsBothCacheFolders() throws Exception {
        Plugins.Answers answers = new Plugins.Answers();
        // execute returns true for an action it handles.
        assertTrue(plugin.execute("getAppCacheSize", new JSONArray(), answers));
        assertEquals("1.5MB", answers.message());
    }

    @Test
    public void clearAllCacheDeletesTheCacheFolders() throws Exception {
        Plugins.Answers answers = new Plugins.Answers();
        File internal = activity.getCacheDir();
        plugin.execute("clearAllCache", new JSONArray(), answers);
        // clearAllCache must answer once, with success and the message "0".
        assertEquals(1, answers.results.size());
        assertTrue(answers.ok());
        assertEquals("0", answers.message());
        assertFalse(new File(internal, "a/b.bin").exists());
        Plugins.Answers size = new Plugins.Answers();
        plugin.execute("getAppCacheSize", new JSONArray(), size);
        assertEquals("0MB", size.message());
    }

    @Test
    public void clearAllCacheWithExternalStorageUnmountedClearsTheInternalOneAndAnswersSuccess() throws Exception {
        // Unmounted after setUp, so the external file still exists; clearing still answers success
        // and removes the internal file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        Plugins.Answers answers = new Plugins.Answers();
        plugin.execute("clearAllCache", new JSONArray(), answers);
        assertTrue(answers.ok());
        assertEquals("0", answers.message());
        assertFalse(new File(activity.getCacheDir(), "a/b.bin").exists());
    }

    @Test
    public void coolMethodEchoesItsArgumentAndRefusesAnEmptyOne() throws Exception {
        Plugins.Answers answers = new Plugins.Answers();
        plugin.execute("coolMethod", new JSONArray("[\"hello\"]"), answers);
        assertTrue(answers.ok());
        assertEquals("hello", answers.message());
        Plugins.Answers empty = new Plugins.Answers();
        plugin.execute("coolMethod", new JSONArray("[\"\"]"), empty);
        // An empty string is refused with an error that carries this message.
        assertFalse(empty.ok());
        assertEquals("Expected one non-empty string argument.", empty.message());
        // An action name the plugin does not handle makes execute return false.
        assertFalse(plugin.execute("unknown", new JSONArray(), new Plugins.Answers()));
    }

    @Test
    public void formatSizePicksTheUnit() {
        // 1536 MiB is 1.5 GiB, shown as "1.5GB"; exactly 1 TiB is shown with two decimals as
        // "1.00TB", so the two units are formatted differently.
        assertEquals("1.5GB", xwjclearcache.getFormatSize(1536L * 1024 * 1024));
        assertEquals("1.00TB", xwjclearcache.getFormatSize(1024L * 1024 * 1024 * 1024));
    }
}
