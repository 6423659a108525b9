package com.nokia.mid.sound;

/**
 * Stand-in for the Nokia UI sound API, which no registry serves. A sound is a device: this one keeps
 * its data until it is released and plays nothing.
 */
public class Sound {

    private byte[] data;

    public Sound(byte[] data, int type) {
        this.data = data;
    }

    /**
     * The gain is ignored here; the Nokia class sets the volume.
     */
    public void setGain(int gain) {
    }

    public void play(int loop) {
        if (data == null)
            throw new IllegalStateException("released");
    }

    public void stop() {
    }

    public void release() {
        data = null;
    }
}
