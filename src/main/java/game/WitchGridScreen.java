package game;

import java.util.Random;
import java.util.Stack;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.graphics.BitmapFont;
import app.graphics.ImageCache;
import app.graphics.Screen;
import app.graphics.Sprite;
import app.graphics.TileMap;
import unnamed.BossEyes;
import unnamed.BossHoleShadow;
import unnamed.BossJaw;
import unnamed.BeeSwarm;
import unnamed.Bling;
import unnamed.MobDeath;
import unnamed.CemeteryBird;
import unnamed.CemeteryLurker;
import unnamed.CongratsPopup;
import unnamed.FireSpider;
import unnamed.Fish;
import unnamed.FishSprite;
import unnamed.FlowerPetal;
import unnamed.GhostSprite;
import unnamed.HiveWasp;
import unnamed.KnightSprite;
import unnamed.MouseEnemy;
import unnamed.MovingActor;
import unnamed.MusicPlayer;
import unnamed.NukeBlast;
import unnamed.PlayerDeath;
import unnamed.Player;
import unnamed.RecordStoreWrapper;
import unnamed.Sawblade;
import unnamed.Skull;
import unnamed.Snail;
import unnamed.SmogWorm;
import unnamed.SpiderKingBoss;
import unnamed.StoneGolem;
import unnamed.SublevelMap;
import unnamed.TextLabel;
import unnamed.SpeechBubble;
import unnamed.TileAnimator;
import unnamed.TileFlipper;
import unnamed.TitleFooter;
import unnamed.ToadSprite;
import unnamed.TombDeath;
import unnamed.TombFly;
import unnamed.WaterFoam;
import unnamed.WatchEye;
import unnamed.Waggon;
import unnamed.Zombie;

/**
 * The main game canvas: the world map, the levels, the menus and the settings.
 */
public final class WitchGridScreen extends TileMap
{
	// ========================================================================
	private MusicPlayer soundPlayer;	
	// ========================================================================

	// ========================================================================
	public RecordStoreWrapper settings;
	// ========================================================================

	// ========================================================================
	public Player player;
	// ========================================================================

	// ========================================================================
	private int moveX = 0;
	// ========================================================================

	// ========================================================================
	private int moveY = 0;
	// ========================================================================

	// ========================================================================
	private int moveSpeed = 2;
	// ========================================================================

	// ========================================================================
	private int remainingDots = 0;
	// ========================================================================
	
	// ========================================================================
	private boolean levelCleared = false;
	// ========================================================================

	// ========================================================================
	private SettingsMenu settingsMenu;
	// ========================================================================

	// ========================================================================
	private int levelCounter = 0;
	// ========================================================================
	
	// ========================================================================
	public boolean arrowControls = true;
	// ========================================================================

	// ========================================================================
	private Image menuMarker;
	// ========================================================================

	// ========================================================================
	private LevelData[] levels = new LevelData[]
  {
	new LevelData(levelCounter++,8, 11, new String[]{"Woodyhood"}, new String[]{"greenwood-L01.map"}, "Green Wood",0,0),
    new LevelData(levelCounter++,15,11, new String[]{"Fair Squared"}, new String[]{"darkwood-L11.map"}, "Dark Forest",0, 2),
    new LevelData(levelCounter++,20,11, new String[]{"Fishbite"}, new String[]{ "river-L51.map"},"River", 8, 5),
    new LevelData(levelCounter++,28,11, new String[]{"How Much Wood..."}, new String[]{ "canyoncastle-L22.map"},"Woodchop Mill", 2, 7),
    // The tutorials
    new LevelData(2000,8,14, new String[]{"Tutorial 1", "Tutorial 2", "Tutorial 3", "Tutorial 4", "Tutorial 5"},
    		      new String[]{"tut-02.map","tut-05.map","tut-04.map","tut-03.map","tut-01.map"}, "Tutorials",9,14,
    		      
    		       new String[] {
    				  "Move Lil' Witch along the paths to fill them with your sparkling dust",
    				  "Watch out for the Eye, but note that it is slow and easy to trick",
    				  "Remember how easy it is to trick the Eye to be only on the path you want?",
    				  "Take note that the Eye can see you in any direction on the paths",
    				  "Final note : It is more a game of \"Hide And Seek\" than \"Run Like The Wind\""
    		   })
  };
	// ========================================================================
	private int totalStages = 0;
	// ========================================================================
	
	// ========================================================================
	private boolean inGame = false;
	// ========================================================================
	
	// ========================================================================
	private TitleScreen titleScreen = null;
	// ========================================================================

	// ========================================================================
	public BitmapFont smallFont;
	// ========================================================================

	// ========================================================================
	public BitmapFont largeFont;
	// ========================================================================

	// ========================================================================
	private boolean allComplete = false;
	// ========================================================================

	// ========================================================================
	private Random random = new Random();
	// ========================================================================

	// ========================================================================
	private boolean monstersEnabled = true;
	// ========================================================================

	// ========================================================================
	private int currentSong = -1;
	// ========================================================================

	// ========================================================================
	private String[] songNames = new String[] { "theme", "adventure", "woods", "canyon", "castles", "stonecastle"};
	// ========================================================================

	// ========================================================================
	private short[][][] tileLayers;
	// ========================================================================

	// ========================================================================
	public boolean vibrationEnabled = true;
	// ========================================================================

	// ========================================================================
	public boolean slideEnabled = true;
	// ========================================================================
	
	// ========================================================================
	private int volume = 100;
	// ========================================================================

	// ========================================================================
	public boolean onMap = false;
	// ========================================================================

	// ========================================================================
	private int lastX = 0;
	// ========================================================================

	// ========================================================================
	private int lastY = 0;	
	// ========================================================================
	
	// ========================================================================
	private int prevX = 0;
	// ========================================================================

	// ========================================================================
	private int prevY = 0;
	// ========================================================================
	
	// ========================================================================
	private int[] timerIntervals = new int[64];
	// ========================================================================

	// ========================================================================
	private int timerCount = 0;	
	// ========================================================================
	
	// ========================================================================
	private int pendingScrollX = -1;
	// ========================================================================

	// ========================================================================
	private int pendingScrollY = -1;
	// ========================================================================
	
	// ========================================================================
	private SpeechBubble tutorialBubble;
	// ========================================================================

	// ========================================================================
	private SpeechBubble tutorialHelpBubble;
	// ========================================================================
	
	// ========================================================================
	private SublevelMap levelSelector;
	// ========================================================================

	// ========================================================================
	private TitleFooter statusBar;
	// ========================================================================

	// ========================================================================
	private int countdown = 100;
	// ========================================================================

	// ========================================================================
	public boolean movementLocked = false;
	// ========================================================================

	// ========================================================================
	private LevelData currentLevel;
	// ========================================================================

	// ========================================================================
	private long moveStartTime = -1L;
	// ========================================================================

	// ========================================================================
	private long levelEndTime = -1L;
	// ========================================================================

	// ========================================================================
	private int exitX = 0;
	// ========================================================================

	// ========================================================================
	private int exitY = 0;
	// ========================================================================

	// ========================================================================
	public boolean trialMode = false;
	// ========================================================================

	// ========================================================================
	private SpeechBubble messageBubble = null;
	// ========================================================================

	// ========================================================================
	private String seenMonsters = "";
	// ========================================================================

	// ========================================================================
	private int frameCounter = 0; 
	// ========================================================================

	// ========================================================================
	private LevelData hoverLevel = null;
	// ========================================================================

	// ========================================================================
	private int tickCounter = 0;
	// ========================================================================

	// ========================================================================
	private LevelData pendingLevel = null;
	// ========================================================================

	// ========================================================================
	private int pendingStage = 0;
	// ========================================================================

	// ========================================================================
	// Returns all the levels in this game.
	// ========================================================================
	public final LevelData[] getLevels()
	{
		// The same array object is returned, so callers that change a LevelData change the
		// progress that saveLevels writes.
		return this.levels;
	}
	// ========================================================================

	// ========================================================================
	// Want to check if all the levels in this game have been completed or not.
	// ========================================================================
	public final boolean allLevelsComplete()
	{
		// Only levels with an id of 800 or less count. The tutorials use id 2000, so they never
		// hold back completion; the ids 0 to 3 always count.
		for (int lvl = 0; lvl < this.levels.length; lvl++)
		{
			LevelData ld = this.levels[lvl];
			
			// Levels with an id above 800 don't count towards finishing the game.
			if (ld.id <= 800)
			{
				// The check inside does not depend on time, so this loop only repeats the same
				// test once per stored best time. A level with an empty bestTimes array is never
				// checked.
				for (int time = 0; time < ld.bestTimes.length; time++)
				{
					// Every stage of the level must have been reached.
					if (ld.highestStage < ld.names.length)
					{
						// One level whose highest stage reached is still below its stage
						// count is enough to make the whole game incomplete.
						return false;
					}
				}
			}
		}
		
		// Also true when every level is excluded by id or the levels array is empty.
		return true;
	}
	// ========================================================================

	// ========================================================================
	// The constructor.
	// ========================================================================
	public WitchGridScreen()
	{
		// Call the base class constructor and pass in the image array.
		super(ImageCache.splitImages(
			  new String[] {
				"/img/tileboard/tileboard-split-v1_01.png",
			    "/img/tileboard/tileboard-split-v1_02.png",
			    "/img/tileboard/tileboard-split-v1_03.png",
			    "/img/tileboard/tileboard-split-v1_04.png",
			    "/img/tileboard/tileboard-split-v1_05.png",
			    "/img/tileboard/tileboard-split-v1_06.png",
			    "/img/tileboard/tileboard-split-v1_07.png",
			    "/img/tileboard/tileboard-split-v1_08.png",
			    "/img/tileboard/tileboard-split-v1_09.png",
            },
            10,10
			));
		
		// Count how many total stages are in this game.
		for (int lvl = 0; lvl < this.levels.length; lvl++)
		{
			 // totalStages is the sum of stage counts over all levels, tutorials included. With
			 // the four single-stage levels and the five tutorials shown, that is 9.
			 LevelData ld = this.levels[lvl];
			 
			 this.totalStages += ld.names.length;
		}		
		// The marker image is drawn by paint only while no screen is open on the map or in a
		// level.
		this.menuMarker = ImageCache.loadImage("/img/sprite-menu-marker-v1.png",false);

		// ---------------------
		// No layers are visible until a map is shown.
		// ---------------------
		this.visibleLayers = 0;
		// ----------------------
		
		// ---------------------------------------------
		// Create an instance of the music player class.
		// ---------------------------------------------
		this.soundPlayer = new MusicPlayer(this);
		// ---------------------------------------------

		// -------------------------------------------------------------------------------------
		// Want to create a connection to the record store interface so you can get/save data.
		// -------------------------------------------------------------------------------------
		this.settings = new RecordStoreWrapper("witchgridDEMO");
		// -------------------------------------------------------------------------------------
	
		// ------------------------------------------------------
		// Default the volume to 50% or such and then
		// load the saved setting from persistent storage if it exists.
		// ------------------------------------------------------	 
		this.volume = 50;
		// These are defaults that hold only when no stored value exists. Any stored value read
		// below overrides them.
		this.frameRate = 30;
		this.arrowControls = false;
		// All settings share one try block. One unparsable value, such as a non-numeric "fps",
		// stops the reads after it, and those settings keep their defaults.
		try
		{
			// ----------------------------------------------------
			// Sound volume.
			// ----------------------------------------------------
			String sVolume = this.settings.getValue("volume");			
			if(sVolume != null)
			{
				// The volume is stored as its decimal string by setVolume, so parseInt reads back
				// the same number.
				volume = Integer.parseInt(sVolume);
			}
			// ----------------------------------------------------

			// --------------------------------------------------------------------
			// Sprite frame rate.
			// --------------------------------------------------------------------
			String sFRate = this.settings.getValue("fps");			
			if(sFRate != null)
			{
				this.frameRate = Integer.parseInt(sFRate);
			}
			// --------------------------------------------------------------------

			// --------------------------------------------------------------------
			// Arrow controls true/false boolean.
			// --------------------------------------------------------------------
			String sArrows = this.settings.getValue("arrows");			
			if(sArrows != null)
			{
				// Only the stored string "1" turns the option on; any other number turns it off.
				this.arrowControls = Integer.parseInt(sArrows) == 1 ? true : false;
			}			
			// --------------------------------------------------------------------

			// --------------------------------------------------------------------
			// Slide.
			// --------------------------------------------------------------------
			String sSlide = this.settings.getValue("slide");			
			if(sSlide != null)
			{
				this.slideEnabled = Integer.parseInt(sSlide) == 1 ? true : false;
			}
			// --------------------------------------------------------------------
			
			// --------------------------------------------------------------------
			// Vibration.
			// --------------------------------------------------------------------
			String sVibration = this.settings.getValue("vibra");			
			if(sVibration != null)
			{
				this.vibrationEnabled = Integer.parseInt(sVibration) == 1 ? true : false;				
			}
			// --------------------------------------------------------------------			
		}
		catch(Exception ex)
		{
			// Keep the defaults.
		}
		// ------------------------------------------------------

		// ------------------------------------------------------
		// Read in the saved level progress.
		// ------------------------------------------------------
		try
		{
			// loadLevels must run before loadMap, which is called at the end of this constructor.
			// loadMap floods the map from the highest stages that are read here.
			this.loadLevels();
			
			// Get the seen monsters.
			this.seenMonsters = this.settings.getValue("SeenMonsters");
			
			// seenMonsters must never be null, because startLevel calls indexOf and trim on it.
			if(this.seenMonsters == null)
			{
				this.seenMonsters = "";
			}
		}
		catch(Exception ex)
		{
			// If there any errors accessing the record store then just go to
			// the error screen.
			this.addScreen(new ErrorScreen(this));
		}
		// ------------------------------------------------------
		
		// ------------------------------------------------------
		// Create the settings menu but don't show it yet.
		// ------------------------------------------------------
		this.settingsMenu = new SettingsMenu(this);
		// ------------------------------------------------------
		
		// ------------------------------------------------------
		// Start the game running.
		// ------------------------------------------------------
		this.startThread();
		// ------------------------------------------------------
		this.titleScreen = new TitleScreen(this);
		// The title screen is added after the thread has started. The first frames may therefore
		// run before it is shown.
		this.addScreen(this.titleScreen);
		// ------------------------------------------------------
		this.playSong(0);
		// ------------------------------------------------------
		this.loadMap(false);
	}
	// ========================================================================

	// ========================================================================
	protected final BitmapFont createTextPainter()
	{
		 // If the fonts have not been created yet then create them.
		 if(this.largeFont == null)
		 {
			 // Both fonts are created together the first time. Checking largeFont alone is enough
			 // because both are always assigned together.
			 this.smallFont = new BitmapFont("wg",14);		
			 this.largeFont = new BitmapFont("wg",12);
		 }
		
		 // The large font is the painter handed to the engine. The small font is used only for the
		 // level footer in startLevel.
		 return this.largeFont;	
	}
	// ========================================================================

	// ===============================================================
	private void playSong(int songIndex)
	{
		// If the song index asked for is different to this then play it.
		if(songIndex != this.currentSong)
		{			
			// ------------------------------------------------------------------------------
			this.soundPlayer.play("/sfx/" + this.songNames[songIndex] + ".mid");
			// The current volume is applied again after every song change, so a new song never
			// starts at the player's default volume.
			MusicPlayer.setVolume(volume);
			// ------------------------------------------------------------------------------
			
			this.currentSong = songIndex;			
		}
	}
	// ===============================================================

	// ========================================================================
	// Shows the pause menu during play, otherwise the main menu.
	// ========================================================================		
	public final void showMainMenu()
	{
		 MenuScreen menu;
		 
		 // Depending on whether the player is now on the map or not will
		 // determine what menu items are shown.
		 if(this.inGame)
		 {
			 // The warning is added only inside a level. Leaving from the map loses no progress.
			 String mainItem = (this.onMap) ? "MAIN=Main Menu;Go to the main menu" :
				 "MAIN=Main Menu;Go to the main menu \n \nWARNING: The level you are currently playing will be ended.";
			 
			 menu = new MenuScreen(this,
                "PAUSE MENU",
                "",
                new String[] {
                		  "CONT=Continue;Continue your adventures in the world of WITCHGRID",
                		   mainItem,
                		   "",
                		   "BEST=Bestiary;See and read about the creatures you have encountered so far in the world of WITCHGRID",
                		   "SETT=Settings;Customize the volume, vibration, framerate and game mechanics to fit you and your handset.",
                		   "",
                		   "HTP=Help;All information you need about the how to play game",
                		   "ABT=About;About the game",
                		 }                
			 );
		 }
		 else
		 {
			 // -----------------------------------------------------------------------
			 // Start the music.
			 this.playSong(0); 
			 // -----------------------------------------------------------------------
		
			 menu = new MenuScreen(this,
                "MAIN MENU",
                "",
                new String[] {
                		  "START=Start Game;Start or continue your adventures in the world of WITCHGRID",
                		  "TRIAL=Time Trial Mode;Choose from your already unlocked levels and try to beat the current best time.",
                		   "",    // space       
                		  "BEST=Bestiary;See and read about the creatures you have encountered so far in the world of WITCHGRID",
                           "SETT=Settings;Customize the volume, vibration, framerate and game mechanics to fit you and your handset.",
                           "", // space
                           "RESET=Reset Game Map;Resets the game map to let you start the adventure all over again.",
                           "" , // space
                           "HTP=Help;All information you need about how to play the game",
                           "ABT=About;About the game",
                		   "EXIT=Exit;Exit and close the game."                		                           
                }
			 );	 
		 }
	    
		// Both branches assign menu, so a menu is always added here.
		this.addScreen(menu);
	}
	// ====================================================================================

	// ====================================================================================	
	public final void handleCommand(String command)
	{
		 // Depending on the command that has been
		 // sent, do something.
		 if(command.compareTo("start") == 0)
		 {
			 // A normal start clears trial mode. Otherwise floodLevel and the stage unlocking
			 // would keep skipping map changes.
			 this.trialMode = false;
			 
			 // -----------------------------------------------------------
			 this.enterWorld(false);
			 // -----------------------------------------------------------
		 }
		 else if(command.compareTo("exit") == 0)
		 {
			 // Exit completely.
			 this.exitGame();
		 }
		 else if(command.compareTo("sett") == 0)
		 {
			 // The same SettingsMenu instance is reused every time, so its state carries over
			 // between visits.
			 this.addScreen(this.settingsMenu);
		 }
		 else if(command.compareTo("main") == 0)
		 {
			 // Leave the current level if the player has gone to the main menu.
			 this.inGame = false;	
			 
			 // The menu music is started here as well, because showMainMenu only starts it when
			 // inGame is false, which the line above ensures.
			 this.playSong(0);
			 
			 // Now, show the main menu item.
			 this.showMainMenu();
		 } 
		 else if(command.compareTo("cont") == 0)
		 {
			 // Resume.
		 } 		
		 else if(command.compareTo("htp") == 0)
		 {
			 // Want to go to the help page.
			 this.addScreen(new HelpScreen(this));
		 } 		
		 else if(command.compareTo("abt") == 0)
		 {
			 // Want to go to the about page.
			 this.addScreen(new CreditsScreen(this));
		 } 
		 else if(command.compareTo("trial") == 0)
		 {
			// Show the trial sub-menu.
			 this.addScreen(new TrialScreen(this, null, 0));
		 } 
		 else if(command.compareTo("best") == 0)
		 {
			 // The ids come from the space-separated seenMonsters string in the order they were
			 // first seen.
			 int[] seenIds = this.getSeenMonsterIds();
			 
			 // The bestiary needs exactly five id's to display.
			 int[] ids = new int[5];
			 // The bestiary screen is always given exactly five ids. Extra seen ids beyond the
			 // fifth are dropped here.
			 for (int i = 0; i < ids.length; i++)
			 {
				 // If there is an animal in the current index of the seen list,
				 // then copy it over.
				 if(i < seenIds.length)
				 {
					 ids[i] = seenIds[i];
				 }
				 // otherwise, display a "question mark" in the bestiary.
				 else
				 {
					 // Id 19 fills the unused slots of the five. For example, two seen monsters "0
					 // 3" become {0, 3, 19, 19, 19}.
					 ids[i] = 19;
				 }	 
			 }
			 
			 // Want to go to the bestiary page.
			 this.addScreen(new BestiaryScreen(this,ids,0));
		 } 		
		 else if(command.compareTo("reset") == 0)
		 {
			 this.addScreen(new ResetGameDialog(this));			
		 }
	}
	// ====================================================================================		
	
	// ====================================================================================
	public final void exitGame()
	{
		// -------------------------------------------------
		// Stop the base engine first.
		// -------------------------------------------------
		super.stop();		
		// -------------------------------------------------
		
		// -----------------------------------------------------------
		// Stop the sound player (this will release it).
		// -----------------------------------------------------------
		MusicPlayer.release();
		// -----------------------------------------------------------	
		
		// -------------------------------------------------
		// Shut the screen down.
		// -------------------------------------------------
		this.shutdown();		
		// -------------------------------------------------
	}
	// ====================================================================================

	// ====================================================================================
	// They want to reset the map.  This means they are playing the game from scratch.
	// ====================================================================================
	public final void resetMap()
	{
		// -------------------------------------------------
		this.loadMap(true);
		// -------------------------------------------------
		this.enterWorld(false);
	}
	// ===============================================================================

	// ===============================================================================
	private int[] getSeenMonsterIds()
	{
		// At most 32 ids fit. More than 32 numbers in seenMonsters would overflow this array.
		int[] ids = new int[32];
		int idCount = 0;
		String num = "";
		
		// A number is taken only when a space follows it. A trailing number without a space after
		// it is dropped. startLevel always writes the string with a trailing space, for example "
		// 0 3 " gives {0, 3}.
		for (int i = 0; i < this.seenMonsters.length(); i++)
		{
			char ch = this.seenMonsters.charAt(i);
			
			if(ch == ' ')
			{
				String pc = num.trim();
				
				if(pc.length() > 0)
				{
					try
					{
						int id = Integer.parseInt(pc);
						ids[idCount++] = id;
					}
					catch(Exception ex)
					{
						// Skip ids that can't be read.
					}
				}
				// The buffer is cleared even when the token could not be parsed, so one bad token
				// does not spoil the next.
				num = "";
			}
			else
			{
				num += ch;
			}		
		}

		// The result is trimmed to the number of ids actually read. It is empty when seenMonsters
		// is "" or holds only spaces.
		int[] result = new int[idCount];
		for (int i = 0; i < result.length; i++)
		{
			result[i] = ids[i];
		}
		
		return result;
	}
	// ===============================================================================

	// ====================================================================================
	public final void setVibration(boolean enabled)
	{
		 this.vibrationEnabled = enabled;
			 
		 if(enabled)
		 {
			 this.settings.put("vibra","1");
		 }
		 else
		 {
			 this.settings.put("vibra","0");
		 }
	}
	// ====================================================================================

	// ====================================================================================
	public final void setSlide(boolean enabled)
	{
		 this.slideEnabled = enabled;
			 
		 if(enabled)
		 {
			 this.settings.put("slide","1");
		 }
		 else
		 {
			 this.settings.put("slide","0");
		 }
	}
	// ====================================================================================
	
	// ====================================================================================
	public final void setArrows(boolean enabled)
	{
		 this.arrowControls = enabled;

		 // --------------------------------------------------------
	     // "Arrows Visible True/False".
		 // --------------------------------------------------------
		 if(enabled)
		 {
			 this.settings.put("arrows","1");
		 }
		 else
		 {
			 this.settings.put("arrows","0");
		 }
		 // --------------------------------------------------------
	}
	// ====================================================================================
		
	// ===============================================================================
	private void saveLevels()
	{
		// ----------------------------------------------------------------------------------
		// Format the progress of all levels into one string:
		// id=highestStage|time,time,...;
		// ----------------------------------------------------------------------------------
		String allLevelData = "";

		// Write in the level number, best time and highest stage for all levels.
		for (int lvl = 0; lvl < this.levels.length; lvl++)
		{
			// Format per level: id=highestStage|best,best,...; For example, level 0 with one stage,
			// highest stage 1 and a best time of 12000 ms is written as "0=1|12000,;".
			LevelData ld = this.levels[lvl];
			
			// Write out the level number.
			allLevelData += ld.id + "=";
			
			// Highest stage reached.
			allLevelData  += ld.highestStage + "|";
			
			// Write out the best time.
			for (int stage = 0; stage < ld.names.length; stage++)
			{
				// Exactly one time is written per stage (names.length). loadLevels relies on the
				// comma after every time, including the last one.
				allLevelData += ld.bestTimes[stage] + ",";
			}
			
			allLevelData += ";";
		}
		// ----------------------------------------------------------------------------------
		// Save all levels at the same time.
		// ----------------------------------------------------------------------------------
		this.settings.put("levels",allLevelData);
		// ----------------------------------------------------------------------------------
	}
	// ===============================================================================
		
	// ===============================================================================
	private void loadLevels()
	{
		// ----------------------------------------------------------------------------------
		// Want to get the levels value and read in the previous level data.
		// ----------------------------------------------------------------------------------
		String allLevelData = this.settings.getValue("levels");

		// A missing or empty "levels" value leaves every level at its defaults.
		if(allLevelData != null && allLevelData.length() > 0)
		{
			String pc = "";
			String levelID = "";
			int partIndex = 0;
			
			for (int i = 0; i < allLevelData.length(); i++)
			{
				char ch = allLevelData.charAt(i);
				
				// An equals sign ends the level id.
				if(ch == '=')
				{
					// Store the level id.
					levelID = pc;
					pc = "";					
					// The stage index restarts at 0 for each level id. Times are therefore matched
					// to stages by their order within the level.
					partIndex = 0;
				}
				else if(ch == ',')
				{
					// When you hit a comma you have reached the end of the current time.
					int levelIndex = Integer.parseInt(levelID);
					// A non-numeric id or time throws here. The constructor catches it and shows
					// the error screen, and the levels parsed so far keep their values.
					long currentBest = Long.parseLong(pc);
					 
					LevelData ld = this.findLevelById(levelIndex);
					
					// If the level exists.
					if (ld != null)
					{
						// The stage index is not range-checked against this level's stage count.
						// Stored data with more times than stages would throw here.
						ld.bestTimes[partIndex] = currentBest;
						
						// Also, update the last played time to be the same as the best time.
						ld.times[partIndex] = currentBest;
					}
					pc = "";
					// The index advances even for an unknown level id, so the times of unknown ids
					// are skipped without being stored.
					partIndex++;
				}
				else if(ch == '|')
				{
					// When you hit a | you have reached the end of the highest stage.
					int levelIndex = Integer.parseInt(levelID);
					// The highest stage comes before the times, so partIndex is still 0 when the
					// first time is read.
					int highest = Integer.parseInt(pc);
					 
					LevelData ld = this.findLevelById(levelIndex);
					
					// If the level exists.
					if (ld != null)
					{
						// ----------------------------
						// Load from persistent storage the highest stage reached.
						// ----------------------------
						ld.highestStage = highest;
						// ----------------------------
						
						// ----------------------------
						// The current stage starts at the highest one reached.
						// ----------------------------
						ld.currentStage = highest;
						// ----------------------------
					}
					// The '|' ends the highest stage. What follows are the comma-terminated times.
					pc = "";
				}
				else if(ch == ';')
				{
					// ';' only ends a record. The next level's id is collected by the else branch
					// until '=' arrives.
					pc = "";
				}
				else
				{
					// Keep building up the bit of data.
					pc += ch;
				}
			}
		}
	}
	// ===============================================================================
		
	// ===============================================================================		
	private LevelData findLevelById(int levelIndex)
	{
		// id is the level id that saveLevels writes and loadLevels matches. It returns
		// null for an id not present in levels.
		for (int i = 0; i < this.levels.length; i++)
		{
			LevelData ld = this.levels[i];
			
			if(ld.id == levelIndex)
			{
				// The first match wins. With duplicate ids, the later levels would never be found.
				return ld;
			}
		}
		return null;
	}
	// ===============================================================================

	// ===============================================================================		
	public final int getVolume()
	{
		 return this.volume;
	}
	// ===============================================================================
	
	// ===============================================================================
	public final void setVolume(int newVolume)
	{
		 this.volume = newVolume;	
		 
    	 // ------------------------------------------------------------------------------
    	 MusicPlayer.setVolume(newVolume);	
    	 // ------------------------------------------------------------------------------
		  
		 // Save the volume.
		 this.settings.put("volume",(volume + ""));
	}
	// ===============================================================================
	
	// ===============================================================================
  	public final void setFps(int fps)
  	{
  		// Set the frame rate.
  		this.frameRate = fps;
  		
		 // Save the frame rate.
		 this.settings.put("fps",(this.frameRate + ""));
  	}
	// ===============================================================================
	
	// ===============================================================================
  	public final void pauseGame()
  	{
  		// -------------------------------
  		// Clear the image cache to save on memory.
  		// -------------------------------
  		ImageCache.clearCache();  		
  		// -------------------------------  		  		
  		
  		this.enterWorld(false);
  	}
	// ===============================================================================

	// ===============================================================================
  	public final void retryLevel()
  	{
  		this.enterWorld(true);	
  	}
	// ===============================================================================  	

	// ===============================================================================
	/**
	 * Formats a time in milliseconds as hh:mm:ss.
	 * @param millis
	 * @return
	 */
	public static String formatTime(long millis)
	{			
		// ------------------------------------------
		// Split up into hours, minutes and seconds.
		// ------------------------------------------
	    long msSeconds = millis % 1000; 

	    // The milliseconds are dropped rather than rounded. For example, 3723999 ms shows as
	    // 01:02:03.
	    millis -= msSeconds;
	    long inSeconds = millis / 1000L;
	    
	    // Worked example: 3723500 ms gives 3723 s, then 3 s, 62 min, 2 min, 1 h, so the result is
	    // "01:02:03".
	    long seconds = (inSeconds % 60);
	    
	    // Now take off this amount!!!
	    inSeconds -= seconds;
	    
	    // Now do hours minutes.
	    long inMinutes = inSeconds / 60;
	    // minutes is always between 0 and 59 here. The hours keep any larger remainder.
	    long minutes = inMinutes % 60;
	    
	    // Now take off this amount!!!
	    inMinutes -= minutes;
	    
	    // Hours are not taken modulo 24. For example, 30 hours shows as "30:00:00".
	    long hours = inMinutes / 60;
	    
	    // More than 99 hours is shown as 99:59:59.
	    if(hours > 99)
	    {
	    	// Anything from 100 hours upward is shown as 99:59:59, so the two-digit fields below
	    	// never lose a digit.
	    	hours = 99;
	    	minutes = 59;
	    	seconds = 59;
	    }
	    
	    // Convert to appropriate strings.
	    String s = "0" + hours;
	    // Padding with one "0" and keeping the last two characters gives two digits for any value
	    // from 0 to 99. For example, 7 becomes "07" and 42 stays "42".
	    String strHours = s.substring(s.length() - 2);
	    
	    s = "0" + minutes;
	    String strMinutes = s.substring(s.length() - 2);
	    
	    s = "0" + seconds;
	    String strSeconds = s.substring(s.length() - 2);
	    
	    // Return.
	    return strHours + ":" + strMinutes + ":" + strSeconds;		
	}
	// ===============================================================================
	
	// ===============================================================================
	private void loadMap(boolean startOver)
	{
		// -------------------------------------------------
		// Load the main map.
		// -------------------------------------------------
		this.tileLayers = super.loadCells("/map/advmap.map");
		// tileLayers keeps the world map, so enterWorld can restore it after a level map has
		// replaced the cells.
		setCells(this.tileLayers);
		// -------------------------------------------------
		// Loop over the layers to find important markers.
		// -------------------------------------------------
		int lvX = super.getRows();
		// getRows gives the x extent and getCols gives the y extent. The loops below and
		// findLevelAt use that naming.
		int lvY = super.getCols();
		
		for (int j = 0; j < lvY; j++)
		{
			for (int i = 0; i < lvX; i++)
			{
				// Layer 1 holds the markers. Layer 4 holds the flood status that floodTile checks.
				int marker = this.getCell(1,i,j);
				
				// A completed level marker becomes a level marker on layer 1
				// and keeps its status on layer 4.
				if(marker == 1468)
				{
					// 1468 is turned into the plain level marker 1460 so that the marker switch
					// below still sees it. Layer 4 keeps 1468 as the completed state.
					marker = 1460;
					
					// Make layer 1 the level marker.
					this.setCell(1,i,j,(short)marker);
					
					// Now handle layer 4.
					this.setCell(4,i,j,(short)1468);
					
					// findLevelAt matches a level's rows/cols against tile coordinates, so the
					// marker position must equal those fields of the level.
					LevelData ld = this.findLevelAt(i, j);
					
					// The level counts as fully done.
					if(ld != null)
					{
						// A completed marker on the map sets the level fully done, whatever the
						// saved progress says.
						ld.highestStage = ld.names.length;
					}
				}				
				
				// ---------------------------------------------------------------
				// Markers ...
				// ---------------------------------------------------------------
				if(marker >= 1440 && marker <= 1503)
				{					
					// Markers 1440 to 1503 become offsets 0 to 63. For example, 1472 - 1440 = 32
					// is the start marker.
					marker -= 1440;
					
					int markX = i * super.getTileWidth();
					int markY = j * super.getTileHeight();
					
					switch(marker)
					{
						// 32=PLAYER FIRST START MARKER					
						case 32:
							// The start marker is read every time the map is loaded, so the witch
							// always starts from its tile.
							this.lastX = markX;
							this.lastY = markY;

							// Also pass it through as the previous position.
							this.prevX = markX;
							this.prevY = markY;
						// Other marker offsets are ignored on the world map. They only matter in
						// startLevel.
						break;
					}
				} 
			}
		}
		// ----------------------------------------------------------------------------------
		// Now, flood fill these layers based on the levels
		// completed (if any).
		// ----------------------------------------------------------------------------------
		if (!startOver)
		{
		  // Only levels with every stage reached open their paths on the map. Partly played levels
		  // stay closed.
		  for (int lvl = 0; lvl < this.levels.length; lvl ++)
		  {
			LevelData ld = this.levels[lvl];
			if (ld.highestStage >= ld.names.length)
			{
				// floodLevel returns at once in trial mode, so a trial that is still set leaves
				// the map unflooded here.
				this.floodLevel(ld);
			}
		  }
		}
		else
		{
			// -----------------------------------------------------------------
			// Right here, the current completion counter becomes zero.
			// -----------------------------------------------------------------
			for (int lvl = 0; lvl < this.levels.length; lvl ++)
			{
				LevelData ld = this.levels[lvl];
				
				// currentStage is the stage being played and highestStage the highest one reached.
				// Both go back to 0 on a reset.
				ld.currentStage = 0;
				// The best times are kept across a reset. Only the progress is cleared.
				ld.highestStage = 0;
			}
			// -----------------------------------------------------------------
			// Now save the levels.
			// -----------------------------------------------------------------
			this.saveLevels();			
		}
		// ----------------------------------------------------------------------------------		
		// Flood the level where the witch is starting from.
		// ----------------------------------------------------------------------------------
		this.floodTile(this.lastX / super.getTileWidth(), this.lastY / super.getTileHeight());
		// ----------------------------------------------------------------------------------		
	}
	// ===============================================================================
	
	// ===============================================================================
	private void floodLevel(LevelData exitLevel)
	{
		// Time trials don't change the map.
		if(this.trialMode)
		{
			// Time trials replay levels that are already unlocked, so they must never change the
			// world map.
			return;
		}
		
		// rows and cols of a level are its x and y tile on the world map.
		int rows = exitLevel.rows;
		int cols = exitLevel.cols;
		
		// Mark the exit point.
		this.setCell(1,rows,cols,(short)64);
		
		// and layer 4.
		this.setCell(4,rows,cols,(short)64);
		
		// Get the status of the top-level exit tile.
		short stat = this.getCell(0,rows,cols);
		
		CellState cellState = new CellState();
		// The four flags of a cell give the open sides of its path: right (x+1),
		// left (x-1), up (y-1) and down (y+1).
		// floodTile uses the same mapping.
		cellState.setCode(stat);
		
		// The flood starts from the neighbours, not from the exit itself, because the exit is a
		// marker.
		if(cellState.right)
		{
			this.floodTile(rows + 1, cols);
		}	
		if(cellState.left)
		{
			this.floodTile(rows - 1, cols);
		}	
		if(cellState.up)
		{
			this.floodTile(rows, cols - 1);
		}	
		if(cellState.down)
		{
			this.floodTile(rows, cols + 1);
		}
	}
	// ===============================================================================

	// ===============================================================================
	private void floodTile(int x, int y)
	{
		// -----------------------------------------------------------------
		// What is the tile at this location.
		// -----------------------------------------------------------------
		short cell = this.getCell(0,x,y);
		
		// -----------------------------------------------------------------
		// If the tile is invalid then exit.
		// -----------------------------------------------------------------
		if(cell == -1)return;
		
		// -----------------------------------------------------------------
		// Get the status of the layer 4 cell.
		// -----------------------------------------------------------------
		short status = this.getCell(4,x,y);
		
		// Get the status of the layer 1 cell.
		short layer1 = this.getCell(1,x,y);
		
		// -------------------------------------------------------------------------
		// Already flooded.
		// -------------------------------------------------------------------------
		if(status == 1465)return;
		
		// -------------------------------------------------------------------------
		// Path tiles (anything but a level marker (1460) or destination (64)) are
		// flooded and followed further.
		// -------------------------------------------------------------------------
		if(layer1 != 1460 && layer1 != 64)
		{
			// Only unflooded tiles.
			if(status == -1)
			{
				// The tile code decides which neighbours the path continues into, so only
				// connected path tiles are flooded.
				CellState cellState = new CellState();
				cellState.setCode(cell);
				
				// Now mark this status.
				this.setCell(4,x,y,(short)1465);
				
				// Recurse through the layers.
				if(cellState.right)
				{
					// The cell is marked 1465 before this recursion. That stops loops in the path
					// from recursing forever. The recursion depth grows with the length of the
					// path.
					this.floodTile(x + 1, y);
				}	
				if(cellState.left)
				{
					this.floodTile(x - 1, y);
				}	
				if(cellState.up)
				{
					this.floodTile(x, y - 1);
				}	
				if(cellState.down)
				{
					this.floodTile(x, y + 1);
				}
			}
			// A path tile that was already set to a different status (not -1) is neither changed
			// nor followed.
			return;
		}

		// -------------------------------------------------------------------------
		// The path ends at a marker: show it on layers 1 and 4.
		// -------------------------------------------------------------------------
		this.setCell(1,x,y,layer1);
		// A marker reached by the flood is copied to layer 4, which shows it. The flood stops
		// there and does not continue past it.
		this.setCell(4,x,y,layer1);
	}
	// ===============================================================================

	// ===============================================================================
	private LevelData findLevelAt(int x, int y)
	{
		// x and y are tile coordinates on the world map. It returns null when no level sits on
		// that tile.
		for (int i = 0; i < this.levels.length; i++)
		{
			LevelData ld = this.levels[i];
			
			// The first level with matching coordinates wins.
			if(ld.rows == x && ld.cols == y)
			{
				return ld;
			}
		}
		return null;
	}
	// ===============================================================================
	
	// ===============================================================================
  	private void enterWorld(boolean restartLevel)
  	{
  		// -------------------------------
  		// Clear the image cache to save on memory.
  		// -------------------------------
  		ImageCache.clearCache();  		
  		// -------------------------------
  		
  		// -------------------------------
  		// After a finished stage, continue with the next one of the level.
  		// -------------------------------
  		if(restartLevel)
  		{	
  			// In trial mode a restart advances nothing and saves nothing; it just goes back to the
  			// map.
  			if(!this.trialMode)
  			{
				if(this.currentLevel != null)
				{
					// currentStage is the stage just played. For example, finishing stage 1 of a
					// 5-stage level gives nextStage 2.
					int nextStage = this.currentLevel.currentStage + 1;	
					
					// Count up the max progress.
					int gotStages = this.currentLevel.names.length;
					
					// currentStage only advances while another stage exists. After the last stage it
					// stays on the final index.
					if(nextStage < gotStages)
					{
						// Moves on to the next stage.
						this.currentLevel.currentStage = nextStage;				
					}
					
					// highestStage only ever grows here. Replaying an earlier stage never lowers the
					// progress reached.
					if(nextStage > this.currentLevel.highestStage)
					{
						// Marks your real progress.
						this.currentLevel.highestStage = nextStage;
					}
					
					// --------------------------------------------------------------------------------------------
					// Save the status of all levels.
					// --------------------------------------------------------------------------------------------
					this.saveLevels();
					// --------------------------------------------------------------------------------------------
					
					// This will bookmark the correct level to start from.
					if(nextStage < gotStages)
					{
						// The next stage starts straight away, without returning to the map.
						this.startLevel(this.currentLevel, nextStage, false);
						// The rest of this method is skipped because startLevel has set up a new
						// level.
						return;
					}
				}
				
				// A fully completed level lets the witch stay on its marker.
				if(this.currentLevel.highestStage >= this.currentLevel.names.length)
				{
					// prevX/prevY are where the witch appears on the map. Setting them to the last
					// position keeps her on the marker of the level she finished.
					this.prevX = lastX;
					this.prevY = lastY;
				}
  			}
		}		
		// ----------------------------------------------------------------------------------------
		
		// Reset the timed spawns.
		this.timerCount = 0;
		
		// ----------------------------------------------------------------------------------------
		// There is NO world until some other world elements are setup.
		// ----------------------------------------------------------------------------------------
		this.clearSprites();
		
		// ----------------------------------------------------------------------------------------
		// Unlock movement.
		// ----------------------------------------------------------------------------------------
		this.movementLocked = false;		
		
		// ----------------------------------------------------------------------------------------
		// In game.
		// ----------------------------------------------------------------------------------------
		this.inGame = true;
		
		// ----------------------------------------------------------------------------------------
		// We are on our travels around the island map.
		// ----------------------------------------------------------------------------------------
		this.onMap = true;	
		
		// ----------------------------------------------------------------------------------------
		// Want to play in map mode music.
		// ----------------------------------------------------------------------------------------
		this.playSong(1);	
		
		// ----------------------------------------------------------------------------------------
		// Show the world map again.
		// ----------------------------------------------------------------------------------------
		setCells(this.tileLayers);
		
		// ----------------------------------------------------------------------------------------
		this.resetCols(29);
		
		// ----------------------------------------------------------------------------------------
		// Default the number of layers we can see (don't see the last two field layers).
		// ----------------------------------------------------------------------------------------
		this.visibleLayers = super.getLayers() - 2;
		
		// ----------------------------------------------------------------------------------------
		// If we are starting pass through then mark this level as completed automatically.
		// ----------------------------------------------------------------------------------------
		int tic = this.lastX / this.getTileWidth();
		// These are the tile coordinates of the witch's last position on the map.
		int tir = this.lastY / this.getTileHeight();
		 			
		// Mark the exit with a flooded tile.
		short layer1 = this.getCell(1,tic,tir);
		
		// Only a restart from a level whose marker (1460) the witch stands on is marked. Trials
		// never are.
		boolean markFlood = restartLevel;
		
		if(layer1 != 1460 || this.trialMode)
		{
			markFlood = false;
		}
		
		// If a restart level....
		if(markFlood)
		{			
			// Layer 1 is set to 64, the destination tile. floodLevel below then opens the paths
			// from the finished level.
			this.setCell(1,tic,tir,(short)64);
		}
		// ----------------------------------------------------------------------------------------
		
		// ----------------------------------------------------------------------------------------
		// Get the dimension of the level we wish to copy.
		// ----------------------------------------------------------------------------------------
		int lvX = super.getRows();
		// getRows gives the x extent and getCols gives the y extent.
		int lvY = super.getCols();

		// ----------------------------------------------------------------------------------------
		// Also Loop over the layers to find the water tiles.
		// ----------------------------------------------------------------------------------------
		for (int j = 0; j < lvY; j++)
		{
			for (int i = 0; i < lvX; i++)
			{
				// -----------------------------------------------------------------
				// What is the layer 2 tile at this location?
				// -----------------------------------------------------------------
				short layer2 = this.getCell(2,i,j);
				
				// Tile code layout: the low 5 bits are the tile within a row of 32, code/32 is the
				// row, and row % 3 is the variant. For example, code 117 gives kind 21, row 3,
				// variant 0, which is water.
				int kind = layer2 & 0x1F;
				int type = layer2 / 32;
				// Rows are grouped in threes from row 3 on. Variant 0 of a group holds the water
				// tiles at 20 to 25.
				int variant = type % 3;

				// -----------------------------------------------------------------
				// Animate the water tiles.
				// -----------------------------------------------------------------
				if(type >= 3 && variant == 0)
				{
					boolean water = kind >= 20 && kind <= 25;
					
					if(water)
					{
					    // Layer index 2 is passed to the animator because the map water sits on
					    // layer 2. In a level, water is read from layer 0.
					    this.addSprite(new TileAnimator(this,i,j,2));
					}							
				}					
			}
		}
		// ------------------------------------------------------------------------------
		// Add in animated tiles on the map.
		// ------------------------------------------------------------------------------
		this.addSprite(new WaterFoam(this, 212,130));
		// The foam sprites use fixed pixel positions that belong to the world map layout.
		this.addSprite(new WaterFoam(this, 192,220));
		// ------------------------------------------------------------------------------
		
		// --------------------------------------------------------
		// Updates the map tiles according to the statuses.
		// --------------------------------------------------------
		if(!this.trialMode)
		{
			if (restartLevel)
			{
				// currentLevel is used without a null check here. A restart outside trial mode
				// expects a level to have been played before.
				this.floodLevel(this.currentLevel);
			}
		}
		
		// --------------------------------------------------------
		// This will draw the bottom navigation footer.
		// --------------------------------------------------------
		this.statusBar = new TitleFooter(this, 0,290,this.getBufferWidth(),30);
		// The footer follows the horizontal view position. setView keeps it there while on the
		// map.
		this.statusBar.setPosition(this.getViewX(), this.statusBar.getY());
		this.statusBar.setText(" ");
		// The status bar is created anew on every map entry, because clearSprites removed the old
		// one.
		this.addSprite(this.statusBar);	
		
		// --------------------------------------------------------
		// Create the level selector.
		// --------------------------------------------------------
		this.levelSelector = new SublevelMap(this);
		// The selector is inactive until setLevel gets a level.
		this.addSprite(this.levelSelector);
		
		// ----------------------------------------------------------------------------------------
		// Create a witch who will move around at the default location.
		// ----------------------------------------------------------------------------------------
		this.player = new Player(this);
		// prevX/prevY, not lastX/lastY, decide where the witch reappears. After a level that is
		// not fully done, she goes back one square off the marker.
		this.player.setPosition(this.prevX,this.prevY);
		this.addSprite(this.player);
		
		// ------------------------------------------------------------------------------
		// Create a tutorial bubble if the tutorials have not been finished yet.
		// ------------------------------------------------------------------------------
		LevelData tutorials = this.findLevelAt(8, 14);
		
		// findLevelAt returns null unless a level sits at map tile (8, 14), where the tutorials
		// are. In that case no tutorial bubble is made.
		if(tutorials != null)
		{
			boolean tutorialsDone = true;
			
			for (int i = 0; i < tutorials.bestTimes.length; i++)
			{				
				// A best time of 0 means a stage was never finished. One such stage is enough to
				// keep the hint.
				if(tutorials.bestTimes[i] == 0L)
				{
					tutorialsDone = false;
					break;
				}				
			}
									
			// If the user hasn't completed it.
			if(!tutorialsDone)
			{
				// tutorialBubble and tutorialHelpBubble are cleared first, so the hints from an
				// earlier map visit never stay around.
				LevelData tl = this.findLevelAt(8, 11);			
				this.tutorialBubble = null;
				this.tutorialHelpBubble = null;
				
				// The hint shows only while the first level, Green Wood on tile (8, 11), has no
				// progress at all.
				if(tl != null && tl.highestStage == 0)
				{				
					// Create the tutorial help bubble.
					this.tutorialBubble = new SpeechBubble(this,30,170,120,45);
					this.tutorialBubble.setText("*You may want to visit the tutorial levels located here");
					this.addSprite(this.tutorialBubble);
					
					// Create the second (hidden) tutorial bubble saying exactly what to do.
					this.tutorialHelpBubble = new SpeechBubble(this,40,195,140,70);
					this.tutorialHelpBubble.setText("*Move Lil' Witch with the arrow keys and press [Fire]. The level is displayed at the bottom of the screen");
					// The second bubble stays hidden until redrawDirty sees the level selector
					// become active.
					this.tutorialHelpBubble.setVisible(false);
					this.addSprite(this.tutorialHelpBubble);
				}
			}
		}
		// ------------------------------------------------------------------------------
  	}
	// ===============================================================================
  	
	// ===============================================================================
	public final void startLevel(LevelData level, int stage, boolean trial)
	{
		 // Decide which level we are on here.
		 this.trialMode  = trial;
		 
		 // -------------------------------
		 // Clear the image cache to save on memory.
		 // -------------------------------
		 ImageCache.clearCache();
		 // -------------------------------
		 
		 // Clear the moving flags in case a time trial was restarted in the
		 // middle.
		 this.moveStartTime = -1L;
		 
		 // The level end time should be default as well.
		 this.levelEndTime = -1L;
		 
		 // At the start of every level, unlock movement for the player.
		 this.movementLocked = false;
		 
		 // inGame true means play is in progress. It decides the pause menu and whether
		 // screenDone brings up the main menu.
		 this.inGame = true;
		 
		 // This will control whether we are in the level mode or on the actual map.
		 level.currentStage = stage;
		 // onMap false switches redrawDirty to level rules: filling tiles and counting dots.
		 this.onMap = false;
		 // remainingDots is rebuilt below by counting the 64 markers of the new map.
		 this.remainingDots = 0;
		 this.levelCleared = false;
		 
		 // The timed spawns are collected afresh from the markers of the new map.
		 this.timerCount = 0;
		 
		 // ----------------------------------------------------------------------------------------
		 // There is NO world until some other world elements are setup.
		 // ----------------------------------------------------------------------------------------
		 this.clearSprites();

		 // ----------------------------------------------------------------------------------------
		 // Pick the music for the level's region.
		 // ----------------------------------------------------------------------------------------
		 int musicIndex = 0;
		 
		 // The music is picked by the region text, compared in lower case. An unknown region keeps
		 // index 0, the title theme.
		 String str = level.description.toLowerCase().trim();
		 
		 // Change the music appropriate.
		 if( str.compareTo("tutorials") == 0
			||    
			 str.compareTo("green wood") == 0
			 ||  
			 str.compareTo("dark forest") == 0				
			 ||  
			 str.compareTo("river") == 0
			)
		 {
			 // The index refers to songNames. For example, 2 plays "woods".
			 musicIndex = 2;
		 }
		 else if( str.compareTo("canyon") == 0
			||    
			 str.compareTo("stone land") == 0
			 ||  
			 str.compareTo("cemetary") == 0				
			)
		 {
			 musicIndex = 3;
		 }
		 else if( str.compareTo("hive") == 0
			||   
			 str.compareTo("spider temple") == 0
			 ||  
			 str.compareTo("woodchop mill") == 0				
			 ||  
			 str.compareTo("tomb") == 0
			 ||  
			 str.compareTo("mine") == 0			
			 ||
			  str.compareTo("power plant dam") == 0			
			 ||
			 str.compareTo("waterfall cave") == 0
			)
		 {
			 musicIndex = 4;
		 }
		 else if( str.compareTo("lord stone castle") == 0
			 ||
			 str.compareTo("bonus levels") == 0
			 )
		 {
			 musicIndex = 5;
		 }
		 
		 // ----------------------------------------------------------------------------------------
		 this.playSong(musicIndex);
		 // ----------------------------------------------------------------------------------------
		 
		 // ----------------------------------------------------------------------------------------
		 // Frames left before the end of level is handled.
		 // ----------------------------------------------------------------------------------------
		 this.countdown = 100;
		 
		 // ----------------------------------------------------------------------------------------
		 this.currentLevel = level;
		 
		 // ----------------------------------------------------------------------------------------
		 // Reaching a stage makes it available.
		 // ----------------------------------------------------------------------------------------
		 if(stage > this.currentLevel.highestStage)
		 {
			 // Starting a stage counts as reaching it, so the level selector on the map lets the
			 // player pick it again.
			 this.currentLevel.highestStage = stage;
		 }
		 
		 // ----------------------------------------------------------------------------------------
		 // Load the map of the stage.
		 // ----------------------------------------------------------------------------------------			
		 String levelName = this.currentLevel.names[stage];
		 	
			// -------------------------------------------------
			// Load the cells in this level.
			// -------------------------------------------------
		setCells(super.loadCells("/map/" + levelName));
			// -------------------------------------------------			
			resetCols(29);
			// -------------------------------------------------
			// Get the dimension of the level we wish to copy.
			// -------------------------------------------------
			int lvX = this.getRows();
			// getRows gives the x extent and getCols gives the y extent.
			int lvY = this.getCols();
			// lvH is the number of layers in the stage map. It is the base for the default visible
			// layers.
			int lvH = this.getLayers();
			
			// The level may define how many layers are visible.
			int shownLayers = level.visibleLayers[stage];
			
			// An entry of -1 means the default: every layer but the last two. A map with
			// fewer than two layers gets 0 visible layers.
			if(shownLayers == -1)
			{
				// Hide the last two layers.
				shownLayers = lvH - 2;
				
				if(shownLayers < 0)
				{
					shownLayers = 0;
				}
			}
			
			// -------------------------------------------------
			super.visibleLayers = shownLayers;
			
			// --------------------------------------------------------
			// This will draw the bottom navigation footer.
			// --------------------------------------------------------
			TextLabel footer = new TextLabel(this, 0,290,this.getBufferWidth(),30, this.smallFont,true);
			// The footer uses the small font and shows the stage name in upper case.
			footer.setText(level.getName(stage).toUpperCase());
			this.addSprite(footer);		
			
			// ------------------------------------------------------------------------------
			// Create a witch.
			// ------------------------------------------------------------------------------
			this.player = new Player(this);
			
			// ------------------------------------------------------------------------------
			// Add in the monsters (at certain locations of the map).
			// ------------------------------------------------------------------------------
			int monsterCount = 0;
			// At most 32 new monster ids fit per stage.
			int[] addedMonsters = new int[32];
			
			// ==============================================================================
			// Loop over, find and add in the animated elements, the level elements and
			// monsters (simultaneously).
			// ==============================================================================
			for (int j = 0; j < lvY; j++)
			{
				for (int i = 0; i < lvX; i++)
				{
					// -----------------------------------------------------------------
					// What is the layer 0 tile at this location (tile positions).
					// -----------------------------------------------------------------
					short ground = this.getCell(0,i,j);				
					
					// These are the marker's pixel coordinates for placing sprites.
					int markX = i * this.getTileWidth();
					int markY = j * this.getTileHeight();					
					
					// The same tile code layout as in enterWorld, but read from layer 0 of the
					// level map.
					int kind = ground & 0x1F;
					int type = ground / 32;
					int variant = type % 3;
					
					if(type >= 3 && variant == 0)
					{
						// --------------------------------------------------
						// Animate water...
						// --------------------------------------------------
						boolean water =    kind >= 20 && kind <= 25;
						
						if(water)
						{		
							// Layer index 0 is passed because in a level the water sits on layer
							// 0.
							this.addSprite(new TileAnimator(this, i,j, 0));
						}
					}
					
					// ----------------------------------------------------------------
					// FIND ALL THE DOTS!!!!!!!!!!!!!!!!!
					// ----------------------------------------------------------------		
					int layer1 = this.getCell(1,i,j);
					
					// If this was a pathway, then set the number of
					// dots to be filled!!!
					if(layer1 == 64)	
					{
						// Every 64 on layer 1 is one path tile that must be filled. The level is
						// cleared when this count reaches zero.
						this.remainingDots++;
											
						// Get the tile in which the dot lies.
						short tile = this.getCell(0,i,j);
				
						// ty is the group of three rows the tile belongs to.
						int ty = (tile / 32) / 3;
						
						// Replace it with one of four random unfilled path tiles.
						int unfilledTile = ty * 32 * 3 + 32 + 20 + this.random.nextInt(4);
							this.setCell(0,i,j,(short)unfilledTile);
						
						// Now remove the dot marker.
						this.setCell(1,i,j,(short)-1);
					}
					
					// ----------------------------------------------------------------
					// FIND ALL MONSTERS AND START PLAYER POINTS HERE.
					// ----------------------------------------------------------------
					// Markers ...
					if(layer1 >= 1440 && layer1 <= 1503)					
					{					
						// Remove the marker.
						this.setCell(1,i,j,(short)-1);
						
						// Offset 32 is the start marker. Any other offset is passed to
						// spawnObjects as a monster code.
						layer1 -= 1440;
						
						if(layer1 == 32)
						{							
							// The start tile is stored so that spawnRandomMonster never drops a
							// skull on it.
							this.exitX = i;
							this.exitY = j;
							
							// -----------------------------------------------------
							this.player.setPosition(markX,markY);
							// -----------------------------------------------------
						}						
						else if(this.monstersEnabled)
						{
							// --------------------------------------------------------------------------
							// Otherwise, some evil force is in play!!!
							// --------------------------------------------------------------------------	
							int[] ids = this.spawnObjects(layer1,markX,markY);
							
							// spawnObjects may return none, one, or (for the spider king) two ids.
							for (int ip = 0; ip < ids.length; ip++)
							{
								int id = ids[ip];
								
								// ---------------------------------------------------------
								// If this monster has never been seen, then report it.
								// ---------------------------------------------------------
								String currentId = " " + id + " ";
								// The ids are stored with a space on each side, so " 1 " never
								// matches inside " 11 ".
								if(this.seenMonsters.indexOf(currentId) == -1)
								{
									// There will always be a space at the start and end of this
									// string even if it starts out empty. 
									this.seenMonsters = " " + this.seenMonsters.trim() + currentId;
									
									// Every id from spawnObjects is 0 or more, so this test only
									// guards against a -1.
									if(id != -1)
									{
										// Is the monster already in the list?
										boolean found = false;
										// addedMonsters collects only ids that are new to
										// seenMonsters. This check also keeps an id from being
										// added twice in one stage.
										for(int ix=0;ix<monsterCount;ix++)
										{
											int fm = addedMonsters[ix];
											
											if(fm == id)
											{
												found=true;
												break;
											}
										}
										
										if(!found)
										{
											addedMonsters[monsterCount++] = id;
										}
									}
								}
							}
						}
					}				
				}			
			}
			
			// --------------------------------------------------------------------------
			// Display the hints (if any).
			// --------------------------------------------------------------------------
			this.messageBubble = null;
			// This guard admits stage == hints.length, which would index past the end of the
			// array. Hint arrays are indexed by stage.
			String message = ((level.hints != null) && (stage <= level.hints.length)) ? 
						       level.hints[stage] : null;
			       
			// An empty hint string shows no bubble, the same as a null one.
			if(message != null && message.length() > 0)
			{
				// The bubble is 140 pixels wide and centred on the buffer width. For a 240 buffer
				// it starts at x 50.
				this.messageBubble = new SpeechBubble(this,this.getBufferWidth()/2 - (140/2),5,140,56);
				this.messageBubble.setText(message);
				
				this.addSprite(this.messageBubble);
		    }
			// --------------------------------------------------------------------------
			
			// ---------------------------------------------------------
			// The lord stone castle level gets the boss.
			// ---------------------------------------------------------
			if(levelName.toLowerCase().startsWith("lordstone") || level.id == 1100)
			{
				// ----------------------------------------------------
				// Now create the jaw.
				// ----------------------------------------------------
				BossJaw jaw = new BossJaw(this);
				// The boss parts use fixed pixel positions that belong to that stage's layout.
				jaw.setPosition(100, 21);
				this.addSprite(jaw);
				// ----------------------------------------------------
									
	    		// ----------------------------------------------------				
				BossEyes boss = new BossEyes(this,jaw);
	    		// The eyes are given the jaw they belong to.
	    		boss.setPosition(102, 3);
	    		this.addSprite(boss);
	    		// ----------------------------------------------------
	    		
				// ----------------------------------------------------
				// Now create the first hole.
				// ----------------------------------------------------
				BossHoleShadow hole1 = new BossHoleShadow(this);
				hole1.setPosition(40, 27);
				// The hole's depth is its own height, which decides its draw order among the
				// sprites.
				hole1.setDepth(hole1.getHeight());
				this.addSprite(hole1);
				// ----------------------------------------------------
				
				// ----------------------------------------------------
				// Now create the second hole.
				// ----------------------------------------------------
				BossHoleShadow hole2 = new BossHoleShadow(this);
				hole2.setPosition(180, 27);
				hole2.setDepth(hole2.getHeight());
				this.addSprite(hole2);
				// ----------------------------------------------------
				
				// Now, if he has never been seen before, he must be counted as such.
				if(this.seenMonsters.indexOf(" 18 ") < 0)
				{
					// Id 18 is added outside spawnObjects. A stage with 32 new monsters already
					// found would overflow addedMonsters here.
					this.seenMonsters = " " + this.seenMonsters.trim() + " 18 ";
					
					// Add him to the monster list.
					addedMonsters[monsterCount++] = 18;
				}
			}
			// ------------------------------------------------------------------------------
			
			// --------------------------------------------------------------------------
			// Save in what monsters we have seen.
			// --------------------------------------------------------------------------
			this.settings.put("SeenMonsters",this.seenMonsters);
			// --------------------------------------------------------------------------
			
			// Now finally place the witch.  That way, she will be on top!
			this.addSprite(this.player);	

			// Show the monsters that have not been seen before in the bestiary.
			if(monsterCount > 0)
			{			
				// This is a copy trimmed to the number of newly seen monsters. The bestiary gets
				// exactly the new ones.
				int[] newMonsters = new int[monsterCount];
				
				for(int lv=0;lv<newMonsters.length;lv++)
				{
					newMonsters[lv] = addedMonsters[lv];
				}
				
				// -----------------------------------------------------------------------
				this.addScreen(new BestiaryScreen(this,newMonsters,1));
				// -----------------------------------------------------------------------
			}
		    // The whole level is repainted because all the cells were replaced.
		    this.requestFullRedraw();
		 }
	// ===============================================================================

	// ===============================================================================
	private int[] spawnObjects(int marker, int markX, int markY)
	{
		// One marker records at most two ids, so 10 slots leave room to spare.
		int[] addedMonsters = new int[10];
		int monsterCount = 0;
										
		switch(marker)
		{
			// ------------------------------------------------------------------------------
			// 34=GHOST TOWN MONSTER.
			// ------------------------------------------------------------------------------
			case 34:
				GhostSprite ghost = new GhostSprite(this);
				ghost.setPosition(markX,markY);
				this.addSprite(ghost);
				
				// The numbers recorded are bestiary ids, not marker codes. For example, marker 34
				// records id 1.
				addedMonsters[monsterCount++] = 1;
				break;
			// ------------------------------------------------------------------------------

			// ------------------------------------------------------------------------------
			// 33=WATCH EYE.
			// ------------------------------------------------------------------------------
			case 33:
				WatchEye watchEye = new WatchEye(this);
				watchEye.setPosition(markX,markY);
				this.addSprite(watchEye);
				
				// Record that we have add a monster.
				addedMonsters[monsterCount++] = 0;				
				break;
			
			// ------------------------------------------------------------------------------
			// 0=FISHING CAT
			// ------------------------------------------------------------------------------
			case 0:
				FishSprite fishingCat = new FishSprite(this,markX,markY);
				fishingCat.setPosition(markX,markY);
				this.addSprite(fishingCat);
			// Marker 0 records no id, so it never appears in the bestiary or in seenMonsters.
			break;			
			// ------------------------------------------------------------------------------

			// ------------------------------------------------
			// 1=RIVER MONSTER.
			// ------------------------------------------------
			case 1:
				Fish fish = new Fish(this,markX,markY);
				fish.setPosition(markX,markY);
				this.addSprite(fish);
				break;
			// ---------------------------------------------------------

			// ---------------------------------------------------------
			// 35=BLUE FROG
			// ---------------------------------------------------------
			case 35:
				ToadSprite eyepipe = new ToadSprite(this, markX,markY);
				this.addSprite(eyepipe);
				
				// Record that we have add a monster.
				addedMonsters[monsterCount++] = 3;
				break;
			// ---------------------------------------------------------			
			
			// ---------------------------------------------------------
			// 36=SAWBLADE
			// ---------------------------------------------------------
			case 36:
				Sawblade saw = new Sawblade(this);
				saw.setPosition(markX, markY);
				this.addSprite(saw);
				
				// Record that we have add a monster.
				addedMonsters[monsterCount++] = 4;
				break;
			// ---------------------------------------------------------			
			
			// ---------------------------------------------------------
			// 37=CEMETERY BIRD
			// ---------------------------------------------------------
			case 37:
				CemeteryBird bird = new CemeteryBird(this);
				bird.setPosition(markX, markY);
				this.addSprite(bird);
				
				// Record that we have add a monster.
				addedMonsters[monsterCount++] = 9;
				break;
			// ---------------------------------------------------------			
			
			// ---------------------------------------------------------
			// 38=FLY
			// ---------------------------------------------------------
			case 38:
				TombFly fly = new TombFly(this);
				fly.setPosition(markX, markY);
				this.addSprite(fly);
				
				// Record that we have add a monster.
				addedMonsters[monsterCount++] = 5;
				break;
			// ---------------------------------------------------------			
			
			// ---------------------------------------------------------
			// 39=SKELETON
			// ---------------------------------------------------------
			case 39:				
				TombDeath tombDeath = new TombDeath(this);
				tombDeath.setPosition(markX, markY);
				this.addSprite(tombDeath);
				
				// Record that we have add a monster.
				addedMonsters[monsterCount++] = 11;
				break;
			// ---------------------------------------------------------			
			
			// ---------------------------------------------------------
			// 40=WASP
			// ---------------------------------------------------------
			case 40:
				HiveWasp wasp = new HiveWasp(this);
				wasp.setPosition(markX, markY);
				this.addSprite(wasp);
				
				// Record that we have add a monster.
				addedMonsters[monsterCount++] = 8;
				break;
			// ---------------------------------------------------------			
			
			// ---------------------------------------------------------
			// 41=WAGGON
			// ---------------------------------------------------------
			case 41:				
				Waggon waggon = new Waggon(this);
				waggon.setPosition(markX, markY);
				this.addSprite(waggon);
				
				// Record that we have add a monster.
				addedMonsters[monsterCount++] = 15;
				break;
			// ---------------------------------------------------------			
			
			// ---------------------------------------------------------
			// 42=SMOG WORM
			// ---------------------------------------------------------
			case 42:
				SmogWorm worm = new SmogWorm(this);
				worm.setPosition(markX, markY);
				this.addSprite(worm);
				
				// Record that we have add a monster.
				addedMonsters[monsterCount++] = 14;			
			break;
			// ---------------------------------------------------------			
			
			// ---------------------------------------------------------
			// 43=SNAIL
			// ---------------------------------------------------------
			case 43:
				Snail snail = new Snail(this);
				snail.setPosition(markX, markY);
				this.addSprite(snail);
				
				// Record that we have add a monster.
				addedMonsters[monsterCount++] = 10;			
			break;
			// ---------------------------------------------------------			
			
			// ---------------------------------------------------------
			// 44=LURKER
			// ---------------------------------------------------------
			case 44:
				CemeteryLurker lurker = new CemeteryLurker(this);
				lurker.setPosition(markX, markY);
				this.addSprite(lurker);
				
				// Record that we have add a monster.
				addedMonsters[monsterCount++] = 12;			
			break;
			// ---------------------------------------------------------			

			// ---------------------------------------------------------
			// 45=ZOMBIE
			// ---------------------------------------------------------
			case 45:
				Zombie zombie = new Zombie(this);
				zombie.setPosition(markX, markY);
				this.addSprite(zombie);
				
				// Record that we have add a monster.
				addedMonsters[monsterCount++] = 2;			
			break;
			// ---------------------------------------------------------			
			
			// ---------------------------------------------------------
			// 46=KNIGHT
			// ---------------------------------------------------------
			case 46:
				KnightSprite knight = new KnightSprite(this);
				knight.setPosition(markX, markY);
				this.addSprite(knight);
				
				// Record that we have add a monster.
				addedMonsters[monsterCount++] = 13;			
			break;
			// ---------------------------------------------------------			
			
			// ---------------------------------------------------------
			// 47=FIRE SPIDER.
			// ---------------------------------------------------------			
			case 47:				
				this.addSprite(new FireSpider(this,2,markX, markY));				
				
				// Record that we have add a monster.
				addedMonsters[monsterCount++] = 16;
				break;					
			
			// --------------------------------------------------------
			// 49=SPIDER KING
			// --------------------------------------------------------
			case 49:
				SpiderKingBoss spiderKing = new SpiderKingBoss(this);
				spiderKing.setPosition(markX,markY);
				this.addSprite(spiderKing);
				
				// Record that we have add a monster.
				addedMonsters[monsterCount++] = 17;
				
				// The spider king also records the fire spider id 16, so both appear in the
				// bestiary.
				addedMonsters[monsterCount++] = 16;	
				break;
			case 48:
				StoneGolem golem = new StoneGolem(this);
				golem.setPosition(markX,markY);
				this.addSprite(golem);
				
				// Record that we have add a monster.
				addedMonsters[monsterCount++] = 6;
			break;
			// ---------------------------------------------------------
			
			// -------------------------------------------------
			case 51:
				// Markers 51 to 54 all place a fire spider and differ only in the number passed
				// (2, 1, 8, 4), which matches the 1/2/4/8 direction bits used for the player.
				this.addSprite(new FireSpider(this,2,markX, markY));				
				
				// Record that we have add a monster.
				addedMonsters[monsterCount++] = 16;
				break;			
			case 52:
				this.addSprite(new FireSpider(this,1,markX, markY));				
				
				// Record that we have add a monster.
				addedMonsters[monsterCount++] = 16;
				break;			
			
			case 53:
				this.addSprite(new FireSpider(this,8,markX, markY));				
				
				// Record that we have add a monster.
				addedMonsters[monsterCount++] = 16;
				break;			
			
			case 54:
				this.addSprite(new FireSpider(this,4,markX, markY));				
				
				// Record that we have add a monster.
				addedMonsters[monsterCount++] = 16;
				break;			
				
			// Marker 50 places no sprite. It only registers a timed spawn handled by redrawDirty.
			case 50:
				// The column of the marker sets the interval of a timed monster spawn.
				int interval = (markX / this.getTileWidth()) * 20 * 5;
				// timerIntervals holds 64 entries. More than 64 marker-50 tiles in one stage would
				// overflow it.
				this.timerIntervals[this.timerCount++] = interval;
				
				// Record that we have add a monster.
				addedMonsters[monsterCount++] = 7;
			break;
			// -------------------------------------------------
			
			// ------------------------------------------------------------------------------
			// 5=BEE SWARM.
			// ------------------------------------------------------------------------------
			case 5:
				BeeSwarm beeSwarm = new BeeSwarm(this,markX,markY);
				beeSwarm.setPosition(markX,markY);
				this.addSprite(beeSwarm);
				break;
			// ------------------------------------------------------------------------------
			
			// ------------------------------------------------------------------------------
			// 6=MOUSE MONSTER
			// ------------------------------------------------------------------------------
			case 6:
				MouseEnemy mouse = new MouseEnemy(this,markX,markY);
				mouse.setPosition(markX,markY);
				this.addSprite(mouse);
				break;
			// ------------------------------------------------------------------------------			
		}
		
		// Only the ids actually recorded are returned. The result is empty for markers that are
		// unknown or not recorded.
		int[] output = new int[monsterCount];
		
		for (int i = 0; i < output.length; i++)
		{
			output[i] = addedMonsters[i];
		}
		
		return output;
	}	
	// ===============================================================================

    // =============================================================================
    protected final void pause()
    {      	   	
           // The music is stopped before the base engine pauses, so nothing keeps playing while
           // the game is hidden.
           MusicPlayer.stop();
           super.pause();
           
           // Set everything to zero.
           this.resetDirection();
    }
    // =============================================================================
    
    // =============================================================================
    protected final void resume()
    {
           // Set everything to zero.
           this.resetDirection();

           // Should start the music again.
           this.soundPlayer.resume();
    }
    
	/**
	 * Stopping the game also releases the shared music player. Playing again needs a new
	 * MusicPlayer setup.
	 */
	public final void stop()
	{
		 // The engine stops before the player is released, the same order as in exitGame.
		 super.stop();
		 
		 // Release the music player.
		 MusicPlayer.release();
	}

	// =============================================================================
	// This is also the main LOOP OF THE GAME.
	// =============================================================================

	// =============================================================================
    public final void redrawDirty()
    {
    	// ---------------------------------------------------
    	// A stage picked from the map is started on the next frame.
    	// ---------------------------------------------------
    	if (this.pendingLevel != null)
    	{
    		// A stage chosen from the map or the selector is started here, at the top of a frame.
    		// That keeps the key handler from rebuilding the sprites and cells while input is
    		// handled.
    		LevelData lLevel = this.pendingLevel;
    		int lStage  = this.pendingStage;
    		
    		// The request is cleared before startLevel runs, so it starts only once.
    		this.pendingLevel = null;
    		this.pendingStage = 0;
    		
    		this.startLevel(lLevel,lStage,false);
    	}
    	else
    	{
    	  // ----------------------------------------------------------------
    	  // MAIN GAME LOOP!!!
    	  // ----------------------------------------------------------------
    	  if(this.player != null)
    	  {
    		  // Controls the movement of all the moving items.
    		  Sprite[] localSprites = this.getSprites();
    		  
    		  // A snapshot of the sprites is walked. Sprites added by an update show up next
    		  // frame.
    		  for(int i=0;i<localSprites.length;i++)
    		  {
    			  Sprite s = localSprites[i];
    			  
    			  // Has this object got an "update" method.
    			  if(MovingActor.class.isAssignableFrom(s.getClass()))
    			  {
    				  // Only MovingActor sprites are updated here. Other sprites are left to the
    				  // base engine.
    				  MovingActor actor = (MovingActor)s;
    				  actor.update();
    			  }	  
    		  }
    		  
              // ------------------------------------------
              // NOTE: These statements make sure that the
              // direction is retained at all times.
              // (1=up, 2=right, 4=down, 8=left)
              // ------------------------------------------
    		  if(!this.movementLocked)
    		  {
	              // Horizontal is set first and vertical afterwards, so when both are non-zero the
	              // vertical direction wins. Key presses always clear the other axis.
	              if (this.moveX > 0)
	              {
	            	  this.player.setDirection(2);
	              }
	              else if (this.moveX < 0)
	              {
	            	  this.player.setDirection(8);
	              }
	              if (this.moveY > 0)
	              {
	            	  this.player.setDirection(4);
	              }
	              else if (this.moveY < 0)
	              {
	            	  this.player.setDirection(1);
	              }              
    		  }
    		  
   				// Position used for tile checks, map hovering, filling and scrolling this frame.
   				int xx = this.player.getX();
   				int yy = this.player.getY();
    				
   				// If we are positioned exactly on the start of a square then check to see what you are facing into.
				if(xx % this.getTileWidth() == 0 && yy % this.getTileHeight() == 0)
				{
	              // -------------------------------------------------------------------------------------------
	              // Turn Lil' Witch into the pressed direction when the path she slides along allows it.
	              // -------------------------------------------------------------------------------------------
					if((this.moveX != 0 || this.moveY != 0) && this.slideEnabled && !this.onMap)
	              	{
	              		// Sliding only applies when the witch stands still on an exact tile corner
	              		// inside a level and a key is held.
	              		if(!this.player.isMoving())
	              		{
	              		  // Desired cell tile.
                          CellState cellState = new CellState();
                          
	              		  // Directions are 1 up, 2 right, 4 down, 8 left. Each branch keeps the
	              		  // old direction only if the path continues that way and the next tile
	              		  // turns toward the pressed key.
	              		  if(this.player.lastDirection == 1)
	              		  {
		               		   // currentCell is the player's own cell state. up means the
		               		   // path opens upward.
		               		   CellState currentCell = this.player.tileInfo;
		               		   
		               		   // The +5 offset samples a pixel inside the neighbouring tile rather
		               		   // than on its edge.
		               		   if(currentCell.up)
		               		   {
		                           // --------------------------------------------
		                           // Look at the cell above.
		                           // --------------------------------------------
		                           short stat = this.getCellAt(0,this.player.getX() + 5,this.player.getY() + 5 - this.getTileHeight());
		                           
		                           cellState.setCode(stat);		                           
		                           
		                  		   // She keeps moving up when the key points left and the tile
		                  		   // above opens left, or right and it opens right. She then turns
		                  		   // at that tile instead of stopping here.
		                  		   if((this.moveX < 0 && cellState.left) || (this.moveX > 0 && cellState.right))
		                  		   {
				                       this.player.setDirection(1);
		                  		   }
		                  	   }
	              		   }
	              		   else if(this.player.lastDirection == 4){
	              		   // down means the current tile opens downward.
	              		   CellState currentCell = this.player.tileInfo;
		               		   
		               		   if(currentCell.down)
		               		   {
		                           // --------------------------------------------
		                           // Look at the cell below.
		                           // --------------------------------------------
		                           short stat = this.getCellAt(0,this.player.getX() + 5,this.player.getY() + 5 + this.getTileHeight());
		                           
		                           cellState.setCode(stat);		                           
		                           
		                  		   // The same rule as going up, applied to the tile below.
		                  		   if((this.moveX < 0 && cellState.left) || (this.moveX > 0 && cellState.right))
		                  		   {
				                       this.player.setDirection(4);
		                  		   }
		                  	   }
	              		  
	              		   }
	              		   else if(this.player.lastDirection == 2)
	              		   {
		               		// right means the current tile opens to the right.
		               		CellState currentCell = this.player.tileInfo;
		               		   
		               		   if(currentCell.right)
		               		   {
		                           // --------------------------------------------
		                           // Look at the cell to the right.
		                           // --------------------------------------------
		                           short stat = this.getCellAt(0,this.player.getX() + 5 + this.getTileWidth(),this.player.getY() + 5);
		                           
		                           cellState.setCode(stat);		                           
		                           
		                  		   // Moving horizontally, the pressed up or down key is matched
		                  		   // against the next tile's up or down openings.
		                  		   if((this.moveY < 0 && cellState.up) || (this.moveY > 0 && cellState.down))
		                  		   {
				                       this.player.setDirection(2);
		                  		   }
		                  	   } 
	              		   }
	              		   else if(this.player.lastDirection == 8 && this.player.tileInfo.left)
	              		   {
		                           // --------------------------------------------
		                           // Look at the cell to the left.
		                           // --------------------------------------------
		                           short stat = this.getCellAt(0,this.player.getX() + 5 - this.getTileWidth(),this.player.getY() + 5);
		                           
		                           // Looks at the tile on the left when the current tile opens
		                           // left.
		                           cellState.setCode(stat);		                           
		                           
		                  		   if((this.moveY < 0 && cellState.up) || (this.moveY > 0 && cellState.down))
		                  		   {
				                       this.player.setDirection(8);
		                  		   }
	              		   }	              		   
	              		}
	              	}
				// -------------------------------------------------------------------------------------------
					
    		  if(this.onMap)
    		  {
    			  // The witch is hidden while a pending scroll move runs, so map logic is skipped
    			  // during that move.
    			  if(this.player.isVisible())
    			  {    				  
	                  // prevX/prevY keep the tile left last. Returning to the map and cancelling
	                  // the selector put her back there.
	                  if(xx != this.lastX || yy != this.lastY)
	                  {
	                	  // If the witch has moved to a new location then...
	                	  this.prevX = this.lastX;
	                	  this.prevY = this.lastY;

	                	  // Update the position.
	                	  this.lastX = xx;
	                	  this.lastY = yy;
	                  }
	                  
	                  // ---------------------------------------------------------------------
	                  // The map tile Lil' Witch is standing on.
	                  // ---------------------------------------------------------------------
	                  int wtx = xx / this.getTileWidth();
	                  // Pixel position divided by tile size gives the tile she stands on. This is
	                  // only exact on tile corners.
	                  int wty = yy / this.getTileHeight();
	    
	                  // A value of -1 on layer 1 means no marker.
	                  short layer1 = this.getCell(1,wtx,wty);
	                  
	                  // ---------------------------------------
	                  // See if you can find the level
	                  // which references this cell.
	                  // ---------------------------------------
	                  LevelData ld = this.findLevelAt(wtx, wty);
	                  
	                  // Assign it.
	                  this.hoverLevel = ld;
	                  
	                  // statusBar is null until enterWorld has run.
	                  if(this.statusBar != null)
	                  {
	                	  // Tell the player what level we are hovering over.
	                	  if(ld != null)
	                	  {
		                	  // --------------------------------------------------------
		                	  // An unfinished level with several stages opens the
		                	  // level selector.
		                	  // --------------------------------------------------------
		                	  if(ld.names.length > 1 && ld.highestStage < ld.names.length)
		                	  {
		                		  // Standing on an unfinished multi-stage level sets it as the
		                		  // current level and opens the selector. Movement stops and she
		                		  // snaps to the marker tile.
		                		  this.currentLevel = ld;
		                		  
		                		  // This runs every frame while she stands there, so the selector
		                		  // is set again each frame.
		                		  this.levelSelector.setLevel(ld);
		                		  
		                		  this.moveX = 0;
		                		  this.moveY = 0;
		                		  
		                		  // Tile coordinates are turned back into pixels to snap the witch
		                		  // exactly onto the marker.
		                		  wtx *= this.getTileWidth();
		                		  wty *= this.getTileHeight();
		                		  
		                		  this.player.setPosition(wtx,wty);
		                	  }
		                	  // -----------------------------------------------------------------
		                	  
		                	  // Of course, if the level selector is on, then make sure the sub name matches that.
		                	  if(this.levelSelector.isActive())
		                	  {
		                		  // Selector index -1 is the "return to map" entry. An index past
		                		  // the last stage means pass through.
		                		  if(this.levelSelector.selectedIndex < 0)
		                		  {                			  
		                			  this.statusBar.setText("RETURN TO MAP");
		                		  }
		                		  else if(this.levelSelector.selectedIndex >= ld.names.length)
		                		  {
		                			  // This applies when selectedIndex is at or beyond the
		                			  // level's stage count.
		                			  this.statusBar.setText("PASS THROUGH");
		                		  }
		                		  else
		                		  {                			  
		                			  String lvlname = ld.getName(this.levelSelector.selectedIndex).toUpperCase();
		            
		                			  this.statusBar.setText(lvlname);
		                		  }
		                	  }
		                	  else
		                	  {
		                		   if(ld.names.length > 1)
		                		   {
		                			   // For an inactive multi-stage level, the text shows its
		                			   // region name and its stage count.
		                			   String lvlname = ld.description.toUpperCase() + " \"" + ld.names.length;
		                			   this.statusBar.setText(lvlname);
		                		   }
		                		   else
		                		   {                			 
		                			   String lvlname = ld.getName(0).toUpperCase();
		                			   this.statusBar.setText(lvlname);
		                		   }
		                	  }
	                	  }
	                	  else
	                	  {
		                	  // Off any level, the bar is blanked and the selector is closed.
		                	  this.statusBar.setText(" ");
		                	  this.levelSelector.setLevel(null);
	                	  }
	                  }
	                  // ---------------------------------------------------------------------
	                  
	                  // ---------------------------------------------------------------------
	                  // Stepping on the marker of a level that was never played starts it.
	                  // ---------------------------------------------------------------------
	                  if(layer1 != -1)
	                  {
		                  // A plain level marker starts stage 0 at once, but only for a level with
		                  // no progress. Played levels have to be entered with FIRE.
		                  if(layer1 == 1460)
		                  {
		                	// A single-stage level, once reached, needs FIRE to be played again.
		                	if(ld != null && ld.highestStage == 0)
		                	{	            	    
		                	  this.levelSelector.setLevel(null);	                	    
		                	  
		                	  // Now start the level that you have found.
			                  this.startLevel(ld, 0,false);
		                	}
		                  }
	                  }
    			  }
    			  // ---------------------------------------------------------------------------------------------
    			  // Attend to the tutorials.
    			  // ---------------------------------------------------------------------------------------------
    			  if(this.tutorialBubble != null)
    			  {    				  
    				  // ---------------------------------------------------------------------------------------------
    				  // While the level selector is shown, show the second bubble instead.
    				  // ---------------------------------------------------------------------------------------------
    				  if(this.levelSelector != null)
    				  {
	    				  // While the selector is open, the second bubble explains how to pick a
	    				  // stage instead of the first one.
	    				  boolean active = this.levelSelector.isActive();
	    				  
	    				  this.tutorialBubble.setVisible(!active);
	    				  this.tutorialHelpBubble.setVisible(active);
    				  }
    				  else
    				  {    					  
	    				  this.tutorialBubble.setVisible(true);
	    				  this.tutorialHelpBubble.setVisible(false);
    				  }
    				  // ---------------------------------------------------------------------------------------------   				  
    			  }
    			  // ---------------------------------------------------------------------------------------------
    		  }
    		  else
    		  {
    			  // In a level: fill the path tile Lil' Witch is standing on.
    			  this.hoverLevel = null;
    			  			   
       		      // Tile coordinates of the witch inside the level.
       		      int prx = xx / this.getTileWidth();
    		   	  int pry = yy / this.getTileHeight();
    		   	  
    		   	  int witchTile = this.getCell (0,prx,pry);
    		   		// Low 5 bits: the tile within its row of 32.
    		   		int ty = witchTile & 31;
    		   	  
    		   	  int type = witchTile / 32;
    		   	  
	  		   // Only rows in variant 0 of each group of three, from row 3 on (rows 3, 6, 9 ...),
	  		   // hold unfilled path tiles.
	  		   if(type >= 3 && (type - 3) % 3 == 0)
	  		   {
	  		    	 // Tiles 9 to 19 are path tiles. Adding 32 moves one row down, to the filled
	  		    	 // version in variant 1. For example, 105 becomes 137.
	  		    	 if(ty >= 9 && ty <= 19)
	  		    	 {
	  		    		  // Make it a filled tile.
	  		    		  witchTile += 32;
	  		    		  // Once filled, the tile no longer passes the variant-0 test, so it is
	  		    		  // filled only once.
	  		    		  this.setCell(0, prx, pry, (short)witchTile);
	  		    		  
	  		    		  // A newly filled tile may close a loop of path tiles, so enclosed areas
	  		    		  // are checked right away.
	  		    		  this.spawnChain(prx, pry);
	  		    		  
	  		  	       	  // Make a sprite on this witchTile.
	  		  	       	  this.addSprite(new Bling(this,xx + 4,yy + 4));
	  		    	 }		    	 
	  		    }	  		           		   
    		  } 
				}
	          // Scroll accordingly.
	          int margin = 80;
	          // The margin is 80 pixels. With a 240 wide buffer and a view at x 0, the view
	          // scrolls right once the witch passes x 160.
	              
	          // The buffer is always 240x320 (see setBufferSize).
	          int ww = super.getBufferWidth();
	          int hh = super.getBufferHeight();
              
              int vx = super.getViewX();
              int vy = super.getViewY();
              
              // The witch has to stay at least the margin away from every view edge.
              int leftEdge = vx + margin;
              int topEdge = vy + margin;
    		  int rightEdge = vx + ww - margin;
    		  int bottomEdge = vy + hh - margin;
    		  
              // mx and mmx are how far the witch is past the right or left inner edge. Only a
              // positive value moves the view.
              int mx = (xx - rightEdge);
              int mmx = (leftEdge - xx);

              int my = (yy - bottomEdge);
              int mmy = (topEdge - yy);

              if(mx > 0)
              {
                  vx += mx;
              }
              if(mmx > 0)
              {
                  vx -= mmx;
              }   
              // ==== Y ====
              if(my > 0)
              {
            	  vy += my;
              }
              if(mmy > 0)
              {
            	  vy -= mmy;
              }           
              // Limit to the right boundaries.
              int right = (super.getRows() * super.getTileWidth()) - ww;
              if(vx > right)
              {
                  vx = right;
              }    		  
              // Limit to the left boundaries.
              if(vx < 0)
              {
                  vx = 0;
              }
              // Limit to the bottom boundaries.
              int bottom =(super.getCols() * super.getTileHeight()) - hh;
              if(vy > bottom)
              {
            	  vy = bottom;
              }
              // Limit to the top boundaries.
              if(vy < 0)
              {
            	  vy = 0;
              }
              
              // Has there been a change?
              if(vx != super.getViewX() || vy != super.getViewY())
              {
            	  // setView is only called on a real change, because on the map it also moves the
            	  // status bar.
            	  this.setView(vx,vy);
              }
                             
              // ========================================================================================
    		  // End of level handling.
    		  // ========================================================================================
              if (!this.onMap)
              {
	              // Dots still left while movement is locked means the witch was caught.
	              if(this.remainingDots > 0 && this.movementLocked)
	              {
		        	  // countdown is 100 only on the first frame of a death, so the death effects
		        	  // run once.
		        	  if(this.countdown == 100)
		        	  {
		        		  // ---------------------------------------------------------------------------
			        	  // Change display message bar.
			        	  // ---------------------------------------------------------------------------
		        		  if(this.messageBubble != null)
		        		  {
		        			  this.messageBubble.setText(" \nOUCH! \nPlease try again.");
		        		  }
		        		  // ---------------------------------------------------------------------------
		        		  
		        		  // ---------------------------------------------------------------------------
			        	  // If a monster kills us then display some going away animations.
		        		  // ---------------------------------------------------------------------------
			        	  this.addSprite(new PlayerDeath(this));
			        	  
			        	  // The player sprites are refreshed after the death effect is added.
			        	  this.player.updateSprites();
			        	  
						  // ---------------------------------------------------------------------------
						  // Vibration.
						  // ---------------------------------------------------------------------------
						  if(this.vibrationEnabled)
						  {
						 	  // Vibration lasts 500 ms.
						 	  this.vibrate(500);
						  }
						  // ---------------------------------------------------------------------------
		        	  }
		        	  else if (this.countdown <= 0)
		        	  {
		        		  // The cache is cleared before the next screen loads its images.
		        		  ImageCache.clearCache();
		        		  // This is reached after 100 more frames. The decrement below keeps
		        		  // running, so this branch runs every later frame.
		        		  this.addScreen(new GameOverScreen(this));		        		  
		        	  }
		        	  // It counts down every frame while the death lasts.
		        	  this.countdown--;
	              }
	              // All dots filled. A level whose fill areas add dots back only counts once
	              // remainingDots is zero again.
	              if(this.remainingDots <= 0)
	              {
	            	  // The clearing work below runs only once per level.
	            	  if(!this.levelCleared)
	            	  {
	            		  // ---------------------------------------------------------------------------
			        	  // Change display message bar.
			        	  // ---------------------------------------------------------------------------
	            		  if(this.messageBubble != null)
	            		  {
	            			  this.messageBubble.setText(" \nWELL DONE! \nLevel complete");
	            		  }
	            		  // ---------------------------------------------------------------------------
	            		  
			        	  // ---------------------------------------------------------------------------
	            		  // Burst every moving actor that bursts on clear.
			        	  // ---------------------------------------------------------------------------
			        	  Sprite[] sprites = this.getSprites();
			        	  
			        	  // Every moving actor with burstsOnClear set bursts once, not the player. The
			        	  // bursting flag stops a second burst.
			        	  for(int n=0;n<sprites.length;n++)
			        	  {
			        		  Sprite sprite = sprites[n];
							  
							  if(MovingActor.class.isAssignableFrom(sprite.getClass()))
							  {
								  MovingActor actor = (MovingActor)sprite;
								  
								  if(actor.burstsOnClear)
								  {
									  // Only burst if it hasn't already been triggered!!!
									  if(!actor.bursting)
									  {
										  actor.burst();
									  }
								  }
							  }	
			        	  }
	            		  
	            		  // ----------------------------------------------------------------
		                  // Record the time spent on the level.
		                  // ----------------------------------------------------------------
	            		  this.levelEndTime = System.currentTimeMillis();		                  
	            		  
	            		  // The time runs from the first move. If no move was recorded,
	            		  // moveStartTime is -1 and the clamp below caps the result.
	            		  long timeSpent = this.levelEndTime - this.moveStartTime;
		                  
		                  // At most one day.
		                  if(timeSpent > 1000L * 60L * 60L * 24L)
		                  {
		                	  // The time is capped at one day: 86,400,000 ms.
		                	  timeSpent = 1000L * 60L * 60L * 24L;
		                  }

		                  // At least one second.
		                  if(timeSpent < 1000L)
		                  {
		                	  // The time is at least one second, so a stored best time is never 0.
		                	  // A 0 means "never finished" to the tutorial check.
		                	  timeSpent = 1000L;
		                  }
		                  // ----------------------------------------------------------------
		                  
	            		  // Store the time of this stage.
	            		  LevelData level = this.currentLevel;
	            		  long ct = timeSpent;
	            		  // currentStage is the stage played. It indexes both times and bestTimes.
	            		  int stage = this.currentLevel.currentStage;
	            		  
	            		  // The last time is always stored, even when it is no new best.
	            		  level.times[stage] = timeSpent;
	            		  
		                  // If we have a new best time at this level choice (lowest time) then store it.
		                  if(timeSpent < level.bestTimes[stage] || level.bestTimes[stage] == 0)
		                  {
		                	  // A best time of 0 means none yet, so the first finish always counts
		                	  // as the best.
		                	  level.bestTimes[stage] = timeSpent;		                	  
		                  }
		                  
		                  // Now flag the level as complete.
	            		  this.levelCleared = true;
	            		  
	            		  // Unlock the next stage (not in time trials).
	            		  if(!this.trialMode)
	            		  {
		            		  // The next stage is unlocked here. A trial only keeps
		            		  // the time.
		            		  int nextStage = level.currentStage + 1;
		            		  
		            		  if(nextStage > level.highestStage)
		            		  {
		            			  level.highestStage = nextStage;
		            		  }
	            		  }
		            		  
		                  // save the progress.
		                  this.saveLevels(); 
		                  
	            		  // See if ALL the levels have been completed and if they have then create
	            		  // a pop up here to say that they have.
	            		  if(this.allLevelsComplete())
	            		  {
	            			  // Give plenty of time to celebrate.
	            			  this.countdown = 10000;
	            			  // allComplete drives the petal rain below.
	            			  this.allComplete = true;
	            			  
	            			  // One more layer is shown for the finale. Normally the last two are
	            			  // hidden.
	            			  this.visibleLayers = super.getLayers() - 1;
	            			  
	            			  this.addSprite(new CongratsPopup(this));
	            			  
	            			  // The witch is redrawn so she stays on top of the popup.
	            			  this.player.markDirty();
	            		  }
	            		  else
	            		  {
		            		  this.allComplete = false;		            			  
		            		  
		            		  // -----------------------
		            		  // Default time to count down
		            		  // -----------------------
	            			  this.countdown = 10;
	            		  }
	            	  }
	            	  
		        	  // Burst, death and tile-flip effects hold the countdown, so the next screen
		        	  // waits for them to finish.
		        	  if(this.countdown > 0)
	            	  {
		        		  // OTHER POP ONES MUST FINISH FIRST !!!!!!!!
		        		  boolean otherPops = false;
		        		  
			        	  Sprite[] sprites = this.getSprites();
			        	  
			        	  for(int n=0;n<sprites.length;n++)
			        	  {
			        		  Sprite sprite = sprites[n];
							  
							  // This is an exact class check. Subclasses of these effects do not
							  // hold the countdown.
							  if(sprite.getClass() == MobDeath.class
								 || sprite.getClass() == PlayerDeath.class
								 || sprite.getClass() == TileFlipper.class)
							  {
								  otherPops = true;
								  break;
							  }
			        	  }		        		  

		        		  if(!otherPops)
		        		  {
		        			  this.countdown--;
		        		  }
		        		  
	            		  // --------------------------------------------------------------------------------------------
	            		  // If the user has just completed all the levels make flower petals rain down.
	            		  // --------------------------------------------------------------------------------------------
	            		  if(this.allComplete)
	            		  {
	            			  // Every eighth frame, unless the game runs slowly.
		            		  if(((this.tickCounter & 7) == 0) && this.frameTimeMs <= 100L)
		            		  {
		            			  // A petal is added every eighth tick, but only when a frame
		            			  // takes 100 ms or less, so slow phones get no petals.
		            			  this.addSprite(new FlowerPetal(this));
		            		  }	
		            		  
		            		  // tickCounter only advances while petals are raining.
		            		  tickCounter++;
	            		  }
	            		  // --------------------------------------------------------------------------------------------
	            	  }
	            	  else
	            	  {
		        		  // --------------------------------------------------------
		        		  // -- go to destination--
		        		  // --------------------------------------------------------
		        		 this.pushScreen(new LevelCompleteScreen(this, currentLevel,this.currentLevel.currentStage));
	            	  }
	              }		        		      
              }
    	  }
              // =======================================================================================
                 
              // ========================================================================================
              // Timed monster spawns.
              // ========================================================================================
        	  for(int i=0;i<this.timerCount;i++)
        	  {
        		  // A spawn fires on the last frame of each interval. For example, interval 300
        		  // fires at frames 299, 599 and so on. The intervals come from spawnObjects.
        		  int phase = this.frameCounter % this.timerIntervals[i];
        		  
        		  if(phase == this.timerIntervals[i]-1)
        		  {
        			  this.spawnRandomMonster();
        		  }
        	  }    		
        	  // frameCounter is never reset, so the phase of a timed spawn depends on the total
        	  // frame count.
        	  this.frameCounter++;
        	  // ========================================================================================            	  
    	}
    	
    	// -----------------------------------------------------------------------------
    	// Move the witch step by step towards a pending position.
    	// -----------------------------------------------------------------------------
    	if(this.pendingScrollX != -1 || this.pendingScrollY != -1)    	   
    	{	
	   	     // The pending move is applied here on every frame, level or map, while either target
	   	     // is not -1.
	   	     int dx = 0;
	   	     int dy = 0;
	   	     
	   	     // The witch moves at most 5 pixels per axis per frame. For example, 23 pixels away
	   	     // takes five frames: 5, 5, 5, 5, 3.
	   	     int max = 5;    	   	     
	      	 
	         if(this.pendingScrollX != -1)
        	 {
	        	 dx = this.pendingScrollX - this.player.getX();
        	 }
        	 if(this.pendingScrollY != -1)
             {
        		  dy = this.pendingScrollY - this.player.getY();
        	 }
        	  
	    	 // ---------------------------------------------------------------------
	         // Limit the step size.
	         // ---------------------------------------------------------------------
	         if(dx < -max)
	         {
	        	 dx = -max;
	         }
	         if(dx > max)
	         {
	        	 dx = max;
	         }
	         if(dy < -max)
	         {
	        	 dy = -max;
	         }
	         if(dy > max)
	         {
	        	 dy = max;
	         }
	         
	         if(dx == 0)
	         {
	        	 // A target of -1 marks an axis as done. A real target of -1 cannot be used.
	        	 this.pendingScrollX = -1;
	         }
	         if(dy == 0)
	         {
	        	 this.pendingScrollY = -1;
	         }
	    	 
	    	 if(dx == 0 && dy == 0)
	    	 {
	        	 // The witch shows again only on arrival. She stays hidden while moving, which
	        	 // also pauses map logic.
	        	 this.player.setVisible(true);	        	 

    	   	     // Update the status.
                 this.lastX = this.player.getX();
                 this.lastY = this.player.getY(); 
                 
                 // FLOOD THIS EXACT CELL FOR FREE!!!
                 int witchCellX = this.lastX / this.getTileWidth();
                 int witchCellY = this.lastY / this.getTileHeight();
                 
                 // The cell she arrives on is flooded, so its paths open without playing.
                 this.floodTile(witchCellX,witchCellY);
                 
                 // We need to redraw EVERYTHING in this level NOW!!!
	    	 	 this.requestFullRedraw();
	    	 }
	    	 else
	    	 {
				 // She stays hidden during the move.
				 this.player.setVisible(false);
	    	 }
	    	 
        	 int xx = this.player.getX();
        	 int yy = this.player.getY();
        	 
        	 // The position is moved after the checks, so arrival is detected on the frame after
        	 // the last step.
        	 this.player.setPosition(xx + dx, yy + dy);
    	}
    	// -----------------------------------------------------------------------------    	
    	
    	// ---------------------------------------------------
		// Make sure the parent class is called after
		// the main code.
    	// ---------------------------------------------------
        super.redrawDirty();    	
    }
    
    protected final void drawTile(Graphics g, int currentCell, Image current, int layer, int x, int y)
    {
       // Tile 64 is the path marker. It is drawn as one of six variants.
       int drawCell = currentCell;
       
       if(currentCell == 64)
       {
    	   // Spread the tiles over six variants depending on the position.
           drawCell = ((x + viewX + (y + viewY)) % 6) * 5 + 69;
       }
       
       // Tile 95 is never drawn.
       if(currentCell == 95)
       {
    	   // Cells with tile 95 leave whatever is below visible.
    	   return;
       }
       
       Image drawImage = current;
       if(currentCell != drawCell)
       {
    	   // A swapped tile needs its own image. The one passed in belongs to the original cell.
    	   drawImage = this.getTile(drawCell); 
       }
       
       super.drawTile(g,drawCell,drawImage,layer,x,y);
    }

    // ===============================================================================
    /**
     * Fills the areas behind the wall tiles next to the given tile.
     * Returns true if any wall tile touches the given tile.
     */
    // ===============================================================================
    public final boolean fillArea(int x, int y)
    {       
    	// It returns true when any of the eight neighbours is a wall, even if nothing was filled.
    	boolean damage = false;
    	
       	Stack<Pair> stack = new Stack<Pair>();
       	 
        // All eight neighbours are checked, diagonals included.
        for(int i=-1;i<=1;i++)
        {
        	for(int j=-1;j<=1;j++)
        	{
        		if(i == 0 && j == 0)continue;
        		
        		int prx = x + i;
        		int pry = y + j;
        		
        		if(!this.isWallTile(prx,pry))continue;
        		
        		// A touched wall counts even if nothing gets filled.
        		damage = true;
        		
        		// ------------------------------------------------------
        		// No new fill while tiles are still being flipped.
        		// ------------------------------------------------------
        		boolean flipping = false;
        		// The sprites are scanned again for every wall neighbour, so a flip started
        		// earlier in this call also blocks the rest.
        		Sprite[] sprites = this.getSprites();
        		
        		for(int n=0;n<sprites.length;n++)
        		{
        			Sprite sprite = sprites[n];
        			
        			if(sprite.getClass() == TileFlipper.class)
        			{
        				flipping = true;
        				break;
        			}
        		}
        		
        		if(flipping)
        		{
        			// While a paint is running, the wall counts as touched but is not filled.
        			continue;
        		}
        		
        		// The filled tile keeps the tile set of the wall tile.
        		int tileRow = this.getCell(0,prx,pry);
           		tileRow /= 32;		                		
           		
           		// group is the set of three rows. For example, wall code 282 gives row 8 and
           		// group 2.
           		int group = tileRow / 3;
           		
           		// Example for group 2: 2 * 96 + 32 + 20 = 244. That is tile 20 in the variant-1
           		// row, the same as an unfilled path tile.
           		int fillTile = (group * 3) * 32 + 32 + 20;
           		
           		if(!this.canFillTile(prx,pry,fillTile))
           		{
           			continue;
           		}

           		// Each tile is set before it is pushed, so canFillTile rejects it next time. No
           		// tile is pushed twice.
           		stack.push(new Pair(prx,pry));                
           		
	       		this.setCell(0,prx,pry,(short)fillTile);
	       		
                while(!stack.isEmpty())
                {
                	Pair pair = stack.pop();
                	int fillX = pair.first;
                	int fillY = pair.second;
                	
                	// Tile coordinates are turned into pixels for the effect sprite.
                	this.addSprite(new NukeBlast(this,fillX * this.getTileWidth(), fillY * this.getTileHeight()));                		
                	
                	// Every filled tile has to be cleared again.
                	this.remainingDots++ ;
                	
                	// Only wall tiles (24 to 28 in a variant-1 row) spread the fill, four ways.
                	// Bounds are checked at 0 and at rows-1 / cols-1.
                	if(fillX > 0 && this.canFillTile(fillX - 1,fillY,fillTile))
                	{
                		stack.push(new Pair(fillX - 1,fillY));
                		this.setCell(0,fillX - 1,fillY,(short)fillTile);
                	}
                	if(fillX < this.getRows() - 1 && this.canFillTile(fillX + 1,fillY,fillTile))
                	{		                    		
                		stack.push(new Pair(fillX + 1,fillY));
                		this.setCell(0,fillX + 1,fillY,(short)fillTile);
                	}
                	if(fillY > 0 && this.canFillTile(fillX,fillY - 1,fillTile))
                	{		                    		
                		stack.push(new Pair(fillX,fillY - 1));
                		this.setCell(0,fillX,fillY - 1,(short)fillTile);
                	}
                	if(fillY < this.getCols() - 1 && this.canFillTile(fillX,fillY + 1,fillTile))
                	{		                    		
                		stack.push(new Pair(fillX,fillY + 1));
                		this.setCell(0,fillX,fillY + 1,(short)fillTile);
                	}		                    	
                }		                
        	}
        }		    
    	
    	return damage;
    }
    // ===============================================================================

    // ===============================================================================
    /**
     * Paints every area next to the given tile that is fully enclosed by path tiles.
     * @param x -- x position in the tile grid.
     * @param y -- y position in the tile grid.
     */
    private void spawnChain(int x, int y)
    {
        // All eight neighbours of the filled tile are tried as a seed for an enclosed area.
        for(int i=-1;i<=1;i++)
        {
        	for(int j=-1;j<=1;j++)
        	{
        		if(i == 0 && j == 0)continue;
        		
        		// potential stays false unless the walk below closes a loop in its starting
        		// direction.
        		boolean potential = false;
        		
        		int prx = x + i;
        		int pry = y + j;
        		
        		// Only tiles that are no path tile can be enclosed.
        		if(this.getTileKind(prx,pry) != -1)
        		{
        			// Path tiles themselves are skipped. Only tiles that are not paths can be
        			// inside a loop.
        			continue;
        		}        		
        		
        		if(this.isWallTile(prx,pry))
        		{
        			// Walls are handled by fillArea, not by painting.
        			continue;
        		}
        		
	           	// --------------------------------------------------------
	           	// Find the first path tile to the left and walk around
	           	// its path with the right-hand wall rule.
	           	// UP=0
	           	// RIGHT=1
	           	// DOWN=2
	           	// LEFT=3
	           	// --------------------------------------------------------
	           	for(int nx = prx;nx>=0; nx--)
	           	{
	           		// The scan goes left from the seed to the nearest path tile. The loop is then
	           		// walked from there.
	           		int term = this.getTileKind(nx,pry);
		           		
	           		if(term != -1)
	           		{           			
	           			// The walk starts on the path tile found.
	           			int currentPosX = nx;
	           			int currentPosY = pry;
	           			
	           			int appStartX = currentPosX;
	           			int appStartY = currentPosY;	
	           			
	           			// Direction of the first step, -1 until it is taken.
	           			int startFlag = -1;    
	           			
	           			// The heading is -1 until it is chosen. 0 up, 1 right, 2 down, 3 left.
	           			int heading = -1;	           			

	           			vs: while(true)
	           			{
	           				// Every tile along the walk must have kind 1, a filled path tile.
	           				// Reaching an unfilled or non-path tile means no closed loop.
	           				int onWhat = this.getTileKind(currentPosX,currentPosY);    
	           				
	           				if(onWhat != 1)
	           				{
	           					// Invalid tile!!!
	           					potential = false;
	           					break vs;
	           				}  
	           				
		           			int[] array = null;
		           		
		           			// ----------------------------------------------------------------------
		           			// Read the four neighbours of the current tile.
		           			// ---------------------------------------------------------------------- 
		           			int right = this.getTileKind(currentPosX + 1,currentPosY);
		           			// -1 means no path tile on that side.
		           			int top = this.getTileKind(currentPosX,currentPosY - 1); 
		           			int left = this.getTileKind(currentPosX - 1,currentPosY); 
		           			int bottom = this.getTileKind(currentPosX,currentPosY + 1);  
	           				
		           			// Choose the first direction, then look around again.
		           			if(heading == -1)
		           			{
		           				// The first heading prefers up, then right, left, down. The choice
		           				// comes before any step is taken.
		           				if(top != -1) 
		           				{
		           					heading = 0;
		           				} else if(right != -1){
			           				heading = 1;
			           			} else if(left != -1){
		           					heading = 3;
		           				} else if(bottom != -1){
				           			heading = 2;
		           				}   else{
		           					potential = false;
		           					break vs;
		           				}
		           				// The loop starts over with the heading set, so the turn rule
		           				// below is applied at this same tile.
		           				continue vs;
		           			} else {              				
		           				switch(heading)
		           				{
		           					// UP
		           					case 0:
				           				// The order is {ahead, left-hand, right-hand, behind},
				           				// relative to the heading. The same order is used in every
				           				// case.
				           				array = new int[]{top, left, right, bottom};
				           			break;
				           				
			            			// RIGHT						
		           					case 1:
				           				array = new int[]{right, top, bottom, left};
				           			break;
				           				
			            			// DOWN						
		           					case 2:
				           				array = new int[]{bottom, right, left, top};
			           				break;		           			
			            			// LEFT						
		           					case 3:
				           				array = new int[]{left, bottom, top, right};
			           				break;		           			
		           					
		           					default:
		           						potential = false;
		           						break vs;
		           				}
		           				
		           				// Turn right if possible, else go ahead, else left, else back.
		           				if(array[2] != -1)
		           				{
		           					// A path on the right-hand side turns right (+1). This keeps
		           					// the walk following the right-hand side of the loop.
		           					heading++;
		           				}
		           				else if(array[0] == -1)
		           				{
		           					// With no path ahead, it turns left if possible, otherwise
		           					// back. Going ahead keeps the heading.
		           					if(array[1] != -1)
		           					{
		           						heading--;
		           					}
		           					else if(array[3] != -1)
		           					{
		           						heading = heading + 2;
		           					}
		           				}       
		           				
		           				// & 3 wraps the heading. For example, 3 + 1 becomes 0 and 0 - 1
		           				// becomes 3.
		           				heading = heading & 3;               				
		           			}
	           				
	           				switch(heading)
	           				{
		           				// UP
	           					case 0:
			           			  currentPosY -= 1;
	           					break;
			           				
		            			// RIGHT						
	           					case 1:
		           				  currentPosX += 1;
	           					break;
			           				
		            			// DOWN						
	           					case 2:
		           				  currentPosY += 1;
	           					break;
		           			
		            			// LEFT						
	           					case 3:
		           				  currentPosX -= 1;
	           					break;		           					           					
	           				}
	           			
	           				// Walking onto the edges fails.
	           				if(currentPosX <= 0 || currentPosY <= 0)
	           				{
	           					potential = false;
	               				break vs;
	           				}      				
	           				                				
	           				// COMPLETED ONE LOOP!!!
	           				if(currentPosX == appStartX && currentPosY == appStartY)
	           				{
	           					// The loop is closed only when the walk comes back to the first
	           					// stepped-on tile in the same heading. Passing through it another
	           					// way does not count.
	           					potential = heading == startFlag;
	           					break vs;
	           				}
	           				else
	           				{
	           					if(startFlag == -1)
	           					{
	               					// The anchor is the first tile after the first step, so the
	               					// start check works even if the walk started at a dead end.
	               					startFlag = heading;            					
	               					appStartX = currentPosX;
	               					appStartY = currentPosY;	                					
	           					}	           					
	           				}               				
	           			} // WHILE LOOP.

	           			// Only the first path tile found is walked.
	           			break;
	           		}
	           	}
	           	// --------------------------------------------------               	
	        	
	           	if(potential)
	           	{
	           		// The painted tile keeps the tile set of the enclosed tile.
	           		int tileRow = this.getCell(0,prx,pry);
	           		tileRow /= 32;		                		
	           		
	           		// group is the set of three rows of the enclosed tile.
	           		int group = tileRow / 3;
	           		
	           		// Example for group 1: 96 + 32 + 24 = 152. That is tile 24 in the variant-1
	           		// row, a wall tile that fillArea can fill again later.
	           		int paintTile = (group * 3) * 32 + 32 + 24;
	           		
	           		// Only enclosed unfilled path tiles (20 to 23 in a variant-1 row) are painted.
	           		// If the seed does not qualify, nothing happens.
	           		if(this.canPaintTile(prx,pry,paintTile))
	           		{
	                   	Stack<Pair> stack = new Stack<Pair>();
	                   	
	                   	stack.push(new Pair(prx,pry));
	                   	
	               		this.setCell(0,prx,pry,(short)paintTile);
	               		
	                   	int countDownPainter = 0;
	               		
	                    while(!stack.isEmpty())
	                    {
	                    	Pair pair = stack.pop();
	                    	int paintX = pair.first;
	                    	int paintY = pair.second;
	                    	
	               		    this.addSprite(new TileFlipper(this,paintX,paintY,this.getTileWidth(), this.getTileHeight(),
	               		           countDownPainter));                		
	               		    
	               		    countDownPainter--;
	               		    
	               		    // Every painted tile counts as a dot that is filled. fillArea adds it
	               		    // back when a wall near it is touched.
	               		    this.remainingDots -- ;
	                    	
	                    	// Each tile is set before it is pushed, so no tile is pushed twice.
	                    	if(paintX > 0 && this.canPaintTile(paintX - 1,paintY,paintTile))
	                    	{
	                    		stack.push(new Pair(paintX - 1,paintY));
	                    		this.setCell(0,paintX - 1,paintY,(short)paintTile);
	                    	}
	                    	if(paintX < this.getRows() - 1 && this.canPaintTile(paintX + 1,paintY,paintTile))
	                    	{		                    		
	                    		stack.push(new Pair(paintX + 1,paintY));
	                    		this.setCell(0,paintX + 1,paintY,(short)paintTile);
	                    	}
	                    	if(paintY > 0 && this.canPaintTile(paintX,paintY - 1,paintTile))
	                    	{		                    		
	                    		stack.push(new Pair(paintX,paintY - 1));
	                    		this.setCell(0,paintX,paintY - 1,(short)paintTile);
	                    	}
	                    	if(paintY < this.getCols() - 1 && this.canPaintTile(paintX,paintY + 1,paintTile))
	                    	{		                    		
	                    		stack.push(new Pair(paintX,paintY + 1));
	                    		this.setCell(0,paintX,paintY + 1,(short)paintTile);
	                    	}		                    	
	                    }               		
	           		}
	           	}
        	}	                	
        }	    
    }
    // ===============================================================================
    
    // ===============================================================================
    // HELPER METHODS RELATED TO MOVEMENT ACROSS THE MAIN GRID.
    // ===============================================================================    
    
    // ===============================================================================
    /**
     * Returns the kind of path tile at the location.
     * @return 0 or 1 for a path tile, -1 otherwise.
     */
    public final int getTileKind(int x, int y)
    {       
       short v = this.getCell(0,x,y);
       
       // The low 5 bits are the tile within its row.
       int kind = v & 31;
       
       int type = v / 32;
       
       if(type >= 3)
       {
    	   // variant = row % 3. Only variants 0 and 1 are path rows.
    	   int variant = type % 3;
    	   
           // It returns 0 for an unfilled and 1 for a filled path tile. For example, code 105 is
           // row 3, kind 9, and returns 0. Code 137 returns 1.
           if(variant < 2 && kind >= 9 && kind <= 19)
           {
        	   return type % 3;
           }
       }
       // Everything else returns -1, including a cell of -1, since -1 / 32 is 0.
       return -1;
    }
    // ===============================================================================
    
    // ===============================================================================    
    /**
     * Checks whether the tile is a wall tile.
     * @param x -- x position in the tile grid.
     * @param y -- y position in the tile grid.
     */
    private boolean isWallTile(int x, int y)
    {       
        short v = this.getCell(0,x,y);          
        
        int kind = v & 31;          
        int type = v / 32;
        
        if(type >= 3)
        {
     	   int variant = type % 3;
     	   
            // Walls are tiles 24 to 28 in a variant-1 row, from row 3 on.
            if(variant == 1 && kind >= 24 && kind <= 28)
            {
         	   return true;
     	   }
        }
        
        return false;
     }
    // ===============================================================================    

    // ===============================================================================    
    /**
     * Checks whether an enclosed tile can be painted.
     * @param x -- x position in the tile grid.
     * @param y -- y position in the tile grid.
     * @param newTile -- the tile value it would be painted with.
     */
    private boolean canPaintTile(int x, int y,int newTile)
    {   
       short tile = this.getCell(0,x,y);
       
       // A tile that already has the target code is rejected, so the paint flood ends.
       if(tile == newTile)
       {
    	   return false;
       }
       int kind = tile & 31;
       
       int type = tile / 32;
       
       if(type >= 3)
       {
    	   int variant = type % 3;
    	   
           // Only tiles 20 to 23 in a variant-1 row, the unfilled paths set in startLevel, can be
           // painted.
           if(variant == 1 && kind >= 20 && kind <= 23)
           {
        	   return true;
           }
       }
       
       return false;
    }
    // ===============================================================================    

    // ===============================================================================    
    /**
     * Checks whether a wall tile can be filled.
     * @param x -- x position in the tile grid.
     * @param y -- y position in the tile grid.
     * @param newTile -- the tile value it would be filled with.
     */
    private boolean canFillTile(int x, int y,int newTile)
    {    	
        short tile = this.getCell(0,x,y);
    	
		// -----------------------------------------------------------------------
		// If there is no change then don't bother with any of this.
		// -----------------------------------------------------------------------
		if(tile == newTile)
		{
			return false;
		}
		
		int kind = tile & 31;
		
       	int type = tile / 32;
 	   	
       	int variant = type % 3;
       	
        // The same wall test as isWallTile. The codes it fills with are outside 24 to 28, so a
        // filled tile is never filled again.
        if(type >= 3 && variant == 1 && kind >= 24 && kind <= 28)
        {
     	   return true;
        }
		
		return false;
    }
    // ===============================================================================

    // ===============================================================================
    // The game is always laid out for a 240x320 buffer.
    // ===============================================================================
    public final void setBufferSize(int width, int height, boolean landscape)
    {
    	// The size passed in is ignored. The layout is always 240x320, as the fixed positions in
    	// this class expect.
    	super.setBufferSize(240, 320, landscape);
    }
    // ===============================================================================
          
    // ===============================================================================    
    /**
     * Paints the game and the menu marker.
     */
    public final void paint(Graphics g)
    {
        super.paint(g);
                
        // The menu marker is shown when no screen is open.
        if((this.onMap || this.inGame) && this.getCurrentScreen() == null && this.menuMarker != null)
        {
        	// The marker goes at the bottom right corner of the centred buffer.
        	int boxX = this.getWidth() / 2 + this.getBufferWidth() / 2;
        	int boxY = this.getHeight() / 2 + this.getBufferHeight() / 2 - this.menuMarker.getHeight();
        	
        	// In layout mode 3, width and height of the buffer swap, and the marker moves to the
        	// top right.
        	if(this.getLayoutMode() == 3)
        	{
            	boxX = this.getWidth() / 2 + this.getBufferHeight() / 2;
            	boxY = this.getHeight() / 2 - this.getBufferWidth() / 2;            	
        	}
        	
        	int actualX = boxX - this.menuMarker.getWidth();
        	
        	// Anchor 0 places the marker by its top-left corner.
        	g.drawImage(this.menuMarker,actualX,boxY,0);
        }
    }    
    
    // ===============================================================================
    // This is invoked every time a screen closes.   
    // ===============================================================================
    public final void screenDone(Screen scParent)
    {    	
    	// ----------------------------------------------------------------------------------------
    	// Outside of the game the main menu is always shown.
    	// ----------------------------------------------------------------------------------------
    	if(!this.inGame && this.getCurrentScreen() == null)
		{
			 // Outside play, closing the last screen always brings the main menu back.
			 this.showMainMenu();
		}		
        // ----------------------------------------------------------------------------------------    	
    	
        // ----------------------------------------------------------------------------------------
        // After a time trial stage has ended, go back to the trial screen.
        // ----------------------------------------------------------------------------------------
		if((scParent.getClass() == GameOverScreen.class
            || scParent.getClass() == LevelCompleteScreen.class)
            && this.trialMode)
		{
			// After a trial, inGame is cleared before the trial screen is pushed.
			this.inGame = false;
			
			int stage = 0;
			
			if(this.currentLevel != null)
			{
				// The trial screen gets the stage that was just played.
				stage = this.currentLevel.currentStage;
			}
			
			this.pushScreen(new TrialScreen(this,this.currentLevel,stage));			
		}
        // ----------------------------------------------------------------------------------------
    }       
    // ===============================================================================       
    
    // ===============================================================================
    // This is where INPUT is taken and used.
    // ===============================================================================    
    public final void onKeyPressedNoScreen(int key)
    {
         // Key code -7 opens the menu.
         if(key == -7){
        	 this.showMainMenu();
        	 return;
         }
         
    	 // Game actions come from the key codes, so the cases below use LEFT/RIGHT/FIRE rather
    	 // than key numbers.
    	 int action = mapKey(key);
    	 
    	 // ----------------------------------------------------------
         // This controls the level selector on the map.
    	 // ----------------------------------------------------------
    	 if(this.levelSelector != null && this.levelSelector.isActive())
    	 {		 
    		 switch(action)
    		 {
    			 // --------------------------------------------------------
    		 	 // Select the previous stage.
    			 // --------------------------------------------------------
    			 case LEFT:
    				 // The index can go down to -1, the "return to map" entry.
    				 if(this.levelSelector.selectedIndex > -1)
    				 {
    					 this.levelSelector.selectedIndex--;
    				 }
    			 break;
    			 // --------------------------------------------------------
    			 
    			 // --------------------------------------------------------
    		 	 // Select the next stage that has been reached.
    			 // --------------------------------------------------------
    			 case RIGHT:
    				 int lastStage = this.levelSelector.level.names.length - 1;
    				 
    				 // The index can only move up to the highest stage reached and never past the
    				 // last stage.
    				 if(this.levelSelector.selectedIndex < this.levelSelector.level.highestStage &&
    				    this.levelSelector.selectedIndex < lastStage)
    				 {
    					 this.levelSelector.selectedIndex++;
    				 }
    			 break;
    			 // --------------------------------------------------------    			 

    			 // --------------------------------------------------------    			 
    			 case FIRE:
    				 // Return to map???
    				 if(this.levelSelector.selectedIndex == -1)
    				 {
    					 // Put the witch back on her previous square.
    					 int markX = this.prevX;
    					 // prevX/prevY are the square she stood on before the marker, so she
    					 // leaves the marker without starting it again.
    					 int markY = this.prevY;
    					 
    					 this.player.setPosition(markX,markY);
    					 
    					 this.levelSelector.setLevel(null);
    					 return;
    				 }
    				 
    				 // Start the selected stage on the next frame.
    				 this.pendingStage = this.levelSelector.selectedIndex;
    				 // The stage starts on the next frame, at the top of redrawDirty.
    				 this.pendingLevel = this.levelSelector.level;
    				 
        			 this.levelSelector.setLevel(null);
    			 break;
    			 // --------------------------------------------------------    			 
    		 }   
    		 
    		 // While the selector is open, keys never move the witch.
    		 return;
    	 }
    	 // ----------------------------------------------------------
    	 
    	 switch(action)
    	 {		
	         case UP:
                // Each key clears the other axis, so only one axis moves at a time.
                this.moveX = 0;
                this.moveY =  -this.moveSpeed;
	         break;
	         case DOWN:
	             this.moveX = 0;
	             this.moveY = this.moveSpeed;
	         break;
	         case RIGHT:
	             this.moveX = this.moveSpeed;
	             this.moveY = 0;
	         break;
	         case LEFT:
	             this.moveX = -this.moveSpeed;
	             this.moveY = 0;
	         break;
	         
	         case FIRE:
        	   // FIRE on the map opens the selector for a multi-stage level, or starts a
        	   // single-stage level on the next frame.
        	   if(this.onMap)
        	   {            		      			   		            		   
	    		   if(this.hoverLevel != null)
	    		   {            			   
	    			   if(this.hoverLevel.names.length > 1)
	    			   {
			    			// Show the stages of the level.
			    			this.levelSelector.setLevel(this.hoverLevel);
	    			   }
	    			   else
	    			   {	    				   
		        		   // ------------------------------------------------------------------------
		        		   // Start the only stage of the level on the next frame.
		        		   // ------------------------------------------------------------------------
		        		   this.pendingStage = 0;
		        		   
		        		   this.pendingLevel = this.hoverLevel;
	    			   }
	    		   }
        	   }
        	   // --------------------------------------------------------------------------------
        	   else
        	   {
        		   // FIRE only shortens the wait after a cleared level. During play it does
        		   // nothing.
        		   if(this.levelCleared)
            	   {
                       if(this.countdown > 10)
                       {
                    	   // Reduce the countdown to show the next game menu as soon as possible.
                    	   this.countdown = 10;
                       }
            	   }
        	   }
	         break;
    	 }
	 	  
         // Record the first move so that we can build up the time taken on the level.
         if(this.moveStartTime == -1L)
         {
        	 // The level timer starts with the first arrow press, not when the level loads.
        	 if(this.moveX != 0 || this.moveY != 0)
        	 {
        		 this.moveStartTime = System.currentTimeMillis();
        	 }
         }
	}
	
    // ----:----:----:----:----:----:----:----
    // RELEASES
    // ----:----:----:----:----:----:----:----
    public final void onKeyReleasedNoScreen(int key)
    {
         int action = mapKey(key);
    	 
         switch(action)
         {
	         case UP:
	             // A release only stops movement when it is the key now in use. Releasing an old
	             // key after pressing a new one leaves the new movement running.
	             if(this.moveY < 0)
	             {
	                 this.moveY = 0;
	             }
	         break;
	         case RIGHT:
                 if(this.moveX > 0)
                 {
                     this.moveX = 0;
                 }
	         break;
	         case DOWN:
                 if(this.moveY > 0)
                 {
                     this.moveY = 0;
                 }
	         break;
	         case LEFT:
                 if(this.moveX < 0)
                 {
                     this.moveX = 0;
                 }
	         break;
	         
	         case FIRE:
	         break;
         }
    }
    // ===============================================================================

    // ===============================================================================    
    // Spawns a skull on a random path tile (not on the start tile).
    // ===============================================================================    
    public final void spawnRandomMonster()
    {
    	// getRows gives the x extent and getCols gives the y extent.
    	int rows = this.getRows();
	    int cols = this.getCols();
	    
	    int tileX = 0;
	    int tileY = 0;
	    // There is room for every cell of the map, so the packed list can never overflow.
	    int[] grabPoints = new int[rows * cols];
		int randomIndex = 0;
		
	
		for(int r=0;r<cols;r++)
		{
			for(int c=0;c<rows;c++)
		    {
				// Skip the start tile.
		    	if(c == this.exitX && r == this.exitY)
		    	{
		    		// The start tile is skipped so no skull appears on the player's start.
		    		continue;
		    	}
		    	
	    		int tile = this.getTileKind(c, r);
		    	
		    	// Both unfilled and filled path tiles can get a skull.
		    	if(tile != -1)
		    	{
		    		// Pack the position into one value.
		    		grabPoints[randomIndex++] = c << 16 | r;
		    	}
		    }
	   }
	   
	   // If there is at least one point available then grab a random point.
	   if(randomIndex > 0)
	   {
	    	// When there is no path tile at all, nothing spawns.
	    	int valIndex = this.random.nextInt(randomIndex);
		    int xy = grabPoints[valIndex];
		    
		    // The packing is x in the high 16 bits and y in the low 16 bits. For example, (5, 7)
		    // packs as 327687 and unpacks as 5 and 7. This holds for coordinates below 32768 and
		    // 65536.
		    tileX = xy >> 16;
		    tileY = xy & 0x0000ffff;
		    
		    int prx = tileX * this.getTileWidth();
		    int pry = tileY * this.getTileHeight();
		    
			// Create a skull at this point on the landscape.
			this.addSprite(new Skull(this,prx, pry));		    	
	   }
    }
    
    public final void setView(int x, int y)
    {
    	if(this.onMap)
    	{
    		// If we are viewing the map then make sure to reposition the title bar.
    		if(this.statusBar != null)
    		{
    			// Only the x position follows the view. The bar keeps its y.
    			this.statusBar.setPosition(x,this.statusBar.getY());
    		}
    	}
    	
    	super.setView(x, y);
    }
    
    private void resetDirection()
    {   
        // Movement is cleared on pause and resume, so a key released while in the background does
        // not keep the witch moving.
        this.moveX = 0;
        this.moveY = 0;
    }    
}
