package unnamed;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
	public final String name;

	public NamedThreadFactory(String name) {
		this.name = name;
	}

	@Override
	public final Thread newThread(Runnable runnable) {
		Thread thread = new Thread(runnable, this.name);
		// Every thread gets the same name and the Thread maximum priority.
		thread.setPriority(Thread.MAX_PRIORITY);
		return thread;
	}
}
