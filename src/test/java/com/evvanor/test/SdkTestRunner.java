/*
 * Runs Robolectric tests with a class-loader configuration that keeps org.apache.http out of the
 * instrumenting sandbox. StartExample names it in @RunWith, so its tests all get this
 * configuration.
 */
package com.evvanor.test;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * android-all still carries a few old org.apache.http classes, and Robolectric's sandbox prefers them to
 * httpclient's. Not acquiring org.apache.http leaves the package to the ordinary class path, where httpclient
 * stands before android-all (see pom.xml). The doNotAcquireClass line gives this configuration a sandbox of its own.
 */
public class SdkTestRunner extends RobolectricTestRunner {
    public SdkTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Starts from the configuration Robolectric would use for this method, so every other
        // setting stays as it was and only the two exclusions are added.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory")
                .build();
    }
}
