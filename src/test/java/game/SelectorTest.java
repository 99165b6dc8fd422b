/*
 * Checks the tutorial stage selector that opens when the witch reaches its marker at (8,14). The
 * saved tutorial progress decides where the selection starts and how far right it may go. Index -1
 * is RETURN TO MAP. Each test walks the same route from a fresh store, then presses keys and reads
 * the selector's index, the footer text and where the witch stands.
 */
package game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import unnamed.SublevelMap;
import unnamed.SpeechBubble;
import unnamed.TitleFooter;

/** The tutorials' stage selector on the world map, as the witch meets it. */
class SelectorTest {
    private Phone phone;

    @AfterEach
    void stop() {
        phone.stop();
    }

    /** From the start (3,11): right to the branch, down, right onto the tutorials at (8,14). */
    private SublevelMap walkToTheTutorials(String progress) {
        // Progress is stored before Phone.stepped() because the game reads it when it is built.
        Phone.newPhone();
        if (progress != null) Phone.stored("levels", progress);
        phone = Phone.stepped();
        phone.game.handleCommand("start");
        phone.walkTo(Phone.RIGHT, 5, 11);
        phone.walkTo(Phone.DOWN, 5, 14);
        phone.walkTo(Phone.RIGHT, 8, 14);
        // One frame on the marker opens the selector.
        phone.frame();
        return (SublevelMap) phone.sprite(SublevelMap.class);
    }

    @Test
    void fireOnTheFirstStageStartsItWithItsHint() {
        SublevelMap selector = walkToTheTutorials("2000=1|4000,0,0,0,0,;");

        assertTrue(selector.isActive(), "the selector opened");
        // One stage reached, so the selection starts on index 1.
        assertEquals(1, selector.selectedIndex, "on the stage to play next");
        assertEquals("TUTORIAL 2", ((TitleFooter) phone.sprite(TitleFooter.class)).getText());

        // LEFT moves the selection from 1 to 0, the first stage.
        phone.key(Phone.LEFT);
        phone.key(Phone.FIRE);
        phone.frame();

        assertFalse(phone.game.onMap);
        // tut-02.map: the witch starts on its loop's corner (9,18)
        assertEquals(90, phone.game.player.getX());
        assertEquals(180, phone.game.player.getY());
        SpeechBubble hint = (SpeechBubble) phone.sprite(SpeechBubble.class);
        assertTrue(hint.isVisible());
        assertEquals(50, hint.getX());
    }

    @Test
    void selectionStaysWithinReturnAndTheStagesReached() {
        // Two stages reached gives indexes 0 to 2, so the selection starts at 2.
        SublevelMap selector = walkToTheTutorials("2000=2|4000,5000,0,0,0,;");

        assertEquals(2, selector.selectedIndex);
        phone.key(Phone.RIGHT);
        assertEquals(2, selector.selectedIndex, "no stage past the ones reached");

        phone.frame();
        assertEquals(2, selector.selectedIndex, "standing on the marker keeps the selection");

        // Four LEFTs from 2 pass 1 and 0 to -1 and then stay there: -1 is the floor.
        phone.key(Phone.LEFT);
        phone.key(Phone.LEFT);
        phone.key(Phone.LEFT);
        phone.key(Phone.LEFT);
        assertEquals(-1, selector.selectedIndex);
        assertEquals("RETURN TO MAP", phone.framesThenStatus());
    }

    @Test
    void finishedTutorialsOpenOnFireUpToTheLastStage() {
        // All five stages are done. The selector stays closed until FIRE, then opens on the last
        // stage, index 4.
        SublevelMap selector = walkToTheTutorials("2000=5|4000,5000,6000,7000,8000,;");

        assertFalse(selector.isActive(), "a finished level does not hold the witch");
        phone.key(Phone.FIRE);
        assertTrue(selector.isActive());
        assertEquals(4, selector.selectedIndex);
        phone.key(Phone.RIGHT);
        assertEquals(4, selector.selectedIndex);
    }

    @Test
    void fireOnReturnPutsTheWitchBesideTheMarker() {
        // Two LEFTs from 1 reach RETURN at -1.
        SublevelMap selector = walkToTheTutorials("2000=1|4000,0,0,0,0,;");

        phone.key(Phone.LEFT);
        phone.key(Phone.LEFT);
        phone.key(Phone.FIRE);
        phone.frame();

        assertFalse(selector.isActive());
        assertTrue(phone.game.onMap);
        // The marker is at pixel x 80. She is placed on the same row beside it, so it does not
        // reopen.
        assertNotEquals(80, phone.game.player.getX(), "she is off the marker");
        assertEquals(140, phone.game.player.getY());
        phone.frames(5);
        assertFalse(selector.isActive(), "and it stays closed");
    }
}
