/*
 * Declares a single setter that accepts a composable content lambda.
 */
package app.compose;

import kotlin.jvm.functions.Function2;
import kotlin.Unit;

public interface ContentRegistrar {
    public void setContent(Function2<? super Composer, ? super Integer, Unit> content);
}
