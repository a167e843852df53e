/*
 * Declares what a composer exposes. By name, its methods fall into starting and ending groups of
 * several kinds, typed changed checks, recording of remembered values, side effects and applies,
 * and accessors for composition locals, scopes, contexts and the coroutine context. The interface
 * defines no behaviour apart from its Companion.
 */
package app.compose;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import reference.CompositionReference;

public interface Composer {
    /**
     * The single shared Companion, reached through COMPANION; its only content is the EMPTY
     * sentinel.
     */
    Companion COMPANION = Companion.INSTANCE;

    public Composer withKey(int key);

    public CompositionReference getCompositionReference();

    public boolean isComposing();

    public void skipCurrentGroup();

    public void endReplaceableGroup();

    public void updateValue(Object value);

    public <T> void recordSideEffect(Function0<? extends T> effect);

    public void startProvideValues(ProvidedValue<?>[] values);

    public void endGroupReplace();

    public boolean isSkipping();

    public void endGroup();

    public void endRestartGroup();

    public ContentRegistrar getCompositionRegistrar();

    public boolean changedValue(Object value);

    public void startDefaults();

    public <V, T> void updateWith(V value, Function2<? super T, ? super V, Unit> block);

    public void startReaderGroup();

    public void recordApply(int token, Object value);

    public <T> T readProvidedValue(CompositionLocal<T> local);

    public void endMovable();

    public void recordUsed(RecomposeScope scope);

    public boolean changedLong(long value);

    public CompositionContext<?> getCompositionContext();

    public Object rememberedValue();

    public void startRestartGroup();

    public void endDefaults();

    public CompositionLocalMap getCompositionLocalScope();

    public int getCompositeKeyHash();

    public boolean changedFloat(float value);

    public void endRecompose();

    public boolean changedInt(int value);

    public boolean changedBoolean(boolean value);

    public void flush();

    public RecomposeScope currentRecomposeScope();

    public boolean hasInvalidations();

    public void skipToGroupEnd();

    public CoroutineContext getCoroutineContext();

    public void dispatchChanges();

    public void startGroup(int key);

    final class Companion {
        static final Companion INSTANCE = new Companion();
        /** Sentinel object standing for an empty value. */
        private static final Object EMPTY = new Object() {
            @Override
            public String toString() {
                // Gives the sentinel a readable name in logs and debugger output. Because it is a
                // fresh anonymous Object, only its identity sets it apart.
                return "Empty";
            }
        };

        /**
         * The private constructor restricts the companion to INSTANCE.
         */
        private Companion() {}

        /**
         * Returns the same EMPTY object on every call, so callers can test for it with ==.
         */
        public final Object getEmpty() {
            return EMPTY;
        }
    }
}
