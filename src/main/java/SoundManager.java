/*
 * Plays seven sound clips loaded from asset block 1. Ids 0 to 5 play through a MIDI Player, and id
 * 6 through a Nokia Sound object with a 500 ms repeat guard. Each start calls stop first, so only
 * one of the two plays at a time, and stop also clears the track and loop state. initVolumeLevels
 * and loadSounds must run before play or the volume setters.
 */
import com.nokia.mid.sound.Sound;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class SoundManager implements PlayerListener {

    public static Player player = null;
    public static Sound shortSound = null;
    /**
     * Set even when volume is 0, so the last request is still recorded. stop sets it back to -1.
     */
    public static int currentTrack = -1;
    public static int currentShortId = -1;
    public static int loopMode = 0;
    public static int currentId = -1;
    public static SoundClip[] sounds = new SoundClip[7];
    /**
     * Percent per volume index 0 to 4. It stays null until initVolumeLevels runs.
     */
    public static int[] volumeLevels;
    /**
     * Gain for short sounds, indexed by the same volume value as volumeLevels.
     */
    public static int[] volumeSteps = {0, 50, 70, 120, 230};
    /**
     * Index into both tables. The default of 2 gives 50 percent for MIDI and a gain of 70 for
     * short sounds.
     */
    public static int volume;
    public static boolean muted;
    public static SoundManager instance;

    static {
        volume = 2;
        muted = false;
        lastShortTime = -1L;
    }

    public SoundManager() {
        instance = this;
    }

    public static final void initVolumeLevels() {
        int levels[] = new int[5];
        levels[0] = 0;
        levels[1] = 20;
        levels[2] = 50;
        levels[3] = 70;
        levels[4] = 100;
        volumeLevels = levels;
    }

    public static final void setVolume(int level) {
        // Only ids 0 to 5 are covered. Clip 6 plays through Sound, which gets its gain when it
        // starts.
        for (int i = 0; i < 6; i++)
            if (sounds[i] != null)
                sounds[i].setVolume(volumeLevels[level]);

    }

    public static final void setTrackVolume(int soundId, int level) {
        if (soundId < 0 || soundId >= 6)
            return;
        if (sounds[soundId] != null)
            sounds[soundId].setVolume(volumeLevels[level]);
    }

    public static final void loadSounds() {
        for (int i = 0; i < 7; i++)
            sounds[i] = new SoundClip(Assets.readBlock((byte) 1, i));

    }

    public static final synchronized void play(int soundId, int loops) {
        if (muted)
            return;
        // Volume 0 records the request without playing or stopping anything.
        if (volume == 0) {
            currentId = soundId;
            currentTrack = soundId;
            loopMode = loops;
            return;
        }
        if (soundId < 0) {
            currentId = soundId;
            stop();
            return;
        }
        // A request for the clip already playing does not restart it.
        if (soundId == currentId && player != null && player.getState() == Player.STARTED)
            return;
        if (soundId >= 6) {
            playShortSound(soundId);
            return;
        }
        try {
            stop();
            currentTrack = soundId;
            loopMode = loops;
            player = Manager.createPlayer(sounds[soundId].stream(),
                    "audio/midi");
            player.realize();
            player.prefetch();
            player.addPlayerListener(instance);
            // MIDI's setLoopCount rejects 0, so 0 keeps the default single play.
            if (loops != 0)
                player.setLoopCount(loops);
            player.start();
            sounds[soundId].setVolume(volumeLevels[volume]);
            currentId = soundId;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static final void playShortSound(int soundId) {
        // The same short sound asked for again within 500 ms is dropped. A different id plays at
        // once.
        if (lastShortTime != -1L
                && System.currentTimeMillis() - lastShortTime < 500L
                && currentShortId == soundId) {
            return;
        } else {
            lastShortTime = System.currentTimeMillis();
            try {
                stop();
                currentShortId = soundId;
                shortSound = new Sound(sounds[soundId].bytes, 1);
                shortSound.setGain(volumeSteps[volume]);
                shortSound.play(1);
            } catch (Exception ex) {
            }
            return;
        }
    }

    public static final synchronized void stop() {
        try {
            if (player != null) {
                if (player.getState() == Player.STARTED)
                    player.stop();
                player.deallocate();
                player.close();
                player = null;
            }
            if (shortSound != null) {
                shortSound.stop();
                // The Sound object is stopped but only released when all four locks are clear.
                if (!GameState.lockA &&
                        !GameState.lockB &&
                        !GameState.lockC &&
                        !GameState.lockD) {
                    shortSound.release();
                }
            }
            shortSound = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // currentId is kept. play's repeat check also needs a started player, so a stopped clip
        // can still be replayed.
        loopMode = 0;
        currentTrack = -1;
    }

    /**
     * Registered with each player in play, but it ignores every event.
     */
    @Override
    public final void playerUpdate(Player p, String event, Object data) {
    }

    private static long lastShortTime;
}
