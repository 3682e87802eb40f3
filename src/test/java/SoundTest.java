/*
 * Checks that the sound page's volume and mute settings reach the sound object held statically in
 * GameCanvas. It then checks, through a PlayerListener, that reloading in battle plays the reload
 * sound. Both tests share one phone and run in name order, so the second plays with the settings
 * the first left, sound on at volume 10.
 */
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

// The sound settings, then the reload sound they let through; the sound device is stubs/alsa-null.conf.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SoundTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
        Phone.toMenu();
    }

    static Object sound() throws Exception {
        return Phone.get("GameCanvas", "sound");
    }

    @Test
    public void t1SoundSettingsReachTheSoundPlayer() throws Exception {
        Phone.open(2);
        assertEquals(4, Phone.num("MenuScreen", "state"));
        assertFalse("a new record store starts muted", (Boolean) Phone.get(sound(), "enabled"));
        Phone.tap(Phone.RIGHT);
        // Each step is 10: one RIGHT makes it 60, six LEFTs bring it to 0, and one RIGHT from 0
        // gives 10.
        assertEquals(60, Phone.num(sound(), "level"));
        assertEquals(60, Phone.num("MenuScreen", "volume"));
        assertTrue("raising the volume unmutes", (Boolean) Phone.get(sound(), "enabled"));
        for (int i = 0; i < 6; i++) {
            Phone.tap(Phone.LEFT);
        }
        assertEquals(0, Phone.num("MenuScreen", "volume"));
        assertFalse("no volume mutes", (Boolean) Phone.get(sound(), "enabled"));
        Phone.tap(Phone.RIGHT);
        assertEquals(10, Phone.num("MenuScreen", "volume"));

        Phone.tap(Phone.DOWN);
        // DOWN moves the focus from the volume to the mute box, where each SELECT toggles sound
        // off and on.
        assertEquals("the mute box", 1, Phone.num("GameCanvas", "soundFocus"));
        Phone.tap(Phone.SELECT);
        assertFalse("Mute ON", (Boolean) Phone.get(sound(), "enabled"));
        Phone.tap(Phone.SELECT);
        assertTrue("Mute OFF", (Boolean) Phone.get(sound(), "enabled"));
        Phone.tap(Phone.SOFT_RIGHT);
        Phone.menuReady();
    }

    @Test
    public void t2ReloadPlaysTheReloadSound() throws Exception {
        // The test takes the first player as the reload sound.
        Player reload = ((Player[]) Phone.get(sound(), "players"))[0];
        final boolean[] played = new boolean[1];
        // The listener is added before the battle starts, so it cannot miss the end of the sound.
        reload.addPlayerListener(new PlayerListener() {
            public void playerUpdate(Player player, String event, Object data) {
                // MicroEmulator's players tell only the end of what they were started on
                if (PlayerListener.END_OF_MEDIA.equals(event)) {
                    played[0] = true;
                }
            }
        });
        Phone.toMissionSelect();
        Phone.play();
        // '5' spends one shot, taking the clip to 9; '0' reloads it to 10, the way '*' and '#' do.
        Phone.tap('5');
        assertEquals(9, Phone.num(Phone.battle(), "ammo"));
        Phone.tap('0');
        assertEquals(10, Phone.num(Phone.battle(), "ammo"));
        Phone.waitFor("the reload sound to play", () -> played[0]);
    }
}
