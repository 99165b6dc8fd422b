package game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import app.graphics.Sprite;
import unnamed.FishSprite;
import unnamed.GhostSprite;
import unnamed.KnightSmoke;
import unnamed.KnightSprite;
import unnamed.Sawblade;
import unnamed.SmogwormSprite;
import unnamed.Snail;
import unnamed.WatchEye;

/**
 * The monsters the first commit names but does not hold, each in a level map that holds its
 * marker, loaded and run by the game as it runs a stage. What they do is what the bestiary says.
 * Last, how movers meet what stands in the tile ahead of them.
 */
class MonstersTest {
    private Phone phone;
    private WitchGridScreen game;

    @BeforeEach
    void start() {
        Phone.newPhone();
        phone = Phone.stepped();
        game = phone.game;
    }

    @AfterEach
    void stop() {
        phone.stop();
    }

    @Test
    void ghostComesFastOnlyAtAWitchStraightAhead() {
        phone.playTestLevel("test-ghost.map");
        GhostSprite ghost = (GhostSprite) phone.sprite(GhostSprite.class);

        // Walking away from her, she is behind it: it keeps its patrol speed.
        ghost.direction = 8;
        phone.frames(30);
        assertEquals(1, ghost.speed);

        // Turned towards her, it sees her at the next tile and comes at her fast.
        ghost.direction = 2;
        phone.frames(10);
        assertEquals(3, ghost.speed);
        // The loop is capped at 200 frames so a ghost that never reaches her fails the assertion
        // instead of looping.
        for (int i = 0; i < 200 && !game.movementLocked; i++) phone.frame();
        assertTrue(game.movementLocked, "the ghost caught her");
    }

    @Test
    void eyepipeSendsTheNearestIdleSawAlongThePathsToTheWitch() {
        phone.playTestLevel("test-eyepipe.map");
        Sprite[] sprites = game.getSprites();
        Sawblade near = null, far = null;
        for (int i = 0; i < sprites.length; i++) {
            if (sprites[i] instanceof Sawblade) {
                // The saws are told apart by their start column: the near one starts at x 120.
                if (sprites[i].getX() == 120) near = (Sawblade) sprites[i];
                else far = (Sawblade) sprites[i];
            }
        }

        // The witch stands in the eyepipe's row with plain ground between them.
        assertEquals(80, game.player.getY());
        // The loop stops once the near saw reaches her tile at (120, 80), or after 300 frames.
        for (int i = 0; i < 300 && !(near.getX() == 120 && near.getY() == 80); i++) phone.frame();

        assertEquals(120, near.getX());
        assertEquals(80, near.getY(), "the saw came up the left edge to her cell");
        assertEquals(200, far.getX());
        assertEquals(200, far.getY(), "the far saw stayed where it was");
        assertTrue(game.movementLocked, "the saw cut her");
    }

    @Test
    void knightFollowsTheWitchItSeesAcrossTheGroundAndLeavesSmoke() {
        phone.playTestLevel("test-knight.map");
        KnightSprite knight = (KnightSprite) phone.sprite(KnightSprite.class);

        // In her column, with no path between them: it goes round the loop to her.
        int smoke = 0;
        // The smoke count is kept as a maximum because smoke may be gone by the time she is
        // caught.
        for (int i = 0; i < 600 && !game.movementLocked; i++) {
            phone.frame();
            smoke = Math.max(smoke, phone.count(KnightSmoke.class));
        }

        assertTrue(game.movementLocked, "the knight caught her");
        // The knight must end within one tile (10 pixels) of her row.
        assertTrue(Math.abs(knight.getY() - game.player.getY()) <= 10);
        assertTrue(smoke > 0, "it left smoke behind it");
    }

    @Test
    void smogWormSegmentCatchesTheWitchOnlyWhileSeeking() {
        phone.playTestLevel("test-life.map");
        SmogwormSprite segment = (SmogwormSprite) phone.sprite(SmogwormSprite.class);

        // The head places its segments; here the test puts one on the witch as the head would.
        segment.setPosition(game.player.getX(), game.player.getY());
        // update() is called directly, without a frame, so only this segment acts.
        segment.update();
        assertFalse(game.movementLocked, "a segment that is not seeking is harmless");

        segment.seeking = true;
        segment.update();
        assertTrue(game.movementLocked, "a seeking segment caught her");
    }

    @Test
    void fishingCatNeverCatchesTheWitch() {
        phone.playTestLevel("test-life.map");
        FishSprite cat = (FishSprite) phone.sprite(FishSprite.class);

        for (int i = 0; i < 200; i++) {
            // The cat is put back on her every frame, so its own movement never carries it away.
            cat.setPosition(game.player.getX(), game.player.getY());
            phone.frame();
        }

        assertFalse(game.movementLocked);
    }

    @Test
    void whatStandsInTheTileAheadHoldsAMoverBack() {
        // An eye going left turns back from the eye in the tile next to it.
        phone.playTestLevel("test-life.map");
        WatchEye eye = new WatchEye(game);
        WatchEye other = new WatchEye(game);
        game.addSprite(eye);
        game.addSprite(other);
        eye.setPosition(150, 180);
        // The other eye is 4 pixels to the left, inside the tile ahead of a mover going left.
        other.setPosition(146, 180);
        eye.direction = 8;
        eye.update();
        // The eye must neither move nor overlap the other eye; it only turns round.
        assertEquals(150, eye.getX());
        assertEquals(2, eye.direction);

        // The witch pushing a snail that faces the end of its path waits behind it.
        phone.playTestLevel("test-life.map");
        ((java.util.Vector) Phone.field(game, "screens")).removeAllElements();
        final Snail snail = new Snail(game);
        game.addSprite(snail);
        snail.setPosition(184, 180);
        snail.direction = 2;
        // This fails the test instead of hanging it if a frame never returns.
        assertTimeoutPreemptively(Duration.ofSeconds(10), new Executable() {
            public void execute() {
                phone.press(Phone.RIGHT);
                phone.frames(200);
            }
        });
        // The snail facing the end of its path stays put, and she stops short of it without being
        // caught.
        assertEquals(184, snail.getX());
        assertEquals(175, game.player.getX());
        assertFalse(game.movementLocked);
    }
}
