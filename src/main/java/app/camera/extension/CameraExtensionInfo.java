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
import app.lang.Intrinsics;
import app.lang.TypeKey;
import app.lang.TypeUtils;
import app.lazy.LazyMode;

import Factories.LazyFactory;

import java.util.LinkedHashMap;

public final class CameraExtensionInfo implements CharacteristicsProvider, ServiceProvider {
   public final String cameraId;
   public final int extensionVersion;
   public final CameraExtensionCharacteristics characteristics;
   public final Object previewContext$delegate;

   public CameraExtensionInfo(String cameraId, int extensionVersion, CameraExtensionCharacteristics characteristics) {
      super();
      Intrinsics.checkParameter(cameraId, "camera");
      this.cameraId = cameraId;
      this.extensionVersion = extensionVersion;
      this.characteristics = characteristics;
      new LinkedHashMap();
      new LinkedHashMap();
      new LinkedHashMap();
      LazyMode mode = LazyMode.PUBLICATION;
      LazyFactory.create(mode, new ExtensionInfoInitializer(this, 0));
      LazyFactory.create(mode, new ExtensionInfoInitializer(this, 1));
      this.previewContext$delegate = LazyFactory.create(mode, new ExtensionInfoInitializer(this, 2));
      LazyFactory.create(mode, new ExtensionInfoInitializer(this, 3));
   }

   @Override
   public final Object getCharacteristicsByKey(TypeKey key) {
      Object result;
      // Only the key for CameraExtensionCharacteristics matches, and any other key returns null.
      // This key also yields null when the constructor received null characteristics.
      if (key.equals(TypeUtils.keyOf(CameraExtensionCharacteristics.class))) {
         result = this.characteristics;
      } else {
         result = null;
      }

      return result;
   }
}
