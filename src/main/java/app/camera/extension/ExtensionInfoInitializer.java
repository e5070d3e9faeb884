/*
 * Initializer of CameraExtensionInfo's lazies, one index each: it yields the info's extension
 * characteristics.
 */
package app.camera.extension;

import kotlin.jvm.functions.Function0;

public final class ExtensionInfoInitializer implements Function0 {

   public final CameraExtensionInfo info;
   public final int index;

   public ExtensionInfoInitializer(CameraExtensionInfo info, int index) {
      this.info = info;
      this.index = index;
   }

   @Override
   public final Object invoke() {
      return this.info.characteristics;
   }
}
