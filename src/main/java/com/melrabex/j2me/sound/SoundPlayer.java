package com.melrabex.j2me.sound;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/*
 * This Class loads all the Sounds as per the Resource names and formats provided to it
 */
public final class SoundPlayer {
        private Player[] players;
        public boolean enabled = true;
        public int level = 100;

        public SoundPlayer (String[] resources, String[] type) {
                initPlayers (resources, type );
        }
        private final void initPlayers (String[] res, String[] type) {
                players = new Player[res.length];
                // type must have at least as many entries as res. A resource that fails to load or
                // to create a player leaves its slot null, and the loop goes on with the next one.
                for (int i = 0; i < res.length; i++) {
                        try {
                                 /* sound Player needs a inputStream */
                                InputStream is = new Object().getClass().getResourceAsStream (res[i]); 
                                 /* player created from the stream */
                                players[i] = Manager.createPlayer (is, type[i]);
                                  /* players should be realized that is data should be taken */
                                players[i].realize ();
                                 /* Audio clip are Prefetched */
                                players[i].prefetch ();
                        } catch (Exception e) {
                                System.out
                                  .println ("Exception:SoundPlayer:SoundPlayer(String[],String[]) : 'index' : "
                                        + i + " : " + e);
                        }
                }
                // This applies the initial level of 100 to every player that was created.
                refresh();
                
        }

        /*
         *This method stops all sounds and starts the given one, if sound is enabled
         */
        public final void play ( int id ) {
                try {
                        if ((id >= 0 && id < players.length)) {
                                   /* only if this player is not already playing and sound is enabled */
                                if (players[id].getState () != Player.STARTED && enabled) {
                                        // Stopping every player first means at most one sound
                                        // plays at a time.
                                        stopSounds ();
                                          /* player started */
                                        players[id].start ();
                                }
                        } else {
                                System.out
                                  .println ("Exception:SoundPlayer:playSound(int) : 'index' : "
                                        + id + " : " + "Sound Not Found");
                        }
                } catch (Exception e) {
                        System.out
                          .println ("Exception:SoundPlayer:playSound(int) : 'index' : "
                                + id + " : " + e);
                }
        }
        
        /* This Method is used to set the VolumeControl of the Audio */
        public final void refresh (){
            try {
                VolumeControl vcl;
                for (int i = 0; i < players.length; i++) {
                    if (players[i] != null) {
                        vcl = (VolumeControl) players[i]
                                .getControl ("VolumeControl");
                        // VolumeControl levels run from 0 to 100, and values outside that range
                        // are clamped.
                        vcl.setLevel (level);
                    }
                }
            } catch (Exception e) {
                System.out
                        .println ("Exception:SoundPlayer:setAllVolumes(int) : "
                                + e);
            }

        }

        /* This method stops all players */
        public final void stopSounds () {
                try {
                        for (int i = 0; i < players.length; i++) {
                                if (players[i] != null)
                                        players[i].stop ();
                        }
                } catch (Exception e) {
                        System.out
                          .println ("Exception:SoundPlayer:stopSounds() : " + e);
                }
        }
        
}
