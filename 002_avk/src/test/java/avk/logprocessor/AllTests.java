/*
 * Gathers the FormatDetectorTest, LogProcessorTest and TestCaching cases into one JUnit 3 suite
 * named for the avk.logprocessor package.
 */
package avk.logprocessor;

import junit.framework.Test;
import junit.framework.TestSuite;

public class AllTests {
    public static Test suite() {
        TestSuite suite = new TestSuite("Test for avk.logprocessor");

        suite.addTest(new TestSuite(FormatDetectorTest.class));
        suite.addTest(new TestSuite(LogProcessorTest.class));        
        suite.addTest(new TestSuite(TestCaching.class));                

        return suite;
    }
}
