import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.media.Control;
import javax.microedition.media.control.VolumeControl;

/**
 * One sound of block 1 and the volume set for it.
 */
public final class SoundClip {

    public final byte[] bytes;
    public int volume = 100;

    public SoundClip(byte[] bytes) {
        this.bytes = bytes;
    }

    public final InputStream stream() {
        return new ByteArrayInputStream(bytes);
    }

    /** Keeps the level in percent and applies it to the player if this clip is the one playing. */
    public final void setVolume(int level) {
        volume = level;
        // The level is stored for every clip. It reaches the player only when this clip is the
        // current track's.
        if (SoundManager.player != null && SoundManager.currentTrack >= 0
                && SoundManager.sounds[SoundManager.currentTrack] == this) {
            Control control = SoundManager.player.getControl("VolumeControl");
            // instanceof is also false when getControl returns null, as on a player without volume
            // control.
            if (control instanceof VolumeControl)
                ((VolumeControl) control).setLevel(volume);
        }
    }
}
