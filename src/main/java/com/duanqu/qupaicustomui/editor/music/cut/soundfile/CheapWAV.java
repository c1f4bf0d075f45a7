/*
 * Parses the RIFF header and chunks to find fmt and data, then splits the data into frames of
 * samplesPerFrame sample blocks whose offsets and lengths are computed rather than read. WriteFile
 * writes a fresh 44-byte PCM header sized to the chosen frames and lets writeFrames append their
 * bytes.
 */
package com.duanqu.qupaicustomui.editor.music.cut.soundfile;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * PCM WAV: the samples are cut in frames of 1024 samples; a cut is a new WAV header with the
 * frames' bytes.
 */
public class CheapWAV extends CheapSoundFile {

    private int bitsPerSample;
    private int blockAlign;
    /**
     * Byte count of the data chunk, clamped to the bytes actually in the file.
     */
    private long dataSize;

    @Override
    protected void readFile(File inputFile) throws IOException {
        RandomAccessFile in = new RandomAccessFile(inputFile, "r");
        try {
            byte[] head = new byte[12];
            in.readFully(head);
            if (!tag(head, 0, "RIFF") || !tag(head, 8, "WAVE")) {
                throw new IOException("not a WAV file: " + inputFile);
            }
            byte[] chunk = new byte[8];
            long pos = 12;
            boolean haveFormat = false;
            long dataOffset = 0;
            while (pos + 8 <= in.length()) {
                in.seek(pos);
                in.readFully(chunk);
                // Chunk sizes are unsigned 32-bit, so the signed result is masked into a long.
                long size = le32(chunk, 4) & 0xffffffffL;
                if (tag(chunk, 0, "fmt ")) {
                    byte[] fmt = new byte[16];
                    in.readFully(fmt);
                    int format = le16(fmt, 0);
                    // Only the PCM (1) and extensible (0xfffe) format tags are accepted.
                    if (format != 1 && format != 0xfffe) {
                        throw new IOException("WAV is not PCM: " + format);
                    }
                    channels = le16(fmt, 2);
                    sampleRate = le32(fmt, 4);
                    blockAlign = le16(fmt, 12);
                    bitsPerSample = le16(fmt, 14);
                    haveFormat = true;
                } else if (tag(chunk, 0, "data")) {
                    dataOffset = pos + 8;
                    dataSize = Math.min(size, in.length() - dataOffset);
                    break;
                }
                // Chunks are padded to an even length, so a 7-byte chunk advances pos by 8 + 7 +
                // 1.
                pos += 8 + size + (size & 1);
            }
            if (!haveFormat || dataOffset == 0 || blockAlign <= 0) {
                throw new IOException("WAV without format or data: " + inputFile);
            }
            // With 16-bit stereo (blockAlign 4) a frame is 4096 bytes, and 10000 data bytes give 3
            // frames, the last 1808 bytes long.
            long frameBytes = (long) samplesPerFrame * blockAlign;
            numFrames = (int) ((dataSize + frameBytes - 1) / frameBytes);
            frameOffsets = new long[numFrames];
            frameLens = new int[numFrames];
            for (int i = 0; i < numFrames; i++) {
                frameOffsets[i] = dataOffset + i * frameBytes;
                frameLens[i] = (int) Math.min(frameBytes, dataSize - i * frameBytes);
            }
            reportProgress(1.0);
        } finally {
            in.close();
        }
    }

    @Override
    public void WriteFile(File outputFile, int startFrame, int numFrames) throws IOException {
        int[] range = clampRange(startFrame, numFrames);
        long frameBytes = (long) samplesPerFrame * blockAlign;
        long start = range[0] * frameBytes;
        // Clamping to dataSize makes length equal the sum of the chosen frames' lengths, so the
        // header matches the bytes written.
        long length = Math.min(dataSize, range[1] * frameBytes) - start;
        if (length < 0) {
            length = 0;
        }
        byte[] header = new byte[44];
        put(header, 0, "RIFF");
        // The RIFF size counts everything after its first 8 bytes: the 36 remaining header bytes
        // plus the data.
        putLe32(header, 4, (int) (36 + length));
        put(header, 8, "WAVE");
        put(header, 12, "fmt ");
        putLe32(header, 16, 16);
        putLe16(header, 20, 1);
        putLe16(header, 22, channels);
        putLe32(header, 24, sampleRate);
        // Byte rate is sampleRate * blockAlign, and the format tag above is written as 1 whatever
        // tag the input had.
        putLe32(header, 28, sampleRate * blockAlign);
        putLe16(header, 32, blockAlign);
        putLe16(header, 34, bitsPerSample);
        put(header, 36, "data");
        putLe32(header, 40, (int) length);
        writeFrames(outputFile, range[0], range[1], header);
    }

    private static boolean tag(byte[] b, int off, String tag) {
        for (int i = 0; i < 4; i++) {
            if (b[off + i] != tag.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    private static int le16(byte[] b, int off) {
        return (b[off] & 0xff) | ((b[off + 1] & 0xff) << 8);
    }

    /**
     * Little-endian, and the result is a signed int, so values of 2^31 and up come out negative.
     */
    private static int le32(byte[] b, int off) {
        return (b[off] & 0xff) | ((b[off + 1] & 0xff) << 8) | ((b[off + 2] & 0xff) << 16) | ((b[off + 3] & 0xff) << 24);
    }

    private static void put(byte[] b, int off, String tag) {
        for (int i = 0; i < 4; i++) {
            b[off + i] = (byte) tag.charAt(i);
        }
    }

    private static void putLe16(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
    }

    /**
     * Writes the low 16 bits, then the high 16, little-endian.
     */
    private static void putLe32(byte[] b, int off, int v) {
        putLe16(b, off, v);
        putLe16(b, off + 2, v >> 16);
    }
}
