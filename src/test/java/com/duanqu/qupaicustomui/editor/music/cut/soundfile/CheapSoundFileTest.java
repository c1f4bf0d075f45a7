/*
 * Builds MP3 files in a temporary folder from byte pieces and checks that CheapSoundFile.create
 * finds the ten frames behind a leading ID3 tag, its padding and a lone frame header, and leaves
 * out a trailing TAG block. Each cut is written to a file and compared byte for byte with the
 * frames it should hold. The test also expects a null result for a name that is not .mp3, and an
 * IOException for an .mp3 that has no frames.
 */
package com.duanqu.qupaicustomui.editor.music.cut.soundfile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

public class CheapSoundFileTest {

    /**
     * Each test gets a fresh directory, and the rule removes it afterwards.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** Ten MPEG-1 layer III frames (32 kbit/s, 44100 Hz, mono: 104 bytes each), frame i filled with i. */
    private static final byte[] FRAMES = new byte[10 * 104];

    static {
        // Frame i is filled with the value i before its header is written, so the bytes of a cut
        // show exactly which frames it took.
        for (int i = 0; i < 10; i++) {
            Arrays.fill(FRAMES, i * 104, (i + 1) * 104, (byte) i);
            // The frame length follows from 144 × 32000 / 44100 = 104.49, truncated to 104 because
            // the padding bit is clear.
            System.arraycopy(new byte[]{(byte) 0xff, (byte) 0xfb, 0x10, (byte) 0xc0}, 0, FRAMES, i * 104, 4);
        }
    }

    private File file(String name, byte[]... parts) throws IOException {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        // The parts are joined in argument order, which sets the layout of the file.
        for (byte[] part : parts) all.write(part);
        File f = new File(dir.getRoot(), name);
        Files.write(f.toPath(), all.toByteArray());
        return f;
    }

    /**
     * Every cut goes to the same out.mp3, so each call overwrites the previous result.
     */
    private byte[] cut(CheapSoundFile sound, int start, int count) throws IOException {
        File out = new File(dir.getRoot(), "out.mp3");
        sound.WriteFile(out, start, count);
        return Files.readAllBytes(out.toPath());
    }

    @Test
    public void anMp3IsReadAsItsFramesPastTagsAndNoiseAndACutIsItsRunOfFramesClampedToTheSong() throws Exception {
        // The last four bytes are the synchsafe tag size, 20, which matches the 20-byte body added
        // after it.
        byte[] id3 = {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 20};
        // a lone frame header (no frame after it) before the first frame
        byte[] noise = {(byte) 0xff, (byte) 0xfb, 0x10, (byte) 0xc0, 0, 0};
        byte[] tag = new byte[128];
        tag[0] = 'T';
        tag[1] = 'A';
        tag[2] = 'G';
        CheapSoundFile sound = CheapSoundFile.create(file("song.mp3", id3, new byte[20], noise, FRAMES, tag).getPath(), null);
        assertEquals("10 44100 1152 1", sound.getNumFrames() + " " + sound.getSampleRate() + " " + sound.getSamplesPerFrame() + " " + sound.getChannels());
        assertArrayEquals(Arrays.copyOfRange(FRAMES, 2 * 104, 5 * 104), cut(sound, 2, 3));
        // Asking for five frames from frame 8 yields only frames 8 and 9, the last two in the
        // song.
        assertArrayEquals(Arrays.copyOfRange(FRAMES, 8 * 104, 10 * 104), cut(sound, 8, 5));

        assertNull(CheapSoundFile.create(file("song.ogg", FRAMES).getPath(), null));
        try {
            // 500 zero bytes hold no frame sync.
            CheapSoundFile.create(file("broken.mp3", new byte[500]).getPath(), null);
            fail();
        } catch (IOException expected) {
        }
    }
}
