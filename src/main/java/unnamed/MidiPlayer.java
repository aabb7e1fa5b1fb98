package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

// Wrapper around the MIDI playback subsystem of the MIDP framework.
final class MidiPlayer {
	Player player;
	private VolumeControl volumeControl;
	
	/**
	 * Constructor. Loads the specified MIDI resource.
	 *
	 * @param engine the game engine (unused)
	 * @param filename the MIDI file name without extension
	 */
	public MidiPlayer(MahjongCanvas engine, String filename) {         
                InputStream is = null;
                // The resource name is built as "/" plus the name plus ".mid" from the root of the
                // class path.
                InputStream resource = getClass().getResourceAsStream("/"+filename+".mid");
		try {
			// A missing resource leaves player null, so callers must check it before use.
			if (resource != null) {
                        player=Manager.createPlayer(resource,"audio/midi");
                        // Prefetching here acquires resources up front so later starts begin with
                        // less delay.
                        player.prefetch();
			}
			} catch (Exception e) {
                        // A failed creation is reported, and its stream is closed below.
                        System.out.println(new StringBuffer().append("cuo ===+").append(e).toString());
                        is = resource;
		}
		// is is null unless creation failed; a player keeps its stream
		try {
			is.close();
		} catch (Exception _ex) {
			//do nothing
		}
	}

	/**
	 * Adjusts the speaker volume of the specified player.
	 *
	 * @param volume volume step, multiplied by 10 for the level
	 * @param player the player whose volume to adjust
	 */
	public final void setVolume(byte volume, Player player) {
		try {
			if (player != null) {
				volumeControl = (VolumeControl)player.getControl("VolumeControl");
				if (volumeControl != null) {
					// Steps scale by 10 onto the 0 to 100 level range, so step 5 sets level 50.
					volumeControl.setLevel(volume * 10);
				}
			}
                        return;
		} catch (Exception e) {
            System.out.println(new StringBuffer().append("music can't do").append(e).toString());
		}
	}
}
