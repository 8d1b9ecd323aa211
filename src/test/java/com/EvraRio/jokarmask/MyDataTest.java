/*
 * Builds an in-memory resource pack in the format the class comment gives and hands it to
 * MyData.loadHeader through a Resources override. The tests then check listing, reading, unzipping
 * and writing of its entries, and the null or -1 results for missing names. The pack is rebuilt
 * and reloaded before every test, so each test starts from the same header.
 */
package com.EvraRio.jokarmask;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.*;

/** MyData on a pack made here: a 4-byte little-endian count, then per file folder[32], name[32], length, offset. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyDataTest {
    /**
     * The id expected by openRawResource below.
     */
    private static final int PACK_ID = 0x7f0f0001;
    private static final byte[] INFO = "face pack v1".getBytes(StandardCharsets.UTF_8);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void loadPack() throws Exception {
        String[][] names = {{"data", "info.txt"}, {"data", "pack.zip"},
                {"stickers", "a_1.png"}, {"stickers", "a_2.png"}, {"stickers", "b_1.png"}};
        byte[][] bodies = {INFO, zip("one.txt", "two.txt"), png(Color.RED), png(Color.GREEN), png(Color.BLUE)};
        ByteBuffer pack = ByteBuffer.allocate(1 << 16).order(ByteOrder.LITTLE_ENDIAN);
        pack.putInt(names.length);
        // Each header record is 32 + 32 + 4 + 4 = 72 bytes, so with five entries the first body
        // starts at 4 + 360 = 364.
        int offset = 4 + names.length * 72;
        for (int i = 0; i < names.length; i++) {
            // copyOf pads the name with zero bytes to its 32-byte field.
            pack.put(Arrays.copyOf(names[i][0].getBytes(StandardCharsets.UTF_8), 32));
            pack.put(Arrays.copyOf(names[i][1].getBytes(StandardCharsets.UTF_8), 32));
            // Length first, then offset, matching the class comment's order.
            pack.putInt(bodies[i].length).putInt(offset);
            offset += bodies[i].length;
        }
        for (byte[] body : bodies) {
            pack.put(body);
        }
        // The buffer is trimmed to the bytes written.
        byte[] bytes = Arrays.copyOf(pack.array(), pack.position());
        Context app = RuntimeEnvironment.getApplication();
        // The override serves the pack for this one raw id and fails the test on any other.
        Resources raw = new Resources(app.getAssets(), app.getResources().getDisplayMetrics(), app.getResources().getConfiguration()) {
            @Override
            public InputStream openRawResource(int id) {
                assertEquals(PACK_ID, id);
                return new ByteArrayInputStream(bytes);
            }
        };
        MyData.loadHeader(new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return raw;
            }
        }, PACK_ID);
    }

    @Test
    public void listingsReadTheHeader() {
        assertEquals(Arrays.asList("a_1.png", "a_2.png", "b_1.png"), MyData.listFiles("stickers"));
        // Two entries sit under the data folder.
        assertEquals(2, MyData.getFilesCnt("data"));
        List<String> files = new ArrayList<>();
        // Only names in stickers that start with "b" are expected, returned with their folder.
        MyData.getFolderFiles("stickers", "b", files);
        assertEquals(Arrays.asList("stickers/b_1.png"), files);
        List<String> prefixes = new ArrayList<>();
        MyData.getFilePrefixes("stickers", prefixes);
        // Each prefix is expected once, although two names start with "a".
        assertEquals(Arrays.asList("a", "b"), prefixes);
    }

    @Test
    public void entriesAreReadAndWrittenOut() throws Exception {
        assertArrayEquals(INFO, MyData.getDataPath("data", "info.txt"));
        // The folder and name can be given apart or as one path.
        assertArrayEquals(INFO, MyData.getDataPath("data/info.txt"));
        Bitmap green = MyData.getBitmapPath("stickers", "a_2.png");
        // Pixel 1, 1 shows the entry decoded as a real image.
        assertEquals(Color.GREEN, green.getPixel(1, 1));
        File out = folder.newFile("info.txt");
        MyData.writeToFile("data/info.txt", out.getPath());
        assertArrayEquals(INFO, Files.readAllBytes(out.toPath()));
    }

    @Test
    public void zippedEntryUnpacksWithPlainOrMd5Names() throws Exception {
        File plain = folder.newFolder("plain");
        // The return value is the count of files unpacked.
        assertEquals(2, MyData.unZipFiles("data/pack.zip", plain.getPath()));
        assertArrayEquals(new String[]{"one.txt", "two.txt"}, sorted(plain.list()));
        assertEquals("one.txt", new String(Files.readAllBytes(new File(plain, "one.txt").toPath()), StandardCharsets.UTF_8));

        File hashed = folder.newFolder("hashed");
        // With both flags set, the entry is expected under the fixed 32-hex-digit name below
        // instead of its own name.
        assertEquals(2, MyData.unZipFiles("data/pack.zip", hashed.getPath(), true, true));
        assertEquals("one.txt", new String(Files.readAllBytes(new File(hashed, "08bc3de154cadb33affd7d4433ebc31e").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void missingPathsFindNothing() throws Exception {
        // Each lookup of a name absent from the header returns null.
        assertNull(MyData.getBitmapFile("c_1.png"));
        assertNull(MyData.getBitmapPath("stickers", "c_1.png"));
        assertNull(MyData.getBitmapPath("stickers/c_1.png", 1));
        assertNull(MyData.getBitmapPathEx("stickers/c_1.png", 1));
        assertNull(MyData.getDataPath("data", "none.txt"));
        assertNull(MyData.getDataPath("data/none.txt"));
        // A missing zip reports -1 rather than 0.
        assertEquals(-1, MyData.unZipFiles("data/none.zip", folder.getRoot().getPath()));
        File out = new File(folder.getRoot(), "none.txt");
        MyData.writeToFile("data/none.txt", out.getPath());
        MyData.writeToFileOne("data/none.txt", out.getPath());
        // Writing a missing entry creates no file.
        assertFalse(out.exists());
    }

    @Test
    public void savebitmapReturnsNoFileWhenTheWriteFails() {
        File blocked = new File(Environment.getExternalStorageDirectory(), "26.jpg");
        // A folder takes the file name the test expects savebitmap to write, so opening the file
        // there fails.
        assertTrue(blocked.mkdirs());
        assertNull(MyData.savebitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
    }

    private static String[] sorted(String[] names) {
        Arrays.sort(names);
        return names;
    }

    private static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 4x4 one-colour PNG, small enough for a pixel check.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** A zip whose entries hold their own names. */
    private static byte[] zip(String... entries) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (String entry : entries) {
                zip.putNextEntry(new ZipEntry(entry));
                // Each entry's content is its own name, so the unzipped files can be checked by
                // reading them.
                zip.write(entry.getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }
}
