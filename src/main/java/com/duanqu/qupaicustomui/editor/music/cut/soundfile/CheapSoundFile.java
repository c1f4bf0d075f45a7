package com.duanqu.qupaicustomui.editor.music.cut.soundfile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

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

    public abstract int getNumFrames();

    public abstract int getSamplesPerFrame();

    public abstract int getSampleRate();

    public abstract int getChannels();

    public abstract String getFiletype();

    protected int[] clampRange(int startFrame, int numFrames) {
        int start = Math.max(0, Math.min(startFrame, getNumFrames()));
        int end = Math.max(start, Math.min(getNumFrames(), startFrame + numFrames));
        return new int[]{start, end};
    }

    static int[] grow(int[] array, int size) {
        if (size < array.length) {
            return array;
        }
        int[] bigger = new int[Math.max(16, array.length * 2)];
        System.arraycopy(array, 0, bigger, 0, array.length);
        return bigger;
    }
}
