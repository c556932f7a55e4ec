/*
 * Exercises License key generation: validate builds a license, generates its key, parses that key
 * into a second License, and checks that the expiry, the file limit and the multi-query flag
 * survive the round trip.
 */
package avk.logprocessor;

import java.util.Calendar;

import junit.framework.TestCase;

public class LicenseTest extends TestCase {
    public LicenseTest(String name) {
        super(name);
    }

    /**
     * Covers a limit of 2 with no expiry and multi-query off, then -1 with multi-query on and the
     * current time as expiry.
     */
    public void testX() {
        validate(2, false, null);

        validate(-1, true, Calendar.getInstance());
    }

    /**
     * Only prints the generated keys for the two cases; nothing here is asserted, so this test
     * passes whenever key generation does not throw.
     */
    public void testStandardLicense() {
        // -- Unlimited:
        License lic = new License();
        lic.setExpires(null);
        lic.setMaxLogFiles(-1);
        lic.setMultiLogQueries(true);
        lic.generateKey();
        System.out.println("Unlimited: " + lic.getKey());

        // -- Expired:
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, 2001);
        License lic2 = new License();
        lic2.setExpires(c);
        lic2.setMaxLogFiles(-1);
        lic2.setMultiLogQueries(true);
        lic2.generateKey();
        System.out.println("Expired: " + lic2.getKey());
    }

    private void validate(int argMaxLogFiles, boolean argMultiLogQueries, Calendar argExpires) {
        License lic = new License();
        lic.setExpires(argExpires);
        lic.setMaxLogFiles(argMaxLogFiles);
        lic.setMultiLogQueries(argMultiLogQueries);
        lic.generateKey();

        String key = lic.getKey();
        System.out.println("Generated key: " + key);

        License lic2 = new License();
        lic2.setKey(key);
        lic2.parseKey();

        assertEquals(lic.getExpires(), lic2.getExpires());
        assertEquals(lic.getMaxLogFiles(), lic2.getMaxLogFiles());
        assertEquals(lic.isMultiLogQueries(), lic2.isMultiLogQueries());
    }
}
