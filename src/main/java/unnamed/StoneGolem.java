/*
 * Stone golem enemy that walks at speed 1 and, on spotting the player ahead, stops and throws its
 * fist sprite at the player's tile. The constructor creates and registers the fist and a ground
 * shadow. While it is not attacking, setPosition keeps both on the body and onAdvance matches
 * their facing. moveSteps starts the attack and records the start and target. update then drives a
 * step-counted sequence of body slam, fist arc, hold, slide back and settle, and finally clears
 * attacking so walking resumes.
 */
package unnamed;

import app.graphics.ImageCache;
import game.WitchGridScreen;

/**
 * Stone golem enemy that slams the ground when chasing the player.
 */
public final class StoneGolem extends MovingActor {
	private StoneGolemHead fist;
	private GolemShadow shadow;
	/**
	 * Counts update calls since the attack began; every phase boundary below is derived from it.
	 */
	private int attackStep = 0;
        /** Whether the golem is currently in the attack routine. */
	private boolean attacking = false;
        /** Animation frames used while idle. */
	private int[] idleFrames = new int[] {
                0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2,
                3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5
        };
        /** Animation frames played during the slam. */
	private int[] slamFrames = new int[] {
                6, 6, 6, 6, 7, 7, 7, 7, 8, 8, 8, 8,
                8, 8, 8, 8, 9, 9, 7, 7, 6, 6, 10
        };
        /** Animation frames used to recover after the slam. */
	private int[] recoverFrames = new int[] {
                10, 10, 10, 10, 6, 6, 6, 6, 7, 7, 7, 7,
                7, 7, 7, 7, 6, 6, 6, 6
        };
        /** Y offset of the fist at the top of the slam arc. */
	private int arcHeight = 0;
        /** Resting Y offset of the fist sprite. */
	private int restY = 0;
        /** X position of the fist during the slam animation. */
	private int handX = 0;
        /** Y position of the fist during the slam animation. */
	private int handY = 0;
        /** Player X coordinate snapped to tile grid. */
	private int targetX = 0;
        /** Player Y coordinate snapped to tile grid. */
	private int targetY = 0;
        /** Current facing direction row. */
	private int dir = 0;
        /** Age counter used for animation timing. */
	private int age = 0;

        /** Creates the golem and its floating fist. */
	public StoneGolem(WitchGridScreen screen) {
                super(screen, ImageCache.loadTileGrid(
                        "/img/sprite-stone-golem-body-v3.png", 21, 28, true
                ));
                this.setOffset(6, 18);
                this.speed = 1;
                // The fist and shadow are separate sprites registered with the screen so they can
                // leave the body during an attack.
                this.fist = new StoneGolemHead(screen);
                this.shadow = new GolemShadow(screen);
                // The fist's offset y is the body's offset y plus one, which is 19 with the offset
                // just set.
                this.fist.setOffset(1, this.getOffsetY() + 1);
                this.setDepth(1000);
                this.fist.setDepth(900);
                this.shadow.setDepth(-100);
                screen.addSprite(this.fist);
                screen.addSprite(this.shadow);
                this.seeking = true;
        }

        /** Handles slam logic when the player is directly ahead. */
	public final void moveSteps(int steps) {
                // The golem stays in place for the whole attack; only update ends it.
                if (this.attacking) {
                        return;
                }
                if (this.detectPlayerAhead()) {
			this.attacking = true;
			this.fist.seeking = true;
                        // Snapshot of the fist's resting offset and position and of the player's
                        // tile-snapped position, e.g. x 53 with tileW 16 becomes 48; these values
                        // fix the whole throw.
                        this.restY = this.fist.getOffsetY();
                        this.arcHeight = this.fist.getHeight() / 2;
                        this.handX = this.fist.getX();
                        this.handY = this.fist.getY();
                        this.targetX = this.world.player.getX() / this.tileW * this.tileW;
                        this.targetY = this.world.player.getY() / this.tileH * this.tileH;
                } else {
                        super.moveSteps(this.speed);
                }
        }
                

        /** Avoids reversing unless forced and defers to base AI otherwise. */
	public final void randomizeDirection() {
                // Keeps the current heading while the player is seen ahead or to either side;
                // otherwise it reverses only when blocked ahead.
                if (this.detectPlayerAhead() || this.detectPlayerCounterClockwise() || this.detectPlayerClockwise()) {
                        return;
                } else if (!this.canGoStraight() && this.canReverse()) {
			this.reverse();
		} else {
			super.randomizeDirection();
		}
	}

        /** Executes the slam sequence when attacking. */
	public final void update() {
                if (this.fist != null && this.attacking) {
                        int step = this.attackStep;
                        // Body slam columns run for steps 1 to 22; step 0 is skipped.
                        if (step > 0 && step < this.slamFrames.length) {
                                this.setColumn(this.slamFrames[step]);
                        }
                        // riseProgress 1 to 25 (steps 16 to 40) moves the fist and shadow linearly
                        // from the hand to the target, eases the fist offset from restY to
                        // arcHeight and adds a sine bump of up to 16 pixels.
                        int riseProgress = step - (this.slamFrames.length - 8);
                        if (riseProgress > 0 && riseProgress <= 25) {
                                int x = (this.targetX - this.handX) * riseProgress / 25 + this.handX;
                                int y = (this.targetY - this.handY) * riseProgress / 25 + this.handY;
                                int fistY = (this.arcHeight - this.restY) * riseProgress / 25 + this.restY;
                                this.shadow.setPosition(x, y);
                                this.shadow.setVisible(true);
                                this.fist.setPosition(x, y);
                                this.fist.setColumn(riseProgress / 2);
                                double arc = Math.sin(Math.PI * riseProgress / 25.0) * 16.0;
                                // shadowFrame stays 0 or 1 because the sine never reaches 1 at
                                // whole steps; the shadow shows column 1 for riseProgress 5 to 20
                                // and column 2 otherwise.
                                int shadowFrame = (int) (Math.sin(Math.PI * riseProgress / 25.0) * 2.0);
                                this.shadow.setColumn(2 - shadowFrame);
                                this.fist.setOffset(this.fist.getOffsetX(), fistY + (int) arc);
                        }
                        // After a ten-step hold (riseProgress 26 to 35), the fist slides back over
                        // recoverDuration steps, one pixel per step along the longer axis, e.g.
                        // hand (40,40) and target (64,16) give 24 steps.
                        int dropProgress = (riseProgress - 25) - 10;
                        int recoverDuration = Math.max(Math.abs(this.targetY - this.handY),
                                                       Math.abs(this.targetX - this.handX));
                        // A target equal to the start would give 0 and a division by zero below.
                        if (recoverDuration < 1) {
                                recoverDuration = 1;
                        }
                        if (dropProgress > 0 && dropProgress <= recoverDuration) {
                                int x = (this.handX - this.targetX) * dropProgress / recoverDuration + this.targetX;
                                int y = (this.handY - this.targetY) * dropProgress / recoverDuration + this.targetY;
                                this.fist.setPosition(x, y);
                                this.shadow.setPosition(x, y);
                                this.shadow.setVisible(true);
                                this.fist.setColumn((recoverDuration - dropProgress) / 2);
                        }
                        int idleProgress = dropProgress - recoverDuration;
                        // Settling: the fist offset returns from arcHeight to restY over 12 steps
                        // while the body plays recoverFrames from index 1; index 0 is never shown.
                        if (idleProgress > 0 && idleProgress < this.recoverFrames.length) {
                                this.fist.setColumn(0);
                                int fistY;
                                if (idleProgress <= 12) {
                                        fistY = (this.restY - this.arcHeight) * idleProgress / 12 + this.arcHeight;
                                } else {
                                        fistY = this.restY;
                                }
                                this.fist.setOffset(this.fist.getOffsetX(), fistY);
                                this.setColumn(this.recoverFrames[idleProgress]);
                        }
                        int returnProgress = idleProgress - this.recoverFrames.length;
                        // Ends ten steps after the recover frames, which is step 104 with 24
                        // return steps. The reset is followed by the increment, so the next attack
                        // starts at step 1.
                        if (returnProgress >= 10) {
                                this.shadow.setVisible(false);
                                this.attacking = false;
				this.fist.seeking = false;
                                this.attackStep = 0;
                        }
                        this.attackStep++;
                }
                super.update();
        }

        @Override
        public final void setPosition(int x, int y) {
                super.setPosition(x, y);
                // While idle, the fist and shadow follow the body; during an attack update
                // positions them.
                if (this.fist != null && !this.attacking) {
                        this.fist.setPosition(x, y);
                        this.shadow.setPosition(x, y);
                }
        }

	public final void onAdvance() {
                switch (this.direction) {
                        case 1: // up
                                this.dir = 0;
                                break;
                        case 8: // left
                                this.dir = 3;
                                break;
                        case 4: // down
                                this.dir = 2;
                                break;
                        case 2: // right
                                this.dir = 1;
                                break;
                }
                this.age++;
                // During an attack the body and fist keep the columns that update sets, but age
                // still advances.
                if (!this.attacking) {
                        this.setRow(this.dir);
                        this.fist.setRow(this.dir);
			this.fist.direction = this.direction;
                        this.fist.setColumn(0);
                        // Idle columns 0 to 5 each hold for four calls.
                        this.setColumn(this.idleFrames[this.age % this.idleFrames.length]);
                }
        }
}
