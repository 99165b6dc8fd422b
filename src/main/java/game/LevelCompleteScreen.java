/*
 * Results screen drawn over the framed background: it shows this level's time and best time, a
 * record line when the two are equal, and, when every level is complete outside trial mode, a
 * longer wrapped closing message.
 */
package game;

import javax.microedition.lcdui.Graphics;

public class LevelCompleteScreen extends GameScreen {
  private int levelIndex;
  private LevelData level;

  private boolean demoFinished = false;

  public LevelCompleteScreen(WitchGridScreen owner, LevelData level, int levelIndex) {
    super(owner);
    this.level = level;
    this.levelIndex = levelIndex;

    owner.retryLevel();
    if (!owner.trialMode) {
      demoFinished = owner.allLevelsComplete();
    }
  }

  public final void onKeyPressed(int keyCode) {
    // Key presses close the screen only while the inherited state is 2; at any other time they are
    // ignored.
    if (state == 2) {
      fadeOut();
    }
  }

  public final void onKeyReleased(int keyCode) {
  }

  public final void drawContent(Graphics g) {
    // Layout runs downward in 14 px steps; for example, with no record and no closing message the
    // lines fall at y 104, 132, 146 and 188.
    int y = 104;

    if (demoFinished) {
      // Starting higher leaves room for the wrapped closing message.
      y = 33;
    }

    String timeText = WitchGridScreen.formatTime(level.times[levelIndex]);
    String bestTimeText = WitchGridScreen.formatTime(level.bestTimes[levelIndex]);

    font.drawCenteredText(g, "Level completed", 0, y, 240);
    y += 28;

    font.drawCenteredText(g, "Your Time : " + timeText, 0, y, 240);
    y += 14;

    font.drawCenteredText(g, "Best Time : " + bestTimeText, 0, y, 240);
    y += 14;

    if (level.times[levelIndex] == level.bestTimes[levelIndex]) {
      y += 14;
      font.drawCenteredText(g, "NEW RECORD TIME", 0, y, 240);
      y += 14;
    }

    if (demoFinished) {
      y += 14;
      int[] extents = { 180 };
      y = font.drawWrapped(
          g,
          "CONGRATULATIONS! \nALL DEMO LEVELS COMPLETED \n " +
              "\nPlease visit \n " +
              "\nwww.gamestudio.example \n " +
              "\nfor instructions how to obtain the full version.",
          30, y, extents);
      y += 14;
    }

    else {
      y += 28;
    }

    font.drawCenteredText(g, "Press any key to continue", 0, y, 240);
  }
}
