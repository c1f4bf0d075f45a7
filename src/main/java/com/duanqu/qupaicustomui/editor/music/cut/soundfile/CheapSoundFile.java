package com.duanqu.qupaicustomui.editor.music.cut.soundfile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * An audio file read as a list of frames (compressed or PCM blocks) that can be cut without
 * decoding: WriteFile copies a run of frames into a new file of the same format. mp3, wav and
 * m4a (AAC in MP4) are read.
 */
public abstract class CheapSoundFile {

    public interface ProgressListener {
        /** fractionComplete runs from 0 to 1; returning false stops the reading. */
        boolean reportProgress(double fractionComplete);
    }

    protected ProgressListener mProgressListener;
    protected File mInputFile;
    protected int numFrames;
    /** Where each frame starts in the input file, and its length in bytes. */
    protected long[] frameOffsets = new long[0];
    protected int[] frameLens = new int[0];
    protected int sampleRate;
    protected int channels;
    protected int samplesPerFrame = 1024;

    /** The file read, or null when its type (by extension) is not one that can be cut. */
    public static CheapSoundFile create(String fileName, ProgressListener progressListener) throws IOException {
        File f = new File(fileName);
        if (!f.exists()) {
            throw new FileNotFoundException(fileName);
        }
        String name = f.getName().toLowerCase();
        CheapSoundFile soundFile;
        if (name.endsWith(".mp3")) {
            soundFile = new CheapMP3();
        } else if (name.endsWith(".wav")) {
            soundFile = new CheapWAV();
        } else if (name.endsWith(".m4a") || name.endsWith(".mp4") || name.endsWith(".aac")) {
            soundFile = new CheapAAC();
        } else {
            return null;
        }
        soundFile.mProgressListener = progressListener;
        soundFile.mInputFile = f;
        soundFile.readFile(f);
        if (soundFile.getNumFrames() <= 0) {
            throw new IOException("no audio frames in " + fileName);
        }
        return soundFile;
    }

    protected boolean reportProgress(double fraction) {
        return mProgressListener == null || mProgressListener.reportProgress(fraction);
    }

    protected abstract void readFile(File inputFile) throws IOException;

    /** Writes numFrames frames from startFrame (clamped to the file) to outputFile. */
    public abstract void WriteFile(File outputFile, int startFrame, int numFrames) throws IOException;

    public int getNumFrames() {
        return numFrames;
    }

    public int getSamplesPerFrame() {
        return samplesPerFrame;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannels() {
        return channels;
    }

    protected int[] clampRange(int startFrame, int numFrames) {
        int start = Math.max(0, Math.min(startFrame, getNumFrames()));
        int end = Math.max(start, Math.min(getNumFrames(), startFrame + numFrames));
        return new int[]{start, end};
    }

    /** Writes the parts of head, then the frames from start to end as they are in the input file. */
    protected void writeFrames(File outputFile, int start, int end, byte[]... head) throws IOException {
        RandomAccessFile in = new RandomAccessFile(mInputFile, "r");
        OutputStream out = new FileOutputStream(outputFile);
        try {
            for (byte[] part : head) {
                out.write(part);
            }
            byte[] buf = new byte[4096];
            for (int i = start; i < end; i++) {
                int len = frameLens[i];
                if (buf.length < len) {
                    buf = new byte[len];
                }
                in.seek(frameOffsets[i]);
                in.readFully(buf, 0, len);
                out.write(buf, 0, len);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
