/*
 * Models a figure standing in one of nine window slots of a battle scene. applyPreset sets its
 * screen position from the slot, the level and the style. Slots 0 and 1 ride on the scene's
 * vehicle unless vehicleState is 0 or 2. Each draw call moves the two-column sprite animation
 * forward according to the scene's timers. Once shot, the figure counts ten draw calls, then
 * vanishes and updates the scene: it closes the window or starts the vehicle moving, and either
 * adds score or ends the round, depending on style.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class Pedestrian {

    /**
     * The position is set right away, so the scene's level and vehicle fields must already hold
     * their values.
     */
    public Pedestrian(BattleScene scene, byte window, boolean shot, byte style) {
        this.scene = scene;
        this.window = window;
        this.shot = shot;
        this.style = style;
        applyPreset(window);
    }

    /**
     * The preset is the window index. Values outside 0 to 8 leave posX and posY as they were.
     */
    public final void applyPreset(byte preset) {
        switch (preset) {
            default:
                break;

            case 0:
                // With the vehicle in state 0 or 2 the figure stands at a fixed spot; in any other
                // state it rides on the vehicle.
                if (scene.vehicleState == 0 || scene.vehicleState == 2) {
                    // Levels 1 and 2 use one layout and later levels another. In the later layout,
                    // style 1 always sits 3 px right of the other styles.
                    if (BattleScene.level <= 2) {
                        posX = 35;
                        posY = 243;
                    } else {
                        if (style == 1) {
                            posX = 38;
                        } else {
                            posX = 35;
                        }
                        if (BattleScene.level <= 4) {
                            posY = 268;
                        } else {
                            posY = 268;
                        }
                    }
                    break;
                }
                // Centres the figure on the carrier image, minus 7 px, and shifts it 20 px per
                // vehicleSide. For example, vehicleX 50, image width 60 and side 1 give 50 + 23 +
                // 20 = 93.
                posX = (scene.vehicleX + ((BattleScene.carrierImage.getWidth() / 2) - 7)) + (scene.vehicleSide * 20);
                posY = scene.vehicleY;
                break;

            case 1:
                if (scene.vehicleState == 0 || scene.vehicleState == 2) {
                    if (BattleScene.level <= 2) {
                        posX = 115;
                        posY = 243;
                    } else {
                        if (style == 1) {
                            posX = 118;
                        } else {
                            posX = 115;
                        }
                        if (BattleScene.level <= 4) {
                            posY = 268;
                        } else {
                            posY = 268;
                        }
                    }
                    break;
                }
                posX = (scene.vehicleX + ((BattleScene.carrierImage.getWidth() / 2) - 7)) + (scene.vehicleSide * 20);
                posY = scene.vehicleY;
                break;

            case 2:
                // Slots 2 to 8 never follow the vehicle.
                if (BattleScene.level <= 2) {
                    posX = 196;
                    posY = 243;
                    break;
                }
                if (style == 1) {
                    posX = 188;
                } else {
                    posX = 185;
                }
                if (BattleScene.level <= 4) {
                    posY = 268;
                } else {
                    posY = 268;
                }
                break;

            case 3:
                if (BattleScene.level <= 2) {
                    posX = 35;
                    posY = 155;
                    break;
                }
                if (style == 1) {
                    posX = 38;
                } else {
                    posX = 35;
                }
                posY = 175;
                break;

            case 4:
                if (BattleScene.level <= 2) {
                    posX = 115;
                    posY = 155;
                    break;
                }
                if (style == 1) {
                    posX = 110;
                } else {
                    posX = 107;
                }
                posY = 175;
                break;

            case 5:
                if (BattleScene.level <= 2) {
                    posX = 196;
                    posY = 155;
                    break;
                }
                if (style == 1) {
                    posX = 193;
                } else {
                    posX = 190;
                }
                posY = 170;
                break;

            case 6:
                if (BattleScene.level <= 2) {
                    posX = 35;
                    posY = 63;
                    break;
                }
                if (style == 1) {
                    posX = 38;
                } else {
                    posX = 35;
                }
                posY = 75;
                break;

            case 7:
                if (BattleScene.level <= 2) {
                    posX = 115;
                    posY = 63;
                    break;
                }
                if (style == 1) {
                    posX = 113;
                } else {
                    posX = 110;
                }
                posY = 67;
                break;

            case 8:
                if (BattleScene.level <= 2) {
                    posX = 196;
                    posY = 63;
                    break;
                }
                if (style == 1) {
                    posX = 196;
                } else {
                    posX = 193;
                }
                posY = 75;
                break;
        }
    }

    public final void draw(Graphics g, int frameWidth, int frameHeight) {
        try {
            // Style 2 animates while the vehicle is in state 1 and has reached 7 + 90 ×
            // vehicleWindow or less (97 for window 1), once its ageTimer reaches 25.
            if (style == 2 && scene.vehicleState == 1 && scene.vehicleX <= 7 + (scene.vehicleWindow * 90) && scene.ageTimer[window] >= 25) {
                frame++;
            } else if (style == 2 || style == 5) {
                // The age needed to animate shrinks with level as 10 − (level − 1) × 2: 10 at
                // level 1, 6 at level 3 and 2 at level 5. In the final stage it is a fixed 5, and
                // in both cases the window must be exposed.
                if (scene.ageTimer[window] >= 10 - (BattleScene.level - 1) * 2 && !scene.finalStage && scene.exposed[window]) {
                    frame++;
                } else if ((style == 2 || style == 5) && scene.ageTimer[window] >= 5 && scene.finalStage && scene.exposed[window]) {
                    frame++;
                }
            }
            if (shot) {
                // animTicks counts the draw calls since the shot; at 10 the figure is removed and
                // the counter resets.
                animTicks++;
                if (animTicks >= 10) {
                    animTicks = 0;
                    shot = false;
                    // 1000 puts the figure far right of every preset position.
                    posX = 1000;
                    if (BattleScene.level >= 5 && !scene.finalStage) {
                        // From level 5 on, outside the final stage, each removed figure asks the
                        // scene for a new spawn.
                        scene.needSpawn = true;
                    }
                    // Windows 2 to 8 always close. Windows 0 and 1 close only if exposed;
                    // otherwise a vehicle in state 1 goes to state 2 with a fresh Random.
                    if (window != 1 && window != 0) {
                        scene.closing[window] = true;
                    } else if (scene.exposed[window]) {
                        scene.closing[window] = true;
                    } else if (scene.vehicleState == 1) {
                        scene.rnd = null;
                        scene.rnd = new Random();
                        scene.vehicleState = 2;
                    }
                    frame = 0;
                    scene.stateTimer[window] = 0;
                    // Shooting style 2 or 5 adds 10 points, while shooting style 0 sets endCode 4
                    // and moves the scene to state 6.
                    if (style == 2 || style == 5) {
                        BattleScene.score += 10;
                    } else if (style == 0) {
                        scene.endCode = 4;
                        scene.setState(6);
                    }
                }
                // While shot, the sprite is drawn only on ticks 0, 4 and 8, so it blinks.
                if (animTicks % 4 == 0) {
                    // A frame that is a multiple of 4 uses sprite column style and any other frame
                    // uses column style + 1. For example, frames 0 and 4 show the first column and
                    // frames 1 to 3 the second.
                    if (frame % 4 == 0) {
                        scene.drawSprite(g, posX, BattleScene.shotImage, posX, posY, frameWidth, frameHeight, frameWidth * style, 0, Graphics.TOP | Graphics.LEFT);
                    } else {
                        scene.drawSprite(g, posX, BattleScene.shotImage, posX, posY, frameWidth, frameHeight, frameWidth * (style + 1), 0, Graphics.TOP | Graphics.LEFT);
                    }
                }
            } else if (frame % 4 == 0) {
                scene.drawSprite(g, posX, BattleScene.soldierImage, posX, posY, frameWidth, frameHeight, frameWidth * style, 0, Graphics.TOP | Graphics.LEFT);
            } else {
                scene.drawSprite(g, posX, BattleScene.soldierImage, posX, posY, frameWidth, frameHeight, frameWidth * (style + 1), 0, Graphics.TOP | Graphics.LEFT);
            }
        } catch (Exception e) {
            // Any exception while drawing is printed and the rest of this call is skipped.
            System.out.println("inside draw people ");
        }
    }
    /**
     * Index into the scene's ageTimer, exposed, closing and stateTimer arrays.
     */
    byte window;
    /**
     * Chooses the sprite column (frameWidth × style) and which shot and animation rules apply.
     */
    byte style;
    byte animTicks;
    byte frame;
    boolean shot;
    int posX;
    int posY;
    private final BattleScene scene;
}
