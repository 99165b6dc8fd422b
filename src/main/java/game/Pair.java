/*
 * Mutable pair of int values held in public fields.
 */
package game;

public final class Pair {

    public int first;
    public int second;

    public Pair(int f, int s) {
        this.first = f;
        this.second = s;
    }
}
