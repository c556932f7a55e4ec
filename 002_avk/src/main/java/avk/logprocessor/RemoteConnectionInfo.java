/*
 * Holds the host, user and password for a remote connection and converts the password to and from
 * a Blowfish-encrypted string with the BlowfishJ library. The key is built from the host name and
 * user name. The plain and scrambled passwords are separate fields, kept in step only when
 * scramblePassword or unscramblePassword is called. Equality and the uid depend on host and user
 * only.
 */
package avk.logprocessor;

import net.sourceforge.blowfishj.BlowfishEasy;

/**
 * Connection information to a remote system to run commands or pull logs out of it.
*/
public class RemoteConnectionInfo
{
	private String hostname;
	
	private String username;
	private String password;
	private String scrambledPassword;

	public RemoteConnectionInfo()
	{
		super();
	}

	public RemoteConnectionInfo(String argHostname,
								String argUsername,
								String argPassword)
	{
		super();

		this.hostname = argHostname;
		this.username = argUsername;
		this.password = argPassword;
	}

	public void unscramblePassword()
	{
		// A null scrambled form clears the plain password rather than leaving an old value in
		// place.
		if (scrambledPassword == null) 
		{
			password = null;
		}
		else
		{
			// Must build the same key as scramblePassword; changing hostname or username after
			// scrambling yields a different key.
			BlowfishEasy bf = new BlowfishEasy((getY() + "y").toCharArray());
			password = bf.decryptString(scrambledPassword);
		}
	}

	public void scramblePassword()
	{
		if (password == null) {
			scrambledPassword = null; 
		}
		else
		{
			String y = getY();
			y += "y";
			BlowfishEasy bf = new BlowfishEasy(y.toCharArray());
			scrambledPassword = bf.encryptString(password);
		}
	}

	private String getY()
	{
		return this.hostname + "x" + username;
	}

	public String getPassword()
	{
		return this.password;
	}

	public void setPassword(String argPassword)
	{
		this.password = argPassword;
	}

	public String getHostname()
	{
		return this.hostname;
	}

	public void setHostname(String argHostname)
	{
		this.hostname = argHostname;
	}

	public String getUsername()
	{
		return this.username;
	}

	public void setUsername(String argUsername)
	{
		this.username = argUsername;
	}
	
	public String getShortTitle()
	{
		return this.hostname + " (as " + this.username + ")";
	}

	public boolean equals(Object argObj)
	{
		if (argObj == null || !(argObj instanceof RemoteConnectionInfo))
			return false;
			
		RemoteConnectionInfo o = (RemoteConnectionInfo)argObj;
		
		// The password is ignored, so two entries for the same user on the same host compare
		// equal.
		return o.hostname.equals(this.hostname) && o.username.equals(this.username);
	}
	
	public String getUid()
	{
		return username + "@" + hostname;
	}

	/**
	 * Does nothing; the uid is always derived from username and hostname.
	 */
	public void setUid()
	{
		/* intentionally empty */
	}

	public String getScrambledPassword()
	{
		return this.scrambledPassword;
	}

	public void setScrambledPassword(String argScrambledPassword)
	{
		this.scrambledPassword = argScrambledPassword;
	}
}
