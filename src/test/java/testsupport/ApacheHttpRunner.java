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

	/**
	 * Every other setting of the base configuration is kept. Only org.apache.http is left to load
	 * from the test classpath instead of Robolectric's jar.
	 */
	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// the class as well: sandboxes are shared between equal configurations, and the packages
		// left out do not count in that comparison
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("org.apache.http")
				.doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory").build();
	}
}
