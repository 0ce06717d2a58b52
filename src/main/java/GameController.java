/*
 * Loads five MIDI resources into memory once and plays them one at a time through a single MMAPI
 * Player. The constructor reads every track into the static trackData table before anything can
 * play. Callers queue a track with request or play, which only records it, and the next resume
 * call starts it: it releases any current player, builds a new one from the stored bytes and
 * starts it. A request for track -1 never queues anything and vibrates the device instead.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class GameController {

	// Fields
    public Player player;
    /**
     * The index in this array is the track number used by request and play; in playTrack track 0
     * always loops.
     */
    private String[] trackPaths = new String[]{"/audio/titulo.mid", "/audio/gamePlay.mid", "/audio/game_win.mid", "/audio/game_over.mid", "/audio/tropezon.mid"};
    /**
     * One byte array per entry of trackPaths, filled by loadTracks; being static, a second
     * controller replaces the table for all users.
     */
    public static byte[][] trackData;
    public static int trackCount;
    /**
     * pending and pendingTrack hold at most one queued request, so a later request overwrites an
     * earlier one that resume has not yet played.
     */
    private boolean pending;
    private int pendingTrack;
    /**
     * Set by every request and cleared by playTrack once the loop count has been applied.
     */
    public boolean looping;
    
    // Constructor
    public GameController() {
        this.init();
    }

    // Methods
    private void init() {
        this.pending = false;
        // trackCount must be set before loadTracks, because it sizes trackData and bounds the
        // loading loop.
        trackCount = this.trackPaths.length;
        this.loadTracks();
    }
    
    private void loadTracks() {
        trackData = new byte[trackCount][];

        try {
            for (int track = 0; track < trackCount; track++) {
                InputStream resourceStream = this.getClass().getResourceAsStream(this.trackPaths[track]);
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] data = new byte[40];
                int bytesRead = 0;

                // Reads in 40-byte chunks until read returns -1 or fails, yielding between chunks so
                // other threads keep running during the load. A missing track loads as no bytes.
                while (bytesRead != -1) {
                	Thread.yield();
                    
                	for (int i = 0; i < 40; i++) {
                        data[i] = 0;
                    }

                    try {
                        bytesRead = resourceStream.read(data, 0, 40);
                    } catch (Exception e) {
                        bytesRead = -1;
                    }

                    if (bytesRead == -1) {
                        break;
                    }

                    // Only bytesRead bytes are copied, so a short final chunk adds no stale data;
                    // a 100-byte file is read as 40 + 40 + 20 bytes and then -1.
                    buffer.write(data, 0, bytesRead);
                }

                try {
                    resourceStream.close();
                } catch (Exception e) {
                }

                // If an exception escapes the loop below, loading stops and the remaining
                // trackData entries stay null.
                trackData[track] = buffer.toByteArray();
            }
        } catch (Exception e) {
        	
        }
    }

    public final void resume() {
        // pending is cleared before playing, so each request is played by at most one resume call.
        if (this.pending) {
            this.pending = false;
            this.playTrack(this.pendingTrack);
        }
    }

    private void createPlayer(int track) {
        try {
            ByteArrayInputStream stream = new ByteArrayInputStream(this.trackData[track]);
            // MMAPI realize blocks until the player is realized, and the state check yields at
            // most once.
            this.player = Manager.createPlayer(stream, "audio/midi");
            this.player.realize();

            if (this.player.getState() != Player.REALIZED) {
                Thread.yield();
            }

            // The byte stream is closed only after realize, so the player has already consumed it.
            stream.close();
            
        } catch (Exception e) {
        }
    }

    public final void play(int track) {
        // Same as request without looping; the track still waits for the next resume call.
        this.request(track, false);
    }

    public final void request(int track, boolean loop) {
        // Only -1 triggers vibration; any other negative or out-of-range value is queued and then
        // ignored by the range check in playTrack.
        if (track != -1) {
            this.pending = true;
            this.pendingTrack = track;
            this.looping = loop;
        } else {
            vibrate(track);
        }
    }
    
    private static void vibrate(int track) {
        // Vibrates for 700 ms, and only when vibrationOption is not 1.
        if (GameCanvas.vibrationOption != 1 && track == -1) {
            Display.getDisplay(SaltosExtremosMidlet.myMIDlet).vibrate(700);
        }
     }

    private void playTrack(int track) {
        // A soundOption of 1 silences all music, and tracks outside 0 to trackCount-1 are dropped
        // without error.
        if (GameCanvas.soundOption != 1 && track >= 0 && track < trackCount) {
            try {
                // The old player is released first, so at most one player exists at a time.
                if (this.player != null) {
                    this.release();
                }

                this.createPlayer(track);

                if (this.player != null) {
                    // Track 0 always loops; any other track loops only when it was requested with
                    // loop set.
                    if (track == 0 || this.looping) {
                        this.looping = false;
                        // In MMAPI a loop count of -1 repeats the track indefinitely.
                        this.player.setLoopCount(-1);
                    }

                    if (this.player.getState() != Player.PREFETCHED) {
                        this.player.prefetch();
                    }

                    this.player.start();
                }
            } catch (Exception e) {
            	
            }
        }
    }

    /**
     * Steps the player down from STARTED to PREFETCHED to REALIZED and then
     * closes it. The finally block always leaves player null.
     */
    public final void release() {
        if (this.player != null) {
            try {
                try {
                    // stop takes a STARTED player back to PREFETCHED, yielding once if the state
                    // has not changed yet.
                    if (this.player.getState() == Player.STARTED) {
                        this.player.stop();

                        if (this.player.getState() != Player.PREFETCHED) {
                            Thread.yield();
                        }
                    }

                    if (this.player.getState() == Player.PREFETCHED) {
                        // deallocate frees the prefetched resources and returns the player to
                        // REALIZED.
                        this.player.deallocate();

                        if (this.player.getState() != Player.REALIZED) {
                            Thread.yield();
                        }
                    }

                    // Only a REALIZED or UNREALIZED player is closed here; in any other
                    // state the reference is just dropped.
                    if (this.player.getState() != Player.REALIZED && this.player.getState() != Player.UNREALIZED) {
                        if (this.player != null) {
                            this.player = null;
                        }
                    } else {
                        this.player.close();

                        if (this.player.getState() != Player.CLOSED) {
                            Thread.yield();
                        }
                    }
                } catch (Exception e) {
                    // If any step above throws, the player is closed directly, and the finally
                    // block still drops the reference.
                    if (this.player != null) {
                        this.player.close();
                    }
                }
            } finally {
                if (this.player != null) {
                    this.player = null;
                }
            }
        }
    }
    
}
