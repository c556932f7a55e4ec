/*
 * JUnit case whose only test method is empty, so it always passes.
 */
package avk.virtualfilesystem;

import junit.framework.TestCase;

public class TestListFiles extends TestCase {
   public TestListFiles(String name) {
      super(name);
   }

   public void testListFiles() {
   }
}
