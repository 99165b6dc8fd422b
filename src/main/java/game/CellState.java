package game;

public final class CellState {

    public boolean left = false;
    public boolean right = false;
    public boolean up = false;
    public boolean down = false;
    private int group = -1;
    private int kind = -1;
    public int mask = 0;
    private int groupType = 0;

    /**
     * Example: code 43 gives kind 11 and group 1, so group type 1 and mask 3, which sets right
     * and up.
     */
    public final void setCode(int code) {

        /*
         * Bits 0-4 : Kind, bits 5 and up : Group
         */

        kind = (code & 31);
        group = (code >> 5);

        groupType = group % 3;

        /*
         * Kinds 9-19 of group types 0 and 1 map to a bit mask
         */

        if ((groupType == 0) || (groupType == 1)) {

            if ((kind >= 9) && (kind <= 19)) {
                switch (kind) {
                    case 9: mask = 6; break;
                    case 10: mask = 12; break;
                    case 11: mask = 3; break;
                    case 12: mask = 9; break;
                    case 13: mask = 10; break;
                    case 14: mask = 5; break;
                    case 15: mask = 15; break;
                    case 16: mask = 14; break;
                    case 17: mask = 11; break;
                    case 18: mask = 13; break;
                    case 19: mask = 7; break;
                }
            }
        }

        // Each flag is one bit of mask: 8 left, 2 right, 1 up, 4 down.
        left = (mask & 8) == 8;
        right = (mask & 2) == 2;
        up = (mask & 1) == 1;
        down = (mask & 4) == 4;
    }
}
