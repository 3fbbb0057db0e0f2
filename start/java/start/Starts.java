package start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Robolectric hosts Android code only inside its JUnit runner, so a start is a class run by that
 * runner; this hands it over and passes its outcome on as the exit status.
 */
final class Starts {

    static void run(Class<?> start) {
        final Result result = new JUnitCore().run(start);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
