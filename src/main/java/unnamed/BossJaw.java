/*
 * Boss jaw driven through attackState: 1 grows the vertical drawing offset one pixel per update
 * until it reaches 9, 2 spawns the attack chosen by attackType, 3 shrinks the offset back to 0,
 * and 0 is idle. BossEyes sets attackType and moves the state from 0 to 1.
 */
package unnamed;

import app.graphics.ImageCache;
import game.WitchGridScreen;

/**
 * The boss's jaw, which opens to spawn enemies.
 */
public final class BossJaw extends MovingActor {
  int attackState = 0;
  private int subStep = 0;
  int attackType;

  public BossJaw(WitchGridScreen world) {
    super(world, ImageCache.loadTileGrid("/img/sprite-boss-jaw.png", 37, 17, true));
    this.setOffset(0, 0);
    speed = 0;
    this.seeking = false;
    this.burstsOnClear = true;
    this.intangible = true;
  }

  public final void randomizeDirection() {
    // Boss is stationary.
  }

  public final void advance() {
    // Do nothing.
  }

  public final void update() {
    switch (attackState) {
      case 1: {
        // Open mouth
        this.setOffset(this.getOffsetX(), this.getOffsetY() + 1);
        // From 0 this takes nine updates; state 3 then takes nine more, and its test for exactly 0
        // relies on the offset stepping down by ones from 9.
        if (this.getOffsetY() >= 9) {
          subStep = 0;
          attackState = 2;
        }
        break;
      }

      case 2: {
        // subStep is reset on entering state 2, so the spawn runs once per attack; an attackType
        // outside 0..2 spawns nothing but still moves on to closing.
        if (subStep == 0) {
          switch (attackType) {
            case 0: {
              // Spit out some monsters randomly:
              world.spawnRandomMonster();
              world.spawnRandomMonster();
              world.spawnRandomMonster();
              world.spawnRandomMonster();
              world.spawnRandomMonster();
              break;
            }

            case 1: {
              // Spawn a smog worm:
              Smoke s = new Smoke(world, 110, 40, 0);
              world.addSprite(s);

              SmogWorm worm = new SmogWorm(world);
              worm.setPosition(110, 40);
              world.addSprite(worm);
              break;
            }

            case 2: {
              // Spawn a knight:
              KnightSprite knight = new KnightSprite(world);
              knight.setPosition(110, 40);
              world.addSprite(knight);
              break;
            }
          }
          subStep += 1;

          // Spawning is done; go on to closing the mouth.
          if (attackState == 2)
            attackState = 3;
        }

        break;
      }

      case 3: {
        // Close mouth
        this.setOffset(this.getOffsetX(), this.getOffsetY() - 1);
        if (this.getOffsetY() == 0) {
          attackState = 0;
        }
        break;
      }
    }

    super.update();
  }
}
