/*
 * Confirmation menu for resetting the map; the owner must be a WitchGridScreen, since the
 * constructor casts it to one.
 */
package game;

import app.graphics.GameCanvas;

import javax.microedition.lcdui.Canvas;

public final class ResetGameDialog extends MenuScreen {
  private WitchGridScreen game;

  public ResetGameDialog(GameCanvas owner) {
    super(owner, "RESET GAME", "ARE YOU SURE YOU WANT TO RESET THE GAME MAP? \n " +
        "\nAll progress made on the Adventure Map will be " +
        "deleted and you will have to start all over again. " +
        "However all unlocked posts in the Time Trial Mode and " +
        "Bestiary will remain the same.",
        new String[] { "YES", "", "NO" });
    game = (WitchGridScreen) owner;
    // Index 2 is NO, so the dialog opens on the choice that changes nothing; index 1 is a blank
    // spacer.
    selected = 2;
  }

  public final void onKeyPressed(int keyCode) {
    int action = canvas.mapKey(keyCode);
    // Only FIRE confirms a choice; every other key goes to the menu's normal navigation.
    if (action == Canvas.FIRE) {
      // With the blank entry selected, FIRE does nothing and the menu stays open.
      switch (selected) {
        case 0: // Yes
          game.resetMap();
          // Fall through:

        case 2: // No
          fadeOut();
      }
      return;
    }

    super.onKeyPressed(keyCode);
  }
}
