/*
 * Lists the best times of completed levels for time-trial replay, grouped under building headings,
 * and starts the chosen level on FIRE. The constructor sorts a copy of the game's levels by height
 * and fills a flat list of strings: headings, blank spacers, and level/stage references into that
 * sorted copy. The selection moves over this list while skipping headings. Paint shows a scrolling
 * window around the selection, with arrows when more entries lie above or below.
 */
package game;

import app.graphics.AnimatedSprite;
import app.graphics.GameCanvas;
import app.graphics.ImageCache;
import app.graphics.Screen;
import app.graphics.BitmapFont;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TrialScreen extends Screen
{
    /**
     * Holds "#NAME" headings, "#" spacers and "i,j" entries, where i indexes the sorted levels
     * array and j is a stage of that level.
     */
    private Vector entries = new Vector();
    /**
     * Counts listed stages, those with a positive best time on an enabled level; totalLevels
     * counts every stage of every visible level.
     */
    private int availableCount = 0;
    private int totalLevels = 0;
    private BitmapFont labelFont;
    private BitmapFont titleFont;
    private AnimatedSprite pointerSprite;
    private Image cornerImages[][];
    private WitchGridScreen mainGame;
    private LevelData[] levels;
    /**
     * Index into entries; moveSelection keeps it off headings.
     */
    private int selectedIndex = 0;
    private Image pointerImages[][];
    /**
     * Frame counter for the pointer animation; bobPhase drives the arrow bobbing.
     */
    private int tickCounter = 0;
    private double bobPhase = 0;
        
    public TrialScreen(GameCanvas parent, LevelData level, int stage)
    { 
        super(parent);
        
        mainGame = (WitchGridScreen)parent;
        labelFont = mainGame.largeFont;
        titleFont = mainGame.smallFont;
        pointerSprite = new AnimatedSprite(ImageCache.loadTileGrid("/img/sprite-pointer-v2.png", 25, 19, false));
        
        cornerImages = ImageCache.loadTileGrid("/img/menu-corners.png", 58, 63, false);
        pointerImages = ImageCache.loadTileGrid("/img/ba/beast-pointer.png", 20, 30, false);
        
        // level and stage choose which entry starts selected; with no match, the first level entry
        // is selected.
        populateEntries(level, stage);
    }
    
    private void populateEntries(LevelData level, int stage)
    {
        LevelData[] allLevels = mainGame.getLevels();
                
        String currentBuilding = "";
        
        availableCount = 0;
        totalLevels = 0;
        selectedIndex = 0;
                        
        // Copy levels and sort them by height
        levels = new LevelData[allLevels.length];
        
        for (int i = 0; i < levels.length; i++)
        {
            levels[i] = allLevels[i];
        }
        
        // Exchange sort ascending by height. Headings follow this order, so levels sharing a
        // description get a single heading only when they end up adjacent.
        for (int i = 0; i < levels.length - 1; i++)
        {
            for (int j = i + 1; j < levels.length; j++)
            {
                if (levels[i].height > levels[j].height)
                {
                    LevelData temp = levels[i];
                    levels[i] = levels[j];
                    levels[j] = temp;
                }
            }
        }
                
        for (int i = 0; i < levels.length; i++)
        {
            LevelData lv;
            
            // Invisible levels are skipped entirely and not counted toward the total.
            if (!(lv = levels[i]).visible)
            {
                continue;
            }
            
            for (int j = 0; j < lv.names.length; j++)
            {
                long time = lv.bestTimes[j];
                
                totalLevels++;
                
                // A best time of zero or less, or a disabled level, means the stage is counted in
                // the total but not listed.
                if (time <= 0)
                {
                    continue;
                }
                
                if (!lv.enabled)
                {
                    continue;
                }
                
                availableCount++;
                
                // Start a new heading when the description changes
                String newBuilding = lv.description.toUpperCase();
                
                // Example: sorted descriptions A, A, B with one stage each give #A, 0,0, 1,0, #,
                // #B, 2,0. A spacer is added only before the second and later headings.
                if (newBuilding.compareTo(currentBuilding) != 0)
                {
                    if (entries.size() > 0)
                    {
                        // Add space after last building
                        entries.addElement("#");
                    }
                    
                    // Show new building
                    currentBuilding = newBuilding;
                    
                    String buildingEntry = "#" + currentBuilding;
                    
                    entries.addElement(buildingEntry);
                }
                                                                                                
                if (lv == level && stage == j)
                {
                    // The list size before adding is the index this entry is about to take.
                    selectedIndex = entries.size();
                }
                
                // Add entry
                String entry = "" + i + "," + j;
                
                entries.addElement(entry);
            }
        }
        
        if (entries.size() > 0)
        {
            // If level and stage arguments doesn't match a level entry from list, select first entry
            if (selectedIndex == 0)
            {
                // Index 0 is always a heading, so 0 here means no match; stepping forward lands on
                // the first level entry at index 1.
                moveSelection(1);
            }
        }
    }
    
    public final void fadeIn()
    {
        super.fadeIn();
    }
    
    /**
     * Steps by a, clamps at either end and reverses direction there, then recurses while on a
     * heading. Example: from index 1, UP goes to 0, a heading; the recursion steps to -1, clamps
     * to 0 with a now +1, and lands back on 1. Every heading is followed by a level entry and
     * availableCount > 0 means one exists, so the recursion ends.
     */
    private void moveSelection(int a)
    {
        if (availableCount == 0)
        {
            return;
        }
        
        selectedIndex += a;
        
        if (selectedIndex > entries.size() - 1)
        {
            a = -a;
            selectedIndex = entries.size() - 1;
        }
        
        if (selectedIndex < 0)
        {
            selectedIndex = 0;
            a = -a;
        }
        
        // Skip header entries by moving on in the same direction
        
        String entry = (String)entries.elementAt(selectedIndex);
        
        if (entry.startsWith("#"))
        {
            moveSelection(a);
        }
    }
    
    /**
     * Releases are ignored and repeats act as presses, so holding a direction keeps scrolling.
     */
    public final void onKeyReleased(int k) {}
    public final void onKeyRepeated(int k) { onKeyPressed(k); }
    
    public final void onKeyPressed(int key)
    {
        String entry;
        int k;
        
        // Key code -7 closes the screen
        if (key == -7)
        {
            // The raw code is tested before mapKey, so no key mapping can change this.
            fadeOut();
            return;
        }
        
        switch (k = mainGame.mapKey(key))
        {
            // Down falls through to share the step with up.
            case Canvas.DOWN:

            case Canvas.UP:
                moveSelection(k == Canvas.DOWN ? 1 : -1);
                break;
            
            case Canvas.LEFT:
                fadeOut();
                moveSelection(1);
                break;
                
            case Canvas.FIRE:
                // FIRE does nothing on an empty list, on a heading, or while state is not 2.
                if (entries.size() > 0)
                {
                    entry = (String)entries.elementAt(selectedIndex);
                    
                    // If building entry is selected, ignore
                    if (entry.startsWith("#"))
                    {
                        return;
                    }
                    
                    if (state != 2)
                    {
                        return;
                    }
                    
                    // Extract level and stage number
                    int seperator = entry.indexOf(",");
                    // Parses the "i,j" entry: "3,1" gives levels[3], the fourth level in height
                    // order, and stage 1.
                    String levelString = entry.substring(0, seperator);
                    String stageString = entry.substring(seperator + 1);                                        
                    
                    // Convert to integer
                    int levelNumber = Integer.parseInt(levelString);
                    int stageNumber = Integer.parseInt(stageString);
                    
                    // Get level in list
                    LevelData lv = levels[levelNumber];
                    
                    // Start level
                    mainGame.startLevel(lv, stageNumber, true);      
                    fadeOut();
                }              
        }
    }
    
    public final void paint(Graphics g)
    {
        String title;
        
        // The baseline serves as the row height for every line of text below.
        final int t = labelFont.baseline;
        final int w = canvas.getBufferWidth();
        final int h = canvas.getBufferHeight();
        
        g.setColor(0x000000);
        g.fillRect(0, 0, w, h);
        
        g.drawImage(cornerImages[0][0], 0, 0, 0);
        g.drawImage(cornerImages[0][1], w - 58, 0, 0);
        g.drawImage(cornerImages[0][2], 0, h - 63, 0);
        g.drawImage(cornerImages[0][3], w - 58, h - 63, 0);
                
        int i, pos = 0;
                
        title = "TIME TRIALS";
        
        titleFont.drawCenteredText(g, title, 0, pos, 240);
        
        if (entries.size() == 0)
        {
            // Without entries, only the count is shown, centred vertically on the 320-pixel
            // screen.
            pos = 160 - t / 2;
            
            labelFont.drawCenteredText(g, "" + availableCount + " of " + totalLevels + " levels available", 0, pos, 240);
        }
        else
        {
            labelFont.drawCenteredText(g, "Please select the level you", 0, pos += 20, 240);
            labelFont.drawCenteredText(g, "wish to play.", 0, pos += t, 240);
            
            if (availableCount == totalLevels)
            {
                labelFont.drawCenteredText(g, "ALL " + totalLevels + " levels available!", 0, pos += t, 240);
            }
            else
            {
                labelFont.drawCenteredText(g, "" + availableCount + " of " + totalLevels + " levels available", 0, pos += t, 240);
            }
                        
            pos += t + 5;
                      
            // Draw time trial entries
            
            final int endY = 290;
            // Rows that fit above y 290, less one. Example: with t = 16, pos has reached 73 here,
            // so count is (290 − 73) / 16 − 1 = 12.
            final int count = (endY - pos) / t - 1;
            
            final int padding = 8;
            
            // The window starts 8 rows above the selection, is pulled back so it doesn't run past
            // the end, then floored at 0. Example: 30 entries, count 12 and selection 28 give 20,
            // pulled back to 18, showing entries 18 to 29.
            int from = selectedIndex - padding;
                        
            if (from > entries.size() - count)
            {
                from = entries.size() - count;
            }
            
            if (from < 0)
            {
                from = 0;
            }

            int to = from + count;
            
            if (to >= entries.size())
            {
                to = entries.size();
            }
            
            for (i = from; i < to; i++)
            {
                String entry = (String)entries.elementAt(i);
                String text, levelName;
                
                // Headings print without the leading #; a bare spacer prints empty text, leaving a
                // gap row.
                if (entry.startsWith("#"))
                {
                    // Rip off first character
                    text = entry.substring(1);
                    
                    titleFont.drawCenteredText(g, text, 0, pos, 240);
                }
                else
                {
                    // Extract level and stage number
                    final int seperator = entry.indexOf(",");
                    final String levelString = entry.substring(0, seperator);
                    final String stageString = entry.substring(seperator + 1);                                        
                    
                    // Convert to integer
                    final int levelNumber = Integer.parseInt(levelString);
                    final int stageNumber = Integer.parseInt(stageString);
                    
                    // Get level in list
                    final LevelData lv = levels[levelNumber];
                    
                    levelName = lv.getName(stageNumber);
                    
                    text = WitchGridScreen.formatTime(lv.bestTimes[stageNumber]);
                    
                    // Zero, or exactly one day in milliseconds (86,400,000), shows as dashes
                    // instead of a time.
                    if (lv.bestTimes[stageNumber] == 0L || lv.bestTimes[stageNumber] == 24L * 60L * 60L * 1000L)
                    {
                        text = "--:--:--";
                    }

                    // Names longer than 20 characters become 18 characters plus "...", 21 in all.
                    if (levelName.length() > 20)
                    {
                        levelName = levelName.substring(0, 18) + "...";
                    }
                    
                    if (i == selectedIndex)
                    {
                        // For the selected entry only, pointer row 0 is drawn left of the name and
                        // row 1 near the right edge.
                        pointerSprite.setRow(0);
                        pointerSprite.draw(g, 2, pos - 2);
                        
                        pointerSprite.setRow(1);
                        pointerSprite.draw(g, 212, pos - 2);
                    }
                    
                    // Draw level name and time
                    
                    labelFont.drawString(g, levelName, 25, pos);
                    labelFont.drawString(g, text, 160, pos);
                }
                
                pos += t;
                
                // Stops early once rows reach y 280, so the list cannot run into the footer even
                // if count would allow more.
                if (pos >= 280)
                {
                    break;
                }
            }
            
            // Animate
            if ((++tickCounter & 3) == 0)
            {
                // Advances the pointer animation one column every fourth frame.
                pointerSprite.setColumn(pointerSprite.getColumn() + 1);
            }
            
            final int wave = (int)(Math.sin(bobPhase) * 3.0);
            
            // The up arrow shows when entries lie above the window, and the down arrow sits just
            // under the last drawn row when entries lie below.
            if (from > 0)
            {
                g.drawImage(pointerImages[0][0], 110, 60 + wave, 0);
            }
            
            if (to < entries.size())
            {
                g.drawImage(pointerImages[0][1], 110, pos - wave - 5, 0);
            }
            
            bobPhase += 0.3;
        }
        
        // The footer takes the last two text rows, 5 pixels above the 320-pixel bottom.
        pos = 320 - t * 2 - 5;
        
        if (entries.size() > 0)
        {
            labelFont.drawCenteredText(g, "Press FIRE to select or", 0, pos, 240);
            labelFont.drawCenteredText(g, "LEFT to return", 0, pos += t, 240);
        }
        else
        {
            labelFont.drawCenteredText(g, "Press LEFT to return", 0, pos, 240);
        }
    }    
}
