package unnamed;

import com.renrolia.thiefrunner.main.ThiefRunnerMidlet;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays one music or jingle Player at a time; public calls only set a pending command, and run or
 * tick carries it out on the next update.
 */
public final class SoundManager implements Runnable {
    private static final byte TYPE_MIDI = 1;
    private static final byte TYPE_WAV = 2;
    private static final byte CMD_NONE = 0;
    private static final byte CMD_RESTART = 1;
    private static final byte CMD_STOP = 2;
    private static final byte CMD_PLAY = 3;
    private static final byte CMD_UPDATE = 4;
    /**
     * When set, each start rewinds to the beginning instead of continuing from the stop point.
     */
    private static boolean restartOnPlay = true;
    private static boolean spareFlagB = false;
    private static boolean volumeEnabled = true;
    private static boolean spareFlagD = false;
    private static boolean soundEnabled = false;
    private static boolean keepPlaying = false;
    private static boolean playAllowed = true;
    private static VolumeControl volumeControl;
    private static int volume;
    private static byte mediaType = 0;
    /**
     * Indexed by track number; playback is attempted only for indexes below 6, the length of this
     * array.
     */
    private static final String[] trackNames = new String[]{"mainMenu", "chaseGame", "beginLevel", "loseLevel", "smsFx", "klaxonFx"};
    private static Player player;
    private static Player[] sfxPlayers;
    private static boolean running;
    private static long lastUpdate;
    private static volatile byte pendingCommand;
    private static byte requestedTrack;
    private static byte currentTrack;
    private static byte queuedTrack;
    private static byte playingTrack;
    private static boolean spareFlag1 = false;
    private static boolean spareFlag2 = false;
    private static boolean spareFlag3 = false;
    private static boolean spareFlag4 = false;
    private static boolean spareFlag5 = false;
    private static boolean spareFlag6 = false;
    private static boolean spareFlag7 = false;
    private static boolean spareFlag8 = false;
    private static boolean spareFlag9 = false;
    private static boolean spareFlag10 = false;

    /**
     * Selects MIDI playback and a volume of 90, the top of the range setVolume allows.
     */
    public SoundManager() {
        mediaType = TYPE_MIDI;
        running = true;
        soundEnabled = false;
        volume = 90;
        queuedTrack = -1;
        playingTrack = 0;
        pendingCommand = CMD_NONE;
    }

    public static void shutdown() {
        running = false;
    }

    private static void stopPlayers() {
        if (player != null) {
            try {
                player.stop();
                player.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            player = null;
        }

        if (sfxPlayers != null) {
            // Assumes at least 4 slots whenever the array is non-null.
            for(int i = 0; i < 4; ++i) {
                if (sfxPlayers[i] != null) {
                    try {
                        sfxPlayers[i].stop();
                        sfxPlayers[i].close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    sfxPlayers[i] = null;
                }
            }
        }

    }

    public static int getVolume() {
        return volume;
    }

    public static void setVolume(int level) {
        if (volumeEnabled && volume != level) {
            // Clamped to 0..90; the compare uses the unclamped level, so repeated out-of-range
            // calls set the same clamped value again.
            volume = level < 0 ? 0 : (level > 90 ? 90 : level);
            if (volumeControl != null) {
                volumeControl.setLevel(volume);
            }
        }

    }

    /**
     * startTrack and updatePlayback only play while soundEnabled is true.
     */
    public static void enableSound() {
        if (mediaType != 0) {
            soundEnabled = true;
            pendingCommand = CMD_UPDATE;
            requestedTrack = -1;
        }

    }

    public static void disableSound() {
        pendingCommand = CMD_UPDATE;
        soundEnabled = false;
    }

    /**
     * Also queues a stop of the current player.
     */
    public static void stopMusic(boolean allowPlay) {
        pendingCommand = CMD_STOP;
        playAllowed = allowPlay;
        keepPlaying = false;
    }

    public static void requestPlay() {
        pendingCommand = CMD_RESTART;
    }

    /**
     * Only tracks 0 and 1 are remembered in queuedTrack; effects later fall back to it as the
     * current track.
     */
    public static void playTrack(byte track) {
        if (track < 2) {
            queuedTrack = track;
        }

        pendingCommand = CMD_PLAY;
        requestedTrack = track;
        if (playAllowed) {
            keepPlaying = true;
        }

    }

    private static void stopPlayer() {
        if (player != null && player.getState() == Player.STARTED) {
            try {
                player.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private static void restartTrack() {
        requestedTrack = currentTrack;
        playingTrack = -1;
        keepPlaying = true;
        startTrack();
    }

    /**
     * Does nothing unless soundEnabled is true; always clears requestedTrack at the end, even when
     * no player started.
     */
    private static void startTrack() {
        if (soundEnabled) {
            // Track groups: 0-1 music, 2-3 jingles, 4 and up effects.
            byte category = 0;
            if (requestedTrack >= 4) {
                category = 3;
            } else if (requestedTrack >= 2) {
                category = 2;
            } else if (requestedTrack >= 0) {
                category = 1;
            }

            if (category == 1) {
                currentTrack = requestedTrack;
            } else if (category == 3) {
                // An effect keeps the music it interrupts unless another track is queued.
                if (queuedTrack != -1) {
                    currentTrack = queuedTrack;
                }
            } else {
                currentTrack = -1;
            }

            queuedTrack = -1;
            // A negative request gives category 0 and only resets the track bookkeeping.
            if (requestedTrack < 6 && category > 0) {
                try {
                    // Effects are always reloaded; music is reloaded only when a different track
                    // is requested.
                    if (playingTrack != requestedTrack || category == 3) {
                        if (player != null) {
                            player.stop();
                            player.close();
                            player = null;
                        }

                        switch (mediaType) {
                        case TYPE_MIDI:
                            player = Manager.createPlayer(ThiefRunnerMidlet.ms_vMIDlet.getClass().getResourceAsStream("/" + trackNames[requestedTrack] + ".mid"), "audio/midi");
                            break;
                        case TYPE_WAV:
                            // The WAV branch loads the .ogg resource under the audio/x-wav type.
                            player = Manager.createPlayer(ThiefRunnerMidlet.ms_vMIDlet.getClass().getResourceAsStream("/" + trackNames[requestedTrack] + ".ogg"), "audio/x-wav");
                        }

                        if (player != null) {
                            try {
                                player.realize();
                                if (volumeEnabled) {
                                    volumeControl = (VolumeControl)player.getControl("VolumeControl");
                                    volumeControl.setLevel(volume);
                                }

                                player.prefetch();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    if (player != null) {
                        if (restartOnPlay) {
                            player.setMediaTime(0L);
                        }

                        player.start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            playingTrack = requestedTrack;
            requestedTrack = -1;
        }

    }

    private static void processCommand() {
        if (pendingCommand != CMD_NONE) {
            // Cleared before handling, so a command posted during handling is kept for the next
            // pass.
            byte command = pendingCommand;
            pendingCommand = CMD_NONE;
            switch (command) {
            case CMD_RESTART:
                restartTrack();
                break;
            case CMD_STOP:
                stopPlayer();
                break;
            case CMD_PLAY:
                if (keepPlaying) {
                    startTrack();
                }
            }
        }

    }

    private static void updatePlayback() {
        if (soundEnabled) {
            // While keepPlaying is set, the current track is started again once the player has
            // stopped, which loops it.
            if (keepPlaying && (player == null || player.getState() != Player.STARTED)) {
                restartTrack();
            }

            if (!keepPlaying) {
                stopPlayer();
            }
        } else if (player != null && player.getState() == Player.STARTED) {
            try {
                player.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Polls at least once a second, or at once when a command is pending, until shutdown; then
     * releases all players.
     */
    public final void run() {
        lastUpdate = System.currentTimeMillis();

        while(running) {
            if (System.currentTimeMillis() - lastUpdate > 1000L || pendingCommand != CMD_NONE) {
                processCommand();
                updatePlayback();
                lastUpdate = System.currentTimeMillis();
            }

            Thread.yield();
        }

        stopPlayers();
    }

    /**
     * Same update as run for callers without a thread; after shutdown it releases the players on
     * every call.
     */
    public static void tick() {
        if (running) {
            if (System.currentTimeMillis() - lastUpdate > 1000L || pendingCommand != CMD_NONE) {
                processCommand();
                updatePlayback();
                lastUpdate = System.currentTimeMillis();
            }
        } else {
            stopPlayers();
        }

    }
}
