/*
 * Robolectric tests of the XunfeiListenSpeaking plugin's startListen and stopListen actions, fed
 * by a simulated microphone through ShadowAudioRecord. Voice gives a sine tone for a set number of
 * samples, then silence. listen() starts recording and waits in real time until enough samples
 * have been read. It then calls stopListen and pumps the main looper until an answer arrives. The
 * tests cover speech answered on stop, speech that ends by itself in silence, silence alone, and a
 * microphone that fails to start.
 */
package com.dravovel.xunfeilistenspeaking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioRecord;
import android.os.Vibrator;
import java.util.concurrent.atomic.AtomicInteger;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import testutil.Plugins;
import testutil.Shell;

@RunWith(RobolectricTestRunner.class)
public class XunfeiListenSpeakingTest {
    @Rule
    public final Shell shell = new Shell();
    private Activity activity;
    private XunfeiListenSpeaking plugin;

    /** The microphone: a tone for the first samples (speech), then silence. */
    static class Voice implements ShadowAudioRecord.AudioRecordSource {
        /**
         * Number of tone samples; the tests expect 16000 of them to be reported as 1.0 s of
         * speech.
         */
        final int speechSamples;
        /**
         * Running sample index kept across reads; it is atomic because listen() polls it from the
         * test thread.
         */
        final AtomicInteger given = new AtomicInteger();

        Voice(int speechSamples) {
            this.speechSamples = speechSamples;
        }

        @Override
        public int readInShortArray(short[] audio, int offset, int size, boolean blocking) {
            for (int i = 0; i < size; i++) {
                int t = given.getAndIncrement();
                // The tone has amplitude 8000 and advances 0.17 rad per sample. For example, t=0
                // gives 0, and later samples swing up to ±8000. Every sample from speechSamples on
                // is 0.
                audio[offset + i] = (short) (t < speechSamples ? 8000 * Math.sin(t * 0.17) : 0);
            }
            // The whole request is always filled, so reads never come up short.
            return size;
        }
    }

    /** A microphone that another app holds: recording does not start. */
    @Implements(AudioRecord.class)
    public static class BusyMicrophone {
        @Implementation
        protected int native_start(int syncEvent, int sessionId) {
            // ERROR is returned as the start result, so recording never begins.
            return AudioRecord.ERROR;
        }
    }

    @Before
    public void setUp() {
        activity = shell.activity;
        plugin = shell.plugin("XunfeiListenSpeaking");
    }

    private Plugins.Answers listen(Voice voice, int samplesBeforeStop) throws Exception {
        ShadowAudioRecord.setSource(voice);
        assertTrue(plugin.execute("startListen", new JSONArray("[false,false]"), new Plugins.Answers()));
        // Waits up to 500 × 10 ms = 5 s of real time for the recorder to read samplesBeforeStop
        // samples; with 0 it does not wait at all.
        for (int i = 0; i < 500 && voice.given.get() < samplesBeforeStop; i++) {
            Thread.sleep(10);
        }
        // A new Answers object, so only stopListen's reply is checked.
        Plugins.Answers answers = new Plugins.Answers();
        assertTrue(plugin.execute("stopListen", new JSONArray(), answers));
        // The answer is posted to the main looper, so the looper is idled each round, for up to
        // about 5 s.
        for (int i = 0; i < 500 && answers.results.isEmpty(); i++) {
            ShadowLooper.shadowMainLooper().idle();
            Thread.sleep(10);
        }
        return answers;
    }

    @Test
    public void speechIsAnsweredOnStopListen() throws Exception {
        // 16000 tone samples, stopped once all are read. The answer is expected as "(1.0 s of
        // speech)", along with a 150 ms vibration.
        Plugins.Answers answers = listen(new Voice(16000), 16000);
        assertTrue(answers.ok());
        assertEquals("(1.0 s of speech)", answers.message());
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(150, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void speechThatEndsInSilenceIsAnsweredToStartListen() throws Exception {
        // stopListen is never called: the trailing silence alone must end listening and answer the
        // startListen call.
        ShadowAudioRecord.setSource(new Voice(16000));
        Plugins.Answers answers = new Plugins.Answers();
        // false would make Cordova answer the call as an invalid action at once
        assertTrue(plugin.execute("startListen", new JSONArray("[false,false]"), answers));
        Shell.await(() -> !answers.results.isEmpty());
        assertTrue(answers.ok());
        assertEquals("(1.0 s of speech)", answers.message());
    }

    @Test
    public void silenceIsAnsweredAsNotHeard() throws Exception {
        // Voice(0) is silent from the first sample, and stopListen comes without waiting.
        Plugins.Answers answers = listen(new Voice(0), 0);
        assertFalse(answers.ok());
        assertEquals("对不起，没听清你讲话。", answers.message());
    }

    @Test
    @Config(shadows = BusyMicrophone.class)
    public void aBusyMicrophoneShowsItsToastAndStopListenAnswersTheError() throws Exception {
        // startListen fails at once and shows the busy toast; the later stopListen answers with
        // the busy error.
        assertFalse(plugin.execute("startListen", new JSONArray("[false]"), new Plugins.Answers()));
        assertEquals("麦克风被占用，无法听到您说话", ShadowToast.getTextOfLatestToast());
        Plugins.Answers answers = new Plugins.Answers();
        // Only the message is checked here, not the return value.
        plugin.execute("stopListen", new JSONArray(), answers);
        assertEquals("麦克风被占用", answers.message());
    }
}
