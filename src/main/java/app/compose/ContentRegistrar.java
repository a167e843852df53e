package app.compose;

import functions.Function2;
import lang.Unit;

/**
 * The content lambda receives the Composer and an int and returns Unit.
 */
public interface ContentRegistrar {
    public void setContent(Function2<? super Composer, ? super Integer, Unit> content);
}
