/*
 * Runs the game's front-end screens as one state machine. setPage switches state and performs the
 * one-time setup a page needs, update reads key bits once per frame to change settings or move
 * between pages, and paint draws whichever page state names. Nearly all state is held in static
 * fields shared with GameCanvas, BattleScene, ScoreTask and the RmsDataStore, which keeps the
 * local top scores, the level and the sound flag. The loading page must come first: update loads
 * game images and font 2 over successive frames, and most later pages draw with
 * GameCanvas.fonts[2] and paletteImage. Text pages paint from the shared wrappedBytes and
 * wrappedLineStarts, which the menu code encodes before it switches to them.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.melrabex.j2me.rms.RmsDataStore;

/**
 * Most fields are static, so every instance shares one page state; the constructor only keeps the
 * canvas and enters the loading page.
 */
public final class MenuScreen {

	/**
	 * Supplies the key bits, sound settings, gameStarted flag and shutdown used by update and
	 * paint.
	 */
	GameCanvas canvas;
	 /**
	  * Opened when the intro page is set up; the top score page, name entry and quitting all read
	  * or write it afterwards.
	  */
	 static RmsDataStore store;
	/* states */
	private static final int	LOAD_PAGE		= 0;
	/**
	 * Page codes held in state, which setPage, update and paint all switch on; no page uses the
	 * code 12.
	 */
	private static final int	INTRO_PAGE		= 1;
	private static final int	MENU_PAGE			= 2;
	private static final int	CONTROLS_PAGE	= 3;
	private static final int	SOUND_PAGE		= 4;
	private static final int	TOPSCORE_PAGE	= 5;
	private static final int	HIGHSCORE_PAGE		= 6;
	private static final int	ABOUT_PAGE		= 7;
	private static final int	ABORT_PAGE		= 8;
	private static final int GAME_PAGE =9;
	private static final int GAMEOVER_PAGE =10;
	private static final int GAMECHKSCORE_PAGE =11;
	private static final int GAMESTORY_PAGE=13;
	/**
	 * Created with 0 on the hall-of-fame page and with 1 on the score submit page.
	 */
	static ScoreTask 	scoreTask;
	
	/**
	 * On the loading page it selects the load step and sets the progress bar width; on other pages
	 * it drives blinking through frameCount%7.
	 */
	static int	frameCount	;
	static int	state;
	/**
	 * Read from the store on the intro page (0 there becomes 1) and written back when the player
	 * quits.
	 */
	static int playerLevel;
	/**
	 * Place the new score takes in the store's table, from findInsertIndex; -1 means it did not
	 * place.
	 */
	static int rankIndex;

	/* resources */

	static Image		loadingImage,introImage,spareImage,arrowDownImage,arrowUpImage;
	// Declaration of all the images used in the menu
	static Image paletteImage;
	static Image cornerImage;
	static Image menuObjImage;

	/**
	 * Downloaded hall-of-fame table of 10 rows, filled by parseScoreTable; "empty" and "--" mark
	 * unused rows.
	 */
	static String names[]={"empty","empty","empty","empty","empty","empty","empty","empty","empty","empty"};
	static String scores[]={"--","--","--","--","--","--","--","--","--","--"};
	/* menu items */
	
	public static 	String menuItems[] = { "START", "CONTROLS", "SOUND", "TOP SCORE", "HALL OF FAME",	"ABOUT", "EXIT" , };
	
	/* elements of the scrolling lists */
	static Vector		lines			= new Vector();

	/**
	 * Sound paths and their MIME types, paired by index.
	 */
	String	soundFiles[]= { "/gunreload.wav", "/gunfire.wav"};
	String	soundTypes[]	= {"audio/x-wav", "audio/x-wav" };
	
	
	
	/* menu item status  */
	static int			selectedItem;

	/* scrolling text variables */
	static Vector		pendingText;
	/**
	 * Visible height of the scrolling area, set by showLines and used by drawLines for clipping
	 * and culling.
	 */
	static int			textHeight;
	/**
	 * Lines are spaced 15 pixels apart, so this is the line count times 15.
	 */
	static int			textTotalHeight;
	/**
	 * 0 shows the first line; negative values move text up. scrollLines keeps it within
	 * [-maxScroll, 0].
	 */
	static int			scrollOffset;
	static int			maxScroll;
	/**
	 * Hall-of-fame flags: scoresReady is set once the user confirms the download notice,
	 * loaderStarted stops a second ScoreTask from starting, and scoresLoaded is set by
	 * parseScoreTable.
	 */
	static boolean scoresReady,loaderStarted;
	static boolean scoresLoaded;
	 /**
	  * Frames shown with the waiting message before the download starts; paint counts it up to 5.
	  */
	 int waitCounter;
	 
	 
	 /**
	  * Score being entered in the table, kept from startNameEntry until the name is confirmed.
	  */
	 static int enteredScore;
		static String enteredName;

		/**
		 * Multi-tap window: each letter key sets it to 20 and paint counts it down on the name
		 * entry page. While it is above 0, another press of the same key replaces the last
		 * character instead of adding one.
		 */
		static int cursorTimer = 20;

		/**
		 * Index 0 to 9 of the character array used by the previous multi-tap press.
		 */
		static int lastKeyIndex;

		/**
		 * Position within that array of the last typed character.
		 */
		static int charIndex = 0;

		/** name currently being typed */
		StringBuffer nameBuffer;

		/**
		 * Measures line widths in wrapText and draws scrolled text on pages other than About.
		 */
		public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

		static {
			// The returned font is not stored.
			Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		}
	/* constructor */

	public MenuScreen(GameCanvas canvas) {
		this.canvas = canvas;
		// Loads loading.png; update then loads game resources one step per frame.
		setPage(LOAD_PAGE);

	}

	
	/**
	 * Sets state and runs the setup for that page. The previous page's image is released by
	 * setting it to null (loadingImage on intro, introImage on menu). Text pages wrap into
	 * pendingText, but the pages painted with drawWrapped read wrappedBytes and wrappedLineStarts,
	 * which update encodes before calling here; only GAMECHKSCORE encodes its own.
	 */
	public final void setPage(int theState) {

		switch (theState) {
			// -- LOAD_PAGE
			case LOAD_PAGE:
			state=LOAD_PAGE;
			try{	
				loadingImage = Image.createImage("/loading.png");
			}
			catch(Exception e){
				System.out.println("Exception during creating loading img "+e);
			}	 
				break;
				
			case INTRO_PAGE:
				state=INTRO_PAGE;
				
				// Restarts the counter that makes the intro prompt blink.
				frameCount = 0;
				loadingImage=null;
				/* load intro images */

				try {
					introImage = Image.createImage("/menu/intro.png");
					
				}catch(Exception e){
					System.out.println("Exception during creating imgs for INTRO_PAGE"+e);
				}
				
				/* open the record store and seed the default top scores */
				
			store = new RmsDataStore("UrbanWars");
			// Loads saved data, writes five default entries at places 0 to 4 through insertEntry,
			// then loads again so the store's fields reflect it after the inserts.
			store.load();
			store.insertEntry(0,6000, "Roger");
			store.insertEntry(1,5800, "David");
			store.insertEntry(2,5200, "William");
			store.insertEntry(3,3100, "Frank");
			store.insertEntry(4,1500, "Joe");
			store.load();
			// The mute setting is restored from the store before the menu is shown.
			canvas.sound.enabled=store.soundOn;
			store.load();
			// A stored level of 0 counts as no saved progress and becomes 1; a stored 3 makes
			// playerLevel 3.
			if(store.level==0){
				store.level=playerLevel=1;
			}else
			playerLevel=store.level;
			System.out.println("get level from rms "+store.level);
			System.out.println("get sound from rms "+store.soundOn);
				break;

			// -- MENU_PAGE
			case MENU_PAGE:
				// The intro image is not needed once the menu is reached.
				introImage=null;
				state=MENU_PAGE;
				/* load menu images and fonts */
			
					try {
						paletteImage=   Image.createImage("/menu/menupalet.png");									
						cornerImage=    Image.createImage("/menu/menu_rightbottom.png");									
						menuObjImage=   Image.createImage("/menu/menu_obj.png");															
							
						arrowUpImage=    Image.createImage("/au.png");
							arrowDownImage=    Image.createImage("/ad.png");
						
				// Glyph layout of the menu font strip, one entry per letter A to Z of charCodes.
				// Each x start is the previous start plus its width, e.g. 40 + 7 = 47 and 75 + 3 =
				// 78.
				byte[] menufontCharWidths 		= {10,10,10,10,7,
						8,10,10,3,10,
						10,7,12,10,10,
						10,9,10,10,7,
						10,10,13,11,10,
						11} ;
						
				byte[] menufontCharHeights 	= {11,11,11,11,11,11,11,11,11,11,11,11,11,11,11,11,11,11,11,11,11,11,11,11,11,11};
					
				int[] menufontCharXstarts = {0,10,20,30,40,
					47,55,65,75,78,
					88,98,105,117,127,
					137,147,156,166,176,
					183,193,203,216,227,
					237};	
						
				int[] menufontCharYstarts	= {0,0,0,0,0,
						0,0,0,0,0,
						0,0,0,0,0,
						0,0,0,0,0,
						0,0,0,0,0,
						0};
						
				// Passed where font 1 takes its y starts, so fonts 3 and 4 read their glyphs 11
				// and 22 pixels lower in the same image.
				int[] menufontCharHeightAdjust = {11,11,11,11,11,11,11,11,11,11,11,11,11,11,11,11,11,11,11,11,11,11,11,11,11,11};	
				
				int[] menufontCharHeightAdjust1 = {22,22,22,22,22,22,22,22,22,22,22,22,22,22,22,22,22,22,22,22,22,22,22,22,22,22};	
				
				// All three fonts share one image and one glyph table. Font 1 draws titles and
				// unselected items, and font 3 draws the selected item.
				GameCanvas.loadFont(1,"/menu/menutypo.png", (byte)11, (byte)5, charCodes,
						menufontCharWidths, menufontCharHeights, menufontCharXstarts,
						menufontCharYstarts, (byte)62,(byte)(1), 240,320);
						
				GameCanvas.loadFont(3,"/menu/menutypo.png", (byte)11, (byte)5, charCodes,
						menufontCharWidths, menufontCharHeights, menufontCharXstarts,
						menufontCharHeightAdjust, (byte)62,(byte)(1), 240,320);
						
				GameCanvas.loadFont(4,"/menu/menutypo.png", (byte)11, (byte)5, charCodes,
						menufontCharWidths, menufontCharHeights, menufontCharXstarts,
						menufontCharHeightAdjust1, (byte)62,(byte)(1), 240,320);
						
					} catch(Exception e) {
						System.out.println("Exception during creating imgs for MENU_PAGE "+e);
					}
					
				break;
					
			// Lines are wrapped here, but paint draws the wrappedBytes encoded by update before it
			// switches to this page.
			case CONTROLS_PAGE:
				state=CONTROLS_PAGE;
				if (pendingText == null)
					pendingText = new Vector();
				pendingText=wrapText("Press 1-9 to shoot at the corresponding windows. ^Press * or # to reload. ^Collect armour and health bonuses to survive! ^Don't shoot civilians and your own troops!",100);
				// Gives the scroll area a height of 300 and resets scrolling to the top.
				showLines( pendingText,300 );
				break;
			case SOUND_PAGE:
				state=SOUND_PAGE;
			
				break;

			// -- TOPSCORE_PAGE
		
			case TOPSCORE_PAGE:
				state=TOPSCORE_PAGE;
				break;

			// -- HIGHSCORE_PAGE
		
			case HIGHSCORE_PAGE:
				state=HIGHSCORE_PAGE;
				if (pendingText == null)
					pendingText = new Vector();
				// Only pendingText is prepared; paint shows the notice from wrappedBytes set by
				// update.
				pendingText=wrapText("List of top 10 players and their score. Downloading data may take some time. This functionality is available only with compatible handsets and operator networks.",160);
				
				break;

			// -- ABOUT_PAGE
			case ABOUT_PAGE:
				state=ABOUT_PAGE;
				if (pendingText == null)
					pendingText = new Vector();
				// '^' ends a line in wrapText, so '^^' leaves an empty line.
				pendingText=wrapText("^^Urban Wars ==================== Support & Information : "
						+ "games@studio.example "
						+ "www.studio.example "
						+ "\u00a9 Studio Ltd."
						+ " ============================== "
						+ "CREDITS ^^"
						+ "Creative Director ^Alex Marsh ^^"
						+ "Concept ^Sam Ortega ^^"
						+ "Art Director ^Lena Hart ^^"
						+ "Graphics ^Omar Quill ^^"
						+ "Team Leader ^Nina Vale ^^"
						+ "Programming ^Nina Vale ^^"
						+ "Testing ^Ravi Stone",140);
				
				
				// Unlike the other text pages, About is drawn with drawLines, which reads the
				// lines stored by showLines.
				showLines( pendingText,300);
				
				break;
				
			case ABORT_PAGE:
			state=ABORT_PAGE;
			if (pendingText == null)
				pendingText = new Vector();
			pendingText=wrapText("ABORT MISSION ?",100);
			

			break;	
			
			// Runs the menu setup first so menu images and fonts exist when play returns; this
			// leaves state at MENU_PAGE. The battle scene is created once and kept in canvas.play.
			case GAME_PAGE:
				// -- GAME_PAGE
				setPage(MENU_PAGE);
				if (canvas.play == null) {
					try {
				System.out.println("***************");
				canvas.play = new BattleScene(canvas);
				// Set only when the scene is first created; later entries keep the scene's current
				// level.
				BattleScene.level = playerLevel;
				
						
					} catch (Exception e) {
						
						
						System.out.println("error in creation game object menu class"+e);
					}
				}
		
				GameCanvas.screen=1;
				System.out.println("%%%%%%%%%%%%%%% "+BattleScene.level);
			
			break;



// -- GAMEOVER_PAGE
			case GAMEOVER_PAGE:
				state=GAMEOVER_PAGE;
				canvas.gameStarted=false;
				// Starting at 0 means the first letter key always appends a character.
				cursorTimer = 0;
		

			break;


			// Encodes its own wrappedBytes because it is entered from name entry, not from the
			// menu; 220 is the wrap width in pixels.
			case GAMECHKSCORE_PAGE:
				state=GAMECHKSCORE_PAGE;
				if (pendingText == null)
					pendingText = new Vector();
				pendingText=wrapText("Wanna compete with other gamers? ^Submit your score now ... "
						+ "^^(Note: This function is available " +
								" only with compatible handsets & operator networks.)",100);
				wrappedBytes = GameCanvas.fonts[2].encodeText("Wanna compete with other gamers? ^Submit your score now ... "
									+ "^^(Note: This function is available " +
									" only with compatible handsets & operator networks.)");
				wrappedLineStarts = GameCanvas.fonts[2].computeLineStarts( wrappedBytes, 220);
				break;
			// Entered from the menu after update has encoded the story text for font 2.
			case GAMESTORY_PAGE:
				state=GAMESTORY_PAGE;
				if (pendingText == null)
					pendingText = new Vector();
				pendingText=wrapText("2043 A.D. A GLOBAL WAR HAS BROKEN OUT, AND "
						+ "AS THE MILITARY'S URBAN WARFARE SPECIALIST, "
						+ "YOU'VE GOT " + "THE HAZARDOUS JOB OF "
						+ "ATTACKING ENEMY " + "STRONGHOLDS IN HOSTILE "
						+ "URBAN SECTORS " + "ACROSS THE WORLD! "
						+ "IT'S A TOUGH TASK...WILL " + "YOU SURVIVE?",100);
					
					showLines(pendingText,300);
				break;
			
		}

	}

	/* -- */
	public final void paint(Graphics g) {

		// Every page except intro, loading and game clears to black and draws paletteImage first;
		// coordinates assume a 240x320 screen.
		switch (state) {
			case INTRO_PAGE:
				
				g.drawImage( introImage, 0, 0, Graphics.TOP| Graphics.LEFT );
			
				// Hidden one frame in seven: update cycles frameCount through 0..10 here, so the
				// prompt disappears at 0 and 7.
				if( (frameCount%7!=0) ) {
					GameCanvas.fonts[2].drawText( g, "PRESS JOYSTICK", 120, 319, Graphics.BOTTOM | Graphics.HCENTER, true);
				}
				
				break;
				
				case LOAD_PAGE:
					g.setColor(255,255,255);
					 g.fillRect( 0, 0, 240, 320 );
					g.drawImage(loadingImage,120,120,Graphics.TOP | Graphics.HCENTER);
					g.setColor(255, 0, 0);
                    // Grows 10 pixels per loading step, e.g. 170 wide at step 17.
                    g.fillRect(38, 307, 10*frameCount, 2);
					break;

			case MENU_PAGE:
				
				g.setColor(0, 0, 0);
				g.fillRect( 0, 0, 240, 320 );
				
				g.drawImage( paletteImage, 0, 0, Graphics.TOP| Graphics.LEFT );
				g.setColor(82,87,90);
				
				g.drawLine(90, 0, 90, 320);
				g.drawLine(95, 0, 95, 320);
				g.drawLine( 120, 0, 120, 320 );
				g.drawLine( 181, 0, 181, 217 );
				g.drawImage(cornerImage,240,320,Graphics.BOTTOM | Graphics.RIGHT);
				
				g.drawLine( 220, 0, 220, 255 );
				g.drawLine( 126, 0, 126, 320 );
				
				g.drawLine( 0, 190, 240, 190 );
				g.drawLine( 0, 208, 240, 208 );
				
				g.drawLine( 0, 210, 240, 210 );
				
				// Background strip behind each item, 22 pixels high, at rows 25 pixels apart from
				// y=50, cut from the top of menuObjImage.
				for(int i=0;i<menuItems.length;i++) {
					g.setClip( 0, 50+(25*i), 156, 22);
					g.drawImage( menuObjImage, 0, 50+(25*i), Graphics.TOP| Graphics.LEFT );
					g.setClip( 0,0, 240,320);
				}
				// Fills the area right of x=156 with 32x18 tiles taken from menuObjImage at offset
				// (83, 41), the clip origin minus the draw origin.
				for(int i=0;i<menuItems.length;i++) {
					for(int j=0;j<menuItems.length;j++) {
						g.setClip( 156+(32*j), 50+(25*i), 32, 18);
						g.drawImage( menuObjImage, 73+(32*j), 9+(25*i), Graphics.TOP| Graphics.LEFT );
						g.setClip( 0,0, 240,320);
					}
				}
				
			
				drawMenuItems(g,menuItems,selectedItem,78,50,Graphics.TOP|Graphics.HCENTER);
			
				break;

			case CONTROLS_PAGE:
				g.setColor(0, 0, 0);
				g.fillRect( 0, 0, 240, 320 );
				g.drawImage( paletteImage, 0, 0, Graphics.TOP| Graphics.LEFT );
				GameCanvas.fonts[1].drawText( g, "CONTROLS", 120, 50, Graphics.TOP | Graphics.HCENTER, true);
				try{	
				// An exception from drawing the text is dropped so the back label still draws.
				GameCanvas.fonts[2].drawWrapped(g,wrappedBytes, wrappedLineStarts, 120, 75, 0, 12, Graphics.TOP | Graphics.HCENTER, true);
				}catch(Exception e){
					
				}
					
				drawBackKey( g, "BACK" );
				
				
				
				break;

			case SOUND_PAGE:
				g.setColor(0, 0, 0);
				g.fillRect( 0, 0, 240, 320 );
				g.drawImage( paletteImage, 0, 0, Graphics.TOP| Graphics.LEFT );
				
						// Ten bars, where bar p is 5*p pixels tall at x 40+12p and is filled when
						// p is at most level/10; level 50 fills bars 1 to 5.
						int val = 1;
						
						/* volume bars, filled up to the current level */
						for (int p = 1; p <= 10; p++) {
							if(val <= (canvas.sound.level / 10) ) {
								g.setColor(157,157,157);
								g.fillRect(40+ (p * 12), 140 - val * 5, 10, val
										* 5);
								
							}
							
							g.setColor(0, 0, 0);
							g.drawRect(40+ (p * 12), 140 - val * 5, 10, val
									* 5);
								
								val++;
							
						}
						// volume is a separate counter that update moves with the level.
						GameCanvas.fonts[2].drawText( g, "Volume ("+volume+ "%)", 120, 155, Graphics.TOP | Graphics.HCENTER, true);
					
				// Focus 0 outlines the volume bars and focus 1 outlines the mute toggle.
				if (canvas.soundFocus == 0) {
					g.setColor(255,255,0);
					g.drawRect( 40, 80, 156, 90 );
				} else if (canvas.soundFocus == 1) { 
					g.setColor(255,255,0);
					g.drawRect( 80, 200, 80, 30 );
				}
				g.setColor(255,255,0);
				// enabled true means sound is on, so the toggle reads "Mute OFF".
				if(canvas.sound.enabled ) {
					GameCanvas.fonts[2].drawText( g, "Mute OFF", 120, 210, Graphics.TOP | Graphics.HCENTER, true);
				}
				else {
					GameCanvas.fonts[2].drawText( g, "Mute ON", 120, 210, Graphics.TOP | Graphics.HCENTER, true);
				}
				GameCanvas.fonts[1].drawText( g, "SOUND SETTINGS", 120, 50, Graphics.TOP | Graphics.HCENTER, true);
				drawBackKey( g, "BACK" );


				break;



			case TOPSCORE_PAGE:
				g.setColor(0, 0, 0);
				g.fillRect( 0, 0, 240, 320 );
				g.drawImage( paletteImage, 0, 0, Graphics.TOP| Graphics.LEFT );
				GameCanvas.fonts[1].drawText( g, "TOP SCORE", 120, 50, Graphics.TOP | Graphics.HCENTER, true);
				drawBackKey( g, "BACK" );
				drawStoredScores(g);
				break;

			case HIGHSCORE_PAGE:
				g.setColor(0, 0, 0);
				g.fillRect( 0, 0, 240, 320 );
				g.drawImage( paletteImage, 0, 0, Graphics.TOP| Graphics.LEFT );
				GameCanvas.fonts[1].drawText( g, "HALL OF FAME", 120, 50, Graphics.TOP | Graphics.HCENTER, true);
				
				// Three phases: before confirmation the notice and OK are shown; after
				// confirmation a waiting line appears and the task starts once waitCounter reaches
				// 5; after parseScoreTable sets scoresLoaded, the table is drawn.
				if (!scoresReady && !scoresLoaded) {
					GameCanvas.fonts[2].drawWrapped(g,wrappedBytes, wrappedLineStarts, 120, 75, 0, 10, Graphics.TOP | Graphics.HCENTER, true);
					drawOkKey( g, "OK" );
				}else if (scoresReady && !scoresLoaded) {
					 GameCanvas.fonts[2].drawText( g, "getting score ...", 120, 160, Graphics.VCENTER | Graphics.HCENTER, true);
					/* wait a few frames before starting the download */
					if(waitCounter<5)
						waitCounter++;
					else{
					// Later frames in this phase skip starting another task.
					if(!loaderStarted){
						loaderStarted=true;
						try {
							scoreTask=new ScoreTask(0);
							scoreTask.start();
						} catch (Exception e) {
							System.out.println("Exception in in");
						}
					}
					}
					
				}
				else if (scoresReady && scoresLoaded) {
					drawScoreTable(g);
				}
				

				
				drawBackKey( g, "BACK" );
				break;

			case ABOUT_PAGE:
				g.setColor(0, 0, 0);
				g.fillRect( 0, 0, 240, 320 );
				g.drawImage( paletteImage, 0, 0, Graphics.TOP| Graphics.LEFT );
				GameCanvas.fonts[1].drawText( g, "ABOUT", 120, 50, Graphics.TOP | Graphics.HCENTER, true);
				drawBackKey( g, "BACK" );
				drawLines(g,75);
				break;
			case ABORT_PAGE:
				g.setColor(0, 0, 0);
				g.fillRect( 0, 0, 240, 320 );
				g.drawImage( paletteImage, 0, 0, Graphics.TOP| Graphics.LEFT );
				// Draws the question encoded by update; OK answers yes and back answers no.
				GameCanvas.fonts[2].drawWrapped(g,wrappedBytes, wrappedLineStarts, 120, 130, 0, 10, Graphics.TOP | Graphics.HCENTER, true);
			
				drawOkKey( g, "YES" );
				drawBackKey( g, "NO" );
				break;

			// -- GAME_PAGE
			case GAME_PAGE:
				
				break;

			// -- GAMEOVER_PAGE
			case GAMEOVER_PAGE:
				g.setColor(0, 0, 0);
				g.fillRect( 0, 0, 240, 320 );
				g.drawImage( paletteImage, 0, 0, Graphics.TOP| Graphics.LEFT );
				
				// Counts the multi-tap window down once per frame, about 20 frames after the last
				// key. At 8 characters it stops, so the last character can still be cycled.
				if(nameBuffer.length()< 8) {
					if(cursorTimer >0) {
						cursorTimer--;
					} 
				}
				
				
				g.setColor(0, 0, 0);
				GameCanvas.fonts[2].drawText( g, "You have a new high score ...", 120, 100, Graphics.TOP | Graphics.HCENTER, true);
				GameCanvas.fonts[2].drawText( g, "Enter your name", 120, 140, Graphics.TOP | Graphics.HCENTER, true);
				
				// Drawn left-aligned inside the 80x20 box at (80, 160).
				GameCanvas.fonts[2].drawText( g, nameBuffer.toString(), 82, 162, Graphics.LEFT | Graphics.TOP, true);
				g.setClip(0, 0, 240,320);
				g.setColor(6409208);
				g.drawRect(80, 160, 80, 20);
					GameCanvas.fonts[2].drawText( g, "Press * to Clear", 120, 190, Graphics.TOP | Graphics.HCENTER, true);
				drawOkKey( g, "OK" );
				drawBackKey( g, "CANCEL" );
				
				break;

			// -- GAMECHKSCORE_PAGE
			case GAMECHKSCORE_PAGE:
				g.setColor(0, 0, 0);
				g.fillRect( 0, 0, 240, 320 );
				g.drawImage( paletteImage, 0, 0, Graphics.TOP| Graphics.LEFT );
				drawOkKey( g, "OK" );
				drawBackKey( g, "CANCEL" );
				
				// Wrapped notice encoded when this page was set up.
				GameCanvas.fonts[2].drawWrapped( g, wrappedBytes, wrappedLineStarts, 120, 60, 0, 12, Graphics.TOP | Graphics.HCENTER, true);
				
				break;
				
			case GAMESTORY_PAGE:
				g.setColor(0, 0, 0);
				
				g.fillRect( 0, 0, 240, 320 );
				
				g.drawImage( paletteImage, 0, 0, Graphics.TOP| Graphics.LEFT );
				g.drawImage(cornerImage,240,320,Graphics.BOTTOM | Graphics.RIGHT);
				try{
				// Story text encoded by update before the page was entered; exceptions are dropped
				// so the prompt still draws.
				GameCanvas.fonts[2].drawWrapped(g,wrappedBytes, wrappedLineStarts, 120, 75, 0, 12, Graphics.TOP | Graphics.HCENTER, true);
				}catch(Exception e){
					
				}	
				GameCanvas.fonts[2].drawText( g, "PRESS JOYSTICK", 120, 319, Graphics.BOTTOM | Graphics.HCENTER, true);
				break;
	
		}
	}

	/* -- */
	public final void update() {
		// Per-frame input and loading for the current page, testing bit masks on canvas.heldKeys.
		// On most pages bit 0x10000 returns to the menu.
		switch(state){
			case LOAD_PAGE:
				// Frames 1 to 17 each run one case of the switch (steps 1 to 8 do work, the rest
				// nothing), and frame 18 moves to the intro. Exceptions in a step are swallowed,
				// so a failed step does not stop loading.
				frameCount++;
				
					/* load the game resources a step per frame */
					if( (frameCount<18) ){
					try{ 
							switch(frameCount){
								
			
							case 1:
								BattleScene.windowImage = Image.createImage("/game/doors_all.png");
								break;
							
							case 2:
								
								BattleScene.gunImage = Image.createImage("/game/gun.png");
								BattleScene.soldierImage = Image.createImage("/game/chara.png");
								break;
							case 3:
								
								BattleScene.overlayImage = Image.createImage("/game/hud.png");
								BattleScene.shotImage = Image.createImage("/game/shot.png");
								BattleScene.bonusImage = Image.createImage("/game/health.png");
								BattleScene.fireImage = Image.createImage("/game/fire.png");
								break;
							case 4:
								
								BattleScene.warningImage  = Image.createImage("/game/reload.png");
								
								
								BattleScene.carrierImage = Image.createImage("/game/tank1.png");
								BattleScene.vehicleImage = Image.createImage("/game/tank2.png");
								BattleScene.healthImage = Image.createImage("/game/redbar.png");
								break;
							case 5:
								BattleScene.topImage  = Image.createImage("/game/top.png");
								BattleScene.bottomImage   = Image.createImage("/game/bottom.png");
								break;
							case 6:
								pendingText = new Vector();
								pendingText=wrapText("2043 A.D. A GLOBAL WAR HAS BROKEN OUT, AND "
										+ "AS THE MILITARY'S URBAN WARFARE SPECIALIST, "
										+ "YOU'VE GOT " + "THE HAZARDOUS JOB OF "
										+ "ATTACKING ENEMY " + "STRONGHOLDS IN HOSTILE "
										+ "URBAN SECTORS " + "ACROSS THE WORLD! "
										+ "IT'S A TOUGH TASK...WILL " + "YOU SURVIVE?",150);
									wrappedBytes = GameCanvas.fonts[2].encodeText("2043 A.D. A GLOBAL WAR HAS BROKEN OUT, AND "
											+ "AS THE MILITARY'S URBAN WARFARE SPECIALIST, "
											+ "YOU'VE GOT " + "THE HAZARDOUS JOB OF "
											+ "ATTACKING ENEMY " + "STRONGHOLDS IN HOSTILE "
											+ "URBAN SECTORS " + "ACROSS THE WORLD! "
											+ "IT'S A TOUGH TASK...WILL " + "YOU SURVIVE?");
									wrappedLineStarts = GameCanvas.fonts[2].computeLineStarts( wrappedBytes, 220);
								
								break;
							case 7:
							// Glyph order for font 2: uppercase, digits, lowercase, then
							// punctuation, in four rows of the image ending at indices 19, 39, 61
							// and 82.
							byte[] fontImageChars4	= { (byte)'A', (byte)'B', (byte)'C', (byte)'D', (byte)'E',
									(byte)'F', (byte)'G', (byte)'H', (byte)'I', (byte)'J',
									(byte)'K', (byte)'L', (byte)'M', (byte)'N', (byte)'O', 
									(byte)'P', (byte)'Q', (byte)'R', (byte)'S', (byte)'T',
									(byte)'U', (byte)'V', (byte)'W', (byte)'X', (byte)'Y', 
									(byte)'Z',
									
									(byte)'0', (byte)'1', (byte)'2', (byte)'3', (byte)'4',
									(byte)'5', (byte)'6', (byte)'7', (byte)'8', (byte)'9',
									
									(byte)'a', (byte)'b', (byte)'c', (byte)'d', (byte)'e', 
									(byte)'f', (byte)'g', (byte)'h', (byte)'i', (byte)'j',
									(byte)'k', (byte)'l', (byte)'m', (byte)'n', (byte)'o', 
									(byte)'p', (byte)'q', (byte)'r', (byte)'s', (byte)'t',
									(byte)'u', (byte)'v', (byte)'w', (byte)'x', (byte)'y',
									(byte)'z', 
									 
									(byte)'?', (byte)'&', (byte)'!', (byte)'/', (byte)'(',
									(byte)')', (byte)'*', (byte)'-', (byte)'#', (byte)'%', 
									
									(byte)'$', (byte)':', (byte)';', (byte)',', (byte)'_',
									(byte)'\'', (byte)'.', (byte)169, (byte)'@', (byte)'`', 
									(byte)'|'
									};
									
									byte[] fontCharWidths4 		= {5,5,5,5,5,
										5,5,5,5,5,
										5,5,5,5,5,
										5,5,5,5,5,
										5,5,5,5,5,
										5,
										5,5,5,5,5,
										5,5,5,5,5,
										6,5,5,5,5,
										4,5,5,1,3,
										4,1,5,5,5,
										5,5,5,5,5,
										5,5,5,5,5,
										5,
										5,5,1,5,2,
										2,5,5,5,5,
										5,1,2,2,5,
										3,1,7,7,1,
										1};
									

									// Only each row's first entry is set by hand. The loop copies
									// that row's height and y start to the rest and places each
									// glyph one pixel after the previous one, e.g. 'A' at x 0,
									// width 5, puts 'B' at 6 and 'C' at 12.
									byte[] fontCharHeights4 	= new byte[fontImageChars4.length];
									
									int[] fontCharXstarts4 = new int[fontImageChars4.length];
									int[] fontCharYstarts4 	= new int[fontImageChars4.length];
									int startIndex = 0;
									
									/* last character index of each row in the font image */
									int[] endIndices = {19,39,61,82};
									
									fontCharHeights4[0] = 8;
									fontCharHeights4[20] = 8;
									fontCharHeights4[40] = 10;
									fontCharHeights4[62] = 8;
									
									fontCharXstarts4[62] = 0;
									fontCharXstarts4[40] = 0;
									fontCharXstarts4[20] = 0;
									fontCharXstarts4[0] = 0;
									
									fontCharYstarts4[0] = 0;
									fontCharYstarts4[20] = 8;
									fontCharYstarts4[40] = 16;
									fontCharYstarts4[62] = 26;
									
									for(int index = 0; index < endIndices.length; index++) {
										for(int charIndex = startIndex + 1; charIndex <= endIndices[index]; charIndex++) {
											fontCharHeights4[charIndex] = fontCharHeights4[(index - 1 >= 0 ? (endIndices[index - 1] + 1) : 0)]; 
											
											fontCharXstarts4[charIndex] = fontCharXstarts4[(charIndex - 1)] + fontCharWidths4[(charIndex - 1)] + 1;
											
											fontCharYstarts4[charIndex] = fontCharYstarts4[(index - 1 >= 0 ? (endIndices[index - 1] + 1) : 0)];
										}	
										startIndex = endIndices[index] + 1;
									}
									
									// Registers the table as font 2, which almost every later page
									// uses.
									GameCanvas.loadFont(2,"/menufont1.png", (byte)12, (byte)5, fontImageChars4,
									fontCharWidths4, fontCharHeights4, fontCharXstarts4,
									fontCharYstarts4, (byte)36,(byte)2, 240,320);
							break;
									
									
									
							case 8:
							// Sound level and displayed volume both start at 50.
							canvas.sound.level=50;
							volume=50;	
							break;
					}
				}catch(Exception e){
				}
					return;
			}
			else{
				setPage(INTRO_PAGE);
				frameCount=0;
			}
			

				break;

			case INTRO_PAGE:
				// check for key press
				if( (canvas.heldKeys & 0x4020) != 0 ) {
					setPage(MENU_PAGE);
				}
				frameCount++;
				if(frameCount>10)
					frameCount=0;
			
			
				break;
			
			case MENU_PAGE:
				
				frameCount++;
			
				/* wait until the items have slid in */
				if( (itemX[itemX.length-1] < 240) ){
					return;
				}
				// Selection wraps: up from item 0 goes to 6, and down from 6 goes to 0.
				if( (canvas.heldKeys & 0x404) != 0 ) {
					selectedItem--;
					if(selectedItem < 0) {
							selectedItem = menuItems.length-1;
					}
				} else if ( (canvas.heldKeys & 0x900) != 0 ) {
					selectedItem++;
					if(selectedItem > menuItems.length-1) {
							selectedItem = 0;
					}
				}
				
				// Each choice encodes the text its page will paint, sets state, and then
				// setPage(state) runs that page's setup.
				if( (canvas.heldKeys & 0x4020) != 0 ) {
					switch(selectedItem) {
						case 0:
							// Before a game starts, this shows the story page. During a game it
							// sets BattleScene.state to 3 and enters GAME_PAGE, whose setup
							// returns state to MENU_PAGE and sets GameCanvas.screen to 1.
							if (!canvas.gameStarted) {
								wrappedBytes = GameCanvas.fonts[2].encodeText("2043 A.D. A GLOBAL WAR HAS BROKEN OUT, AND "
										+ "AS THE MILITARY'S URBAN WARFARE SPECIALIST, "
										+ "YOU'VE GOT " + "THE HAZARDOUS JOB OF "
										+ "ATTACKING ENEMY " + "STRONGHOLDS IN HOSTILE "
										+ "URBAN SECTORS " + "ACROSS THE WORLD! "
										+ "IT'S A TOUGH TASK...WILL " + "YOU SURVIVE?");
								wrappedLineStarts = GameCanvas.fonts[2].computeLineStarts( wrappedBytes, 220);
								state=GAMESTORY_PAGE;
							}else{
								BattleScene.state = 3;
								state=GAME_PAGE;	
							}
							break;
						case 1:
							wrappedBytes = GameCanvas.fonts[2].encodeText("Press 1-9 to shoot at the corresponding windows. ^Press * or # to reload. ^Collect armour and health bonuses to survive! ^Don't shoot civilians and your own troops!");
							wrappedLineStarts = GameCanvas.fonts[2].computeLineStarts( wrappedBytes, 220);
							state=CONTROLS_PAGE;
							break;
						case 2:
							state=SOUND_PAGE;
							break;
						case 3:
							state=TOPSCORE_PAGE;
							break;
						case 4:
							wrappedBytes = GameCanvas.fonts[2].encodeText("List of top 10 players and their score. Downloading data may take some time. This functionality is available only with compatible handsets and operator networks.");
							wrappedLineStarts = GameCanvas.fonts[2].computeLineStarts( wrappedBytes, 220);
							state=HIGHSCORE_PAGE;
							break;
						case 5:
							wrappedBytes = GameCanvas.fonts[2].encodeText("^^Urban Wars ==================== Support & Information : "
									+ "games@studio.example "
									+ "www.studio.example "
									+ "\u00a9 Studio Ltd."
									+ " ============================== "
									+ "CREDITS ^^"
									+ "Creative Director ^Alex Marsh ^^"
									+ "Concept ^Sam Ortega ^^"
									+ "Art Director ^Lena Hart ^^"
									+ "Graphics ^Omar Quill ^^"
									+ "Team Leader ^Nina Vale ^^"
									+ "Programming ^Nina Vale ^^"
									+ "Testing ^Ravi Stone");
							wrappedLineStarts = GameCanvas.fonts[2].computeLineStarts( wrappedBytes, 220);
							state=ABOUT_PAGE;
							break;
						case 6:
							wrappedBytes = GameCanvas.fonts[2].encodeText("ABORT MISSION ?");
							wrappedLineStarts = GameCanvas.fonts[2].computeLineStarts( wrappedBytes, 220);
							state=ABORT_PAGE;
							break;
					}
					setPage(state);
				}	
				break;
			case CONTROLS_PAGE:
				
				if( (canvas.heldKeys & 0x10000) != 0 ) {
					setPage(MENU_PAGE);
				}
				// Scrolls pendingText, which setPage passed to showLines.
				scrollLines();
				break;

			
			case SOUND_PAGE:
			
					// With focus on the volume bars, bit 0x2000 raises the level by 10 while it is
					// under 100. Once the level is 3 or more, any press of that bit stops sounds
					// and turns sound on, whichever item has focus.
					if( (canvas.heldKeys & 0x2000) != 0 ) {
						
							if(canvas.soundFocus == 0) {  // management of sound settings    
								if(canvas.sound.level < 100){
									canvas.sound.level =	canvas.sound.level+10;
									volume+=10;
								}	
								canvas.sound.refresh();
							}
							if(canvas.sound.level >= 3) {
								canvas.sound.stopSounds();
								canvas.sound.enabled = true;
						}	
					} 
				
					if( (canvas.heldKeys & 0x1000) != 0 ) {
						
							// Lowering from 10 gives 0, which is pinned to 1 with volume 0; a
							// level of 3 or less also stops sounds and turns sound off.
							if(canvas.soundFocus == 0) {
								if(canvas.sound.level > 1){
									canvas.sound.level =	canvas.sound.level-10;
									volume-=10;
									if(canvas.sound.level <= 3){
										canvas.sound.level=1;
										volume=0;
									}
									}
									if(canvas.sound.level <= 3){
									canvas.sound.stopSounds();
									canvas.sound.enabled = false;
								}
									canvas.sound.refresh();
								}
						} 
					// Bit 0x400 moves focus to the volume bars and bit 0x800 moves it to the mute
					// toggle.
					if( (canvas.heldKeys & 0x400) != 0 ) {
							if(canvas.soundFocus == 1)	canvas.soundFocus = 0;
					}
					if( (canvas.heldKeys & 0x800) != 0 ) {
							if(canvas.soundFocus == 0)	canvas.soundFocus = 1;	
					}
			 
					
					// Confirm flips enabled only when the mute toggle has focus, then stops or
					// refreshes sound to match.
					if( (canvas.heldKeys & 0x4020) != 0 ) {
						if(canvas.soundFocus == 1) {
							canvas.sound.enabled = !canvas.sound.enabled; 
						}
							if(canvas.sound.enabled) { //sound on
								canvas.sound.refresh();
							} else { //sound off
								canvas.sound.stopSounds();
								canvas.sound.refresh();
							}
							
							
					}
					if( (canvas.heldKeys & 0x10000) != 0 ) {
						setPage(MENU_PAGE);
					}
				
				break;


		
			case TOPSCORE_PAGE:
				if( (canvas.heldKeys & 0x10000) != 0 ) {
					setPage(MENU_PAGE);
				}
				break;

			case HIGHSCORE_PAGE:
				 
				// Confirms the download notice; paint then counts frames and starts the task.
				if( ((canvas.heldKeys & 0x8000) != 0)
						&& !scoresReady ) {
					
					scoresReady = true;
				}
				// Leaving closes the connection and clears every download flag, so the next visit
				// starts again at the notice.
				if( (canvas.heldKeys & 0x10000) != 0 ) {
						ScoreTask.closeConnection( );
						scoreTask=null;
						waitCounter = 0;
						scoresLoaded = false;
						loaderStarted = false;
						scoresReady = false;
					setPage(MENU_PAGE);
				}
				break;
				
			case ABOUT_PAGE:
				if( (canvas.heldKeys & 0x10000) != 0 ) {
					setPage(MENU_PAGE);
				}
				scrollLines();
				break;

		
			case ABORT_PAGE:
				// Answer no: when selectedItem is 3 it is reset and BattleScene.state becomes 4
				// with screen 1; otherwise the menu returns.
				if( (canvas.heldKeys & 0x10000) != 0 ) {
					if(selectedItem == 3) {
						selectedItem = 0;
						 BattleScene.state = 4;
						 GameCanvas.screen = 1;
					} else {
						setPage(MENU_PAGE);
					}
				}
				// Answer yes: the higher of playerLevel and BattleScene.level is saved with the
				// sound flag before shutdown, e.g. 2 and 4 store 4.
				if( (canvas.heldKeys & 0x8000) != 0 ) {
					/* remember the highest level reached, then quit */
					if(playerLevel< BattleScene.level){
						store.level=playerLevel=BattleScene.level;
					}
					store.level=playerLevel;
					store.soundOn=canvas.sound.enabled;
									
					canvas.gameStarted = false;
					store.save();
					canvas.shutdown();
				}
				break;
			case GAME_PAGE:
				break;
			case GAMEOVER_PAGE:
				// Puts the menu items past their slide-in range, so the menu takes input at once
				// on return.
				for(int j=0;j<itemX.length;j++){
				itemX[j] = 340;
			}
		
			// A non-empty name is saved at rankIndex and the submit page opens. With an empty name
			// the page stays, but the score is still reset and the first item renamed.
			if( (canvas.heldKeys & 0x8000) != 0 ) {
				if(nameBuffer.length() > 0) {
					enteredName = nameBuffer.toString();
					nameBuffer.setLength(0);
					store.insertEntry(rankIndex, enteredScore, enteredName);
					BattleScene.continued = true;
					setPage(GAMECHKSCORE_PAGE);
				} 
				BattleScene.score = 0;
				menuItems[0] = "PLAY AGAIN";
			}
			if( (canvas.heldKeys & 0x10000) != 0 ) {
				setPage(MENU_PAGE);
				BattleScene.continued = true;
				BattleScene.score = 0;
				menuItems[0] = "PLAY AGAIN";
			}
			// Deletes the last character and closes the multi-tap window so the next key appends.
			if((canvas.heldKeys & 0x40000) != 0) {
				if(nameBuffer.length() > 0)
					nameBuffer.setLength(nameBuffer.length() - 1);
				cursorTimer = 0;
			}
			/* multi-tap entry: repeated presses of the same key cycle its characters */
			if( (canvas.heldKeys & 1) != 0) {
				// Key bits 1, 2, 4 up to 0x200 pick arrays 0 to 9 in order. A different key, or
				// the same key after the timer reaches 0, appends a new character; the same key
				// inside the window replaces it. With abcKeys, quick presses give a, b, c, 2, then
				// wrap to a.
				if(nameBuffer.length() < 8 && (lastKeyIndex != 0 
							|| (lastKeyIndex == 0  && cursorTimer == 0))) {
					lastKeyIndex = 0;
					charIndex = 0;
				 	nameBuffer.append(zeroKeys[charIndex]);
				} else if (nameBuffer.length() < 8 
							|| (nameBuffer.length() == 8 && cursorTimer > 0)) {
					if(charIndex < (zeroKeys.length-1)) {
						charIndex++;
					} else charIndex = 0;
					nameBuffer.setCharAt((nameBuffer.length() - 1), zeroKeys[charIndex]);
				}
				// Each press reopens the 20-frame window.
				cursorTimer = 20;
			}
				if( (canvas.heldKeys & 2) != 0) {
					
					if(nameBuffer.length() < 8 && (lastKeyIndex != 1 
							|| (lastKeyIndex == 1 && cursorTimer == 0))) {
						lastKeyIndex = 1;
						charIndex = 0;
					 	nameBuffer.append(punctKeys[charIndex]);
					} else if (nameBuffer.length() < 8 
							|| (nameBuffer.length() == 8 && cursorTimer > 0)) {
						if(charIndex < (punctKeys.length-1)) {
							charIndex++;
						} else charIndex = 0;
						nameBuffer.setCharAt((nameBuffer.length() - 1), punctKeys[charIndex]);
					}
					
					cursorTimer = 20;
				}
				if( (canvas.heldKeys & 4) != 0) {
					try{
						if(nameBuffer.length() < 8 && (lastKeyIndex != 2 
								|| (lastKeyIndex == 2  && cursorTimer == 0))) {
							lastKeyIndex = 2;
							charIndex = 0;
						 	nameBuffer.append(abcKeys[charIndex]);
						} else if (nameBuffer.length() < 8
								|| (nameBuffer.length() == 8 && cursorTimer > 0)) {
							if(charIndex < (abcKeys.length-1)) {
								charIndex++;
							} else charIndex = 0;
							nameBuffer.setCharAt((nameBuffer.length() - 1), abcKeys[charIndex]);
						}
						cursorTimer = 20;
					}catch (Exception e) {
						System.out.println("Exception "+e);
					}
				}
				if( (canvas.heldKeys & 8) != 0) {
					if(nameBuffer.length() < 8 && (lastKeyIndex != 3 
							|| (lastKeyIndex == 3  && cursorTimer == 0))) {
						lastKeyIndex = 3;
						charIndex = 0;
					 	nameBuffer.append(defKeys[charIndex]);
					} else if (nameBuffer.length() < 8 
							|| (nameBuffer.length() == 8 && cursorTimer > 0)) {
						if(charIndex < (defKeys.length-1)) {
							charIndex++;
						} else charIndex = 0;
						nameBuffer.setCharAt((nameBuffer.length() - 1), defKeys[charIndex]);
					}
			cursorTimer = 20;
				}
				if( (canvas.heldKeys & 0x10) != 0) {
					if(nameBuffer.length() < 8 && (lastKeyIndex != 4 
							|| (lastKeyIndex == 4 && cursorTimer == 0))) {
						lastKeyIndex = 4;
						charIndex = 0;
					 	nameBuffer.append(ghiKeys[charIndex]);
					} else if (nameBuffer.length() < 8 
							|| (nameBuffer.length() == 8 && cursorTimer > 0)) {
						if(charIndex < (ghiKeys.length-1)) {
							charIndex++;
						} else charIndex = 0;
						nameBuffer.setCharAt((nameBuffer.length() - 1), ghiKeys[charIndex]);
					}
					cursorTimer = 20;
				}
				if( (canvas.heldKeys & 0x20) != 0) {
					if(nameBuffer.length() < 8 && (lastKeyIndex != 5 
							|| (lastKeyIndex == 5  && cursorTimer == 0))) {
						lastKeyIndex = 5;
						charIndex = 0;
					 	nameBuffer.append(jklKeys[charIndex]);
					} else if (nameBuffer.length() < 8 
							|| (nameBuffer.length() == 8 && cursorTimer > 0)) {
						if(charIndex < (jklKeys.length-1)) {
							charIndex++;
						} else charIndex = 0;
						nameBuffer.setCharAt((nameBuffer.length() - 1), jklKeys[charIndex]);
					}
					cursorTimer = 20;
				}
				if( (canvas.heldKeys & 0x40) != 0) {
					if(nameBuffer.length() < 8 && (lastKeyIndex != 6 
							|| (lastKeyIndex == 6 && cursorTimer == 0))) {
						lastKeyIndex = 6;
						charIndex = 0;
					 	nameBuffer.append(mnoKeys[charIndex]);
					} else if (nameBuffer.length() < 8 
							|| (nameBuffer.length() == 8 && cursorTimer > 0)) {
						if(charIndex < (mnoKeys.length-1)) {
							charIndex++;
						} else charIndex = 0;
						nameBuffer.setCharAt((nameBuffer.length() - 1), mnoKeys[charIndex]);
					}
					cursorTimer = 20;
				}
				if( (canvas.heldKeys & 0x80) != 0) {
					if(nameBuffer.length() < 8 && (lastKeyIndex != 7 
							|| (lastKeyIndex == 7 && cursorTimer == 0))) {
						lastKeyIndex = 7;
						charIndex = 0;
					 	nameBuffer.append(pqrsKeys[charIndex]);
					} else if (nameBuffer.length() < 8 
							|| (nameBuffer.length() == 8 && cursorTimer > 0)) {
						if(charIndex < (pqrsKeys.length-1)) {
							charIndex++;
						} else charIndex = 0;
						nameBuffer.setCharAt((nameBuffer.length() - 1), pqrsKeys[charIndex]);
					}
					cursorTimer = 20;
				}
				if( (canvas.heldKeys & 0x100) != 0) {
					if(nameBuffer.length() < 8 && (lastKeyIndex != 8 
							|| (lastKeyIndex == 8 && cursorTimer == 0))) {
						lastKeyIndex = 8;
						charIndex = 0;
					 	nameBuffer.append(tuvKeys[charIndex]);
					} else if (nameBuffer.length() < 8 
							|| (nameBuffer.length() == 8 && cursorTimer > 0)) {
						if(charIndex < (tuvKeys.length-1)) {
							charIndex++;
						} else charIndex = 0;
						nameBuffer.setCharAt((nameBuffer.length() - 1), tuvKeys[charIndex]);
					}
					cursorTimer = 20;
				}
				if( (canvas.heldKeys & 0x200) != 0) {
					if(nameBuffer.length() < 8 && (lastKeyIndex != 9 
							|| (lastKeyIndex == 9 && cursorTimer == 0))) {
						lastKeyIndex = 9;
						charIndex = 0;
					 	nameBuffer.append(wxyzKeys[charIndex]);
					} else if (nameBuffer.length() < 8 
							|| (nameBuffer.length() == 8 && cursorTimer > 0)) {
						if(charIndex < (wxyzKeys.length-1)) {
							charIndex++;
						} else charIndex = 0;
						nameBuffer.setCharAt((nameBuffer.length() - 1), wxyzKeys[charIndex]);
					}
					cursorTimer = 20;
				}
				
				break;

			case GAMECHKSCORE_PAGE:
				// Starts the score submit task; finally returns to the menu even if starting it
				// throws.
				if( (canvas.heldKeys & 0x8000) != 0 ) {
					try {
						scoreTask = new ScoreTask(1);
						scoreTask.start();
					} catch (Exception e) {
						System.out.println("error in connection "+e);
					}finally{
						setPage(MENU_PAGE);
					}
				}
				if( (canvas.heldKeys & 0x10000) != 0 ) {
					setPage(MENU_PAGE);
					// Skips the menu slide-in on return, as the name entry page does.
					for(int j=0;j<itemX.length;j++){
						itemX[j] = 340;
					}
				}
				scrollLines();
				break;

			case GAMESTORY_PAGE:
		
				// Confirm enters GAME_PAGE, whose setup creates the battle scene when there is
				// none.
				if( (canvas.heldKeys & 0x4020) != 0 ) {
					state=GAME_PAGE;
					setPage(state);
				}
				break;
				
		}
	}

	/**
	 * Splits text into lines narrower than width-10 pixels in smallFont, so width 100 allows at
	 * most 89. Words end at a space and keep it; a word that would overflow starts a new line, and
	 * '^' ends the current line at once.
	 */
	public static final Vector wrapText( String text, int width) {
		Vector out = new Vector( 0 );

		final int length = text.length();
		int index = 0;
		StringBuffer buffer = new StringBuffer();
		StringBuffer word = new StringBuffer();

		while (index < length) {
			final char c = text.charAt(index++);
			// -- explicit line wrap
			if (c == '^') {
				// A '^' that follows a space, as in the texts above, ends the line with no partial
				// word pending.
				out.addElement(buffer.toString());
				buffer.delete(0, buffer.length());
			}
			// -- end of word
			else if (c == ' ') {
				word.append(c); // note we want to leave a white space
				if (smallFont.stringWidth(buffer.toString()+word.toString())
									< (width-10)) {
					buffer.append(word);
					
					word.delete(0, word.length());
				} else {
					// -- can't fit on same line, append and loop again
					out.addElement(buffer.toString());
					buffer.delete(0, buffer.length());
					buffer.append(word);
					word.delete(0, word.length());
				}
			} else {
				word.append(c);
			}
		
		}
		
		// The last word has no trailing space, so it is placed here: on the current line if it
		// fits, otherwise on a line of its own.
		if(smallFont.stringWidth(buffer.toString()+word.toString()) < (width-10)) {
			if(word.charAt(0) == '^') {
				word.deleteCharAt(0);
			}
			buffer.append(word);
			out.addElement(buffer.toString());
		} else {
			if(word.charAt(0) == '^') {
				word.deleteCharAt(0);
			}
			out.addElement(buffer.toString());
			out.addElement(word.toString());
		}
		
		return out;
	}
	protected final static void showLines( Vector lines ,int theHeight) {
		// Lines are 15 pixels apart, and maxScroll adds 100 to the overflow; 30 lines in a 300
		// area give a total of 450 and a maxScroll of 250.
		textHeight = theHeight;
		textTotalHeight = lines.size() * 15;
		maxScroll = (textTotalHeight - textHeight)+100;
		scrollOffset = 0;
		// The parameter hides the static field, so the class name is needed to store it.
		MenuScreen.lines = lines;
		
	}
	
	/**
	 * Draws lines down from y, shifted by scrollOffset. About uses bitmap font 2 clipped to 190
	 * pixels; other pages use smallFont in black, clipped to textHeight-20.
	 */
	protected final static void drawLines(Graphics g,int y) {
		int screenY = 0;
		if(state == ABOUT_PAGE) {
			GameCanvas.fonts[2].clipRegion(0,y+20,240,190);
	    
		
		for( int i = 0; i < lines.size(); i++ ) {
			screenY = (i * 15) + scrollOffset + y;
			if( screenY < (y-15) )   continue;
			if( screenY > y+textHeight+100 )   break;
			if(screenY >( y-12) && screenY < (y+textHeight))	
				GameCanvas.fonts[2].drawText( g, (String) lines.elementAt( i ),  120, screenY, Graphics.TOP | Graphics.HCENTER, false);
		}
		} else {
			g.clipRect(0, y, 240, textHeight-20);
		for( int i = 0; i < lines.size(); i++ ) {
			screenY = (i * 15) + scrollOffset + y;
		
			if( screenY < (y-15) )   continue;
			if( screenY > y+textHeight+100)   break;
			g.setFont(MenuScreen.smallFont);
			g.setColor(0x00000000);
			if(screenY >( y-12) && screenY < (y+textHeight)){
				g.drawString("" + lines.elementAt( i ),  120, screenY, Graphics.TOP | Graphics.HCENTER );
			
			}
			 
		}	
		}
		g.setClip( 0, 0, 240,320);
		// The up arrow shows once scrolled, and the down arrow shows until scrollOffset reaches
		// -maxScroll.
		if( scrollOffset != 0 )   g.drawImage( arrowUpImage,120,y, Graphics.TOP|Graphics.HCENTER);
		if( scrollOffset > -maxScroll ) g.drawImage( arrowDownImage, 120, textHeight+10, Graphics.TOP|Graphics.HCENTER);
		
	}

	protected final static void scrollLines( ) {
		// Both tests of a mask apply, so a held bit moves 6 pixels per frame: 0x900 lowers the
		// offset and 0x404 raises it, then the result is clamped to [-maxScroll, 0].
		if( (GameCanvas.latchedKeys & 0x900 ) != 0 ) {
			scrollOffset -= 2;
		
		}
		if( (GameCanvas.latchedKeys & 0x900 ) != 0 ) {
			scrollOffset -= 4;
			
		}
		if( (GameCanvas.latchedKeys & 0x404) != 0  ) {
			scrollOffset += 2;
			
		}
		if( (GameCanvas.latchedKeys & 0x404) != 0  ) {
			scrollOffset += 4;
			
		}
		if( scrollOffset > 0 ) scrollOffset = 0;
		if( scrollOffset < -maxScroll ) scrollOffset = -maxScroll;
	}

	/** x offset of items in menu */
	static int[] itemX={-20,-140,-220,-300,-420,-540,-660};
	

	/**
	 * Slide-in: each item's strip is clipped to width itemX[i], its label shows once itemX[i]
	 * reaches 78, and an 80-pixel piece is drawn at itemX[i]. Offsets grow by 40 per call until
	 * they reach 300, e.g. item 0 goes from -20 to 300 in 8 calls.
	 */
	public static final void drawMenuItems(Graphics g, String options[],int currentOption,int textX, int itemY,int anchor) {
		
		frameCount++;
		// During a game the first item reads RESUME, or PLAY AGAIN once the scene is marked
		// continued, which also clears enteredScore.
		if (GameCanvas.gameStarted && GameCanvas.screen==0) {
			if(!BattleScene.continued){
				
				options[0] = "RESUME";
			
			}
			else{
				MenuScreen.enteredScore=0;
				options[0] = "PLAY AGAIN";
			
			}
		}
		
		/* items slide in from the left until they reach their position */
		for(int i=0;i<options.length;i++) {
			
			g.setClip( 0, 52+(25*i), itemX[i], 16);
			g.drawImage( menuObjImage, 0,52+(25*i)-24, Graphics.TOP| Graphics.LEFT );
			g.setClip( 0,0, 240,320);
			
			if(itemX[i] >= 78) {
				if(i == currentOption) {
						// Blinks one frame in seven with font 3; update also increments frameCount
						// on the menu page, so the phase advances by two per frame.
						if( (frameCount%7!=0) )
							GameCanvas.fonts[3].drawText( g, options[i], 78, 52+(25*i), Graphics.TOP | Graphics.HCENTER, true);
					
				} else {
				
					GameCanvas.fonts[1].drawText( g, options[i], 78, 52+(25*i), Graphics.TOP | Graphics.HCENTER, true);
				}
			} 
			g.setClip( itemX[i],52+(25*i), 80, 16);
			g.drawImage( menuObjImage, itemX[i],52+(25*i)-41, Graphics.TOP| Graphics.LEFT );
			g.setClip( 0,0, 240,320);
		
		if( (itemX[i] < 300) ) itemX[i] += 40;
				}
	}

	
	/* -- */
	public static final void drawOkKey(Graphics g, String string) {
		
		// Left soft key label, anchored to the bottom-left corner.
		GameCanvas.fonts[2].drawText( g, string, 2, 319, Graphics.LEFT | Graphics.BOTTOM, true);
		
	}

	/* -- */
	public static final void drawBackKey(Graphics g, String string) {
		
		// Right soft key label, anchored to the bottom-right corner.
		GameCanvas.fonts[2].drawText( g, string, 238, 319, Graphics.RIGHT | Graphics.BOTTOM, true);
		
	}

	private static final void drawStoredScores(Graphics g) {
		GameCanvas.fonts[2].drawText( g, "name", 80, 80, Graphics.TOP|Graphics.HCENTER, true);
		GameCanvas.fonts[2].drawText( g, "score", 160, 80, Graphics.TOP|Graphics.HCENTER, true);
		
		// Lists every stored entry, 20 pixels apart from y=100.
		int count=store.names.length;

			for(int i=0;i<count;i++){
			GameCanvas.fonts[2].drawText( g, store.names[i], 80, 100+(i*20), Graphics.TOP|Graphics.HCENTER, true);
			GameCanvas.fonts[2].drawText( g, ""+store.scores[i], 160, 100+(i*20), Graphics.TOP|Graphics.HCENTER, true);
			}
		
	}
	
	/**
	 * Takes a score. If the store finds a place for it, a new name buffer is made and the name
	 * entry page opens; otherwise the menu opens with the first item selected.
	 */
	protected final void startNameEntry(int score) {
		MenuScreen.enteredScore = score;
		enteredName = "";
		/* get its position in the stored table, -1 if it didn't make it */
		rankIndex = store.findInsertIndex(score);
		
		if (rankIndex != -1) {
			for(int i=0;i<5;i++){
				System.out.println(""+store.names[i]+"   "+store.scores[i]);
			}
			 nameBuffer=null;
			 nameBuffer = new StringBuffer();
			setPage(GAMEOVER_PAGE);
			return;
		}

		selectedItem=0;
		setPage(MENU_PAGE);
	}

	  // layout for handling the key codes
	 public static final char[] zeroKeys  = { '0' };

	 
	 /**
	  * Each press inside the window moves one place and wraps, e.g. pqrsKeys gives p, q, r, s, 7,
	  * then p again.
	  */
	 public static final char[] punctKeys = { '1', '.', '-' };
	 public static final char[] abcKeys = { 'a', 'b', 'c', '2' };
	 public static final char[] defKeys = { 'd', 'e', 'f', '3' };
	 
	 public static final char[] ghiKeys = { 'g', 'h', 'i', '4' };
	 
	 public static final char[] jklKeys = { 'j', 'k', 'l', '5' };
	 public static final char[] mnoKeys = { 'm', 'n', 'o', '6' };
	 public static final char[] pqrsKeys = { 'p', 'q', 'r', 's', '7' };
	 
	 
	 public static final char[] tuvKeys = { 't', 'u', 'v', '8' };
	 public static final char[] wxyzKeys = { 'w', 'x', 'y', 'z', '9' };
	 //---------------------------------------------------------
	 //Menufont characters
	static byte[] charCodes			= { (byte)'A', (byte)'B', (byte)'C', (byte)'D', (byte)'E',
			(byte)'F', (byte)'G', (byte)'H', (byte)'I', (byte)'J',
			(byte)'K', (byte)'L', (byte)'M', (byte)'N', (byte)'O',
			(byte)'P', (byte)'Q', (byte)'R', (byte)'S', (byte)'T',
			(byte)'U', (byte)'V', (byte)'W', (byte)'X', (byte)'Y',
			(byte)'Z',
			
			(byte)'a', (byte)'b', (byte)'c', (byte)'d', (byte)'e', 
			(byte)'f', (byte)'g', (byte)'h', (byte)'i', (byte)'j',
			(byte)'k', (byte)'l', (byte)'m', (byte)'n', (byte)'o', 
			(byte)'p', (byte)'q', (byte)'r', (byte)'s', (byte)'t',
			(byte)'u', (byte)'v', (byte)'w', (byte)'x', (byte)'y',
			(byte)'z', 
			
			(byte)'0', (byte)'1', (byte)'2', (byte)'3', (byte)'4',
			(byte)'5', (byte)'6', (byte)'7', (byte)'8', (byte)'9',
			
			(byte)'-', (byte)'(', (byte)')', (byte)'/', (byte)'?',
			(byte)':', (byte)'\'', (byte)',', (byte)'@', (byte)'#',
			(byte)'!', (byte)'&', (byte)'\053'};
			
	/**
	 * Font-2 encoded text and its line starts, set as a pair before each text page is shown.
	 */
	static byte[] wrappedBytes;
	static int[] wrappedLineStarts;
	
	/**
	 * Percentage shown on the sound page, moved in steps of 10 together with canvas.sound.level.
	 */
	static byte volume=50;
	
	public final static void drawScoreTable(Graphics g)
	{	
		
		GameCanvas.fonts[2].drawText(g,"No.",15,75,Graphics.TOP|Graphics.LEFT, true);
		GameCanvas.fonts[2].drawText(g,"Name",50,75,Graphics.TOP|Graphics.LEFT,true);
		GameCanvas.fonts[2].drawText(g, "Score",120,75,Graphics.TOP|Graphics.LEFT, true);

		// Rank, name and score per row, 15 pixels apart from y=90; rows with a null name or score
		// are skipped.
		for (int j = 0; j < names.length; j++)
		{
			
			if (names[j] != null && scores[j] != null)
			{
				GameCanvas.fonts[2].drawText(g, ""+(j+1)+".",15,90+(j*15),Graphics.TOP|Graphics.LEFT, true);
				GameCanvas.fonts[2].drawText(g,names[j],50,90+(j*15),Graphics.TOP|Graphics.LEFT,true);
				GameCanvas.fonts[2].drawText(g, scores[j],120,90+(j*15),Graphics.TOP|Graphics.LEFT, true);	
			}
		}
	} 
	
	/* list format: name~~score~~name~~score... */
	static final void parseScoreTable(String list)
	{
		// Clears all 10 rows first, so rows the reply does not fill stay "empty" and "--".
		for (int i = 0; i < 10; i++)
		{
			names[i] = "empty";
			scores[i] = "--";
		}

		list = list.trim();

		String values;
		// The reply "null~~null" is treated as having no entries.
		if (list.equals("null~~null"))
			values = null;
		else
			values = list;

		String value = null;
		String temp;
		int o = 0;

		if (values != null)
		{
			/* start parsing the value */
			while (values.length() > 2)
			{
				//name value pair
				value = values.substring(0, values.indexOf('~'));
				// Each pass takes the text up to the first '~' as a name, skips the two-character
				// separator, reads the score the same way, and drops both. "A~~500~~B~~300~~"
				// fills rows 0 and 1 and leaves an empty string, which ends the loop.
				names[o] = value;
				//now the score
				temp = values.substring(value.length() + 2, values.length());
				value = temp.substring(0, temp.indexOf('~'));

				scores[o] = value;
				values = temp.substring(value.length() + 2, temp.length());
				++o;
			}
		}
		// Set even when nothing was parsed, so paint switches to the table.
		scoresLoaded = true;
	} 
	
}
