/*
 * Loads the whole file, skips an ID3v2 tag at the start and a 128-byte ID3v1 tag at the end, then
 * scans for frame headers, resyncing one byte at a time. Each accepted frame's offset and length
 * go into the shared frame arrays, while rate, channels and samples per frame come from the first
 * frame. WriteFile copies the chosen frames with no header.
 */
package com.duanqu.qupaicustomui.editor.music.cut.soundfile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * MPEG audio (mp3): the frames are found from their headers (an ID3v2 tag at the start and an
 * ID3v1 tag at the end are skipped); a cut is the run of frames copied as they are.
 */
public class CheapMP3 extends CheapSoundFile {

    /**
     * Bitrates in kbps, indexed by the header's 4-bit bitrate index; indexes 0 and 15 are rejected
     * in frameLength.
     */
    private static final int[][] BITRATES = {
            // MPEG1 layer I, II, III
            {0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448},
            {0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384},
            {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},
            // MPEG2 and 2.5 layer I, then II and III
            {0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256},
            {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160},
    };
    /**
     * Indexed by the header's 2-bit version field (0 MPEG2.5, 1 reserved, 2 MPEG2, 3 MPEG1), then
     * by the rate index.
     */
    private static final int[][] SAMPLE_RATES = {
            {11025, 12000, 8000},   // MPEG2.5
            {0, 0, 0},
            {22050, 24000, 16000},  // MPEG2
            {44100, 48000, 32000},  // MPEG1
    };

    @Override
    protected void readFile(File inputFile) throws IOException {
        byte[] data = readAll(inputFile);
        int pos = 0;
        if (data.length >= 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
            // The tag size is four 7-bit bytes, plus the 10-byte header and, when flag 0x10 is
            // set, a 10-byte footer: size bytes 0,0,2,1 give 257, so the scan starts at 267.
            int size = ((data[6] & 0x7f) << 21) | ((data[7] & 0x7f) << 14) | ((data[8] & 0x7f) << 7) | (data[9] & 0x7f);
            pos = 10 + size + ((data[5] & 0x10) != 0 ? 10 : 0);
        }
        int end = data.length;
        if (end >= 128 && data[end - 128] == 'T' && data[end - 127] == 'A' && data[end - 126] == 'G') {
            end -= 128;
        }
        while (pos + 4 <= end) {
            int len = frameLength(data, pos);
            if (len <= 0 || pos + len > end) {
                pos++;
                continue;
            }
            if (numFrames == 0) {
                // the first frame must be followed by another one (or end the file)
                int next = pos + len;
                // A lone sync pattern can turn up in other bytes, so the first frame counts only
                // if a valid header follows it or it reaches the end.
                if (next + 4 <= end && frameLength(data, next) <= 0) {
                    pos++;
                    continue;
                }
                int version = (data[pos + 1] >> 3) & 3;
                int layer = (data[pos + 1] >> 1) & 3;
                sampleRate = SAMPLE_RATES[version][(data[pos + 2] >> 2) & 3];
                channels = ((data[pos + 3] >> 6) & 3) == 3 ? 1 : 2;
                samplesPerFrame = layer == 3 ? 384 : (layer == 2 || version == 3) ? 1152 : 576;
            }
            if (numFrames == frameLens.length) {
                // Capacity doubles from 16, so frameLens may be longer than numFrames.
                frameOffsets = Arrays.copyOf(frameOffsets, Math.max(16, numFrames * 2));
                frameLens = Arrays.copyOf(frameLens, frameOffsets.length);
            }
            frameOffsets[numFrames] = pos;
            frameLens[numFrames] = len;
            numFrames++;
            pos += len;
            // Every 100 frames the fraction of bytes scanned is reported; a false reply stops the
            // scan, keeping the frames found so far.
            if (numFrames % 100 == 0 && !reportProgress((double) pos / end)) {
                break;
            }
        }
    }

    /** Length of the frame whose header is at pos, or 0 when there is no valid header. */
    static int frameLength(byte[] d, int pos) {
        // Needs the 11 sync bits set: all of the first byte and the top three of the second.
        if ((d[pos] & 0xff) != 0xff || (d[pos + 1] & 0xe0) != 0xe0) {
            return 0;
        }
        int version = (d[pos + 1] >> 3) & 3;
        int layer = (d[pos + 1] >> 1) & 3;
        int bitrateIndex = (d[pos + 2] >> 4) & 0xf;
        int rateIndex = (d[pos + 2] >> 2) & 3;
        int padding = (d[pos + 2] >> 1) & 1;
        if (version == 1 || layer == 0 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
            return 0;
        }
        boolean mpeg1 = version == 3;
        int table = mpeg1 ? 3 - layer : (layer == 3 ? 3 : 4);
        int bitrate = BITRATES[table][bitrateIndex] * 1000;
        int rate = SAMPLE_RATES[version][rateIndex];
        if (layer == 3) {
            return (12 * bitrate / rate + padding) * 4;
        }
        if (layer == 1 && !mpeg1) {
            return 72 * bitrate / rate + padding;
        }
        return 144 * bitrate / rate + padding;
    }

    private static byte[] readAll(File file) throws IOException {
        long length = file.length();
        if (length > Integer.MAX_VALUE) {
            throw new IOException("file too large: " + file);
        }
        byte[] data = new byte[(int) length];
        InputStream in = new FileInputStream(file);
        try {
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
        } finally {
            in.close();
        }
        return data;
    }

    @Override
    public void WriteFile(File outputFile, int startFrame, int numFrames) throws IOException {
        int[] range = clampRange(startFrame, numFrames);
        writeFrames(outputFile, range[0], range[1]);
    }
}
