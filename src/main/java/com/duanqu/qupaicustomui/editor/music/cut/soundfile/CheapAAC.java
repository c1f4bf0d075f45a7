/*
 * Loads the top-level moov box into memory and walks its box tree to the first track whose handler
 * is "soun"; that track's sample tables fill the shared frame offsets and lengths, rate, channels
 * and samples per frame. WriteFile builds a fresh ftyp and a one-track moov describing only the
 * chosen samples in one chunk, then has writeFrames copy the sample bytes after the mdat header.
 * The box helpers return offsets into the moov array.
 */
package com.duanqu.qupaicustomui.editor.music.cut.soundfile;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * AAC in an MP4 file (m4a): the frames are the samples of the sound track, found from its sample
 * tables; a cut is a new MP4 file (ftyp, moov, mdat) with those samples and the source's sample
 * description.
 */
public class CheapAAC extends CheapSoundFile {

    /**
     * Ticks per second of the sound track's media times, from mdhd; it is reused as the timescale
     * of the written file.
     */
    private int timescale;
    /**
     * The whole stsd box, header included, copied into each written sample table so the cut keeps
     * the source's sample description.
     */
    private byte[] stsd;

    @Override
    protected void readFile(File inputFile) throws IOException {
        RandomAccessFile in = new RandomAccessFile(inputFile, "r");
        byte[] moov = null;
        try {
            long pos = 0;
            long length = in.length();
            byte[] head = new byte[16];
            // Only top-level boxes are visited: size 1 means a 64-bit size follows the type, and
            // size 0 means the box runs to the end of the file.
            while (pos + 8 <= length) {
                in.seek(pos);
                in.readFully(head, 0, 8);
                long size = u32(head, 0);
                String type = new String(head, 4, 4, "ISO-8859-1");
                int headerLen = 8;
                if (size == 1) {
                    in.readFully(head, 8, 8);
                    size = u64(head, 8);
                    headerLen = 16;
                } else if (size == 0) {
                    size = length - pos;
                }
                // A size smaller than its own header would not move pos forward, so the scan stops
                // here.
                if (size < headerLen) {
                    break;
                }
                if (type.equals("moov")) {
                    // The moov is read whole into one array, so its size is capped at 64 MiB
                    // before the int cast.
                    if (size > 64L * 1024 * 1024) {
                        throw new IOException("moov too large");
                    }
                    moov = new byte[(int) size];
                    in.seek(pos);
                    in.readFully(moov);
                    break;
                }
                pos += size;
            }
        } finally {
            in.close();
        }
        if (moov == null) {
            throw new IOException("no moov box in " + inputFile);
        }
        parseMoov(moov);
        reportProgress(1.0);
    }

    private void parseMoov(byte[] moov) throws IOException {
        int[] moovBody = body(moov, 0);
        int pos = moovBody[0];
        // The first trak that reads as a sound track wins; other tracks are skipped, and a child
        // that does not fit ends the walk with the exception below.
        while (pos < moovBody[1]) {
            int[] trak = child(moov, pos, moovBody[1]);
            if (trak == null) {
                break;
            }
            if (type(moov, pos).equals("trak") && readSoundTrack(moov, trak[0], trak[1])) {
                return;
            }
            pos = trak[2];
        }
        throw new IOException("no sound track");
    }

    /** Reads the track between start and end; false when it is not a sound track. */
    private boolean readSoundTrack(byte[] b, int start, int end) throws IOException {
        int[] mdia = find(b, start, end, "mdia");
        if (mdia == null) {
            return false;
        }
        int[] hdlr = find(b, mdia[0], mdia[1], "hdlr");
        // The handler type sits 8 bytes into the hdlr content, after version/flags and a 4-byte
        // pre_defined field.
        if (hdlr == null || !new String(b, hdlr[0] + 8, 4, "ISO-8859-1").equals("soun")) {
            return false;
        }
        int[] mdhd = find(b, mdia[0], mdia[1], "mdhd");
        if (mdhd != null) {
            // A version 1 mdhd has 64-bit creation and modification times, so its timescale is at
            // content offset 20 instead of 12.
            timescale = (int) (b[mdhd[0]] == 1 ? u32(b, mdhd[0] + 20) : u32(b, mdhd[0] + 12));
        }
        int[] minf = find(b, mdia[0], mdia[1], "minf");
        int[] stbl = minf == null ? null : find(b, minf[0], minf[1], "stbl");
        if (stbl == null) {
            throw new IOException("no sample table");
        }
        int[] stsdBox = find(b, stbl[0], stbl[1], "stsd");
        int[] stsz = find(b, stbl[0], stbl[1], "stsz");
        int[] stsc = find(b, stbl[0], stbl[1], "stsc");
        int[] stco = find(b, stbl[0], stbl[1], "stco");
        int[] co64 = find(b, stbl[0], stbl[1], "co64");
        int[] stts = find(b, stbl[0], stbl[1], "stts");
        // Chunk offsets may be 32-bit stco or 64-bit co64, and stco is used when both exist; stts
        // is optional and only sets samples per frame.
        if (stsdBox == null || stsz == null || stsc == null || (stco == null && co64 == null)) {
            throw new IOException("incomplete sample table");
        }
        stsd = new byte[stsdBox[2] - stsdBox[3]];
        System.arraycopy(b, stsdBox[3], stsd, 0, stsd.length);
        // Skips the version/flags and entry count of stsd to its first sample entry; past that
        // entry's 8-byte header, the channel count is at +16 and the 16.16 fixed-point rate at
        // +24, whose integer part is kept.
        int entry = stsdBox[0] + 8;
        channels = (int) u16(b, entry + 8 + 16);
        sampleRate = (int) (u32(b, entry + 8 + 24) >>> 16);
        // Either value may be 0, and each then takes the other: timescale 44100 with a zero entry
        // rate gives sampleRate 44100.
        if (sampleRate == 0) {
            sampleRate = timescale;
        }
        if (timescale == 0) {
            timescale = sampleRate;
        }
        // Only the first stts delta is used: delta 1024 with rate and timescale both 44100 gives
        // samplesPerFrame 1024.
        if (stts != null && u32(b, stts[0] + 4) > 0) {
            long delta = u32(b, stts[0] + 12);
            samplesPerFrame = (int) (delta * sampleRate / Math.max(1, timescale));
        }

        int sampleSize = (int) u32(b, stsz[0] + 4);
        numFrames = (int) u32(b, stsz[0] + 8);
        frameLens = new int[numFrames];
        for (int i = 0; i < numFrames; i++) {
            frameLens[i] = sampleSize != 0 ? sampleSize : (int) u32(b, stsz[0] + 12 + 4 * i);
        }
        boolean wide = stco == null;
        int[] offsets = wide ? co64 : stco;
        int chunks = (int) u32(b, offsets[0] + 4);
        int stscCount = (int) u32(b, stsc[0] + 4);
        frameOffsets = new long[numFrames];
        int sample = 0;
        // Chunk numbers are 1-based, and the samples in a chunk lie back to back, so each starts
        // where the previous one ended.
        for (int chunk = 1; chunk <= chunks && sample < numFrames; chunk++) {
            long offset = wide ? u64(b, offsets[0] + 8 + 8 * (chunk - 1)) : u32(b, offsets[0] + 8 + 4 * (chunk - 1));
            long perChunk = 0;
            // Samples per chunk come from the last stsc entry whose first_chunk is at most this
            // chunk, which needs ascending entries: (1,20),(5,10) give 20 for chunks 1-4 and 10
            // from chunk 5 on.
            for (int e = 0; e < stscCount; e++) {
                if (u32(b, stsc[0] + 8 + 12 * e) <= chunk) {
                    perChunk = u32(b, stsc[0] + 8 + 12 * e + 4);
                }
            }
            for (long s = 0; s < perChunk && sample < numFrames; s++) {
                frameOffsets[sample] = offset;
                offset += frameLens[sample];
                sample++;
            }
        }
        // Trims numFrames to the samples actually placed when the chunk tables cover fewer than
        // stsz lists.
        numFrames = sample;
        return true;
    }

    @Override
    public void WriteFile(File outputFile, int startFrame, int numFrames) throws IOException {
        int[] range = clampRange(startFrame, numFrames);
        int count = range[1] - range[0];
        long dataBytes = 0;
        for (int i = range[0]; i < range[1]; i++) {
            dataBytes += frameLens[i];
        }
        byte[] ftyp = box("ftyp", ascii("M4A "), int32(0), ascii("M4A "), ascii("mp42"), ascii("isom"));
        // The first moov only measures the length, which does not depend on the offset since stco
        // holds one 32-bit value; the second stores the real data offset, just past ftyp, moov and
        // the 8-byte mdat header.
        byte[] moov = moov(count, range[0], 0);
        moov = moov(count, range[0], ftyp.length + moov.length + 8);

        writeFrames(outputFile, range[0], range[1], ftyp, moov, int32((int) (8 + dataBytes)), ascii("mdat"));
    }

    private byte[] moov(int count, int first, long dataOffset) throws IOException {
        // Duration in timescale ticks: 100 frames of 1024 samples with rate and timescale both
        // 44100 give 102400.
        long duration = (long) count * samplesPerFrame * timescale / Math.max(1, sampleRate);
        int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
        ByteArrayOutputStream mvhd = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(mvhd);
        // mvhd version 0: version/flags, creation and modification times, timescale, duration,
        // rate 1.0, volume 1.0, reserved bytes, unity matrix, pre_defined fields, then next track
        // ID 2.
        d.writeInt(0);
        d.writeInt(0);
        d.writeInt(0);
        d.writeInt(timescale);
        d.writeInt((int) duration);
        d.writeInt(0x00010000);
        d.writeShort(0x0100);
        d.write(new byte[10]);
        for (int m : matrix) {
            d.writeInt(m);
        }
        d.write(new byte[24]);
        d.writeInt(2);

        ByteArrayOutputStream tkhd = new ByteArrayOutputStream();
        d = new DataOutputStream(tkhd);
        // tkhd flags 7 mark the track enabled, in the movie and in preview; the track ID is 1.
        d.writeInt(7);
        d.writeInt(0);
        d.writeInt(0);
        d.writeInt(1);
        d.writeInt(0);
        d.writeInt((int) duration);
        d.write(new byte[8]);
        d.writeShort(0);
        d.writeShort(0);
        d.writeShort(0x0100);
        d.writeShort(0);
        for (int m : matrix) {
            d.writeInt(m);
        }
        d.writeInt(0);
        d.writeInt(0);

        ByteArrayOutputStream mdhd = new ByteArrayOutputStream();
        d = new DataOutputStream(mdhd);
        d.writeInt(0);
        d.writeInt(0);
        d.writeInt(0);
        d.writeInt(timescale);
        d.writeInt((int) duration);
        d.writeShort(0x55c4);
        d.writeShort(0);

        ByteArrayOutputStream hdlr = new ByteArrayOutputStream();
        d = new DataOutputStream(hdlr);
        d.writeInt(0);
        d.writeInt(0);
        d.write(ascii("soun"));
        d.write(new byte[12]);
        d.write("SoundHandler".getBytes("ISO-8859-1"));
        d.write(0);

        ByteArrayOutputStream stsz = new ByteArrayOutputStream();
        d = new DataOutputStream(stsz);
        // sample_size 0, so the per-sample table follows with the chosen frames' lengths from
        // first onward.
        d.writeInt(0);
        d.writeInt(0);
        d.writeInt(count);
        for (int i = 0; i < count; i++) {
            d.writeInt(frameLens[first + i]);
        }

        int delta = (int) ((long) samplesPerFrame * timescale / Math.max(1, sampleRate));
        // All samples share one delta, one chunk and one offset, so they must be written
        // contiguously right after the mdat header.
        byte[] stbl = box("stbl", stsd,
                box("stts", int32(0), int32(1), int32(count), int32(delta)),
                box("stsc", int32(0), int32(1), int32(1), int32(count), int32(1)),
                box("stsz", stsz.toByteArray()),
                box("stco", int32(0), int32(1), int32((int) dataOffset)));
        byte[] dinf = box("dinf", box("dref", int32(0), int32(1), box("url ", int32(1))));
        byte[] minf = box("minf", box("smhd", int32(0), int32(0)), dinf, stbl);
        byte[] mdia = box("mdia", box("mdhd", mdhd.toByteArray()), box("hdlr", hdlr.toByteArray()), minf);
        byte[] trak = box("trak", box("tkhd", tkhd.toByteArray()), mdia);
        return box("moov", box("mvhd", mvhd.toByteArray()), trak);
    }

    private static byte[] box(String type, byte[]... parts) throws IOException {
        int size = 8;
        for (byte[] p : parts) {
            size += p.length;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(size);
        out.write(int32(size));
        out.write(ascii(type));
        for (byte[] p : parts) {
            out.write(p);
        }
        return out.toByteArray();
    }

    private static byte[] int32(int v) {
        return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    private static byte[] ascii(String s) throws IOException {
        return s.getBytes("ISO-8859-1");
    }

    private static String type(byte[] b, int boxStart) throws IOException {
        return new String(b, boxStart + 4, 4, "ISO-8859-1");
    }

    /** [content start, box end] of the box at boxStart. */
    private static int[] body(byte[] b, int boxStart) {
        long size = u32(b, boxStart);
        int header = 8;
        if (size == 1) {
            size = u64(b, boxStart + 8);
            header = 16;
        } else if (size == 0) {
            size = b.length - boxStart;
        }
        return new int[]{boxStart + header, (int) Math.min(b.length, boxStart + size)};
    }

    /** [content start, content end, box end, box start] of the box at pos, or null. */
    private static int[] child(byte[] b, int pos, int end) {
        if (pos + 8 > end) {
            return null;
        }
        int[] body = body(b, pos);
        // Rejects a box that ends at or before its start or past its parent's end, which keeps the
        // sibling loops moving forward inside their parent.
        if (body[1] <= pos || body[1] > end) {
            return null;
        }
        return new int[]{body[0], body[1], body[1], pos};
    }

    /** The first box of the type between start and end (not nested), or null. */
    private static int[] find(byte[] b, int start, int end, String type) throws IOException {
        int pos = start;
        while (pos < end) {
            int[] c = child(b, pos, end);
            if (c == null) {
                return null;
            }
            if (type(b, pos).equals(type)) {
                return c;
            }
            pos = c[2];
        }
        return null;
    }

    private static long u16(byte[] b, int off) {
        return ((b[off] & 0xff) << 8) | (b[off + 1] & 0xff);
    }

    private static long u32(byte[] b, int off) {
        return ((long) (b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
    }

    private static long u64(byte[] b, int off) {
        return (u32(b, off) << 32) | u32(b, off + 4);
    }
}
