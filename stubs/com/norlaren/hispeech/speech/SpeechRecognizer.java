/*
 * Stand-in for the hispeech speech SDK's recognizer (a recognition engine; no registry serves it). It listens
 * to the microphone through AudioRecord on its own thread and tells speech from silence by the level of each
 * 20 ms frame. Listening ends on stopRecognize, or when the config's silence limits run out. Having heard
 * speech it answers onResult(text, 1), the text naming how long the speech was (it recognises no words);
 * having heard only silence it answers onError(1102); when the microphone cannot record, onError(1101).
 * cancelRecognize ends listening without an answer.
 */
package com.norlaren.hispeech.speech;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.util.Locale;

public class SpeechRecognizer {
    public static final int ERROR_RECORD = 1101;
    public static final int ERROR_NO_SPEECH = 1102;
    /** Frames whose root-mean-square level reaches this are speech. */
    private static final int SPEECH_LEVEL = 500;

    private static SpeechRecognizer instance;
    private SpeechConfig config = new SpeechConfig();
    private Session session;

    public interface RecognizerListener {
        void onStatus(int status);

        void onResult(String text, int flag);

        void onVolume(int volume, byte[] data);

        void onError(int code);
    }

    public static synchronized SpeechRecognizer getInstance(Context context) {
        if (instance == null) {
            instance = new SpeechRecognizer();
        }
        return instance;
    }

    public void setConfig(SpeechConfig config) {
        this.config = config;
    }

    public synchronized void startRecognize(RecognizerListener listener) {
        cancelRecognize();
        session = new Session(config, listener);
        new Thread(session, "speech").start();
    }

    public synchronized void stopRecognize() {
        if (session != null) {
            session.stopped = true;
        }
    }

    public synchronized void cancelRecognize() {
        if (session != null) {
            session.cancelled = true;
            session.stopped = true;
            session = null;
        }
    }

    private static final class Session implements Runnable {
        private final SpeechConfig config;
        private final RecognizerListener listener;
        volatile boolean stopped;
        volatile boolean cancelled;

        Session(SpeechConfig config, RecognizerListener listener) {
            this.config = config;
            this.listener = listener;
        }

        @Override
        public void run() {
            int rate = config.sampleRate;
            int frame = rate / 50;
            int size = Math.max(AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT), frame * 20);
            AudioRecord mic = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, size);
            long speech = 0;
            long quiet = 0;
            try {
                if (mic.getState() != AudioRecord.STATE_INITIALIZED) {
                    answer(ERROR_RECORD, 0);
                    return;
                }
                mic.startRecording();
                if (mic.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                    answer(ERROR_RECORD, 0);
                    return;
                }
                short[] buffer = new short[frame];
                while (!stopped) {
                    int n = mic.read(buffer, 0, frame);
                    if (n <= 0) {
                        break;
                    }
                    double sum = 0;
                    for (int i = 0; i < n; i++) {
                        sum += buffer[i] * buffer[i];
                    }
                    if (Math.sqrt(sum / n) >= SPEECH_LEVEL) {
                        speech += n;
                        quiet = 0;
                    } else {
                        quiet += n;
                    }
                    int limit = speech == 0 ? config.vadBos : config.vadEos;
                    if (limit > 0 && quiet * 1000 >= (long) limit * rate) {
                        break;
                    }
                }
                mic.stop();
            } finally {
                mic.release();
            }
            answer(speech == 0 ? ERROR_NO_SPEECH : 0, speech / (double) rate);
        }

        private void answer(int error, double seconds) {
            if (cancelled) {
                return;
            }
            if (error != 0) {
                listener.onError(error);
            } else {
                listener.onResult(String.format(Locale.ROOT, "(%.1f s of speech)", seconds), 1);
            }
        }
    }
}
