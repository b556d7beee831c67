/*
 * Runs tests under Robolectric, but has each sandbox's class loader leave the standin and
 * com.google.gson packages to the parent loader. That way every test shares one copy of those
 * classes and their static state, including the one server.
 */
package com.team.child;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric with the backend stand-in (and the gson it uses) loaded once for the whole JVM, so
 * that every sandbox talks to the one server listening on port 80.
 */
public class AppTestRunner extends RobolectricTestRunner {
	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("standin").doNotAcquirePackage("com.google.gson").build();
	}
}
