/*
 * Shows a page-turning bestiary: an intro page followed by one page per monster id. The
 * constructor copies four-string records (number, a second value, title, text) from bestiaryTexts
 * into entries, one record per page. It starts on page -1, which drawPage renders as the intro
 * chosen by introLevel. drawPage paints either a monster page or the intro, and loads the picture
 * through a two-slot cache keyed by page parity. Releasing LEFT or FIRE fades the screen out, but
 * only while state is 2.
 */
package game;

import app.graphics.BitmapFont;
import app.graphics.GameCanvas;
import app.graphics.ImageCache;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen used to display monster information to the player
 */
public final class BestiaryScreen extends PageTurnScreen {

    /**
     * Selects the intro record. Each record is four strings, so intro i starts at introTexts[i <<
     * 2]; only 0 and 1 exist.
     */
    private int index = 0;
    /**
     * Intro records use the same four-field layout, but drawPage reads only the third field
     * (heading) and the fourth (text).
     */
    private String[] introTexts = {
        "20", "-1", "bestiary", "In this bestiary you can read about the creatures you have encountered so far in your quest.  Use the UP and DOWN keys to scroll pages", // Intro
        "20", "-1", "bestiary", "On this level you will meet new creatures.  Use the UP and DOWN keys to scroll pages and read about them."
    };
    /**
     * Records sit in order of their first field, so monster n's record starts at bestiaryTexts[n
     * << 2]. Entry 19 is the placeholder page for creatures not yet seen.
     */
    private String[] bestiaryTexts = {
        "0", "33,", "eyeball", "The All Seeing Eye is one of the most common creatures used by Lord Stone to spy on his minions and foes. It is a slow moving creature that can spot an enemy in all directions while patrolling the paths.\n\nYou should run, and even if it’s hard, try to hide.",
        "1", "34", "ghosty", "Dragged from the other side of life into this world by Lord Stone, this creature is as shy as it is undead. It will keep its eye on things in front of it, ignoring anything behind it or at its sides while patrolling the paths.\n\nBeware: When it does see something it doesn’t like, Ghosty will come at it like a bat out of hell.",
        "2", "45", "veggie\nzombie", "This abomination, reanimated from dead plants, roams the wastelands for easy and fleshy preys. Veggie Zombie is stationary until it find what it is looking for, and even though it only have one big yellow eye to see with, the Veggie Zombie can still sense his prey in all directions.",
        "3", "35", "eyepipe", "This creature supervise the destruction of woods and trees. Usually it hides inside pipes but when it shows itself, Eyepipe can spot anything in a straight line regardless of the path network.\n\nWhen it locates something to cut, it will command the closest Saw to attack.",
        "4", "36", "saw", "Lifeless and mindless, this creature does exactly what the Eyepipe tells it to do. Most of the time the orders will be to chase and cut up something. The probability that this creature would have done that anyway if it actually had a mind of its own is pretty high.",
        "5", "38", "tombfly", "This guy is a fast and curious creature that moves along the outer edges of the grid. It can see in all directions and will attack at tremendous speed. If it loses sight of the target under an attack however, its curiosity compels it to sniff around for a while at the spot where it last saw its prey before returning to its original path.",
        "6", "48", "stone\ngolem", "This slow moving and stubborn creature, who patrols the paths, will lose both his head and mind when spotting an enemy of Lord Stone. The only safe spot to be in is right behind it.\n\nNote: While headless, this creature will not move until pieced back together.",
        "7", "50", "skuller", "With a brain of toxic waste, you really can’t blame this creature for being both annoying and unpredictable. Skullers are flying creatures and the first thing you will notice about them is it´s shadow.\n\nWhere it lands everything will be destroyed.",
        "8", "40", "toxic\nwasp", "This creature was evil long before Lord Stone made it toxic, after which it became even more wicked.\n\nIt is a fast moving creature who patrols the paths. It can spot victims in all directions and after finding a target it will commence an attack at great speed.",
        "9", "37", "bonebird", "Half dead, half alive the Bonebird moves along the outside of the grid scouting for preys to eat and from whom to collect souvenirs - bones which it stores in its nest. Anything that is not right behind it will be spotted and targeted and then this creature will attack at high-speed.",
        "10", "43", "slimy\nsnail", "No one knows if this slow moving creature is one of  Lord Stones minions or if it is just rude. Slimy Snail spits slime at targets in front of it while patrolling the paths. Even though the slime is not dangerous it causes annoying problems.\n\nOn the bright side, this creature is a real pushover - as long as you don’t take it too far...",
        "11", "39", "lil`\ndeath", "This creature is not happy about its own purpose or situation, and because of this its not paying a lot of attention to the task it has been given by Lord Stone. Instead it patrols the paths at slow speed.\n\nBeware! - Lil'Death will disintegrate anything straight in front of it.",
        "12", "44", "lurker", "Sneaky and hungry this creature hides underground, not moving at all until a prey is spotted in front or behind it.\n\nRemember where it was last seen or suffer a harsh ambush attack.",
        "13", "46", "knight\nwatch", "This is Lord Stones private honor guard. But since Lord Stone does not have too much honor to guard, it usually just hangs around pestilences the surroundings with smoke from its oil engine.\n\nIt can spot intruders in all directions regardless of the path network and will keep following them until they are liquidated.",
        "14", "42", "smog\nworm", "The Smog Worm is the offspring of mankind’s pollution and he joined the ranks of Lord Stone voluntary. Because of this, it was rewarded with the ability to increase both its length and speed when a prey is spotted. It moves along the outer edges of the grid and has a line of sight in all directions except behind it.",
        "15", "41", "crazed\ncarter", "This creature was supposed to transport gold and gems in the mines but got caught up by its love for speed.\n\nNot caring at all where it is going, Crazed Carter just keeps a lookout from one side of the cart for someone to race. But a race with the Crazed carter will most likely end up in despair.",
        "16", "47", "fire\nspider", "This creature is a child of the Spider Queen. Jealous about spiders that have eight legs it is full of anger. It moves along the outer edges of the grid scouting in all directions.\n\nIn contact with its prey - or with one of its own kind - it will explode in anger.",
        "17", "49", "spider\nqueen", "She is a nonmoving sleepy and lazy creature that will spawn Fire Spiders to hunt down her victims. Her sight works in all directions of the crossroad she is guarding - as long as she can keep her eyes open.",
        "18", "99", "lord\nstone", "It is said that Lord Stone is a creature of living stone, but in fact there is nothing living about him. His goal is to destroy and absorb the whole world and as a preparation he continuously spawns barrels filled with toxic waste into this world. If he catch sight of any intruder, he will call for one of his minions to get rid of the problem.",
        "19", "-1", "unknown", "Here there be monsters!\n\nAs your quest continues you will discover new creatures. They will appear on these pages once seen."
    };
    /**
     * Per-page copy of the selected records, four strings per page, so its length divided by 4 is
     * the page count shown in the indicator.
     */
    private String[] entries;
    /**
     * Two image slots, one for even and one for odd page indexes, each with the two-digit number
     * it holds. Neighbouring pages differ in parity, so drawing them in turn does not reload
     * either picture.
     */
    private Image cachedImageEven = null;
    private Image cachedImageOdd = null;
    private String cachedNameEven = "";
    private String cachedNameOdd = "";

    /**
     * Create a new bestiary screen
     * @param canvas the owning canvas
     * @param monsterIds the monsters to show, one page each
     * @param introLevel index of the intro text to show
     */
    public BestiaryScreen(GameCanvas canvas, int[] monsterIds, int introLevel) {
        // An empty id list still asks the base for five pages, which show the unknown entry (19).
        super(canvas, monsterIds.length == 0 ? 5 : monsterIds.length, 0);

        index = introLevel;

        // pageCount comes from the base and equals monsterIds.length, or 5 for an empty list.
        // Example: ids {3, 7} give 2 pages and 8 entries; entries[0..3] copy bestiaryTexts[12..15]
        // and entries[4..7] copy bestiaryTexts[28..31]. Each id must lie in 0..19, or the table
        // lookup throws.
        int count = pageCount;
        entries = new String[count << 2];
        for (int i = 0; i < count; i++) {
            int id = i < monsterIds.length ? monsterIds[i] : 19;
            entries[i << 2] = bestiaryTexts[id << 2]; // Monster number
            entries[(i << 2) + 1] = bestiaryTexts[(id << 2) + 1];
            entries[(i << 2) + 2] = bestiaryTexts[(id << 2) + 2]; // Title
            entries[(i << 2) + 3] = bestiaryTexts[(id << 2) + 3]; // Text
        }

        // A page below zero makes drawPage take its intro branch first.
        currentPage = -1;
    }

    /**
     * Returns the image for a monster number, reusing the slot for the page's parity when that
     * slot already holds the number. The number is zero-padded by prefixing "0" and keeping the
     * last two characters: 5 gives "05", and 12 gives "012" then "12".
     */
    private Image loadMonsterImage(int id, int pageIndex) {
        String padded = "0" + id;
        String number = padded.substring(padded.length() - 2);
        // Math.abs puts the intro page -1 in the odd slot, apart from page 0 in the even slot.
        int num = Math.abs(pageIndex) & 1;
        if (num == 0) {
            if (cachedNameEven.compareTo(number) == 0) {
                return cachedImageEven;
            }
        } else if (cachedNameOdd.compareTo(number) == 0) {
            return cachedImageOdd;
        }

        Image img = ImageCache.loadImage("/img/ba/monsters/monster_" + number + ".png", false);
        if (num == 0) {
            cachedImageEven = img;
            cachedNameEven = number;
        } else {
            cachedImageOdd = img;
            cachedNameOdd = number;
        }
        return img;
    }

    /**
     * Paints one 200 by 320 page at vertical offset yOffset. Page 0 and up shows a monster record,
     * and any negative page shows the intro; both end with the exit hint.
     */
    protected final void drawPage(Graphics g, int page, int yOffset) {
        g.setColor(0xEECC88);
        g.fillRect(20, yOffset, 200, 320);
        BitmapFont font = getDefaultFont();
        // Draw monster page
        if (page >= 0) {

            String itemTxt = entries[page << 2];
            // The record's first field is its monster number, and values above 19 fall back to the
            // placeholder entry 19.
            int itemId = Integer.parseInt(itemTxt);
            if (itemId > 19) {
                itemId = 19;
            }
            String title = entries[(page << 2) + 2];
            String txt = entries[(page << 2) + 3];
            // Images are numbered one above the record number: monster 0 loads monster_01, and
            // placeholder 19 loads monster_20, the same picture the intro asks for.
            Image monsterImage = loadMonsterImage(itemId + 1, page);
            int cy = yOffset + 30;

            // Draw text area
            int y = 0;

            // The title uses the base class's font field, while the body text below uses the local
            // default font.
            this.font.drawTextBlock(g, title, 30, cy);
            y = 40;
            // With the text starting at x 30, the three 120 widths end at x 150, where the image
            // is drawn. The width 185 reaches x 215, inside the 20 to 220 page fill.
            font.drawParagraph(g, txt, 30, cy + y, new int[]{
                        120, 120, 120, 185
                    });

            // The counter drawn next shows page + 1 over entries.length / 4, so page 0 of 5 reads
            // 1/5.
            g.drawImage(monsterImage, 150, cy + 3, 0);

            // Draw indicators
            font.drawCenteredText(g, "" + (page + 1) + "/" + (entries.length / 4), 0, yOffset + 320 - 54, 240);
        } else {
            // The heading and text come from the intro record chosen by index; index 1 reads
            // introTexts[6] and introTexts[7].
            String level = introTexts[(this.index << 2) + 2];
            String txt = introTexts[(this.index << 2) + 3];
            int cy = yOffset + 30;
            // Load image
            Image monsterImg = loadMonsterImage(20, page);
            this.font.drawCenteredText(g, level, 10, cy, 220);

            // The image goes 40 pixels below the heading, and the text 80 below the image top.
            cy += 40;
            // Draw image
            g.drawImage(monsterImg, 96, cy, 0);
            cy += 80;
            // Draw text area
            font.drawParagraph(g, txt, 30, cy, new int[]{
                        185
                    });
        }

        // Draw indicator
        font.drawCenteredText(g, "Press LEFT or FIRE to exit", 0, yOffset + 320 - 44, 240);
        System.gc();
    }

    /**
     * Only LEFT or FIRE while state is 2 starts the fade-out; any other key or state is ignored.
     */
    public final void onKeyReleased(int key) {
        int k = this.canvas.mapKey(key);
        if ((k == Canvas.LEFT) || (k == Canvas.FIRE)) {
            if (this.state == 2) {
                fadeOut();
            }
        }
    }
}
