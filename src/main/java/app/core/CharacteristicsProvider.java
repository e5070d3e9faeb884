/*
 * Serves camera characteristics by the type they are asked for.
 */
package app.core;

import kotlin.reflect.KClass;

public interface CharacteristicsProvider {

    Object getCharacteristicsByKey(KClass key);
}
