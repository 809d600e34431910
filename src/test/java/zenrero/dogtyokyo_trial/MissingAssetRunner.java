/*
 * Robolectric runner that sets android_resource_apk to target/apk/<test class simple name>.ap_, so
 * each test class loads its own resource package. The default build properties are copied first,
 * so only that one entry differs.
 */
package zenrero.dogtyokyo_trial;

import java.util.Properties;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

/** Runs a test class on the resource apk of its own name, which the build makes without some assets. */
public class MissingAssetRunner extends RobolectricTestRunner {

	public MissingAssetRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected Properties getBuildSystemApiProperties() {
		Properties properties = new Properties();
		properties.putAll(super.getBuildSystemApiProperties());
		properties.setProperty("android_resource_apk",
				"target/apk/" + getTestClass().getJavaClass().getSimpleName() + ".ap_");
		return properties;
	}
}
