/*
 * Smog worm head that moves as a wall follower and drags a chain of body sprites. Each setPosition
 * records the head's position in a 128-entry history, and each segment is placed where the head
 * was a fixed number of moves earlier, with a sideways sway. Seeing the player adds a segment, up
 * to 15, which can raise the head's speed.
 */
package unnamed;

import app.graphics.ImageCache;
import game.WitchGridScreen;
import java.util.Vector;

/**
 * Smog worm head that moves along walls and grows a segment when it spots the
 * player.
 */
public final class SmogWorm extends WallFollower {
  private int[] frameOrder = { 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5, 6, 6, 6 };
  private int lastX = 0, lastY = 0;
  private int animTick = 0;
  private int segmentSpacing = 8;
  private int segmentCount = 16;

  private double waveAngle = 0.0;
  private Vector segments = new Vector();
  private boolean needsRebuild = false;
  private int historyFill = 0;
  /**
   * 16 segments times 8 entries; with at most 15 segments the largest index read is 15 * 8 = 120.
   */
  private int[] historyX = new int[segmentSpacing * segmentCount];
  private int[] historyY = new int[historyX.length];

  public SmogWorm(WitchGridScreen world) {
    super(world, ImageCache.loadTileGrid("/img/sprite-cave-smogworm-v2.png", 18, 26, true));
    this.setOffset(5, 17);
    this.speed = 1;
    this.historyX = new int[segmentSpacing * segmentCount];
    this.historyY = new int[historyX.length];
    addSegment();
  }

  public final void randomizeDirection() {
    // A sighting adds only one segment: needsRebuild stays set until the player is out of sight,
    // and while the player is seen the head keeps its direction instead of picking a random one.
    if (detectPlayerAhead() ||
        detectPlayerCounterClockwise() ||
        detectPlayerClockwise()) {
      if (needsRebuild == false) {
        addSegment();
        needsRebuild = true;
      }
    } else {
      needsRebuild = false;
      super.randomizeDirection();
    }
  }

  private void addSegment() {
    int p = segments.size();

    if (p < segmentCount - 1) {
      if (segments.size() > 0) {
        SmogwormSprite cseg = (SmogwormSprite) segments.lastElement();
        // The previous tail switches to seeking and puffs smoke where it stands as the new segment
        // is added after it.
        cseg.seeking = true;
        Smoke s = new Smoke(world, cseg.getX(), cseg.getY());
        s.setOffset(cseg.getOffsetX() + 5, cseg.getOffsetY() + 5);
        world.addSprite(s);
      }
      SmogwormSprite snake = new SmogwormSprite(world);
      snake.seeking = false;
      snake.setVisible(false);
      snake.tick = p * 3;
      segments.addElement(snake);
      world.addSprite(snake);
      // Speed rises every three segments: p 0 gives 1, p 2 gives 2, p 14 gives 6.
      speed = (p + 1) / 3 + 1;
    }
  }

  public final void setPosition(int x, int y) {
    // May be called from the super constructor before the history exists.
    if (historyX != null) {
      if (historyFill == 0) {
        // The first recorded position fills the whole history, so segments start stacked on the
        // head.
        for (int i = 0; i < historyX.length; i++) {
          historyX[i] = x;
          historyY[i] = y;
        }
      } else {
        for (int i = historyX.length - 1; i > 0; i--) {
          historyX[i] = historyX[i - 1];
          historyY[i] = historyY[i - 1];
        }
      }
      historyFill += 1;
      historyX[0] = x;
      historyY[0] = y;
      if (historyFill > 0) {
        int cc = segments.size();
        double a = waveAngle;
        for (int i = 0; i < cc; i++) {
          // Segment i uses the head's position from (i + 1) * 8 moves ago; its x offset sways by
          // up to 2 px, the phase stepping by pi over the segment count along the body and by 0.33
          // per move.
          int histIx = (i + 1) * segmentSpacing;
          int segX = historyX[histIx];
          int segY = historyY[histIx];

          SmogwormSprite snake = (SmogwormSprite) segments.elementAt(i);
          int ax = this.getOffsetX();
          int ay = this.getOffsetY();

          int swayX = (int) (ax - Math.sin(a) * 2.0);
          snake.setPosition(segX, segY);
          a += Math.PI / cc;

          snake.setOffset(swayX, ay);
          if (snake.isVisible() == false) {
            snake.setVisible(true);
          }
        }
      }
      waveAngle += 0.33;
    }
    super.setPosition(x, y);
  }

  public final void onAdvance() {
    this.lastX = this.getX();
    lastY = this.getY();
    switch (direction) {
      case 1: {
        setRow(0);
        break;
      }
      case 2: {
        setRow(1);
        break;
      }
      case 4: {
        setRow(2);
        break;
      }
      case 8: {
        setRow(3);
        break;
      }
    }
    animTick += 1;
    setColumn(frameOrder[animTick % frameOrder.length]);
  }
}
