/*
 * Plays looping MIDI tracks loaded as resources of the host canvas's class. A single player and
 * its volume live in static fields shared by every instance. Asking for the track that is already
 * current does nothing. Otherwise any playing track is faded out in twenty steps and closed, and
 * the new one starts at the remembered volume. stop, release and setVolume act on that shared
 * player, while resume restarts it and reapplies the volume.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import app.graphics.GameCanvas;

public final class MusicPlayer {

  private static Player player = null;
  private static int volume = 100;

  private GameCanvas host = null;

  public MusicPlayer(GameCanvas host) {
    this.host = host;
  }

  public final void play(String resourcePath) {
    
    // The path is recorded before loading, so a track that fails to load still counts as current
    // on later calls.
    if (currentTrack.compareTo(resourcePath) == 0) {
      return;
    } else {
      currentTrack = resourcePath;
    }

    try {
      // 
      // IF THERE'S ALREADY A SONG GOING, FADE IT OUT FIRST
      //
      if (player != null) {

        int startVolume = volume;
        int steps = 20;

        for (int i = 0; i < steps; i++) {
          // The multiplication comes first: from 100 the levels run 100, 95 and on down to 5, with
          // a 37 ms sleep between steps, so the caller is blocked for about 0.74 s.
          setVolume(startVolume * (steps - i) / steps);

          try {
            Thread.sleep(37);
          } catch (Exception e) {
            ;
          }
        }

        player.close();
        player = null;
        
        // setVolume overwrote the field during the fade; restoring it lets the next track start at
        // the level used before the fade.
        volume = startVolume;
      }


      InputStream stream = host.getClass().getResourceAsStream(resourcePath);
      player = Manager.createPlayer(stream,
          "audio/midi");
      // A loop count of -1 repeats the track until it is stopped.
      player.setLoopCount(-1);
      player.prefetch();
      player.realize();
      setVolume(volume);

      player.start();
    } catch (IOException ex) {
      ;
    } catch (MediaException ex) {
      ;
    }
  }

  private String currentTrack = "";










  public static void stop() {
    // IF MUSIC IS PLAYING...
    //
    if (player != null) {
      try {
        // STOP
        //
        player.stop();
      } catch (Exception e) {
        ;
      }
    }
  }

  public final void resume() {
    if (player != null) {
      try {
        player.start();
        setVolume(volume);
      } catch (Exception e) {
        ;
      }
    }
  }

  public static void release() {
    if (player != null) {
      player.close();
      player = null;
    }
  }

  /**
  *
  * Set the volume of the MIDI player
  *
  * @param v volume 0-100
  */
  public static void setVolume(int v) {
    // With no player, the requested level is discarded rather than stored.
    if (player != null) {
      volume = v;
      VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
      vc.setLevel(volume);
    }
  }

}
