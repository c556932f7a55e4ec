/*
 * Holds the admin and view-only passwords in plain form and offers scrambled getters and setters
 * that convert through Blowfish, so the values can be stored scrambled and read back. scramble and
 * unscramble both build a BlowfishEasy from the same fixed passphrase, which is what lets
 * unscramble reverse scramble.
 */
package avk.logprocessor;

import net.sourceforge.blowfishj.BlowfishEasy;

/**
 * Keeping application security settings.
 * e.g. password to login into the application
 */
public class Security {
    private String adminPassword;
    private String viewOnlyPassword;

    public String getAdminPassword() {
        return adminPassword;
    }

    public void setAdminPassword(String argAdminPassword) {
        adminPassword = argAdminPassword;
    }

    public String getViewOnlyPassword() {
        return viewOnlyPassword;
    }

    public void setViewOnlyPassword(String argViewOnlyPassword) {
        viewOnlyPassword = argViewOnlyPassword;
    }

    /**
     * Round trip: passing this value to setAdminPasswordScrambled restores the same plain
     * password.
     */
    public String getAdminPasswordScrambled() {
        return scramble(getAdminPassword());
    }

    public void setAdminPasswordScrambled(String argAdminPasswordScrambled) {
        setAdminPassword(unscramble(argAdminPasswordScrambled));
    }

    public String getViewOnlyPasswordScrambled() {
        return scramble(getViewOnlyPassword());
    }

    public void setViewOnlyPasswordScrambled(String argViewOnlyPasswordScrambled) {
        setViewOnlyPassword(unscramble(argViewOnlyPasswordScrambled));
    }
    private String scramble(String argText)
    {
        // Null and empty input both give null, so an empty password reads back through the
        // scrambled pair as null, not as an empty string.
        if ((argText == null) || (argText.length() == 0)) {
            return null;
        }

        BlowfishEasy bf = new BlowfishEasy("easy".toCharArray());
        return  bf.encryptString(argText);
    }
    private String unscramble(String argText)
    {
        if ((argText == null) || (argText.length() == 0)) {
            return null;
        }

        BlowfishEasy bf = new BlowfishEasy("easy".toCharArray());
        return  bf.decryptString(argText);
    }
}
