/**
 * Start-up work done once, when the game screen is created: the sound.
 */
public final class Bootstrap {

    public static final void init() {
        // The instance is made before its levels are set and its sounds loaded.
        new SoundManager();
        SoundManager.initVolumeLevels();
        SoundManager.loadSounds();
    }
}
