package testsupport;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs with the real Apache HttpClient: the few legacy org.apache.http classes in Robolectric's
 * Android jar would otherwise hide it, as a device's legacy library would without the app's own.
 */
public class ApacheHttpRunner extends RobolectricTestRunner {
	public ApacheHttpRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("org.apache.http").build();
	}
}
