/*
 * Sets an explicit component on an Intent, as the one-argument Function1 form used to configure
 * intents. It stores a package name and class name and applies them to whatever Intent it is
 * given.
 */
package app.share;

import kotlin.Unit;

import android.content.Intent;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

public final class SetComponentAction implements Function1 {

    public final int kind;
    public final String className;
    public final String packageName;

    public SetComponentAction(String packageName, String className, int kind) {
        this.kind = kind;
        this.packageName = packageName;
        this.className = className;
    }

    /**
     * Every kind value takes the same action. It rejects a null intent, sets the component from
     * packageName and className so only that class will match, and returns Unit.INSTANCE.
     */
    @Override
    public final Object invoke(Object arg) {
        Intent intent = (Intent) arg;
        switch (kind) {
            case 0:
                Intrinsics.checkNotNullParameter(intent, "it");
                intent.setClassName(this.packageName, this.className);
                break;
            case 1:
                Intrinsics.checkNotNullParameter(intent, "it");
                intent.setClassName(this.packageName, this.className);
                break;
            default:
                Intrinsics.checkNotNullParameter(intent, "it");
                intent.setClassName(this.packageName, this.className);
                break;
        }

        return Unit.INSTANCE;
    }
}
