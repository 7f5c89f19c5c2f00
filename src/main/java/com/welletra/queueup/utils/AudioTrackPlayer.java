/*
 * Plays queued WAV clips one after another through one AudioTrack on a single daemon thread.
 * play() only adds the stream to a blocking queue. The thread takes each stream, reads it whole,
 * drops the fixed 44-byte header and writes the rest as 16-bit mono PCM at 8000 Hz. A clip in any
 * other format is played as if it had this one. The instance is created on the first getInstance,
 * which also starts the thread.
 */
package com.welletra.queueup.utils;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Plays WAV clips (PCM 16-bit mono 8000 Hz, 44-byte header) one after another on a worker thread.
 */
public class AudioTrackPlayer {
    /**
     * The holder class is initialized by the JVM on first access, which happens once and is
     * thread-safe, so getInstance needs no locking.
     */
    private static class staticClassLazy {
        private static AudioTrackPlayer single = new AudioTrackPlayer();
    }
    public static AudioTrackPlayer getInstance() {
        return staticClassLazy.single;
    }

    private static final int SAMPLE_RATE = 8000;
    private static final int HEADER_SIZE = 44;

    private final LinkedBlockingQueue<InputStream> queue = new LinkedBlockingQueue<>();

    private AudioTrackPlayer() {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                // The size from getMinBufferSize is raised to at least 4096 bytes. This also
                // covers the negative error codes the call can return.
                int bufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
                AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, Math.max(bufferSize, 4096), AudioTrack.MODE_STREAM);
                // The track plays the whole time in stream mode. Between clips it simply has no
                // data, so it stays silent.
                track.play();
                while (true) {
                    try {
                        // take blocks while the queue is empty, so the thread sleeps until play()
                        // adds a clip.
                        byte[] pcm = readPcm(queue.take());
                        // write blocks until the data is queued, so clips follow each other in order.
                        track.write(pcm, 0, pcm.length & ~1);
                    } catch (InterruptedException e) {
                        // An interrupt ends the thread, and no clip queued after that is played.
                        return;
                    } catch (IOException e) {
                        // A read error drops only that clip; the loop goes on to the next one.
                        e.printStackTrace();
                    }
                }
            }
        }, "AudioTrackPlayer");
        // A daemon thread does not keep the process alive by itself.
        worker.setDaemon(true);
        worker.start();
    }

    /**
     * Queues a clip; the stream is closed once read. A null stream (no clip) is ignored.
     */
    public void play(InputStream stream) {
        if (stream != null) {
            // The queue has no capacity limit, so add never blocks the caller.
            queue.add(stream);
        }
    }

    private static byte[] readPcm(InputStream stream) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            byte[] data = out.toByteArray();
            // For example, a 1044-byte file gives the 1000 bytes that start at offset 44. A file
            // shorter than 44 bytes gives an empty array, which plays nothing.
            byte[] pcm = new byte[Math.max(data.length - HEADER_SIZE, 0)];
            System.arraycopy(data, data.length - pcm.length, pcm, 0, pcm.length);
            return pcm;
        } finally {
            // The stream is closed here even when reading fails, so callers hand over ownership of
            // it with play().
            stream.close();
        }
    }
}
