/*
 * Runs one remote shell command through Command, with connection details from the telnet.host,
 * telnet.user and telnet.password system properties and local defaults. The pipeline counts lines
 * containing S_ for matching java processes. There is no assertion, so the test fails only if run
 * throws.
 */
package avk.logprocessor;

import avk.util.LoggerUtils;

import junit.framework.TestCase;

public class TestCommand extends TestCase {

    public TestCommand(String name) {
        super(name);
    }

    public void testCommand() {
        // remote testing
        RemoteConnectionInfo connectionInfo = new RemoteConnectionInfo(System.getProperty("telnet.host", "localhost"),
                System.getProperty("telnet.user", "lptelnet"), System.getProperty("telnet.password", "lptelnet-pw"));
        StringBuffer output = new StringBuffer();
        Command command = new Command("WebSphere pfiles", ".",
        "ps -ef|grep java|grep websphere|sed -e \"s|^[^ ]*[ ]*\\([0-9]*\\).*|\\1|\" | xargs pfiles | grep S_ | wc -l", 
                connectionInfo, "$ ");
        command.run(output);        
    }

    protected void setUp() throws Exception {
        LoggerUtils.initializeForConsole();
    }

}
