/*
 * Runs one mission of a window shooting game on a 240x320 screen as a state machine: loading,
 * mission select, briefing, play, pause menu, outcome, victory and the hand-off to name entry.
 * update() reacts to GameCanvas.heldKeys, and render(Graphics) draws the current state. During
 * play, nine windows in three rows of three open and close, and people or a bonus target appear
 * behind them; each window has a key that shoots whatever is in it. update() only records shots,
 * kills and bonus pickups, while render() advances every timer, spawns people, applies enemy
 * damage, spends ammo and decides level clears and mission endings, so play advances only as
 * frames are drawn. Per-window state sits in parallel arrays indexed 0 to 8, and per-level layout
 * sits in tables whose row is level - 1.
 */
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class BattleScene
{
	/**
	 * The canvas that owns this scene; here it is used only to reach its menu and start name entry
	 * once a mission is over.
	 */
	GameCanvas owner;

	/**
	 * frame counts rendered play frames and wraps from 999 back to 0; spawn intervals, blinking
	 * and the armour bar all test it with modulo. bannerY is the top edge of the civilian warning
	 * banner, which slides down to 16 and later up to -50.
	 */
	int frame, bannerY;

	/**
	 * Top edge of the own-troops warning banner. It has its own position and timer, so both
	 * banners can show at once.
	 */
	int troopBannerY;

	/**
	 * phase is 0 during the GET READY intro and 1 during live play. endCode picks the ending (1
	 * killed, 2 civilians, 3 own troops, 5 success), and setState(6) indexes outcomeTexts with
	 * endCode - 1, so it must be between 1 and 5 by then. The two banner timers count the frames
	 * each banner has been shown.
	 */
	byte phase, endCode, civilianBannerTimer, troopBannerTimer;

	/**
	 * Replaced by a new Random before each group of draws in render().
	 */
	Random rnd;
	/**
	 * sliding is true while the two-panel transition to the next briefing runs; during it, shots
	 * and the guarded reloads are ignored and no one spawns. The banner flags are raised by
	 * shooting a civilian or an own soldier, and render() lowers them when the slide-out ends.
	 */
	boolean sliding, civilianBanner, troopBanner;

	/**
	 * Loaded on the first loading-screen render and drawn one fifth of its height at a time, as an
	 * animation strip.
	 */
	static Image loadingImage;

	/**
	 * Backdrop for play. reset() loads bg1 for levels 1-2 and bg2 for level 3 and up; the briefing
	 * and outcome screens drop it, and state 8 replaces it with the victory picture.
	 */
	static Image backgroundImage;

	/**
	 * Sheet that holds the door-panel pictures; the door-frame tables pick a panel's position
	 * inside it.
	 */
	static Image windowImage;

	static Image soldierImage;

	static Image bonusImage;

	/**
	 * Holds two 52 px wide gun frames side by side: idle at sheet x 0 and firing at sheet x 52.
	 */
	static Image gunImage;

	static Image overlayImage;

	static Image shotImage;

	static Image fireImage;

	static Image warningImage;

	static Image carrierImage;

	static Image vehicleImage;

	/**
	 * Icon for one round. It is drawn once per remaining round along the bottom edge and reloaded
	 * each time setState(3) runs.
	 */
	static Image bulletImage;

	static Image healthImage;

	static Image topImage;

	static Image bottomImage;

	/**
	 * Per-level window geometry: one row per level (index level - 1) and one column per window,
	 * with 0-2 the bottom row, 3-5 the middle and 6-8 the top. leftX and rightX are the live x of
	 * the two door panels and are shifted in place by the open/close steps. baseLeftX stays fixed
	 * as the left clip edge, baseRightX moves with rightX, the door-frame tables locate each
	 * panel's picture in windowImage, and rowY is the window's top.
	 */
	int[][] leftX, rightX, baseLeftX, baseRightX, leftDoorFrameX, rightDoorFrameX,
			doorFrameY, rowY;

	/**
	 * Width of each door panel per window: 25 when shut and 10 when fully open, after three steps
	 * of 5. It is also the clip width that drawSprite uses for the panel.
	 */
	int[] offsetY;

	/**
	 * Shared tick counter with several uses: loading ticks, the blink clock on mission select, and
	 * the top y of the lower panel during the level transition (from 320 down to 160).
	 */
	protected int timer;

	/**
	 * 1-based mission number shared with other screens. Every table lookup uses level - 1, so play
	 * needs 1 to 6.
	 */
	protected static int level = 0;

	/**
	 * winHeight is the height of the window being drawn: 44 on levels 1-4, and on levels 5-6
	 * recomputed before each window (63 for window 0, 61 for windows 1-2). slide is the top y of
	 * the upper transition panel, from -160 up to 0.
	 */
	int winHeight, slide;

	/**
	 * Current screen: 0 loading, 1 mission select, 2 wait to start, 3 play, 4 pause menu, 5
	 * briefing, 6 outcome, 7 and 10 splash, 8 victory, 9 leave to the menu.
	 */
	protected static int state;

	/**
	 * opening, closing and exposed together track each window's doors. exposed turns true on the
	 * first opening frame and stays true until closing completes, and people are drawn and aged
	 * only while their window is exposed.
	 */
	boolean[] opening = new boolean[9];

	boolean[] closing = new boolean[9];

	boolean[] exposed = new boolean[9];

	/**
	 * Request for a spawn attempt. Timers, closures, cooldowns and retries set it, and every
	 * attempt clears it, so an attempt that finds its window busy waits for the next trigger.
	 */
	boolean needSpawn = true;

	/**
	 * justCleared marks a window that just finished closing. cooldown then counts frames for it
	 * until it fires a spawn request, on level 2 and up only.
	 */
	boolean[] justCleared = new boolean[9];

	/**
	 * Per-window step counter for the open and close animations. In the final stage it also counts
	 * the frames an empty window has stood open.
	 */
	byte[] stateTimer = new byte[9];

	byte pickIndex;

	byte[] cooldown = new byte[9];

	/**
	 * Number of windows the spawner has opened that have not yet closed. It is raised on each
	 * person or bonus opening, lowered when a close completes, and outside the final stage spawns
	 * stop at 4.
	 */
	byte activeCount;

	/**
	 * True while windows[] holds a person for that window. It is cleared when the window finishes
	 * closing or when the vehicle drives off with its passenger.
	 */
	boolean[] occupied = new boolean[9];

	/**
	 * finalStage runs on levels 4-6 once the kill quota is met, and only style-5 targets count
	 * then. hasHostage limits level 6 to one style-0 person at a time. finalTargetShown lets only
	 * one style-5 target exist until its window closes.
	 */
	boolean finalStage, hasHostage, finalTargetShown;

	/**
	 * Frames each person has been on screen. Enemy damage and the automatic close both key off
	 * exact values of it.
	 */
	byte[] ageTimer = new byte[9];

	/**
	 * personType is the style chosen for the next person. shotCount first counts intro ticks in
	 * phase 0 and then counts hits on style-5 targets in the final stage. civilianKills reaching 5
	 * ends the mission from level 2 on.
	 */
	byte personType, shotCount, civilianKills;

	/**
	 * Age at which a visible enemy hurts the player, per level. On level 1 the limit of 60 equals
	 * the age at which enemy windows close, so the damage and the close start on the same frame.
	 */
	byte[] timeLimits =
			{ 60, 55, 50, 45, 45, 45 };

	/**
	 * The person behind each window, or null when it is empty or holds only a bonus.
	 */
	Pedestrian[] windows = new Pedestrian[9];

	/**
	 * Set by update() when a shot is taken. The next render spends one round, draws the firing gun
	 * frame and the flash, and clears it.
	 */
	boolean fired;

	/**
	 * Mission score shared with other screens. Clearing a level adds 10, and loading or NEW GAME
	 * resets it to 0.
	 */
	protected static int score;

	/**
	 * bonusActive is the armour effect: it blocks all damage and lasts while the blue bar shrinks.
	 * healthFlashing marks the five frames after a hit, when the gun shakes and no further damage
	 * can land.
	 */
	boolean bonusActive, healthFlashing;

	/**
	 * health runs from a full 54, which is also the health bar's width in pixels, and the mission
	 * is lost at 0. killCount is the number of enemies shot, shown in the HUD and checked against
	 * killQuota.
	 */
	int health, killCount;

	protected static boolean continued;

	/**
	 * Enemy kills needed per level. Reaching it clears levels 1-3 and starts the final stage on
	 * levels 4-6.
	 */
	int[] killQuota =
	{ 40, 70, 100, 130, 130, 130 };

	/**
	 * blueBarX is how far the armour bar has shrunk, up to 50. healthFlash steps the hit shake
	 * from 1 to 5, and gunRecoil is the gun's x shift during that shake.
	 */
	byte blueBarX, ammo, gunRecoil, healthFlash, troopKills;

	/**
	 * Where the bonus sprite sits for each window, per level.
	 */
	int[][] targetX, targetY;

	/**
	 * Effect of the pending bonus when it is shot: 0 adds bonusAmmo, 1 adds 4 health and 2 starts
	 * the armour.
	 */
	byte bonusType;

	/**
	 * Frames the pending bonus has waited in each window; it times out at 50. A window is only
	 * chosen for a spawn while its count is 0.
	 */
	byte[] windowTimers = new byte[9];

	/**
	 * randomRoll is a 0-29 roll, drawn on level 3 and up, that decides when a bonus appears
	 * instead of a person.
	 */
	byte randomRoll, bonusAmmo;

	/**
	 * At most one bonus waits at a time, and targetWindow is its window.
	 */
	boolean targetPending;

	/**
	 * Marks that the bonus in a window was collected, so the next render starts closing that
	 * window.
	 */
	boolean[] bonusDone = new boolean[9];

	/**
	 * vehicleState is 0 idle, 1 arriving or unloading, 2 leaving. vehicleWindow is 0 or 1,
	 * vehicleDirection 0 enters from the right and 1 from the left, vehicleSide 0 shows the
	 * carrier and 1 the two-frame vehicle, and vehicleTick drives that vehicle's frame swap.
	 */
	byte targetWindow, vehicleState, vehicleWindow, vehicleDirection,
			vehicleSide, vehicleTick;

	/**
	 * Position of the vehicle during play, on a road at y 281. On the loading screen the same two
	 * fields hold the strip's x start and its frame offset.
	 */
	int vehicleX, vehicleY;

	/**
	 * Order matches the cases of the pause-menu switch in update().
	 */
	private static String[] menuItems =
	{ "RESUME", "NEW GAME", "MAIN MENU", "EXIT" };

	/**
	 * Its length of six sets both the number of mission rows and the grid columns on the select
	 * screen.
	 */
	public static String[] missionNames =
	{ "MISSION 1", "MISSION 2", "MISSION 3", "MISSION 4", "MISSION 5",
			"MISSION 6" };

	/**
	 * Indexed by level - 1 when setState(5) wraps the briefing. The '^' characters are passed
	 * through to the wrapping code unchanged.
	 */
	public static final String[] briefings =
	{
			"An enemy rearguard is holding up the advance in the city centre! Move in and secure the building!",
			/*Mission 2*/"An enemy force is holding a ^crucial area in Urban Sector ^545! Get ' em! But don't shoot ^too many civilians or the whole sector will rise up against you!",
			/*Mission 3*/"The enemy are holding a junction at Urban Sector 48R! Secure it to disrupt their field operations! ^Shoot Delta Armour ^for invincibility.",
			/*Mission 4*/"The enemy are holding position in Urban Sector 507 and are preparing to attack our armies! Neutralise them! ^Our own troops ^are in the building. Don't shoot them!",
			/*Mission 5*/"Cover the attack on the enemy's position in Urban Sector 51! This battle is crucial to our victory!",
			/*Mission 6*/" ^One of our Generals ^is being held captive by enemy forces! Cover the rescue operation...and don't shoot the General!", };

	/**
	 * Indexed by endCode - 1, so its five entries line up with endings 1 to 5.
	 */
	public static final String[] outcomeTexts =
	{ "KIA. It's all over! The enemy forces are unstoppable now!",
			"You killed too many civilians! They've gone over to the enemy. Prepare to retreat! It looks like we need someone better for this mission!",
			"You killed many of your own troops! They shot you down without mercy!",
			"Mission failed! You've shot the General down! You just destroyed our last chance to win this war!",
			"Well done soldier! The enemy never knew what hit them! Your raids have paved the way to victory! The enemy will soon be defeated. Over and out!", };

	/**
	 * Fills the per-level tables with fresh arrays, because the door steps edit them in place and
	 * reset() rewrites the current level's row, and then enters the loading state.
	 */
	public BattleScene(GameCanvas gc)
	{
		owner = gc;

		leftX = new int[][]
		{
		{ 20, 100, 180, 20, 100, 180, 20, 100, 180 },
		{ 20, 100, 180, 20, 100, 180, 20, 100, 180 },
		{ 20, 100, 170, 20, 92, 175, 20, 96, 178, },
		{ 20, 100, 170, 20, 92, 175, 20, 96, 178, },
		{ 20, 100, 170, 20, 92, 175, 20, 96, 178, },
		{ 20, 100, 170, 20, 92, 175, 20, 96, 178, },
		};

		rightX = new int[][]
		{
		{ 40, 120, 200, 40, 120, 200, 40, 120, 200, },
		{ 40, 120, 200, 40, 120, 200, 40, 120, 200, },
		{ 42, 120, 190, 40, 114, 195, 40, 116, 198 },
		{ 42, 120, 190, 40, 114, 195, 40, 116, 198 },
		{ 42, 120, 190, 40, 114, 195, 40, 116, 198 },
		{ 42, 120, 190, 40, 114, 195, 40, 116, 198 },
		};

		// Starts equal to leftX, but the door steps never shift it, so it gives each window's
		// fixed left edge for the black interior and the left panel's clip.
		baseLeftX = new int[][]
		{
		{ 20, 100, 180, 20, 100, 180, 20, 100, 180, },
		{ 20, 100, 180, 20, 100, 180, 20, 100, 180, },
		{ 20, 100, 170, 20, 92, 175, 20, 96, 178, },
		{ 20, 100, 170, 20, 92, 175, 20, 96, 178, },
		{ 20, 100, 170, 20, 92, 175, 20, 96, 178, },
		{ 20, 100, 170, 20, 92, 175, 20, 96, 178, },
		};

		// Starts equal to rightX and moves with it while a window animates; it is the right
		// panel's clip origin during those steps.
		baseRightX = new int[][]
		{
		{ 40, 120, 200, 40, 120, 200, 40, 120, 200, },
		{ 40, 120, 200, 40, 120, 200, 40, 120, 200, },
		{ 42, 120, 190, 40, 114, 195, 40, 116, 198 },
		{ 42, 120, 190, 40, 114, 195, 40, 116, 198 },
		{ 42, 120, 190, 40, 114, 195, 40, 116, 198 },
		{ 42, 120, 190, 40, 114, 195, 40, 116, 198 },
		};

		// Only levels 5 and 6 take the bottom-row left panels from a different picture (x 52).
		leftDoorFrameX = new int[][]
		{
		{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
		{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
		{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
		{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
		{ 52, 52, 52, 0, 0, 0, 0, 0, 0 },
		{ 52, 52, 52, 0, 0, 0, 0, 0, 0 },
		};

		rightDoorFrameX = new int[][]
		{
		{ 25, 25, 25, 25, 25, 25, 25, 25, 25 },
		{ 25, 25, 25, 25, 25, 25, 25, 25, 25 },
		{ 23, 25, 25, 25, 23, 25, 25, 25, 25 },
		{ 23, 25, 25, 25, 23, 25, 25, 25, 25 },
		{ 75, 77, 77, 25, 23, 25, 25, 25, 25 },
		{ 75, 77, 77, 25, 23, 25, 25, 25, 25 },
		};

		// Levels 1 and 2 take every panel from y 0 of the sheet; later levels use several y
		// values.
		doorFrameY = new int[][]
		{
		{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
		{ 0, 0, 0, 0, 0, 0, 0, 0, 0 },
		{ 180, 45, 90, 90, 180, 135, 0, 0, 45 },
		{ 180, 45, 90, 90, 180, 135, 0, 0, 45 },
		{ 124, 62, 62, 90, 180, 135, 0, 0, 45 },
		{ 124, 62, 62, 90, 180, 135, 0, 0, 45 },
		};

		// Top y of each window; larger values are lower on screen, so columns 0-2 are the bottom
		// row.
		rowY = new int[][]
		{
		{ 220, 220, 220, 132, 132, 132, 40, 40, 40 },
		{ 220, 220, 220, 132, 132, 132, 40, 40, 40 },
		{ 244, 244, 244, 153, 153, 147, 52, 45, 52 },
		{ 244, 244, 244, 153, 153, 147, 52, 45, 52 },
		{ 237, 237, 237, 153, 153, 147, 52, 45, 52 },
		{ 237, 237, 237, 153, 153, 147, 52, 45, 52 }, };

		// All zero until reset() sets each to 25.
		offsetY = new int[9];

		targetX = new int[][]
		{
		{ 38, 118, 199, 38, 118, 199, 38, 118, 199 },
		{ 38, 118, 199, 38, 118, 199, 38, 118, 199 },
		{ 38, 118, 188, 38, 110, 193, 38, 113, 196 },
		{ 38, 118, 188, 38, 110, 193, 38, 113, 196 },
		{ 38, 118, 188, 38, 110, 193, 38, 113, 196 },
		{ 38, 118, 188, 38, 110, 193, 38, 113, 196 }, };

		targetY = new int[][]
		{
		{ 234, 234, 234, 146, 146, 146, 54, 54, 54 },
		{ 234, 234, 234, 146, 146, 146, 54, 54, 54 },
		{ 259, 259, 259, 168, 168, 162, 67, 60, 67 },
		{ 259, 259, 259, 168, 168, 162, 67, 60, 67 },
		{ 259, 259, 259, 168, 168, 162, 67, 60, 67 },
		{ 259, 259, 259, 168, 168, 162, 67, 60, 67 }, };

		setState(0);
	}

	/**
	 * Prepares a fresh mission at the current level: it zeroes counters and flags, rewrites this
	 * level's row of door positions to the shut layout, and loads the backdrop. level must be 1 to
	 * 6, since every table row is level - 1.
	 */
	public final void reset()
	{
		timer = 0;

		for (int k = 0; k < offsetY.length; k++)
		{

			// 25 px is the width of a shut door panel.
			offsetY[k] = 25;
		}

		winHeight = 44;

		// 54 equals the width of the health bar in pixels, so the bar starts full.
		health = 54;

		healthFlashing = false;

		healthFlash = 0;

		ammo = 10;

		killCount = 0;

		finalStage = false;

		shotCount = 0;

		phase = 0;

		vehicleState = 0;

		targetPending = false;

		// Clearing the image first means the null checks below always load a fresh backdrop.
		backgroundImage = null;

		activeCount = 0;

		troopKills = 0;

		civilianKills = 0;

		hasHostage = false;

		finalTargetShown = false;

		endCode = 0;

		troopBanner = false;

		civilianBanner = false;

		blueBarX = 0;

		bonusActive = false;

		// For levels up to 4, the first four rows of leftDoorFrameX are zeroed at indices 0 to 5;
		// the inner bound is the table's row count of six.
		if (level <= 4)
		{
			for (int k = 0; k < 4; k++)
			{

				for (int m = 0; m < leftDoorFrameX.length; m++)
					leftDoorFrameX[k][m] = 0;
			}
		}

		// Levels 1-2 use an even grid at x 20, 100 and 180 with panels from y 0. Later levels use
		// the shifted columns and per-window panel pictures, matching rows 2-5 as built in the
		// constructor.
		if (level <= 2)
		{

			leftX[level - 1][0] = leftX[level - 1][3] = leftX[level - 1][6] = 20;
			leftX[level - 1][1] = leftX[level - 1][4] = leftX[level - 1][7] = 100;
			leftX[level - 1][2] = leftX[level - 1][5] = leftX[level - 1][8] = 180;

			rightX[level - 1][0] = rightX[level - 1][3] = rightX[level - 1][6] = 40;
			rightX[level - 1][1] = rightX[level - 1][4] = rightX[level - 1][7] = 120;
			rightX[level - 1][2] = rightX[level - 1][5] = rightX[level - 1][8] = 200;

			baseLeftX[level - 1][0] = baseLeftX[level - 1][3] = baseLeftX[level - 1][6] = 20;
			baseLeftX[level - 1][1] = baseLeftX[level - 1][4] = baseLeftX[level - 1][7] = 100;
			baseLeftX[level - 1][2] = baseLeftX[level - 1][5] = baseLeftX[level - 1][8] = 180;

			baseRightX[level - 1][0] = baseRightX[level - 1][3] = baseRightX[level - 1][6] = 40;
			baseRightX[level - 1][1] = baseRightX[level - 1][4] = baseRightX[level - 1][7] = 120;
			baseRightX[level - 1][2] = baseRightX[level - 1][5] = baseRightX[level - 1][8] = 200;

			for (int k = 0; k < 9; k++)
			{

				doorFrameY[level - 1][k] = 0;

				rightDoorFrameX[level - 1][k] = 25;
			}

		} else
		{

			leftX[level - 1][0] = leftX[level - 1][3] = leftX[level - 1][6] = 20;
			leftX[level - 1][1] = 100;
			leftX[level - 1][2] = 170;
			leftX[level - 1][4] = 92;
			leftX[level - 1][5] = 175;
			leftX[level - 1][7] = 96;
			leftX[level - 1][8] = 178;

			rightX[level - 1][0] = rightX[level - 1][3] = rightX[level - 1][6] = 40;
			rightX[level - 1][1] = 120;
			rightX[level - 1][2] = 190;
			rightX[level - 1][4] = 114;
			rightX[level - 1][5] = 195;
			rightX[level - 1][7] = 116;
			rightX[level - 1][8] = 198;

			baseLeftX[level - 1][0] = baseLeftX[level - 1][3] = baseLeftX[level - 1][6] = 20;
			baseLeftX[level - 1][1] = 100;
			baseLeftX[level - 1][2] = 170;
			baseLeftX[level - 1][4] = 92;
			baseLeftX[level - 1][5] = 175;
			baseLeftX[level - 1][7] = 96;
			baseLeftX[level - 1][8] = 178;

			baseRightX[level - 1][0] = baseRightX[level - 1][3] = baseRightX[level - 1][6] = 40;
			baseRightX[level - 1][1] = 120;
			baseRightX[level - 1][2] = 190;
			baseRightX[level - 1][4] = 114;
			baseRightX[level - 1][5] = 195;
			baseRightX[level - 1][7] = 116;
			baseRightX[level - 1][8] = 198;

			rightDoorFrameX[level - 1][0] = rightDoorFrameX[level - 1][4] = 23;
			rightDoorFrameX[level - 1][1] = rightDoorFrameX[level - 1][2] = rightDoorFrameX[level - 1][3] = 25;
			rightDoorFrameX[level - 1][5] = rightDoorFrameX[level - 1][6] = rightDoorFrameX[level - 1][7] = rightDoorFrameX[level - 1][8] = 25;

			// Levels 3-4 take the bottom-row panels from y 180, 45 and 90; levels 5-6 take them
			// from y 124 and 62 and also switch the bottom row's frame x values to the taller
			// panel pictures.
			if (level <= 4)
			{

				doorFrameY[level - 1][0] = 180;
				doorFrameY[level - 1][1] = 45;
				doorFrameY[level - 1][2] = 90;
			} else
			{

				doorFrameY[level - 1][0] = 124;
				doorFrameY[level - 1][1] = 62;
				doorFrameY[level - 1][2] = 62;

				leftDoorFrameX[level - 1][0] = leftDoorFrameX[level - 1][1] = leftDoorFrameX[level - 1][2] = 52;
				rightDoorFrameX[level - 1][0] = 75;
				rightDoorFrameX[level - 1][1] = rightDoorFrameX[level - 1][2] = 77;

			}

			doorFrameY[level - 1][3] = 90;
			doorFrameY[level - 1][4] = 180;
			doorFrameY[level - 1][5] = 135;
			doorFrameY[level - 1][6] = 0;
			doorFrameY[level - 1][7] = 0;
			doorFrameY[level - 1][8] = 45;
		}

		// The door flags must start cleared, because render() chooses between open, close and idle
		// drawing for each window from them.
		for (int k = 0; k < closing.length; k++)
		{

			closing[k] = false;

			opening[k] = false;

			stateTimer[k] = 0;

			exposed[k] = false;

			bonusDone[k] = false;
		}

		for (int k = 0; k < occupied.length; k++)
		{

			occupied[k] = false;

			windows[k] = null;
		}

		// A failed load is swallowed and leaves backgroundImage null.
		try
		{
			if (level >= 3)
			{

				if (backgroundImage == null)
				{

					backgroundImage = Image.createImage("/game/bg2.png");
				}
			} else if (backgroundImage == null)
			{

				backgroundImage = Image.createImage("/game/bg1.png");
			}
		} catch (Exception e)
		{

		}

	}

	/**
	 * Handles input for the current state each call. Menu states move a selection or confirm, play
	 * records shots and reloads, and every change of state goes through setState. The mask 0x4020
	 * serves as confirm and fire everywhere, and a press of either of its bits counts.
	 */
	public final void update()
	{
		switch (state)
		{
		case 0:

			// timer > 65 first holds on the 66th tick, so the loading screen shows for 66 updates.
			timer++;

			if (timer > 65)
			{

				// reset() runs with whatever level is current, before level is forced to 1 below.
				// vehicleY is then put back to the road y after the loading animation used it.
				reset();

				setState(1);

				continued = false;

				timer = 0;

				level = 1;

				score = 0;

				vehicleY = 281;

				GameCanvas.gameStarted = true;
			}
			break;

		case 1:
			timer++;

			// Stepping down from mission 1 wraps to the highest unlocked mission,
			// MenuScreen.playerLevel.
			if ((GameCanvas.heldKeys & 0x400) != 0
					|| (GameCanvas.heldKeys & 4) != 0)
			{

				if (level > 1)

					level--;

				else

					level = MenuScreen.playerLevel;
			}

			// Stepping up past the highest unlocked mission wraps back to 1; for example, with
			// playerLevel 3, level goes 3 to 1.
			if ((GameCanvas.heldKeys & 0x800) != 0
					|| (GameCanvas.heldKeys & 0x100) != 0)
			{

				if (level < MenuScreen.playerLevel)

					level++;

				else

					level = 1;
			}

			// Confirming fills the wrap buffers with the story text at width 220, and setState(5)
			// then fills them again with the chosen mission's briefing.
			if ((GameCanvas.heldKeys & 0x4020) != 0)
			{

				MenuScreen.wrappedBytes = GameCanvas.fonts[2]
						.encodeText("2043 A.D. A GLOBAL WAR HAS BROKEN OUT, AND AS THE MILITARY'S URBAN WARFARE SPECIALIST, YOU'VE GOT THE HAZARDOUS JOB OF ATTACKING ENEMY STRONGHOLDS IN HOSTILE URBAN SECTORS ACROSS THE WORLD! IT'S A TOUGH TASK...WILL YOU SURVIVE?");
				MenuScreen.wrappedLineStarts = GameCanvas.fonts[2].computeLineStarts(
						MenuScreen.wrappedBytes, 220);

				setState(5);
			}
			break;

		// Waits for confirm, then starts play with a fresh reset().
		case 2:

			if ((GameCanvas.heldKeys & 0x4020) != 0)
			{

				reset();

				setState(3);
			}
			break;

		case 3:

			// One key bit pauses, one per window fires at it, the last two reload.
			// Person styles: 1 civilian, 2 enemy, 4 own soldier.
			if ((GameCanvas.heldKeys & 0x10000) != 0)
			{

				// Pausing keeps all battle state; RESUME returns to state 3 without calling
				// reset().
				continued = false;

				setState(4);

			} else if ((GameCanvas.heldKeys & 0x4020) != 0)
			{

				// A shot needs a round left and no level transition running. fired is set before
				// the window check, so a shot at a closing or empty window still spends a round.
				if (ammo > 0 && !sliding)
				{

					fired = true;

					if (!closing[4])
					{

						if (windows[4] != null)
						{

							// Outside the final stage every style is marked shot, but only styles
							// 1, 2 and 4 change a counter. In the final stage only style 5 can be
							// hit, and each hit adds to shotCount toward the five that end the
							// stage.
							if (!finalStage)
							{

								windows[4].shot = true;

								if (windows[4].style == 1)
								{

									civilianKills++;

									if (!civilianBanner)
									{

										civilianBanner = true;
									}

								} else if (windows[4].style == 2)
								{

									killCount++;

								} else if (windows[4].style == 4)
								{

									troopKills++;

									if (!troopBanner)
									{

										troopBanner = true;
									}
								}

							} else
							{

								if (windows[4].style == 5)
								{

									shotCount++;

									windows[4].shot = true;
								}
							}

						} else if (targetPending && targetWindow == 4)
						{

							// A window holding no person but the pending bonus collects it.
							// bonusDone and the zeroed wait count make the next render close this
							// window.
							targetPending = false;

							if (bonusType == 0)
							{

								bonusAmmo++;

							} else if (bonusType == 1)
							{

								health += 4;

							} else if (bonusType == 2)
							{

								bonusActive = true;
							}

							bonusDone[4] = true;

							windowTimers[4] = 0;
						}
					}
				}

			} else if ((GameCanvas.heldKeys & 0x1000) != 0)
			{

			} else if ((GameCanvas.heldKeys & 0x2000) != 0)
			{

			} else if ((GameCanvas.heldKeys & 1) != 0)
			{

				// Reload is instant and always refills to the full 10 rounds, however many remain.
				ammo = 10;

				GameCanvas.sound.play(0);

			} else if ((GameCanvas.heldKeys & 2) != 0)
			{

				if (ammo > 0 && !sliding)
				{

					fired = true;

					if (!closing[6])
					{

						if (windows[6] != null)
						{

							if (!finalStage)
							{

								windows[6].shot = true;

								if (windows[6].style == 1)
								{

									civilianKills++;

									if (!civilianBanner)
									{

										civilianBanner = true;
									}

								} else if (windows[6].style == 2)
								{

									killCount++;

								} else if (windows[6].style == 4)
								{

									troopKills++;

									if (!troopBanner)
									{

										troopBanner = true;
									}
								}
							} else
							{

								if (windows[6].style == 5)
								{

									shotCount++;

									windows[6].shot = true;
								}
							}

						} else if (targetPending && targetWindow == 6)
						{

							targetPending = false;

							bonusDone[6] = true;

							windowTimers[6] = 0;

							if (bonusType == 0)
							{

								bonusAmmo++;

							} else if (bonusType == 1)
							{

								health += 4;

							} else if (bonusType == 2)
							{

								bonusActive = true;
							}
						}
					}
				}

			} else if ((GameCanvas.heldKeys & 4) != 0)
			{

				if (ammo > 0 && !sliding)
				{

					fired = true;

					if (!closing[7])
					{

						if (windows[7] != null)
						{

							if (!finalStage)
							{

								windows[7].shot = true;

								if (windows[7].style == 1)
								{

									civilianKills++;

									if (!civilianBanner)
									{

										civilianBanner = true;
									}

								} else if (windows[7].style == 2)
								{

									killCount++;

								} else if (windows[7].style == 4)
								{

									troopKills++;

									if (!troopBanner)
									{

										troopBanner = true;
									}
								}
							} else
							{

								if (windows[7].style == 5)
								{

									shotCount++;

									windows[7].shot = true;
								}
							}

						} else if (targetPending && targetWindow == 7)
						{

							targetPending = false;

							bonusDone[7] = true;

							windowTimers[7] = 0;

							if (bonusType == 0)
							{

								bonusAmmo++;

							} else if (bonusType == 1)
							{

								health += 4;

							} else if (bonusType == 2)
							{

								bonusActive = true;
							}
						}
					}
				}

			} else if ((GameCanvas.heldKeys & 8) != 0)
			{

				if (ammo > 0 && !sliding)
				{

					fired = true;

					if (!closing[8])
					{

						if (windows[8] != null)
						{

							if (!finalStage)
							{

								windows[8].shot = true;

								if (windows[8].style == 1)
								{

									civilianKills++;

									if (!civilianBanner)
									{

										civilianBanner = true;
									}

								} else if (windows[8].style == 2)
								{

									killCount++;

								} else if (windows[8].style == 4)
								{

									troopKills++;

									if (!troopBanner)
									{

										troopBanner = true;
									}
								}
							} else
							{

								if (windows[8].style == 5)
								{

									shotCount++;

									windows[8].shot = true;
								}
							}

						} else if (targetPending && targetWindow == 8)
						{

							targetPending = false;

							bonusDone[8] = true;

							windowTimers[8] = 0;

							if (bonusType == 0)
							{

								bonusAmmo++;

							} else if (bonusType == 1)
							{

								health += 4;

							} else if (bonusType == 2)
							{

								bonusActive = true;
							}
						}
					}
				}

			} else if ((GameCanvas.heldKeys & 0x10) != 0)
			{

				if (ammo > 0 && !sliding)
				{

					fired = true;

					if (!closing[3])
					{

						if (windows[3] != null)
						{

							if (!finalStage)
							{

								windows[3].shot = true;

								if (windows[3].style == 1)
								{

									civilianKills++;

									if (!civilianBanner)
									{

										civilianBanner = true;
									}

								} else if (windows[3].style == 2)
								{

									killCount++;

								} else if (windows[3].style == 4)
								{

									troopKills++;

									if (!troopBanner)
									{

										troopBanner = true;
									}
								}
							} else
							{

								if (windows[3].style == 5)
								{

									shotCount++;

									windows[3].shot = true;
								}
							}

						} else if (targetPending && targetWindow == 3)
						{

							targetPending = false;

							if (bonusType == 0)
							{

								bonusAmmo++;

							} else if (bonusType == 1)
							{

								health += 4;

							} else if (bonusType == 2)
							{

								bonusActive = true;
							}

							bonusDone[3] = true;

							windowTimers[3] = 0;
						}
					}
				}

			} else if ((GameCanvas.heldKeys & 0x40) != 0)
			{

				if (ammo > 0 && !sliding)
				{

					fired = true;

					if (!closing[5])
					{

						if (windows[5] != null)
						{

							if (!finalStage)
							{

								windows[5].shot = true;

								if (windows[5].style == 1)
								{

									civilianKills++;

									if (!civilianBanner)
									{

										civilianBanner = true;
									}

								} else if (windows[5].style == 2)
								{

									killCount++;

								} else if (windows[5].style == 4)
								{

									troopKills++;

									if (!troopBanner)
									{

										troopBanner = true;
									}
								}
							} else
							{

								if (windows[5].style == 5)
								{

									shotCount++;

									windows[5].shot = true;
								}
							}

						} else if (targetPending && targetWindow == 5)
						{

							targetPending = false;

							if (bonusType == 0)
							{

								bonusAmmo++;

							} else if (bonusType == 1)
							{

								health += 4;

							} else if (bonusType == 2)
							{

								bonusActive = true;
							}

							bonusDone[5] = true;

							windowTimers[5] = 0;
						}
					}
				}

			} else if ((GameCanvas.heldKeys & 0x80) != 0)
			{

				if (ammo > 0 && !sliding)
				{

					fired = true;

					if (!closing[0])
					{

						if (windows[0] != null)
						{

							if (!finalStage)
							{

								if (vehicleState == 1 && ageTimer[0] >= 20)

									windows[0].shot = true;

								else

									windows[0].shot = true;

								if (windows[0].style == 1)
								{

									civilianKills++;

									if (!civilianBanner)
									{

										civilianBanner = true;
									}

								} else if (windows[0].style == 2)
								{

									killCount++;

								} else if (windows[0].style == 4)
								{

									troopKills++;

									if (!troopBanner)
									{

										troopBanner = true;
									}
								}
							} else
							{

								if (windows[0].style == 5)
								{

									shotCount++;

									windows[0].shot = true;
								}
							}

						} else if (targetPending && targetWindow == 0)
						{

							targetPending = false;

							if (bonusType == 0)
							{

								bonusAmmo++;

							} else if (bonusType == 1)
							{

								health += 4;

							} else if (bonusType == 2)
							{

								bonusActive = true;
							}

							bonusDone[0] = true;

							windowTimers[0] = 0;
						}
					}
				}

			} else if ((GameCanvas.heldKeys & 0x100) != 0)
			{

				if (ammo > 0 && !sliding)
				{

					fired = true;

					if (!closing[1])
					{

						if (windows[1] != null)
						{

							if (!finalStage)
							{

								if (vehicleState == 1 && ageTimer[1] >= 20)

									windows[1].shot = true;

								else

									windows[1].shot = true;

								if (windows[1].style == 1)
								{

									civilianKills++;

									if (!civilianBanner)
									{

										civilianBanner = true;
									}

								} else if (windows[1].style == 2)
								{

									killCount++;

								} else if (windows[1].style == 4)
								{

									troopKills++;

									if (!troopBanner)
									{

										troopBanner = true;
									}
								}
							} else
							{

								if (windows[1].style == 5)
								{

									shotCount++;

									windows[1].shot = true;
								}
							}
						}

						// Unlike the other windows, this bonus check is a separate if rather than
						// an else, so it runs whether or not window 1 holds a person.
						if (targetPending && targetWindow == 1)
						{

							targetPending = false;

							bonusDone[1] = true;

							windowTimers[1] = 0;

							if (bonusType == 0)
							{

								bonusAmmo++;

							} else if (bonusType == 1)
							{

								health += 4;

							} else if (bonusType == 2)
							{

								bonusActive = true;
							}
						}
					}
				}

			} else if ((GameCanvas.heldKeys & 0x200) != 0)
			{

				if (ammo > 0 && !sliding)
				{

					fired = true;

					if (!closing[2])
					{

						if (windows[2] != null)
						{

							if (!finalStage)
							{

								windows[2].shot = true;

								if (windows[2].style == 1)
								{

									civilianKills++;

									if (!civilianBanner)
									{

										civilianBanner = true;
									}

								} else if (windows[2].style == 2)
								{

									killCount++;

								} else if (windows[2].style == 4)
								{

									troopKills++;

									if (!troopBanner)
									{

										troopBanner = true;
									}
								}
							} else
							{

								if (windows[2].style == 5)
								{

									shotCount++;

									windows[2].shot = true;
								}
							}

						} else if (targetPending && targetWindow == 2)
						{

							targetPending = false;

							bonusDone[2] = true;

							windowTimers[2] = 0;

							if (bonusType == 0)
							{

								bonusAmmo++;

							} else if (bonusType == 1)
							{

								health += 4;

							} else if (bonusType == 2)
							{

								bonusActive = true;
							}
						}
					}
				}

			} else if ((GameCanvas.heldKeys & 0x40000) != 0)
			{

				// These two reload bits, unlike bit 1, do nothing while the transition runs.
				if (!sliding)
				{

					ammo = 10;

					GameCanvas.sound.play(0);
				}

			} else if ((GameCanvas.heldKeys & 0x80000) != 0)
			{

				if (!sliding)
				{

					ammo = 10;

					GameCanvas.sound.play(0);
				}
			}
			break;
		case 4:

			// 0x404 moves up and 0x900 moves down, with wrap: up from RESUME (0) selects EXIT (3).
			if ((GameCanvas.heldKeys & 0x404) != 0)
			{

				MenuScreen.selectedItem--;

				if (MenuScreen.selectedItem < 0)

					MenuScreen.selectedItem = menuItems.length - 1;

			} else if ((GameCanvas.heldKeys & 0x900) != 0)
			{

				MenuScreen.selectedItem++;

				if (MenuScreen.selectedItem >= menuItems.length)

					MenuScreen.selectedItem = 0;
			}

			if ((GameCanvas.heldKeys & 0x4020) != 0)
			{

				switch (MenuScreen.selectedItem)
				{

				case 0:

					setState(3);

					break;

				// NEW GAME clears the score and goes through loading again, and the loading state
				// sets level back to 1.
				case 1:

					MenuScreen.selectedItem = 0;

					timer = 0;

					continued = true;

					score = 0;

					// Records the current level as the highest unlocked mission if it is at least
					// as high.
					if (level >= MenuScreen.playerLevel)
					{

						MenuScreen.playerLevel = level;
					}

					setState(0);

					break;

				// Places every menu item at x 350, beyond the 240 px screen width, and hands
				// control back to screen 0 with menu state 2.
				case 2:

					MenuScreen.selectedItem = 0;

					for (int k = 0; k < MenuScreen.itemX.length; k++)
					{

						MenuScreen.itemX[k] = 350;
					}

					GameCanvas.screen = 0;

					MenuScreen.state = 2;

					continued = false;

					timer = 0;
					break;

				// Sets up the confirm prompt text, and when this level is at or above the unlocked
				// one, writes it to MenuScreen.store and calls closeConnection before switching to
				// menu state 8.
				case 3:

					MenuScreen.wrappedBytes = GameCanvas.fonts[2]
							.encodeText("ABORT MISSION ?");
					MenuScreen.wrappedLineStarts = GameCanvas.fonts[2].computeLineStarts(
							MenuScreen.wrappedBytes, 220);

					continued = false;

					timer = 0;

					if (MenuScreen.playerLevel <= level)
					{
						MenuScreen.store.level = level;

						MenuScreen.scoreTask.closeConnection();
					}

					MenuScreen.state = 8;

					GameCanvas.screen = 0;

					break;
				}
			}
			break;
		case 5:

			if ((GameCanvas.heldKeys & 0x4020) != 0)
			{

				reset();

				setState(3);
			}
			break;
		case 6:

			if ((GameCanvas.heldKeys & 0x4020) != 0)
			{

				// Only a level-6 success goes on to the victory picture. Every other ending starts
				// name entry with the score and then leaves through state 9.
				if (level == 6 && endCode == 5)

					setState(8);

				else
				{

					owner.menu.startNameEntry(score);

					if (level >= MenuScreen.playerLevel)
					{

						MenuScreen.playerLevel = level;
					}

					continued = true;

					setState(9);
				}

				// Item k is placed at x -(20 + 120k): item 0 at -20 and item 1 at -140, all left
				// of the screen.
				for (int k = 0; k < MenuScreen.itemX.length; k++)

					MenuScreen.itemX[k] = -(20 + k * 120);
			}
			break;
		case 7:

			if ((GameCanvas.heldKeys & 0x4020) != 0)
			{

				setState(10);
			}
			break;

		case 8:
			if ((GameCanvas.heldKeys & 0x4020) != 0)
			{

				owner.menu.startNameEntry(score);

				if (level >= MenuScreen.playerLevel)
				{

					MenuScreen.playerLevel = level;
				}

				continued = true;

				for (int k = 0; k < MenuScreen.itemX.length; k++)

					MenuScreen.itemX[k] = -(20 + k * 120);

				setState(9);
			}
			break;

		// Lasts one update: it returns control to screen 0 and puts this scene back in its loading
		// state for the next game.
		case 9:
			GameCanvas.screen = 0;

			timer = 0;

			setState(0);

			break;

		case 10:

			if ((GameCanvas.heldKeys & 0x4020) != 0)
			{

				owner.menu.startNameEntry(score);

				if (level >= MenuScreen.playerLevel)
				{

					MenuScreen.playerLevel = level;
				}

				continued = true;

				setState(9);
			}

			break;
		}
	}

	/**
	 * Draws the current state after a white clear. In play (state 3) it also advances the whole
	 * battle by one frame, so the order of the steps below sets what the player sees and when each
	 * rule fires.
	 */
	public final void render(Graphics g)
	{
		int i;

		g.setClip(0, 0, 240, 320);

		g.setColor(0xffffff);

		g.fillRect(0, 0, 240, 320);

		switch (state)
		{
		case 0:

			// A failed load leaves loadingImage null.
			if (loadingImage == null)
			{
				try
				{
					loadingImage = Image.createImage("/game/loading.png");

				} catch (Exception e)
				{
				}
			}
			g.setColor(0x000000);
			g.fillRect(0, 0, 240, 320);

			GameCanvas.fonts[2].drawText(g, "Use keys 1-9 to shoot at", 120, 50, Graphics.TOP | Graphics.HCENTER,
					true);

			GameCanvas.fonts[2].drawText(g, "the corresponding windows", 120, 65, Graphics.TOP | Graphics.HCENTER,
					true);

			GameCanvas.fonts[2].drawText(g, "Press * or # to reload", 120, 80, Graphics.TOP | Graphics.HCENTER,
					true);

			// Shows one slice of the strip whose x moves left 15 px per tick from vehicleX, which
			// setState(0) sets to 240; on tick 4, for example, the slice starts at x 180.
			g.setClip(vehicleX - timer * 15, 160, loadingImage.getWidth(),
					loadingImage.getHeight() / 5);

			g.drawImage(loadingImage, vehicleX - timer * 15, 160 - vehicleY,
					Graphics.TOP | Graphics.LEFT);

			g.setClip(0, 0, 240, 320);

			// Every fifth tick the strip offset becomes 21 times tick/5, so tick 10 gives 42, and
			// the next frame draws the strip 42 px higher to show a later slice.
			if (timer % 5 == 0)

				vehicleY = 21 * (timer / 5);

			GameCanvas.fonts[2].drawText(g, "L O A D I N G", 120, 280, Graphics.TOP | Graphics.HCENTER, true);

			break;

		case 1:

			g.setColor(0x000000);

			g.fillRect(0, 0, 240, 320);

			g.drawImage(MenuScreen.paletteImage, 0, 0,
					Graphics.TOP | Graphics.LEFT);

			g.setColor(0x52575A);

			g.drawLine(90, 0, 90, 320);

			g.drawLine(95, 0, 95, 320);

			g.drawLine(120, 0, 120, 320);

			g.drawLine(181, 0, 181, 217);

			g.drawImage(MenuScreen.cornerImage, 240, 320,
					Graphics.RIGHT | Graphics.BOTTOM);

			g.drawLine(220, 0, 220, 255);

			g.drawLine(126, 0, 126, 320);

			g.drawLine(0, 190, 240, 190);

			g.drawLine(0, 208, 240, 208);

			g.drawLine(0, 210, 240, 210);

			// Each mission row is assembled from menuObjImage in two clipped pieces: the sheet's
			// top 22 px, then an 18 px slice taken from 22 px lower on the sheet.
			for (int p = 0; p < missionNames.length; p++)
			{

				g.setClip(0, 50 + (25 * p), 156, 22);

				g.drawImage(MenuScreen.menuObjImage, 0, 50 + (25 * p),
						Graphics.TOP | Graphics.LEFT);

				g.setClip(0, 0, 240, 320);

				g.setClip(0, 50 + (25 * p), 156, 18);

				g.drawImage(MenuScreen.menuObjImage, 0, (50 + (25 * p)) - 22,
						Graphics.TOP | Graphics.LEFT);

				g.setClip(0, 0, 240, 320);
			}

			for (int p = 0; p < missionNames.length; p++)
			{

				// Fills each row with 32x18 cells starting at x 156, each showing the sheet region
				// at (83, 41); cells past x 240 fall off screen.
				for (int outer = 0; outer < missionNames.length; outer++)
				{

					g.setClip(156 + (32 * outer), 50 + (25 * p), 32, 18);

					g
							.drawImage(MenuScreen.menuObjImage, 73 + (32 * outer),
									9 + (25 * p), Graphics.TOP | Graphics.LEFT);

					g.setClip(0, 0, 240, 320);
				}
			}

			for (int p = 0; p < missionNames.length; p++)
			{

				if (p == level - 1)
				{

					// The selected mission blinks by being skipped on ticks divisible by 7.
					if (timer % 7 != 0)

						GameCanvas.fonts[2].drawText(g, missionNames[p], 78,
								54 + (p * 25), Graphics.TOP | Graphics.HCENTER, true);

				} else

					GameCanvas.fonts[2].drawText(g, missionNames[p], 78,
							54 + (p * 25), Graphics.TOP | Graphics.HCENTER, true);
			}
			break;

		case 2:
			return;

		case 3:
			frame++;

			if (frame >= 1000)

				frame = 0;

			switch (phase)
			{

			// The intro reuses shotCount as its tick counter: GET READY is hidden on ticks 7 and
			// 14, and phase 1 begins after 20 ticks, with shotCount reset to 0 for final-stage
			// hits.
			case 0:
				shotCount++;

				g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);

				g.drawImage(overlayImage, 0, 0, Graphics.TOP | Graphics.LEFT);

				for (int a = 0; a < ammo; a++)

					g.drawImage(bulletImage, 2 + (a * bulletImage.getWidth()),
							320, Graphics.BOTTOM | Graphics.LEFT);

				// The black fills are the window interiors and are drawn before the door panels so
				// the doors cover them.
				for (int win = 0; win < 9; win++)
				{

					g.setColor(0x000000);

					if (level >= 5)
					{

						if (win == 0)

							winHeight = 63;

						else if (win <= 2)

							winHeight = 61;

						else

							winHeight = 44;
					}

					g.fillRect(baseLeftX[level - 1][win], rowY[level - 1][win],
							43, winHeight);
				}

				for (int win = 0; win < 9; win++)
				{

					if (level >= 5)
					{

						if (win == 0)

							winHeight = 63;

						else if (win <= 2)

							winHeight = 61;

						else

							winHeight = 44;
					}

					// In the intro every window is drawn shut, so each panel is clipped at its own
					// live x.
					drawSprite(g, rightX[level - 1][win], windowImage,
							rightX[level - 1][win], rowY[level - 1][win],
							offsetY[win], winHeight, rightDoorFrameX[level - 1][win],
							doorFrameY[level - 1][win],
							Graphics.TOP | Graphics.LEFT);

					drawSprite(g, baseLeftX[level - 1][win], windowImage,
							leftX[level - 1][win], rowY[level - 1][win],
							offsetY[win], winHeight, leftDoorFrameX[level - 1][win],
							doorFrameY[level - 1][win],
							Graphics.TOP | Graphics.LEFT);
				}

				// Level 1 repaints the backdrop over y 35 to 91, which covers the top row (rowY
				// 40, 44 high). This matches the spawner's use of windows 0-5 only on that level.
				if (level == 1)
				{
					g.setClip(0, 35, 240, 57);

					g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);

					g.setClip(0, 0, 240, 320);
				}

				// Idle gun frame; the clip shifts left by gunRecoil so the shake is not cut off.
				g.setClip(194 - gunRecoil, 275, 52, 64);

				g.drawImage(gunImage, 194, 275, Graphics.TOP | Graphics.LEFT);

				g.setClip(0, 0, 240, 320);

				g.setClip(0, 0, 240, 320);

				if (shotCount % 7 != 0)
				{

					// Levels 1-2 draw the text at y 150; later levels put it at y 95 on a black
					// box.
					if (level <= 2)
					{

						GameCanvas.fonts[1].drawText(g, "GET READY", 120, 150, Graphics.TOP | Graphics.HCENTER,
								true);

					} else
					{

						g.setColor(0x000000);

						g.fillRect(60, 92, 113, 20);

						GameCanvas.fonts[1].drawText(g, "GET READY", 120, 95, Graphics.TOP | Graphics.HCENTER,
								true);
					}
				}

				if (shotCount >= 20)
				{

					phase = 1;

					shotCount = 0;

				}
				break;

			case 1:

				// Timed spawn requests come every 15 frames on level 1, every 10 on level 2, and
				// every 15 on level 4 and up, including the final stage. Level 3 has none and
				// relies on the other triggers below.
				if (level == 1)
				{

					if (frame % 15 == 0 && !finalStage)

						needSpawn = true;

				} else if (level == 2)
				{

					if (frame % 10 == 0 && !finalStage)

						needSpawn = true;

				} else if (level >= 4)
				{

					if (frame % 15 == 0)

						needSpawn = true;
				}

				if (level >= 3)
				{

					// A vehicle can start only on frames divisible by 140 (0, 140 and so on up to
					// 980), on level 3 and up, when no vehicle, bonus or final stage is active.
					if (frame % 140 == 0 && vehicleState == 0 && !targetPending
							&& !finalStage)
					{

						rnd = null;

						rnd = new Random();

						// The vehicle always serves window 0 or 1, the bottom row's two left
						// windows, and is dropped for this cycle if that window is busy.
						vehicleWindow = (byte) Math.abs(rnd.nextInt() % 2);

						if (!occupied[vehicleWindow] && !exposed[vehicleWindow])
						{

							vehicleState = 1;

							needSpawn = true;

							rnd = null;

							rnd = new Random();

							// On level 3 the side is not rerolled and keeps its last value, which
							// starts at 0.
							if (level > 3)

								vehicleSide = (byte) Math.abs(rnd.nextInt() % 2);

							// The carrier (side 0) may come from either side; the other vehicle
							// always enters from the right.
							if (vehicleSide == 0)
							{

								rnd = null;

								rnd = new Random();

								vehicleDirection = (byte) (Math.abs(rnd.nextInt() % 2));

							} else

								vehicleDirection = 0;

							// The window's slot is emptied so that arrival code below creates the
							// vehicle's passenger.
							windows[vehicleWindow] = null;

							// Starts just off screen: at x 250 on the right, or one image width
							// left of 0.
							if (vehicleDirection == 0)

								vehicleX = 250;

							else

								vehicleX = -(carrierImage.getWidth());

							vehicleY = 281;
						}
					}

					if (!finalStage || (finalStage && activeCount == 0))
					{

						// The loop only reaches index 8 when windows 0 to 8 are all shut and no
						// vehicle is arriving, and in that case it asks for a spawn so the
						// building never stays empty.
						for (int i1 = 0; i1 < 9
								&& !exposed[i1]
								&& vehicleState != 1; i1++)
						{

							if (i1 == 8)

								needSpawn = true;
						}
					}
				}

				g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);

				try
				{

					if (!sliding)
					{

						// A spawn attempt is skipped while sliding, and outside the final stage
						// while 4 windows are already active.
						if (needSpawn
								&& ((activeCount < 4 && !finalStage) || finalStage))
						{

							rnd = null;

							rnd = new Random();

							needSpawn = false;

							// Level 1 picks among windows 0 to 5 only, the two rows its backdrop
							// leaves visible.
							if (level == 1)

								pickIndex = (byte) Math.abs(rnd.nextInt() % 6);

							else

								pickIndex = (byte) Math.abs(rnd.nextInt() % 9);

							if (level >= 3)

								randomRoll = (byte) Math.abs(rnd.nextInt() % 30);

							// The chosen window must be shut, empty and without a bonus wait
							// running; otherwise nothing spawns until the next request.
							if (!exposed[pickIndex] && !occupied[pickIndex]
									&& windowTimers[pickIndex] == 0)
							{

								// A bonus appears instead of a person on a roll of 1 on levels 3-4
								// (1 in 30), or on a roll of 0, 10 or 20 on levels 5-6 (3 in 30).
								// Only one can be pending at a time, and none appears in the final
								// stage.
								if ((((randomRoll == 1 && level <= 4) || (randomRoll % 10 == 0 && level >= 5)) && !targetPending)
										&& (!finalStage))
								{

									// While a vehicle is arriving, windows 0 and 1 are left to it,
									// and the attempt asks to retry.
									if (!(vehicleState == 1 && (pickIndex == 1 || pickIndex == 0)))
									{

										targetPending = true;

										targetWindow = pickIndex;

										windowTimers[pickIndex] = 0;

										opening[pickIndex] = true;

										// The first roll of 0 or 1 becomes type 1 (health) or 2
										// (armour). Health is then swapped for armour when health
										// is 45 or more, and armour for health at 25 or less; for
										// example, a roll of 0 at health 50 gives armour.
										bonusType = (byte) Math.abs(rnd.nextInt() % 2);

										if (bonusType == 1)

											bonusType = 2;

										if (bonusType == 0)

											bonusType = 1;

										if (health >= 45 && bonusType == 1)

											bonusType = 2;

										if (health <= 25 && bonusType == 2)

											bonusType = 1;

										// A second armour cannot be offered while one is running;
										// the opening is undone and a retry is requested.
										if (bonusActive && bonusType == 2)
										{

											needSpawn = true;

											targetPending = false;

											opening[pickIndex] = false;
										} else

											activeCount++;

									} else

										needSpawn = true;

								} else if (finalStage && randomRoll == 1
										&& activeCount == 0)

									needSpawn = true;

								// A roll that produced a bonus spawns no person this time
								if (((randomRoll != 0 && randomRoll < 2) || level > 4)
										&& (randomRoll % 10 == 0 || level < 5))

									needSpawn = true;

								else if (vehicleState == 1 && (pickIndex == 1 || pickIndex == 0))

									needSpawn = true;

								else
								{

									// Reached when the roll produced no bonus and the vehicle does
									// not claim windows 0 or 1. On levels 1-2 randomRoll is not
									// rerolled, so whatever value it holds decides the bonus and
									// diversion tests.
									opening[pickIndex] = true;

									activeCount++;

									// Level 1 spawns only enemies, and the final stage keeps
									// whatever type was set before until the override to 5 below.
									if (level == 1 && !finalStage)

										personType = 2;

									else if (level >= 2 && !finalStage)
									{

										rnd = null;

										rnd = new Random();

										if (level <= 3)
										{

											// On levels 2-3 the draw is 0-7: 1 gives a civilian
											// and a follow-up spawn request, 2 an enemy, and every
											// other value becomes an enemy, so a civilian comes 1
											// time in 8.
											personType = (byte) Math
													.abs(rnd.nextInt() % 8);

											if (personType != 0
													&& personType < 3)
											{

												if (personType == 1)

													needSpawn = true;

											} else

												personType = 2;

										} else if (level == 4 || level == 5)
										{

											// On levels 4-5 the draw is 0-7: 1 gives a civilian, 4
											// an own soldier with a follow-up request, and
											// everything else an enemy, so 6 times in 8.
											personType = (byte) Math
													.abs(rnd.nextInt() % 8);

											if ((personType == 0 || personType >= 3)
													&& personType != 4)

												personType = 2;

											if (personType == 4)

												needSpawn = true;

										} else if (level == 6)
										{

											// On level 6 the draw is 0-19. With no style-0 person
											// showing, 0 and 7-18 give style 0 (13 in 20) and set
											// hasHostage; 3-6 give style 4 and 1, 2 and 19 give an
											// enemy. Once hasHostage is set, 0 and 7-18 also
											// become enemies.
											personType = (byte) Math
													.abs(rnd.nextInt() % 20);

											if (personType == 0 && hasHostage)

												personType = 2;

											if (personType == 5
													|| personType == 6)

												personType = 4;

											if (personType >= 7
													&& personType <= 18
													&& !hasHostage)

												personType = 0;

											else if (personType >= 7 && personType <= 18)

												personType = 2;

											if (personType == 0 && !hasHostage)

												hasHostage = true;

											else if (personType == 3)

												personType = 4;

											else if (personType >= 19
													|| personType == 1)

												personType = 2;

											if (personType == 4
													|| personType == 0)

												needSpawn = true;
										}
									}

									// In the final stage the first person created is forced to
									// style 5, and every other window's person is dropped, so only
									// one final target exists. Openings made while it is shown
									// stay empty and close after 25 frames.
									if (!finalTargetShown)
									{

										if (finalStage)
										{

											g.setColor(0xff0000);

											personType = 5;

											finalTargetShown = true;

											for (int inner = 0; inner < 9; inner++)
											{

												if (inner != pickIndex)

													windows[inner] = null;
											}
										}

										// occupied must be true before applyPreset runs, and
										// ageTimer restarts at 0 for this person.
										windows[pickIndex] = new Pedestrian(this,
												pickIndex, false, personType);

										ageTimer[pickIndex] = 0;

										occupied[pickIndex] = true;

										windows[pickIndex].applyPreset(pickIndex);
									}
								}
							}
						}
					}

				} catch (Exception e)
				{

					System.out.println("Exception in bolwindowRandom " + e);
				}

				for (i = 0; i < 9; i++)
				{
					g.setColor(0x000000);

					if (level >= 5)
					{

						if (i == 0)

							winHeight = 63;

						else if (i <= 2)

							winHeight = 61;

						else

							winHeight = 44;
					}

					g.fillRect(baseLeftX[level - 1][i], rowY[level - 1][i], 43,
							winHeight);
				}

				try
				{

					// On levels 5-6 the bottom row's people are drawn 30 px tall instead of 20.
					for (i = 0; i < 9; i++)
					{

						if (windows[i] != null && exposed[i] && occupied[i])
						{

							ageTimer[i]++;

							if (level >= 5)
							{

								if (i <= 2)

									windows[i].draw(g, 14, 30);

								else

									windows[i].draw(g, 14, 20);

							} else

								windows[i].draw(g, 14, 20);

							// Damage is checked only on the frame whose age exactly equals the
							// limit, so each enemy hurts at most once, and not at all if armour or
							// a hit flash is active on that frame. For example, on level 4 an
							// enemy costs 5 health at age 45.
							if (!finalStage
									&& ageTimer[i] == timeLimits[level - 1]
									&& !bonusActive && !healthFlashing)
							{

								if (windows[i].style == 2)
								{

									health -= 5;

									healthFlashing = true;

									healthFlash = 0;
								}

							} else if (finalStage && ageTimer[i] == 10
									&& !bonusActive && !healthFlashing)
							{

								health -= 6;

								healthFlashing = true;

								healthFlash = 0;
							}

							// People the player did not shoot leave on their own: enemies when
							// their age reaches 60 and every other style at 40.
							if (windows[i].style != 2
									&& ageTimer[i] == 40
									&& !windows[i].shot)
							{

								if (!closing[i])
								{

									closing[i] = true;

									stateTimer[i] = 0;

									slide = 0;
								}

								if (opening[i])

									opening[i] = false;

							} else if (windows[i].style == 2
									&& ageTimer[i] == 60
									&& !windows[i].shot)
							{

								if (!closing[i])
								{

									closing[i] = true;

									stateTimer[i] = 0;

									slide = 0;
								}

								if (opening[i])

									opening[i] = false;
							}
						}
					}

				} catch (Exception e)
				{

					System.out.println("Exception in drawing people " + e);
				}

				// A pending bonus waits 50 frames and is then closed away unclaimed.
				if (targetPending && !bonusDone[targetWindow])
				{

					windowTimers[targetWindow]++;

					if (windowTimers[targetWindow] >= 50)
					{

						targetPending = false;

						closing[targetWindow] = true;

						opening[targetWindow] = false;

						stateTimer[targetWindow] = 0;

						windowTimers[targetWindow] = 0;
					}

					// Each bonus type is drawn from its own frame of bonusImage: at x 0 (10x15), x
					// 10 (13x13, shifted 2 px left) and x 23 (11x12).
					if (bonusType == 0)

						drawSprite(g, targetX[level - 1][targetWindow],
								bonusImage, targetX[level - 1][targetWindow],
								targetY[level - 1][targetWindow], 10, 15, 0, 0,
								Graphics.TOP | Graphics.LEFT);

					else if (bonusType == 1)

						drawSprite(g,
								targetX[level - 1][targetWindow] - 2,
								bonusImage,
								targetX[level - 1][targetWindow] - 2,
								targetY[level - 1][targetWindow], 13, 13, 10, 0,
								Graphics.TOP | Graphics.LEFT);

					else if (bonusType == 2)

						drawSprite(g, targetX[level - 1][targetWindow],
								bonusImage, targetX[level - 1][targetWindow],
								targetY[level - 1][targetWindow], 11, 12, 23, 0,
								Graphics.TOP | Graphics.LEFT);

				} else if (bonusDone[targetWindow])
				{

					bonusDone[targetWindow] = false;

					stateTimer[targetWindow] = 0;

					closing[targetWindow] = true;

					opening[targetWindow] = false;

					targetPending = false;
				}

				try
				{

					for (i = 0; i < 9; i++)
					{

						if (level >= 5)
						{

							if (i == 0)

								winHeight = 63;

							else if (i <= 2)

								winHeight = 61;

							else

								winHeight = 44;
						}

						// In the final stage a window that opened with no person closes after 25
						// idle frames.
						if (exposed[i] && !opening[i] && !closing[i]
								&& finalStage && windows[i] == null)
						{

							stateTimer[i]++;

							if (stateTimer[i] >= 25)
							{

								closing[i] = true;

								stateTimer[i] = 0;

							}
						}

						// Opening moves for three frames (stateTimer 0, 1 and 2) and stops at 3.
						// Each move shifts the left panel 5 px left, the right panel 5 px right
						// and narrows both panels by 5, so for window 0 on level 1 leftX goes from
						// 20 to 5 and offsetY from 25 to 10.
						if (opening[i])
						{

							exposed[i] = true;
							if (stateTimer[i] >= 3)
							{

								opening[i] = false;

								stateTimer[i] = 0;

							} else
							{
								stateTimer[i]++;

								rightX[level - 1][i] += 5;

								leftX[level - 1][i] -= 5;

								offsetY[i] -= 5;

								baseRightX[level - 1][i] += 5;

							}

							drawSprite(g, baseLeftX[level - 1][i], windowImage,
									leftX[level - 1][i], rowY[level - 1][i],
									offsetY[i], winHeight,
									leftDoorFrameX[level - 1][i],
									doorFrameY[level - 1][i],
									Graphics.TOP | Graphics.LEFT);

							drawSprite(g, baseRightX[level - 1][i], windowImage,
									rightX[level - 1][i], rowY[level - 1][i],
									offsetY[i], winHeight,
									rightDoorFrameX[level - 1][i],
									doorFrameY[level - 1][i],
									Graphics.TOP | Graphics.LEFT);

						} else if (closing[i])
						{

							// Closing counts first, so it moves on steps 1 to 3 and finishes on
							// step 4; its three moves exactly undo the three opening moves,
							// leaving the window in the shut layout.
							stateTimer[i]++;

							if (stateTimer[i] > 3)
							{

								// When the style-0 person's window closes, level 6 may pick style
								// 0 again.
								if (windows[i] != null
										&& windows[i].style == 0
										&& hasHostage)

									hasHostage = false;

								opening[i] = false;

								closing[i] = false;

								exposed[i] = false;

								stateTimer[i] = 0;

								occupied[i] = false;

								windows[i] = null;

								// Every completed close clears the window and starts its respawn
								// cooldown.
								justCleared[i] = true;

								activeCount--;
								if (finalTargetShown)

									finalTargetShown = false;

								// In the final stage, once nothing is open, a spawn request brings
								// up the next final target.
								if (finalStage && activeCount < 1)

									needSpawn = true;
							} else
							{

								leftX[level - 1][i] += 5;

								rightX[level - 1][i] -= 5;

								offsetY[i] += 5;

								baseRightX[level - 1][i] -= 5;
							}

							drawSprite(g, baseRightX[level - 1][i], windowImage,
									rightX[level - 1][i], rowY[level - 1][i],
									offsetY[i], winHeight,
									rightDoorFrameX[level - 1][i],
									doorFrameY[level - 1][i],
									Graphics.TOP | Graphics.LEFT);

							drawSprite(g, baseLeftX[level - 1][i], windowImage,
									leftX[level - 1][i], rowY[level - 1][i],
									offsetY[i], winHeight,
									leftDoorFrameX[level - 1][i],
									doorFrameY[level - 1][i],
									Graphics.TOP | Graphics.LEFT);

						} else if (!closing[i] && !opening[i])
						{
							drawSprite(g, rightX[level - 1][i], windowImage,
									rightX[level - 1][i], rowY[level - 1][i],
									offsetY[i], winHeight,
									rightDoorFrameX[level - 1][i],
									doorFrameY[level - 1][i],
									Graphics.TOP | Graphics.LEFT);

							drawSprite(g, baseLeftX[level - 1][i], windowImage,
									leftX[level - 1][i], rowY[level - 1][i],
									offsetY[i], winHeight,
									leftDoorFrameX[level - 1][i],
									doorFrameY[level - 1][i],
									Graphics.TOP | Graphics.LEFT);
						}

						// The cooldown length is 100 - 10(level - 2) frames: 100 on level 2 and 60
						// on level 6. After it, the window asks for a spawn unless the final stage
						// is on.
						if (justCleared[i] && level >= 2)
						{

							cooldown[i]++;
							if (cooldown[i] >= 100 - ((level - 2) * 10))
							{

								justCleared[i] = false;
								cooldown[i] = 0;
								if (!finalStage)

									needSpawn = true;
							}
						}
					}

					// The top row is covered again on level 1 because the door drawing above
					// painted over it.
					if (level == 1)
					{
						g.setClip(0, 35, 240, 57);

						g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);

						g.setClip(0, 0, 240, 320);
					}

				} catch (Exception e)
				{

					System.out.println("Exception in drawing windows " + e);
				}

				// The vehicle drives while its window is shut, until x reaches 7 +
				// 83·vehicleWindow - 20·vehicleSide; for example, window 1 with the carrier stops
				// at 90.
				if (vehicleState == 1 && !exposed[vehicleWindow])
				{

					if (vehicleDirection == 0
							&& vehicleX > (7 + 83 * vehicleWindow)
									- vehicleSide * 20)
					{

						vehicleX -= 4;

						vehicleTick++;

					} else if (vehicleDirection == 1
							&& vehicleX < (7 + 83 * vehicleWindow)
									- vehicleSide * 20)
					{

						vehicleX += 4;

						vehicleTick++;

					} else if (windows[vehicleWindow] != null)
					{

						// The passenger rises 2 px per frame until it is 20 px above the vehicle's
						// top. Unless it is shot by age 60, it then sinks back in, and once it is
						// level with the vehicle the vehicle starts to leave.
						if (occupied[vehicleWindow])
						{

							ageTimer[vehicleWindow]++;

							if (ageTimer[vehicleWindow] >= 60
									&& !windows[vehicleWindow].shot)
							{

								windows[vehicleWindow].posY += 2;

								if (windows[vehicleWindow].posY >= vehicleY)
								{

									rnd = null;

									rnd = new Random();

									vehicleState = 2;
								}
							}

							if (windows[vehicleWindow].posY > vehicleY - 20
									&& ageTimer[vehicleWindow] < 60)

								windows[vehicleWindow].posY -= 2;

							windows[vehicleWindow].draw(g, 14, 20);

							// The passenger hurts the player by the same rules as people in
							// windows.
							if (!finalStage
									&& ageTimer[vehicleWindow] == timeLimits[level - 1]
									&& !bonusActive && !healthFlashing)
							{

								if (windows[vehicleWindow].style == 2)
								{

									health -= 5;

									healthFlashing = true;

									healthFlash = 0;
								}

							} else if (finalStage
									&& ageTimer[vehicleWindow] == 10
									&& !bonusActive && !healthFlashing)
							{

								health -= 6;

								healthFlashing = true;

								healthFlash = 0;
							}
						}

					} else
					{

						if (finalStage)

							personType = 5;

						else

							personType = 2;

						windows[vehicleWindow] = new Pedestrian(this,
								vehicleWindow, false, personType);

						ageTimer[vehicleWindow] = 0;

						occupied[vehicleWindow] = true;

						windows[vehicleWindow].applyPreset(vehicleWindow);
					}

					// The second vehicle shows sheet frame x 0 on ticks divisible by 4 and frame x
					// 100 on the other ticks.
					if (vehicleSide == 0)

						g.drawImage(carrierImage, vehicleX, vehicleY,
								Graphics.TOP | Graphics.LEFT);

					else if (vehicleTick % 4 == 0)

						drawSprite(g, vehicleX, vehicleImage, vehicleX,
								vehicleY, 100, 32, 0, 0, Graphics.TOP
										| Graphics.LEFT);

					else

						drawSprite(g, vehicleX, vehicleImage, vehicleX,
								vehicleY, 100, 32, 100, 0, Graphics.TOP
										| Graphics.LEFT);

				} else if (vehicleState == 2)
				{

					// A vehicle leaving to the left carries its passenger 5 px per frame; one
					// leaving to the right moves its passenger to x 1000, off screen. When it is
					// off screen, the slot is freed and a new spawn is requested.
					if (vehicleDirection == 0
							&& vehicleX > -(carrierImage.getWidth() - 10 + vehicleSide
									* 30))
					{

						vehicleX -= 4;

						vehicleTick++;

						windows[vehicleWindow].posX -= 5;

					} else if (vehicleDirection == 1 && vehicleX < 250)
					{

						vehicleX += 4;

						vehicleTick++;

						windows[vehicleWindow].posX = 1000;

					} else
					{

						vehicleState = 0;

						windows[vehicleWindow] = null;

						occupied[vehicleWindow] = false;

						vehicleTick = 0;

						if (!finalStage)

							needSpawn = true;
					}

					/*Draw Carrier*/

					if (vehicleSide == 0)

						g.drawImage(carrierImage, vehicleX, vehicleY,
								Graphics.TOP | Graphics.LEFT);

					else if (vehicleTick % 4 == 0)

						drawSprite(g, vehicleX, vehicleImage, vehicleX,
								vehicleY, 100, 32, 0, 0, Graphics.TOP
										| Graphics.LEFT);

					else

						drawSprite(g, vehicleX, vehicleImage, vehicleX,
								vehicleY, 100, 32, 100, 0, Graphics.TOP
										| Graphics.LEFT);
				}

				// After a hit, healthFlash steps 1 to 5 on frames with no shot: frames 1 and 3
				// shift the gun 5 px and frames 2 and 4 put it back, and at 5 the flash ends and
				// damage can land again.
				if (!fired)
				{

					if (healthFlashing)
					{

						healthFlash++;

						if (healthFlash == 1 || healthFlash == 3)

							gunRecoil = 5;

						else if (healthFlash == 2 || healthFlash == 4)

							gunRecoil = 0;

						else if (healthFlash >= 5)

							healthFlashing = false;
					}

					g.setClip(194 - gunRecoil, 275, 52, 64);

					g.drawImage(gunImage, 194 - gunRecoil, 275, Graphics.TOP
							| Graphics.LEFT);

					g.setClip(0, 0, 240, 320);

				} else
				{

					// One round is spent per render that follows a shot. The gun is drawn from its
					// second sheet frame, with the muzzle flash over it.
					ammo--;

					g.setClip(194, 275, 52, 64);

					g.drawImage(gunImage, 194 - 52, 275, Graphics.TOP
							| Graphics.LEFT);

					g.setClip(0, 0, 240, 320);

					g.drawImage(fireImage, 186, 276, Graphics.TOP | Graphics.LEFT);

					fired = false;
				}

				// The banner moves down 2 px per frame to y 16, which takes 8 frames, and holds
				// until its timer reaches 40. It then moves up 2 px per frame and is reset once it
				// reaches -50, 33 frames later.
				if (civilianBanner)
				{

					civilianBannerTimer++;

					g.setColor(0x000000);

					g.fillRect(0, bannerY, 240, 40);

					g.setColor(0xffffff);

					g.drawRect(0, bannerY, 239, 40);

					if (bannerY < 15 && civilianBannerTimer < 25)

						bannerY += 2;

					if (civilianBannerTimer >= 40)
					{

						bannerY -= 2;

						if (bannerY <= -50)
						{

							civilianBanner = false;

							civilianBannerTimer = 0;

							bannerY = 0;
						}
					}

					GameCanvas.fonts[2].drawText(g, "Dont shoot too many civilians",
							120, bannerY + 20, Graphics.TOP | Graphics.HCENTER, true);
				}

				if (troopBanner)
				{

					troopBannerTimer++;

					g.setColor(0x000000);

					g.fillRect(0, troopBannerY, 240, 40);

					g.setColor(0xffffff);

					g.drawRect(0, troopBannerY, 239, 40);

					if (troopBannerY < 15 && troopBannerTimer < 25)

						troopBannerY += 2;

					if (troopBannerTimer >= 40)
					{

						troopBannerY -= 2;

						if (troopBannerY <= -50)
						{

							troopBanner = false;

							troopBannerTimer = 0;

							troopBannerY = 0;
						}
					}

					GameCanvas.fonts[2].drawText(g, "Dont shoot your own Troops", 120,
							troopBannerY + 20, Graphics.TOP | Graphics.HCENTER, true);
				}

				g.drawImage(overlayImage, 0, 0, Graphics.TOP | Graphics.LEFT);

				g.setColor(0x000000);

				g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
						Font.SIZE_SMALL));

				g.drawString(killCount + "", 38, 0, Graphics.TOP
						| Graphics.LEFT);

				for (int i1 = 0; i1 < ammo; i1++)

					g.drawImage(bulletImage, 2 + (i1 * bulletImage.getWidth()),
							320, Graphics.BOTTOM | Graphics.LEFT);

				g.setColor(0x000000);
				// The health bar is clipped to `health` pixels wide, so 49 health shows 49 of its
				// 54 px over the black backing.
				g.fillRect(117, 16, 54, 11);

				if (healthFlashing)
				{

					if (frame % 2 == 0)
					{

						g.setClip(117, 16, 54 - (54 - health), 11);

						g.drawImage(healthImage, 117, 16, Graphics.TOP
								| Graphics.LEFT);
					}

				} else
				{

					g.setClip(117, 16, 54 - (54 - health), 11);

					g.drawImage(healthImage, 117, 16, Graphics.TOP
							| Graphics.LEFT);
				}

				g.setClip(0, 0, 240, 320);

				// The low-ammo warning shows at 3 rounds or fewer, skipping every fourth frame so
				// it blinks.
				if (ammo <= 3 && !sliding && frame % 4 != 0)

					g.drawImage(warningImage, 120, 103, Graphics.TOP
							| Graphics.HCENTER);

				// The armour bar loses 1 px every 4 frames, so armour lasts 50 × 4 = 200 frames.
				if (bonusActive)
				{

					if (frame % 4 == 0)

						blueBarX++;

					g.setColor(0x0000ff);

					g.fillRect(50 + blueBarX, 18, 52 - blueBarX, 9);

					g.setColor(0x000000);

					g.drawRect(49 + blueBarX, 17, 53 - blueBarX, 10);

					if (blueBarX >= 50)
					{

						blueBarX = 0;

						bonusActive = false;
					}
				}

				if (killCount >= killQuota[level - 1])
				{

					// On levels 4-6, meeting the quota starts the final stage once no vehicle is
					// out, and only windows that are fully open and still are closed.
					if (level >= 4 && !finalStage && vehicleState == 0)
					{

						finalStage = true;

						System.out.println("inside showco true");

						g.setColor(0xff0000);

						for (int inner = 0; inner < 9; inner++)
						{

							if (exposed[inner] && stateTimer[inner] == 0
									&& !closing[inner] && !opening[inner])
							{

								closing[inner] = true;

								stateTimer[inner] = 0;

								exposed[inner] = false;

								slide = 0;

							}
						}

						if (activeCount == 0)

							needSpawn = true;

					} else if (level < 4 && !sliding)
					{

						sliding = true;

						shotCount = 0;

						finalStage = false;

						slide = -160;

						timer = 320;
					}
				}

				// On levels 4-5, five hits on final targets end the level through the same
				// transition; level 6 ends differently below.
				if (finalStage && shotCount >= 5 && level <= 5)
				{

					sliding = true;

					shotCount = 0;

					finalStage = false;

					slide = -160;

					timer = 320;
				}
				// Fully open windows close while the transition runs. The top panel moves down
				// from -160 and the bottom one up from 320, 8 px per frame, and they meet at y 160
				// after 20 frames.
				if (sliding)
				{

					for (int inner = 0; inner < 9; inner++)
					{

						if (exposed[inner] && stateTimer[inner] == 0
								&& !closing[inner] && !opening[inner])
						{

							closing[inner] = true;

							stateTimer[inner] = 0;

							exposed[inner] = false;
						}
					}

					slide += 8;

					timer -= 8;

					g.setColor(0x000000);

					g.fillRect(0, slide, 240, 160);

					g.setClip(0, slide, 240, topImage.getHeight());

					g.drawImage(topImage, 0, slide, Graphics.TOP | Graphics.LEFT);

					g.setClip(0, 0, 240, 320);

					g.setColor(0x000000);

					g.fillRect(0, timer, 240, 160);

					g.setClip(0, timer + 108, 240, bottomImage.getHeight());

					g.drawImage(bottomImage, 0, timer + 48, Graphics.TOP
							| Graphics.LEFT);

					g.setClip(0, 0, 240, 320);

					// When the panels meet, the next level's briefing opens and 10 points are
					// added.
					if (slide >= 0)
					{

						level++;

						setState(5);

						sliding = false;

						shotCount = 0;

						score += 10;

						slide = 0;

						timer = 0;
					}

				}

				// These checks run in order, so when several hold on one frame the last matching
				// endCode is the one shown.
				if (health <= 0)
				{

					endCode = 1;

					setState(6);
				}

				if (level >= 2 && civilianKills >= 5)
				{

					endCode = 2;

					setState(6);
				}

				if (level >= 4 && troopKills >= 3)
				{

					endCode = 3;

					setState(6);
				}

				// Level 6 has no transition: its fifth hit on a final target ends the mission as a
				// success.
				if (level == 6 && endCode == 0 && shotCount >= 5)
				{

					endCode = 5;

					setState(6);
				}
			default:
			}
			break;

		case 4:

			g.setColor(0x000000);

			g.fillRect(0, 0, 240, 320);

			g.drawImage(MenuScreen.paletteImage, 0, 0,
					Graphics.TOP | Graphics.LEFT);

			g.setColor(0x52575A);

			g.drawLine(90, 0, 90, 320);

			g.drawLine(95, 0, 95, 320);

			g.drawLine(120, 0, 120, 320);

			g.drawLine(181, 0, 181, 217);

			g.drawImage(MenuScreen.cornerImage, 240, 320,
					Graphics.RIGHT | Graphics.BOTTOM);

			g.drawLine(220, 0, 220, 255);

			g.drawLine(126, 0, 126, 320);

			g.drawLine(0, 190, 240, 190);

			g.drawLine(0, 208, 240, 208);

			g.drawLine(0, 210, 240, 210);

			// The pause menu reuses the mission-select row art, sized to the four pause items.
			for (int p = 0; p < menuItems.length; p++)
			{

				g.setClip(0, 50 + (25 * p), 156, 22);

				g.drawImage(MenuScreen.menuObjImage, 0, 50 + (25 * p),
						Graphics.TOP | Graphics.LEFT);

				g.setClip(0, 0, 240, 320);

			}

			for (int p = 0; p < menuItems.length; p++)
			{

				for (int outer = 0; outer < menuItems.length; outer++)
				{

					g.setClip(156 + (32 * outer), 50 + (25 * p), 32, 18);

					g
							.drawImage(MenuScreen.menuObjImage, 73 + (32 * outer),
									9 + (25 * p), Graphics.TOP | Graphics.LEFT);

					g.setClip(0, 0, 240, 320);
				}
			}

			MenuScreen.drawMenuItems(g, menuItems, MenuScreen.selectedItem, 78,
					50, Graphics.TOP | Graphics.HCENTER);
			break;

		case 5:

			// The backdrop is dropped here; reset() loads the right one when play starts.
			backgroundImage = null;

			g.setColor(0x000000);

			g.fillRect(0, 0, 240, 320);

			g.drawImage(topImage, 0, 0, Graphics.TOP | Graphics.LEFT);

			g.drawImage(bottomImage, 0, 305, Graphics.BOTTOM | Graphics.LEFT);

			if (level == 1)
			{

				GameCanvas.fonts[2].drawText(g, "An enemy rearguard is ", 7, 20, Graphics.TOP | Graphics.LEFT,
						true);

				GameCanvas.fonts[2].drawText(g, "holding up the advance in", 7, 35, Graphics.TOP | Graphics.LEFT,
						true);

				GameCanvas.fonts[2].drawText(g, "the city! Move in and secure", 7, 50,
						Graphics.TOP | Graphics.LEFT, true);

				GameCanvas.fonts[2].drawText(g, "the building!", 7, 65, Graphics.TOP | Graphics.LEFT, true);

				GameCanvas.fonts[2].drawText(g, "Yes Sir!", 120, 270, Graphics.TOP | Graphics.HCENTER, true);

			} else if (level == 2)
			{

				GameCanvas.fonts[2].drawText(g, "An enemy force is ", 7, 5, Graphics.TOP | Graphics.LEFT, true);

				GameCanvas.fonts[2].drawText(g, "holding a crucial area in", 7, 20, Graphics.TOP | Graphics.LEFT,
						true);

				GameCanvas.fonts[2].drawText(g, "Urban Sector 545! Get'em!", 7, 35, Graphics.TOP | Graphics.LEFT,
						true);

				GameCanvas.fonts[2].drawText(g, "But don't shoot too many", 7, 50, Graphics.TOP | Graphics.LEFT,
						true);

				GameCanvas.fonts[2].drawText(g, "civilians or the whole sector", 7,
						65, Graphics.TOP | Graphics.LEFT, true);

				GameCanvas.fonts[2].drawText(g, "will rise up against you!", 7, 80, Graphics.TOP | Graphics.LEFT,
						true);

				// Each briefing shows a 14x30 cut of a sheet beside its caption. Here it is taken
				// from soldierImage x 14; level 3 uses bonusImage x 23, the armour frame, level 4
				// soldierImage x 56 and level 6 soldierImage x 0.
				g.setClip(88, 130, 14, 30);

				g.drawImage(soldierImage, 74, 130, Graphics.TOP | Graphics.LEFT);

				g.setClip(0, 0, 240, 320);

				GameCanvas.fonts[2].drawText(g, "Civilians ", 135, 145, Graphics.TOP | Graphics.HCENTER, true);

				GameCanvas.fonts[2].drawText(g, "Urban wars were always a", 60, 265,
						Graphics.TOP | Graphics.LEFT, true);

				GameCanvas.fonts[2].drawText(g, "dirty business! Will do, sir!", 60,
						280, Graphics.TOP | Graphics.LEFT, true);

			} else if (level == 3)
			{

				GameCanvas.fonts[2].drawText(g, "The enemy are holding a", 7, 15, Graphics.TOP | Graphics.LEFT,
						true);

				GameCanvas.fonts[2].drawText(g, "junction at Urban Sector 48R", 7, 30,
						Graphics.TOP | Graphics.LEFT, true);

				GameCanvas.fonts[2].drawText(g, "Secure it to disrupt their", 7, 45, Graphics.TOP | Graphics.LEFT,
						true);

				GameCanvas.fonts[2].drawText(g, "field operations! Shoot", 7, 60, Graphics.TOP | Graphics.LEFT,
						true);

				GameCanvas.fonts[2].drawText(g, "Delta Armour for invincibility.", 7,
						75, Graphics.TOP | Graphics.LEFT, true);

				g.setClip(80, 140, 14, 30);

				g.drawImage(bonusImage, 57, 140, Graphics.TOP | Graphics.LEFT);

				g.setClip(0, 0, 240, 320);

				GameCanvas.fonts[2].drawText(g, "Delta Armour", 138, 145, Graphics.TOP | Graphics.HCENTER, true);

				GameCanvas.fonts[2].drawText(g, "Yes sir! I'm gonna need", 60, 265, Graphics.TOP | Graphics.LEFT,
						true);

				GameCanvas.fonts[2].drawText(g, "all the armour I can get!", 60, 280,
						Graphics.TOP | Graphics.LEFT, true);

			} else if (level == 4)
			{

				GameCanvas.fonts[2].drawText(g, "The enemy are holding", 7, 5, Graphics.TOP | Graphics.LEFT, true);

				GameCanvas.fonts[2].drawText(g, "position in Urban Sector 507", 7, 20,
						Graphics.TOP | Graphics.LEFT, true);

				GameCanvas.fonts[2].drawText(g, "and are preparing to attack", 7, 35,
						Graphics.TOP | Graphics.LEFT, true);

				GameCanvas.fonts[2].drawText(g, "our armies! Neutralise them!", 7, 50,
						Graphics.TOP | Graphics.LEFT, true);

				GameCanvas.fonts[2].drawText(g, "Our own troops are in the", 7, 65, Graphics.TOP | Graphics.LEFT,
						true);

				GameCanvas.fonts[2].drawText(g, "building. Don't shoot them!", 7, 80,
						Graphics.TOP | Graphics.LEFT, true);

				g.setClip(80, 130, 14, 30);

				g.drawImage(soldierImage, 24, 130, Graphics.TOP | Graphics.LEFT);

				g.setClip(0, 0, 240, 320);

				GameCanvas.fonts[2].drawText(g, "Your Own Soldier", 150, 145, Graphics.TOP | Graphics.HCENTER, true);

				GameCanvas.fonts[2].drawText(g, "Yes sir! Over and out!", 60, 270, Graphics.TOP | Graphics.LEFT,
						true);

			} else if (level == 5)
			{

				GameCanvas.fonts[2].drawText(g, "Cover the attack on the", 7, 20, Graphics.TOP | Graphics.LEFT,
						true);

				GameCanvas.fonts[2].drawText(g, "enemy's position in Urban", 7, 35, Graphics.TOP | Graphics.LEFT,
						true);

				GameCanvas.fonts[2].drawText(g, "Sector 51! This battle is", 7, 50, Graphics.TOP | Graphics.LEFT,
						true);

				GameCanvas.fonts[2].drawText(g, "crucial to our victory!", 7, 65, Graphics.TOP | Graphics.LEFT,
						true);

				GameCanvas.fonts[2].drawText(g, "This is going to be one of the", 60,
						265, Graphics.TOP | Graphics.LEFT, true);

				GameCanvas.fonts[2].drawText(g, "bloodiest urban battles!", 60, 280,
						Graphics.TOP | Graphics.LEFT, true);

			} else if (level == 6)
			{

				GameCanvas.fonts[2].drawText(g, "One of our Generals is being", 7, 20,
						Graphics.TOP | Graphics.LEFT, true);

				GameCanvas.fonts[2].drawText(g, "held captive by enemy forces!", 7, 35,
						Graphics.TOP | Graphics.LEFT, true);

				GameCanvas.fonts[2].drawText(g, "Cover the rescue operation...", 7, 50,
						Graphics.TOP | Graphics.LEFT, true);

				GameCanvas.fonts[2].drawText(g, "and don't shoot the General!", 7, 65,
						Graphics.TOP | Graphics.LEFT, true);

				g.setClip(88, 130, 14, 30);

				g.drawImage(soldierImage, 88, 130, Graphics.TOP | Graphics.LEFT);

				g.setClip(0, 0, 240, 320);

				GameCanvas.fonts[2].drawText(g, "The General", 150, 145, Graphics.TOP | Graphics.HCENTER, true);

				GameCanvas.fonts[2].drawText(g, "Yes sir! I'll make sure the", 60, 265,
						Graphics.TOP | Graphics.LEFT, true);

				GameCanvas.fonts[2].drawText(g, "General gets out safely!", 60, 280,
						Graphics.TOP | Graphics.LEFT, true);
			}

			GameCanvas.fonts[2].drawText(g, "PRESS JOYSTICK", 120, 320, Graphics.BOTTOM | Graphics.HCENTER, true);
			break;

		case 6:

			backgroundImage = null;

			g.setColor(0x000000);

			g.fillRect(0, 0, 240, 320);

			g.drawImage(topImage, 0, 0, Graphics.TOP | Graphics.LEFT);

			if (endCode == 1)
			{

				GameCanvas.fonts[2].drawText(g, "KIA. It's all over! The enemy", 7, 40,
						Graphics.TOP | Graphics.LEFT, true);

				GameCanvas.fonts[2].drawText(g, "forces are unstoppable now!", 7, 55,
						Graphics.TOP | Graphics.LEFT, true);

			} else if (endCode == 2)
			{

				GameCanvas.fonts[2].drawText(g, "You killed too many civilians!", 7, 20,
						Graphics.TOP | Graphics.LEFT, true);

				GameCanvas.fonts[2].drawText(g, "They've gone over to the", 7, 35, Graphics.TOP | Graphics.LEFT,
						true);

				GameCanvas.fonts[2].drawText(g, "enemy. Prepare to retreat! It", 7, 50,
						Graphics.TOP | Graphics.LEFT, true);

				GameCanvas.fonts[2].drawText(g, "looks like we need someone better", 7,
						65, Graphics.TOP | Graphics.LEFT, true);

				GameCanvas.fonts[2].drawText(g, "for this mission!", 7, 80, Graphics.TOP | Graphics.LEFT, true);

			} else if (endCode == 3)
			{

				GameCanvas.fonts[2].drawText(g, "You killed many of your own", 7, 40,
						Graphics.TOP | Graphics.LEFT, true);

				GameCanvas.fonts[2].drawText(g, "troops! They shot you down", 7, 55,
						Graphics.TOP | Graphics.LEFT, true);

				GameCanvas.fonts[2].drawText(g, "without mercy!", 7, 70, Graphics.TOP | Graphics.LEFT, true);

			} else if (endCode == 4)
			{

				GameCanvas.fonts[2].drawText(g, "Mission failed! You've shot the", 7,
						35, Graphics.TOP | Graphics.LEFT, true);

				GameCanvas.fonts[2].drawText(g, "General down! You just", 7, 50, Graphics.TOP | Graphics.LEFT,
						true);

				GameCanvas.fonts[2].drawText(g, "destroyed our last chance to win", 7,
						65, Graphics.TOP | Graphics.LEFT, true);

				GameCanvas.fonts[2].drawText(g, "this war!", 7, 80, Graphics.TOP | Graphics.LEFT, true);

			} else if (endCode == 5)
			{

				GameCanvas.fonts[2].drawText(g, "Well done soldier! The enemy", 7, 20,
						Graphics.TOP | Graphics.LEFT, true);

				GameCanvas.fonts[2].drawText(g, "never knew what hit them!Your", 7, 35,
						Graphics.TOP | Graphics.LEFT, true);

				GameCanvas.fonts[2].drawText(g, "raids have paved the way to", 7, 50,
						Graphics.TOP | Graphics.LEFT, true);

				GameCanvas.fonts[2].drawText(g, "victory! The enemy will soon be", 7,
						65, Graphics.TOP | Graphics.LEFT, true);

				GameCanvas.fonts[2].drawText(g, "defeated.Over and out!", 7, 80, Graphics.TOP | Graphics.LEFT, true);

			}

			// Only endCode 5 counts as a success.
			if (endCode != 5)

				GameCanvas.fonts[2].drawText(g, "MISSION UNSUCCESSFUL", 120, 150, Graphics.TOP | Graphics.HCENTER,
						true);

			else

				GameCanvas.fonts[2].drawText(g, "MISSION SUCCESSFUL", 120, 150, Graphics.TOP | Graphics.HCENTER,
						true);

			GameCanvas.fonts[2].drawText(g, "SCORE : " + score, 120, 175, Graphics.TOP | Graphics.HCENTER, true);

			GameCanvas.fonts[2].drawText(g, "PRESS JOYSTICK", 120, 320, Graphics.BOTTOM | Graphics.HCENTER, true);
			break;

		case 7:

			g.setColor(0x000000);
			g.fillRect(0, 0, 240, 320);

			g.drawImage(MenuScreen.paletteImage, 0, 0,
					Graphics.TOP | Graphics.LEFT);

			g.drawImage(MenuScreen.cornerImage, 0, 320,
					Graphics.LEFT | Graphics.BOTTOM);

			break;

		case 8:

			// Shows the victory picture that setState(8) loaded into backgroundImage.
			g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);

			GameCanvas.fonts[2].drawText(g, "PRESS JOYSTICK", 120, 320, Graphics.BOTTOM | Graphics.HCENTER, true);

			break;

		case 10:

			// The picture is skipped on frames divisible by 7, so it blinks.
			if (frame % 7 != 0)

				g.drawImage(MenuScreen.spareImage, 120, 317, Graphics.BOTTOM
						| Graphics.HCENTER);

			break;
		}
	}

	// Draws the clipWidth x clipHeight region at (frameX, frameY) of a sprite sheet
	public final void drawSprite(Graphics g, int clipX, Image spriteImage,
			int spriteX, int spriteY, int clipWidth, int clipHeight, int frameX,
			int frameY, int align)
	{

		try
		{

			// The clip starts at clipX, which can differ from spriteX: a left door panel clips at
			// its fixed window edge while its picture moves left, so it looks as if it slides out
			// of sight. For example, after one opening step window 0 clips at x 20 with width 20
			// while its panel picture is drawn at x 15.
			g.setClip(clipX, spriteY, clipWidth, clipHeight);

			g.drawImage(spriteImage, spriteX - frameX, spriteY - frameY, align);

			g.setClip(0, 0, 240, 320);

		} catch (Exception e)
		{

			// A drawing failure is printed, and the full-screen clip reset above is skipped for
			// that call.
			System.out.println("inside drawSprite");
		}
	}

	/**
	 * Enters a state and does its entry work: it sets up the wrap buffers for briefing and outcome
	 * text, resets the pause-menu selection, and loads the bullet or victory images.
	 */
	public final void setState(int s)
	{
		switch (s)
		{
		case 0:

			state = 0;

			// Start x and strip offset for the loading animation.
			vehicleX = 240;

			vehicleY = 0;

			break;

		case 1:
			state = 1;
			break;

		case 2:

			state = 2;
			break;

		case 3:

			state = 3;

			try
			{

				// A failed load is swallowed and keeps the previous image.
				bulletImage = Image.createImage("/game/bullet.png");

			} catch (Exception e)
			{

			}
			break;

		case 4:

			MenuScreen.frameCount = 0;

			MenuScreen.selectedItem = 0;

			// Item i is placed at x -(20 + 120i), left of the screen.
			for (int i = 0; i < MenuScreen.itemX.length; i++)

				MenuScreen.itemX[i] = -(20 + i * 120);

			state = 4;
			break;

		case 5:

			// The briefing is wrapped at width 130 for MenuScreen and split into lines at width
			// 200.
			MenuScreen.wrapText(briefings[level - 1], 130);

			MenuScreen.wrappedBytes = GameCanvas.fonts[2].encodeText(briefings[level - 1]);

			MenuScreen.wrappedLineStarts = GameCanvas.fonts[2].computeLineStarts(
					MenuScreen.wrappedBytes, 200);

			state = 5;
			break;

		case 6:

			// endCode must already be between 1 and 5, because it picks the outcome text here.
			MenuScreen.wrapText(outcomeTexts[endCode - 1], 130);

			MenuScreen.wrappedBytes = GameCanvas.fonts[2]
					.encodeText(outcomeTexts[endCode - 1]);

			MenuScreen.wrappedLineStarts = GameCanvas.fonts[2].computeLineStarts(
					MenuScreen.wrappedBytes, 160);

			continued = false;

			GameCanvas.gameStarted = false;

			state = 6;
			break;

		case 7:
			state = 7;
			break;

		case 8:

			backgroundImage = null;

			try
			{

				// If this load fails, backgroundImage stays null for the victory screen.
				backgroundImage = Image.createImage("/game/victory.png");

			} catch (Exception e)
			{

			}

			state = 8;
			break;

		case 9:
			state = 9;

			break;

		case 10:

			state = 10;

			break;
		}
	}
}
