/*
 * The intent configurer of the implicit share try: it leaves the intent without a component, so the
 * system picks the receiving activity within the intent's package.
 */
package app.camera.extension;

import android.content.Intent;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class DefaultTargetFilter implements Function1 {

   public final int kind;

   public DefaultTargetFilter(int kind) {
      this.kind = kind;
   }

   @Override
   public final Object invoke(Object arg) {
      Intent intent = (Intent) arg;
      Intrinsics.checkNotNullParameter(intent, "it");
      intent.setComponent(null);
      return Unit.INSTANCE;
   }
}
