/*
 * Edits a RemoteConnectionInfo's hostname, username and password, and can test the entered values
 * over FTP or Telnet. initialize loads the UI from XML and wires the two test buttons, whose
 * visibility comes from the show flags. getValue and setValue move data between the held
 * connection info and the fields through BindingHelper. handleEvent copies the fields into a
 * temporary connection info, so a test never changes the held one, then calls testFtp or
 * testTelnet. Each test reports its result in an alert.
 */
package avk.logperspective.wc4.connectioneditor;

import avk.ftpconnectionpool.FtpConnection;
import avk.ftpconnectionpool.FtpConnectionInfo;
import avk.logprocessor.RemoteConnectionInfo;
import avk.util.ApplicationError;
import avk.util.TelnetSession;
import avk.webcomponents4.ApplicationDescriptor;
import avk.webcomponents4.BindingHelper;
import avk.webcomponents4.RequestProcessingContext;
import avk.webcomponents4.WComponent;
import avk.webcomponents4.WEvent;
import avk.webcomponents4.WListener;
import avk.webcomponents4.WPanel;

public class WConnectionEditor extends WPanel implements WListener {
	private RemoteConnectionInfo connectionInfo;
	private WComponent testFtpConnectionButton;
	private boolean showTestFtpButton;
	private WComponent testTelnetConnectionButton;
	private boolean showTestTelnetButton;

	/**
	 * Constructor for WConnectionEditor
	 */
	public WConnectionEditor() {
		super();
		setBorderColor("silver");
		setBorderSize(1);
		setCellpadding(3);
		setNewIdspace(true);
		setWidth("200");
	}

	public void initialize(ApplicationDescriptor argAppDescriptor, WComponent argRootComponent) {
		super.initialize(argAppDescriptor,argRootComponent);

		//create user interface
		WComponent ui;
		ui=argAppDescriptor.loadComponent(WConnectionEditor.class,"ui.xml");
		addChild(ui);
		
		testFtpConnectionButton=ui.findComponent("testFtpButton");
		// The show flags are read only here, so setShowTestFtpButton and setShowTestTelnetButton
		// must be called before initialize to have any effect.
		testFtpConnectionButton.setVisible(isShowTestFtpButton());
		testFtpConnectionButton.addListener(this);

		testTelnetConnectionButton=ui.findComponent("testTelnetButton");
		testTelnetConnectionButton.setVisible(isShowTestTelnetButton());
		testTelnetConnectionButton.addListener(this);

	}

	public Object getValue() {
		// The fields are written into the held instance, so the object passed to setValue is
		// updated in place and returned.
		if (connectionInfo==null) connectionInfo=new RemoteConnectionInfo();
		BindingHelper.uiToData(this,connectionInfo);
		return connectionInfo;
	}

	public void setValue(Object argValue) {
		connectionInfo=(RemoteConnectionInfo)argValue;
		// Null is replaced by an empty info, so the fields are cleared rather than left stale.
		if (connectionInfo==null) connectionInfo=new RemoteConnectionInfo(); 
		BindingHelper.dataToUi(this,connectionInfo);
	}

	/**
	 * @see avk.webcomponents4.WComponent#setEditable(boolean)
	 */
	public void setEditable(boolean argEditable) {
		super.setEditable(argEditable);
		findComponent("hostname").setEditable(argEditable);
		findComponent("username").setEditable(argEditable);
		findComponent("password").setEditable(argEditable);
	}

	public boolean isShowTestFtpButton() {
		return showTestFtpButton;
	}

	public void setShowTestFtpButton(boolean argShowTestFtpButton) {
		showTestFtpButton=argShowTestFtpButton;
	}

	public boolean isShowTestTelnetButton() {
		return showTestTelnetButton;
	}

	public void setShowTestTelnetButton(boolean argShowTestTelnetButton) {
		showTestTelnetButton=argShowTestTelnetButton;
	}

	/**
	 * @see avk.webcomponents4.WListener#handleEvent(avk.webcomponents4.RequestProcessingContext, avk.webcomponents4.WEvent)
	 */
	public void handleEvent(RequestProcessingContext argContext, WEvent argEvent) {
		if (argEvent.getSource()==testFtpConnectionButton ||
			argEvent.getSource()==testTelnetConnectionButton) {
			// A fresh info is filled from the fields, so testing leaves connectionInfo untouched.
			RemoteConnectionInfo rci=new RemoteConnectionInfo();
			BindingHelper.uiToData(this,rci);
			if (argEvent.getSource()==testFtpConnectionButton) {
				testFtp(rci,argContext);
			} else {
				testTelnet(rci,argContext);
			}
		}
	}

	/**
	 * @param argConnectionInfo
	 * @param argContext
	 */
	private void testTelnet(
		RemoteConnectionInfo argConnectionInfo,
		RequestProcessingContext argContext) {
		String message=null;
		TelnetSession ts=null;
		try {
			// The success text is set first and replaced only if an ApplicationError is caught;
			// other exceptions propagate and no alert is shown.
			message="Successfully connected via Telnet";
			ts=new TelnetSession(
				argConnectionInfo.getHostname(), 
				argConnectionInfo.getUsername(), 
				argConnectionInfo.getPassword() 
			);
			ts.connect();
			// Running ls checks that the logged-in session can execute a command, not just
			// connect.
			ts.execute("ls");
			ts.disconnect();
		} catch (ApplicationError e) {
			message="Error testing Telnet connection\n\n"+e.getMessage();
			// ts stays null if the constructor failed, so disconnect is called only on a session
			// that was created.
			if (ts!=null) {
				ts.disconnect();
			}
		}
		argContext.showAlert(message);
	}

	/**
	 * @param argConnectionInfo
	 * @param argContext
	 */
	private void testFtp(
		RemoteConnectionInfo argConnectionInfo,
		RequestProcessingContext argContext) {
		// Null means success; any failure path sets the text that is shown after the prefix.
		String errorMessage = null;		
		FtpConnectionInfo ftpConnectionInfo=new FtpConnectionInfo(
			argConnectionInfo.getHostname(),
			argConnectionInfo.getUsername(),
			argConnectionInfo.getPassword()
		);
		FtpConnection con = new FtpConnection(ftpConnectionInfo);
		try {
			con.connect();
			// A connect call that returns normally can still fail validation, which reports
			// "Unable to connect."
			if (!con.validate()) {
				errorMessage="Unable to connect.";
			}	
		} catch (Exception ex) {
			// Some exceptions have no message, so toString is used to give the alert some text.
			errorMessage=ex.getMessage()!=null ? ex.getMessage() : ex.toString();
		} finally {
			try {
				// Disconnect always runs, and its errors are ignored so they cannot replace the
				// test's result.
				con.disconnect();
			} catch (Exception ex) {
				//ignore error
			}
		}
		if (errorMessage==null) {
			errorMessage="Successfully connected via FTP";
		} else {
			errorMessage="Error testing FTP connection\n\n"+errorMessage;
		}
		argContext.showAlert(errorMessage);
	}

}
