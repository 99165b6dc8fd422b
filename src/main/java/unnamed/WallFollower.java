/*
 * Steers an actor along walls. Each direction choice reads the four diagonal cells of layer 1
 * around its tile and orders them front-left, front-right, rear-right, rear-left for the heading.
 * It then keeps, turns or reverses according to which of them hold 95. An actor with no heading
 * first faces up, then turns counterclockwise or reverses.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import game.WitchGridScreen;

/**
 * Hugs the wall on the left or right and circumnavigates the tiles.
 */
public class WallFollower extends MovingActor {
	public WallFollower(WitchGridScreen screen, Image[][] images) {
		super(screen, images);
	}
	
	public void randomizeDirection() {
		if (this.direction == 0) {
			this.direction = 1;
			if (this.canTurnCounterClockwise()) {
				this.turnCounterClockwise();
			} else if (this.canReverse()) {
				this.reverse();
			}
		}
		final int x = this.getX() / this.tileW;
		final int y = this.getY() / this.tileH;
		final short topLeft = this.world.getCell(1, x -1, y - 1);
		final short topRight = this.world.getCell(1, x +1, y - 1);
		final short bottomRight = this.world.getCell(1, x +1, y + 1);
		final short bottomLeft = this.world.getCell(1, x - 1, y + 1);
		int[] directions = new int[] {topLeft, topRight, bottomRight, bottomLeft};
		// rotate the diagonal neighbours so index 0 is front-left relative to the heading
		switch (this.direction) {
			case 1: // up
				directions = new int[] {topLeft, topRight, bottomRight, bottomLeft};
				break;
			case 2: // right
				directions = new int[] {topRight, bottomRight, bottomLeft, topLeft};
				break;
			case 4: // down
				directions = new int[] {bottomRight, bottomLeft, topLeft, topRight};
				break;
			case 8: // left
				directions = new int[] {bottomLeft, topLeft, topRight, bottomRight};
				break;
		}
		// Priority: straight when a front diagonal is 95, counterclockwise when the rear-left is,
		// clockwise when the rear-right is, then straight if open, else a counterclockwise turn
		// before the base choice.
		if ((directions[0] == 95 || directions[1] == 95) &&
				this.canGoStraight()) {
			return;
		} else if (directions[3] == 95 && this.canTurnCounterClockwise()) {
			this.turnCounterClockwise();
			return;
		} else if (directions[2] == 95 && this.canTurnClockwise()) {
			this.turnClockwise();
			return;
		} else if (this.canGoStraight()) {
			return;
		} else {
			if (this.canTurnCounterClockwise()) {
				this.turnCounterClockwise();
			}
			super.randomizeDirection();
			return;
		}
	}
}
