package com.nokia.mid.sound;

/**
 * Stand-in for the Nokia UI sound API, which no registry serves. A sound is a device: this one keeps
 * its data, gain and state and plays nothing.
 */
public class Sound {

    private static final int SOUND_PLAYING = 0;
    private static final int SOUND_STOPPED = 1;
    private static final int SOUND_UNINITIALIZED = 3;

    private byte[] data;
    private int gain = 255;
    private int state;

    public Sound(byte[] data, int type) {
        this.data = data;
        state = SOUND_STOPPED;
    }

    public void setGain(int gain) {
        this.gain = gain < 0 ? 0 : gain > 255 ? 255 : gain;
    }

    public void play(int loop) {
        if (data == null)
            throw new IllegalStateException("released");
        state = SOUND_PLAYING;
    }

    public void stop() {
        if (state == SOUND_PLAYING)
            state = SOUND_STOPPED;
    }

    public void release() {
        data = null;
        state = SOUND_UNINITIALIZED;
    }
}
