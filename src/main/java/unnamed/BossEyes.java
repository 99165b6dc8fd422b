/*
 * Drives the boss's attack cycle as a four-phase state machine run once per update: closed,
 * opening, open and closing. While closed it may drop barrels; while open it starts a jaw attack
 * by writing BossJaw's attackType and attackState, and it begins closing after 50 updates or once
 * the jaw reaches state 3. Two BossRoomLights placed 70 px either side of the buffer's center
 * switch column with the phase.
 */
package unnamed;

import app.graphics.ImageCache;
import game.WitchGridScreen;

/**
 * The boss's eyes, which open periodically and trigger the jaw's attacks.
 */
public final class BossEyes extends MovingActor {
  private BossRoomLights leftEye, rightEye;
  private int phase = 0;
  private int phaseTimer = 0;
  private BossJaw jaw;
  private int[] leftFrames = { 3, 3, 3, 3, 2, 2, 2, 2, 1, 1, 1, 1, 0, 0, 0, 0 };
  private int[] rightFrames = { 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3 };
  private int eyeIndex = 0;

  /**
   * spitTimer starts at 0, so the first closed-phase update opens the eyes at once; after that
   * they reopen every spitInterval closed-phase updates.
   */
  private int spitCooldown = 0;
  private int spitInterval = 200;
  private int spitTimer = 0;

  public BossEyes(WitchGridScreen world, BossJaw jaw) {
    super(world, ImageCache.loadTileGrid("/img/sprite-boss-eyes.png", 36, 10, true));
    this.jaw = jaw;
    this.setOffset(0, 0);
    speed = 0;
    this.setVisible(false);
    this.burstsOnClear = true;
    this.seeking = false;

    int x = world.getBufferWidth() / 2;
    leftEye = new BossRoomLights(world);
    rightEye = new BossRoomLights(world);
    int offset = 70;
    leftEye.setPosition(x - offset, 20);
    rightEye.setPosition(x + offset, 20);
    world.addSprite(leftEye);
    world.addSprite(rightEye);
  }

  public final void randomizeDirection() {
    // Boss is stationary.
  }

  /**
   * 0 for five random monsters, 1 for a smog worm, 2 for a knight, as BossJaw reads it.
   */
  private int pickAttackType() {
    return random.nextInt(3);
  }

  public final void advance() {
    // Do nothing.
  }

  public final void update() {
    switch (phase) {
      case 0: {
        this.leftEye.setColumn(0);
        this.rightEye.setColumn(0);
        // A barrel needs both a 10% roll and at least 20 closed-phase updates since the last one.
        if (random.nextDouble() <= 0.10 && spitCooldown >= 20) {
          int x = 48;
          if (random.nextInt(2) == 1)
            x = 188;
          BossBarrel b = new BossBarrel(world, x, 33);
          world.addSprite(b);
          spitCooldown = 0;
        }
        spitCooldown += 1;
        spitTimer -= 1;
        if (spitTimer <= 0) {
          eyeIndex = random.nextInt(3);
          setRow(eyeIndex);
          phaseTimer = 0;
          phase = 1;
          spitTimer = spitInterval;
        }
        break;
      }

      case 1: {
        this.leftEye.setColumn(1);
        this.rightEye.setColumn(1);
        // Plays the 16 opening frames, one per update, then enters the open phase; the lights keep
        // column 1 until the next closed phase.
        if (phaseTimer < leftFrames.length) {
          this.setColumn(leftFrames[phaseTimer]);
          phaseTimer += 1;
          this.setVisible(true);
        } else {
          phaseTimer = 0;
          phase = 2;
        }
        break;
      }

      case 2: {
        // An attack starts only while the player's x is in 100..139 and the jaw is idle.
        if ((world.player.getX() >= 100 && world.player.getX() < 140) && jaw.attackState == 0) {
          jaw.attackType = pickAttackType();
          jaw.attackState = 1;
        }
        phaseTimer += 1;
        if (phaseTimer >= 50 | jaw.attackState == 3) {
          phaseTimer = 0;
          phase = 3;
        }
        break;
      }

      case 3: {
        if (phaseTimer < rightFrames.length) {
          this.setColumn(rightFrames[phaseTimer]);
          phaseTimer += 1;
        } else {
          phaseTimer = 0;
          phase = 0;
          this.setVisible(false);
        }
        break;
      }
    }

    super.update();
  }
}
