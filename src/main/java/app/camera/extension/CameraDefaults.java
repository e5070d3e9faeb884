/*
 * Holds two keys, each made by its own KeyFactory.createKey call at class load.
 */
package app.camera.extension;

import app.keys.Key;

import Factories.KeyFactory;

public abstract class CameraDefaults {
   public static final Key zeroKeyA = KeyFactory.createKey(0);
   public static final Key zeroKeyB = KeyFactory.createKey(0);
}
