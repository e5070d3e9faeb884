/*
 * Holds one camera's id, extension version and CameraExtensionCharacteristics, and serves those
 * characteristics through a type-keyed lookup. The constructor creates four lazies in publication
 * mode, each with an ExtensionInfoInitializer bound to this object and an index from 0 to 3. Only
 * the lazy for index 2 is stored.
 */
package app.camera.extension;

import android.hardware.camera2.CameraExtensionCharacteristics;

import app.core.CharacteristicsProvider;
import app.core.ServiceProvider;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

public final class CameraExtensionInfo implements CharacteristicsProvider, ServiceProvider {
   public final String cameraId;
   public final int extensionVersion;
   public final CameraExtensionCharacteristics characteristics;
   public final Object previewContext$delegate;

   public CameraExtensionInfo(String cameraId, int extensionVersion, CameraExtensionCharacteristics characteristics) {
      Intrinsics.checkNotNullParameter(cameraId, "camera");
      this.cameraId = cameraId;
      this.extensionVersion = extensionVersion;
      this.characteristics = characteristics;
      LazyThreadSafetyMode mode = LazyThreadSafetyMode.PUBLICATION;
      LazyKt.lazy(mode, new ExtensionInfoInitializer(this, 0));
      LazyKt.lazy(mode, new ExtensionInfoInitializer(this, 1));
      this.previewContext$delegate = LazyKt.lazy(mode, new ExtensionInfoInitializer(this, 2));
      LazyKt.lazy(mode, new ExtensionInfoInitializer(this, 3));
   }

   @Override
   public final Object getCharacteristicsByKey(KClass key) {
      Object result;
      // Only the key for CameraExtensionCharacteristics matches, and any other key returns null.
      // This key also yields null when the constructor received null characteristics.
      if (key.equals(Reflection.getOrCreateKotlinClass(CameraExtensionCharacteristics.class))) {
         result = this.characteristics;
      } else {
         result = null;
      }

      return result;
   }
}
