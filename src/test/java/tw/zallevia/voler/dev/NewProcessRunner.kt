package tw.zallevia.voler.dev

import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.InstrumentationConfiguration

/**
 * Runs each test of a class in a sandbox of its own. On a device each start of the app is a new process, and
 * nothing of an earlier start is left: not its statics, and not its background work or what that work waits for.
 * Tests that share one sandbox share the app's classes. An earlier test's work then goes on into the next test's
 * start: for example, its key fetch's App Check request, whose answer was posted to that test's main looper,
 * which ended with the test.
 */
class NewProcessRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
        // A name that no class has makes the configuration, and so the sandbox, this test's own.
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .doNotAcquireClass("${method.declaringClass.name}#${method.name}").build()
}
