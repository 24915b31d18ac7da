/*
 * Runs speech recognition for Cordova callers and returns the recognized text through the last
 * stored CallbackContext. startListen first probes the microphone with a short AudioRecord
 * session, then configures and starts the recognizer only when its first argument is false.
 * stopListen asks the recognizer to finish. Recognizer callbacks arrive in mSpeechListener, which
 * packs text or an error into a message with what 101 and posts it to handler, and handler turns
 * arg1 into success or error. Because callbackContext is a shared field, each execute call
 * redirects later results to its own context.
 */
package com.dravovel.xunfeilistenspeaking;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import com.norlaren.hispeech.speech.SpeechConfig;
import com.norlaren.hispeech.speech.SpeechRecognizer;
import com.norlaren.hispeech.synthesizer.Synthesizer;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class XunfeiListenSpeaking extends CordovaPlugin {

    private static String TAG = XunfeiListenSpeaking.class.getSimpleName();

    /**
     * Overwritten by every execute call, so handler always answers whichever context was stored
     * last.
     */
    private CallbackContext callbackContext;

    private SpeechRecognizer mSpeechRecognizer = null;
    private SpeechConfig mSpeechConfig = null;
    private Synthesizer mSynthesizer = null;
    private int mEngine = 2;

    private String mResult = null;

    /**
     * Starts true and is reset by each startListen; stopListen reads it to choose between stopping
     * the recognizer and reporting the busy microphone.
     */
    public boolean isMicAvailability = true;

    public static final String ACCENT_MANDARIN = "mandarin";

    private Context context;

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the plugin, so
     * recognizer callbacks are answered on that thread.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 101:

                    // Only an arg1 of 1 counts as success; onResult copies the recognizer flag
                    // here, while onError leaves arg1 at 0, so errors always take the error
                    // branch.
                    if (msg.arg1 == 1) {

                        Log.e(TAG, "handleMessage: "+ msg.obj);
                        callbackContext.success(String.valueOf(msg.obj));
                    }else {

                        Log.e(TAG, "handleMessage2: "+ msg.obj);
                        callbackContext.error(String.valueOf(msg.obj));
                    }
                    break;
                default:
                    Log.e(TAG, "handleMessage: "+ msg.obj);
                    break;
            }
        }
    };

    private SpeechRecognizer.RecognizerListener mSpeechListener = new SpeechRecognizer.RecognizerListener() {
        @Override
        public void onStatus(int status) {
            Log.d(TAG, "onStatus: "+status);
            switch(status) {
                default:
                    break;
            }
        }

        @Override
        public void onResult(String text, int flag) {
            // Example: text "hello" with flag 1 reaches success("hello"), while the same text with
            // flag 0 is reported through error.
            mResult = text;
            Message xfMsg = handler.obtainMessage(101);

                xfMsg.obj = mResult;
                xfMsg.arg1 = flag;

            handler.sendMessage(xfMsg);
        }

        @Override
        public void onVolume(int volume, byte[] data) {
        }

        @Override
        public void onError(int errorCode) {
            Log.d(TAG, "onStatus: "+errorCode);
            // The session is cancelled before the error is posted, so the recognizer is not left
            // running after a failure.
            mSpeechRecognizer.cancelRecognize();

            Message xfMsg = handler.obtainMessage(101);

            // Example: 1102 yields a fixed Chinese message, 1101 an empty string, and any other
            // code such as 2005 the text "2005".
            if (errorCode == 1102){
                xfMsg.obj = "对不起，没听清你讲话。";
            }else if (errorCode == 1101) {
                xfMsg.obj = "";
            }else {
                xfMsg.obj = String.valueOf(errorCode);
            }
            handler.sendMessage(xfMsg);

        }
    };

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        this.callbackContext = callbackContext;

        if (action.equals("startListen")) {

            if (validateMicAvailability()) {

                isMicAvailability = true;

                mSpeechRecognizer = SpeechRecognizer.getInstance(cordova.getContext());
                mSpeechConfig = new SpeechConfig();

                // A missing or non-boolean first argument throws, and the catch falls back to
                // true, so startListen called without arguments starts nothing.
                boolean isCloud = true;
                try {

                    isCloud = args.getBoolean(0);

                } catch (Exception e) {

                    isCloud = true;
                }

                try {

                    args.getBoolean(1);
                } catch (Exception e) {
                }

                // recognition is only configured and started when the first argument is false
                if (!isCloud) {
                    mSpeechConfig.setAudioOpus(false);
                    mSpeechConfig.setCodec("");
                    mSpeechConfig.setDeviceId("hisense008");
                    mSpeechConfig.setLanguage("chen");
                    mSpeechConfig.setMicType("Remoter");
                    mSpeechConfig.setResultMod("0");
                    mSpeechConfig.setSampleRate(16000);
                    mSpeechConfig.setEngineType(mEngine);
                    mSpeechConfig.setVadBos(20000);
                    mSpeechConfig.setVadEos(20000);
                    mSpeechConfig.setAccent(ACCENT_MANDARIN);

                    mSpeechRecognizer.setConfig(mSpeechConfig);

                    mSpeechRecognizer.startRecognize(mSpeechListener);

                    Vibrator vibrator = (Vibrator)cordova.getContext().getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(150);
                }

                // Returning false when isCloud is true tells Cordova the action was not handled,
                // so the caller's error callback comes from Cordova rather than from this plugin.
                return !isCloud;

            }else{

                Log.e(TAG, "execute: 麦克风占用了");

                isMicAvailability = false;

                // The probe failed, so no recognizer is created, and stopListen answers with an
                // error until a later startListen passes its probe.
                Toast.makeText(cordova.getContext(),"麦克风被占用，无法听到您说话",Toast.LENGTH_LONG).show();

                return false;
            }
        }else if (action.equals("stopListen")) {

            if (isMicAvailability) {
                // No direct reply is sent here; any later recognizer result or error goes to this
                // call's context, because execute has already stored it.
                stopListen();
            }else {
                callbackContext.error("麦克风被占用");
            }

            return true;
        }

        return false;
    }

    private void stopListen (){

        // Null when no startListen has passed the probe yet, in which case nothing is stopped.
        if (mSpeechRecognizer != null) {

            mSpeechRecognizer.stopRecognize();
        }
    }

    private boolean validateMicAvailability() {

        Boolean available = true;
        // The probe recorder uses the microphone source at 44100 Hz, mono, default encoding and a
        // 44100-byte buffer.
        AudioRecord recorder =
                new AudioRecord(MediaRecorder.AudioSource.MIC, 44100,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_DEFAULT, 44100);
        try{
            // A freshly built recorder that is not in the stopped state is treated as unavailable.
            if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED ){

                available = false;

            }

            recorder.startRecording();
            // If startRecording could not move the recorder into the recording state, the
            // microphone is treated as busy.
            if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                recorder.stop();
                available = false;

            }
            recorder.stop();
        } finally {
            // Releasing in finally frees the microphone even when a check throws, so the
            // recognizer can open it next.
            recorder.release();
        }

        return available;
    }

}
