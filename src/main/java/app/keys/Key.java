/*
 * A key made by KeyFactory; each call makes its own.
 */
package app.keys;

public final class Key {

    public final int value;

    public Key(int value) {
        this.value = value;
    }
}
