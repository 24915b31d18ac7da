/*
 * Stand-in for the hispeech speech SDK's recognizer settings (no registry serves the SDK). The stand-in
 * recognizer uses the sample rate (Hz) and the voice-activity limits: vadBos, the ms of silence before any
 * speech, and vadEos, the ms of silence after speech, after which listening ends (0: no limit).
 */
package com.norlaren.hispeech.speech;

public class SpeechConfig {
    int sampleRate = 16000;
    int vadBos;
    int vadEos;
    private boolean audioOpus;
    private String codec;
    private String deviceId;
    private String language;
    private String micType;
    private String resultMod;
    private int engineType;
    private String accent;

    public void setAudioOpus(boolean audioOpus) {
        this.audioOpus = audioOpus;
    }

    public void setCodec(String codec) {
        this.codec = codec;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setMicType(String micType) {
        this.micType = micType;
    }

    public void setResultMod(String resultMod) {
        this.resultMod = resultMod;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setEngineType(int engineType) {
        this.engineType = engineType;
    }

    public void setVadBos(int vadBos) {
        this.vadBos = vadBos;
    }

    public void setVadEos(int vadEos) {
        this.vadEos = vadEos;
    }

    public void setAccent(String accent) {
        this.accent = accent;
    }
}
