package com.raltaza.tan.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads an article aloud with the system's TextToSpeech. The text (the "voice" value of the
 * article's voice reply) is spoken sentence by sentence, so pause() and start() go on from the
 * sentence where the reading stopped, while stop() starts over. event is "start" while reading.
 * ui_update(key, playing) reports each change; key is the voice URL.
 */
public class Speech {
    public String title;
    public String content2;
    public String type;
    public String event = "";

    private String voiceUrl;
    private List<String> sentences = new ArrayList<String>();
    private int index = 0;
    private boolean ready = false;
    private boolean startWhenReady = false;
    private TextToSpeech tts;
    private Handler handler = new Handler(Looper.getMainLooper());

    public Speech(Context context, String voiceUrl, String voice) {
        this.voiceUrl = voiceUrl;
        // TextToSpeech takes at most getMaxSpeechInputLength() characters at a time
        for (String s : voice.split("(?<=[。！？!?\\n])")) {
            if (!s.trim().isEmpty())
                sentences.add(s);
        }
        tts = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.SUCCESS) {
                    Log.d("speech", "no TextToSpeech engine: " + status);
                    return;
                }
                tts.setLanguage(Locale.TAIWAN);
                ready = true;
                if (startWhenReady)
                    speak();
            }
        });
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(final String utteranceId) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        index = Integer.parseInt(utteranceId);
                    }
                });
            }

            @Override
            public void onDone(final String utteranceId) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // the last sentence is read: the reading is over
                        if (event.equals("start") && Integer.parseInt(utteranceId) == sentences.size() - 1) {
                            index = 0;
                            event = "stop";
                            ui_update(Speech.this.voiceUrl, false);
                        }
                    }
                });
            }

            @Override
            public void onError(String utteranceId) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (event.equals("start")) {
                            event = "stop";
                            ui_update(Speech.this.voiceUrl, false);
                        }
                    }
                });
            }
        });
    }

    /**
     * Called whenever the reading starts or ends; play_stop is true while reading.
     */
    protected void ui_update(String main_key, boolean play_stop) {
        Log.d("speech", main_key + " " + play_stop);
    }

    public void start() {
        event = "start";
        if (ready)
            speak();
        else
            startWhenReady = true;
        ui_update(voiceUrl, true);
    }

    public void pause() {
        halt("pause");
    }

    public void stop() {
        halt("stop");
        index = 0;
    }

    public void destroy() {
        halt("stop");
        tts.shutdown();
    }

    private void speak() {
        startWhenReady = false;
        for (int i = index; i < sentences.size(); i++) {
            tts.speak(sentences.get(i), i == index ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD,
                    null, String.valueOf(i));
        }
    }

    private void halt(String newEvent) {
        boolean wasReading = event.equals("start");
        event = newEvent;
        startWhenReady = false;
        if (ready)
            tts.stop();
        if (wasReading)
            ui_update(voiceUrl, false);
    }
}
