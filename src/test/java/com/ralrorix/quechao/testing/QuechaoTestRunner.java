package com.ralrorix.quechao.testing;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric, leaving httpclient, the stand-in server and org.json to the normal class path: the
 * sandbox would hand httpclient Android's old copies of some org.apache.http classes, the stand-in
 * server is started once for the whole run, and tests read its JSON state with the same org.json.
 */
public class QuechaoTestRunner extends RobolectricTestRunner {

    public QuechaoTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquirePackage("stubserver.")
                .doNotAcquirePackage("org.json.")
                .build();
    }
}
