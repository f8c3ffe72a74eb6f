package co.kr.belsaza.seoulbus;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * android-all holds a few legacy org.apache.http.* classes that Robolectric's sandbox would prefer
 * to httpclient 4.5's; those come from the normal class path instead. So does the stand-in server
 * (stubs/standin), so that one server serves every sandbox of the run.
 */
public class HttpClientFriendlyRunner extends RobolectricTestRunner {
    public HttpClientFriendlyRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Built on the default configuration, so Robolectric's own rules stay in place.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquirePackage("standin.")
                .build();
    }
}
