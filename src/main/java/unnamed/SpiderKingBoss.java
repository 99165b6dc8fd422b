/*
 * Stationary boss that cycles a pose animation, fires a FireSpider toward the player when it
 * detects one, and periodically charges. moveSteps handles shooting and counts down cooldown and
 * chargeLeft; onAdvance picks frames and starts a charge after enough frame-0 poses.
 */
package unnamed;

import app.graphics.ImageCache;
import game.WitchGridScreen;

/**
 * The Spider King boss enemy.
 */
public final class SpiderKingBoss extends MovingActor {
  private static int spawnCount = 0;
  private int[] poseFrames = { 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 1, 1, 1, 1, 0, 0, 0, 0 };
  private int[] chargeFrames = { 4, 4, 4, 4, 5, 5, 5, 5, 6, 6, 6, 6, 7, 7, 7, 7 };

  private int shotTimer = 0;
  private int cooldown = 0;
  private int chargeTime = 100;
  private int chargeLeft = 0;
  private int restTimer = 0;
  private int frameIndex = 0;

  public SpiderKingBoss(WitchGridScreen world) {
    super(world, ImageCache.loadTileGrid("/img/sprite-tomb-spiderking.png", 63, 55, true));
    setOffset(27, 42);
    direction = 4;
    seeking = false;
    // The shared counter gives each new boss a shotTimer 25 higher, wrapping at 100, so several
    // bosses do not charge together.
    shotTimer = (spawnCount % 100);
    spawnCount += 25;
  }

  public final void randomizeDirection() {
    // Stays in one spot.
  }

  public final void moveSteps(int amount) {
    // Checks run ahead, counter-clockwise, then clockwise; only the first match fires, aimed that
    // way, and facing is reset to 4. The position is never changed here.
    if (chargeLeft <= 0 && cooldown <= 0) {
      if (detectPlayerAhead()) {
        direction = 4;
        FireSpider fb = new FireSpider(world, direction, getX(), getY());
        world.addSprite(fb);
        cooldown = 50;
        restTimer = 8;
      } else if (detectPlayerCounterClockwise()) {
        direction = 4;
        FireSpider fb = new FireSpider(world, counterClockwiseBit(), getX(), getY());
        world.addSprite(fb);
        cooldown = 50;
        restTimer = 8;
      } else if (detectPlayerClockwise()) {
        direction = 4;
        FireSpider fb = new FireSpider(world, clockwiseBit(), getX(), getY());
        world.addSprite(fb);
        cooldown = 50;
        restTimer = 8;
      }
    }
    if (cooldown > 0)
      cooldown -= 1;
    if (chargeLeft > 0)
      chargeLeft -= 1;
  }

  public final void onAdvance() {
    final int stand = 3;
    if (chargeLeft > 0) {
      // d counts charge updates so far: chargeLeft 100 gives frame 4, and from d 15 on frame 7
      // holds.
      int d = Math.abs(chargeLeft - chargeTime);
      if (d >= chargeFrames.length - 1) {
        setColumn(7);
      } else {
        setColumn(chargeFrames[d]);
      }
    } else {
      if (restTimer > 0) {
        setColumn(stand);
        restTimer -= 1;
        if (restTimer == 0) {
          // After a shot the pose resumes from index 12, the middle of the cycle.
          frameIndex = poseFrames.length / 2;
        }
      } else {
        int fix = frameIndex % poseFrames.length;
        setColumn(poseFrames[fix]);
        frameIndex += 1;
        // Eight of the 24 pose indices are frame 0; with shotTimer at 100 and no shots between,
        // the charge begins after 292 advances.
        if (poseFrames[fix] == 0) {
          shotTimer -= 1;
          if (shotTimer <= 0) {
            shotTimer = 100;
            chargeLeft = chargeTime;
            cooldown = 0;
            frameIndex = 0;
          }
        }
      }
    }
  }
}
