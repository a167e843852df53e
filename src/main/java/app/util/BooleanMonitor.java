/*
 * Lets threads block until a boolean becomes true. setAndNotify changes the value and wakes
 * waiting threads under the monitor lock, and both await methods wait on that same lock.
 */
package app.util;

/** Simple monitor for booleral value (like in threads syncronisation) */
public final class BooleanMonitor {
	private final Object lock;
	private boolean value;

	public BooleanMonitor(boolean initializer) {
		super();
		value = initializer;

		lock = this;
	}

	public final boolean getValue() {
		return this.value;
	}

	public final void setAndNotify(boolean value) {
		synchronized (lock) {
			if (getValue() != value) {
				setValue(value);
				lock.notifyAll();
			}
		}
	}

	public final void setValue(boolean value) {
		this.value = value;
	}

	public final void awaitTrue() {
		try {
			synchronized (lock) {
				while (!getValue()) lock.wait();
			}
		} catch (InterruptedException e) {
			throw rethrow(e);
		}
	}

	public final void awaitTrueWithTimeout(long timeOut) {
		try {
			synchronized (lock) {
				// Waits once, not in a loop, so it can return with the value still false after the
				// timeout or an early wakeup; callers need to check getValue afterwards.
				if (!getValue()) lock.wait(timeOut);
			}
		} catch (InterruptedException e) {
			throw rethrow(e);
		}
	}

	/** Rethrows a checked exception without declaring it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
