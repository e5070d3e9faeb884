/*
 * Makes keys; every call gives a new Key.
 */
package Factories;

import app.keys.Key;

public final class KeyFactory {

    public static Key createKey(int value) {
        return new Key(value);
    }
}
