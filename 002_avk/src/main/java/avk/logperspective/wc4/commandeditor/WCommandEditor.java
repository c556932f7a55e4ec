/*
 * Edits a Command inside a web panel, in a form loaded from XML with a separate test popup.
 * setValue copies a command into the fields and into the local/remote type combo. getValue builds
 * a fresh command from those fields. saveTo is the shared step that copies UI state into a
 * command, used both by getValue and by the Test button. The Test button runs a temporary command
 * and shows its output in the popup, and the popup's Close button hides it. initialize must run
 * before setValue, setEditable or any event, because those use the components it looks up.
 */
package avk.logperspective.wc4.commandeditor;

import avk.logperspective.wc4.connectionmanager.WConnectionManager;
import avk.logprocessor.Command;
import avk.logprocessor.RemoteConnectionInfo;
import avk.util.ApplicationError;
import avk.webcomponents4.ApplicationDescriptor;
import avk.webcomponents4.BindingHelper;
import avk.webcomponents4.DataBindingEnabled;
import avk.webcomponents4.RequestProcessingContext;
import avk.webcomponents4.WButton;
import avk.webcomponents4.WComboBox;
import avk.webcomponents4.WComponent;
import avk.webcomponents4.WEvent;
import avk.webcomponents4.WListener;
import avk.webcomponents4.WPanel;
import avk.webcomponents4.WTextBox;
import avk.webcomponents4.WWindow;

public class WCommandEditor extends WPanel implements DataBindingEnabled, WListener {
	private Command 		command;

	private WConnectionManager connectionEditor;
	private WTextBox        commandBox;
	private WComboBox       typeBox;
	private String 			dataBinding;
	private WButton 		testButton;
	private WWindow 		testPopup;
	private WButton 		closePopupButton;

	/**
	 * Constructor for WCommandEditor
	 */
	public WCommandEditor() {
		super();
		setCellpadding(0);
	}

	public void initialize(ApplicationDescriptor argAppDescriptor, WComponent argRootComponent) {
		super.initialize(argAppDescriptor,argRootComponent);

		//create user interface
		WComponent ui;
		ui=argAppDescriptor.loadComponent(WCommandEditor.class,"ui.xml");
		addChild(ui);

		//load popup UI
		testPopup=(WWindow)argAppDescriptor.loadComponent(WCommandEditor.class, "popupUi.xml");
		// The close button is looked up in the popup window itself, since the popup is not added
		// as a child of this panel.
		closePopupButton=(WButton)testPopup.findComponent("closeButton");
		closePopupButton.addListener(this);

		//inicialize
		connectionEditor=(WConnectionManager)findComponent("connectionEditor");
		commandBox=(WTextBox)findComponent("commandBox");
		typeBox=(WComboBox)findComponent("typeBox");
		testButton=(WButton)findComponent("testButton");
		testButton.addListener(this);
	}

	/**
	 * @see avk.webcomponents4.WComponent#getValue()
	 */
	public Object getValue() {
		// A new command each time, so a test never changes the displayed monitor's command
		Command result=new Command(command.getName(),null,null,null,null);
		// The name comes from the command stored by setValue, so setValue must have run first.
		saveTo(result);
		return result;
	}

	/**
	 * @see avk.webcomponents4.WComponent#setValue(java.lang.Object)
	 */
	public void setValue(Object argValue) {
		command=(Command)argValue;
		// A null argument becomes an empty command, so the editor shows a blank local command.
		if (command==null) command=new Command();

		// A command with no connection info counts as local; otherwise the connection is handed to
		// the connection manager to select.
		if (command.getConnectionInfo()==null) {
			typeBox.setSelectedValue("local");
		} else {
			typeBox.setSelectedValue("remote");
			connectionEditor.setValue(command.getConnectionInfo());
		}

		// Binding fills the remaining bound fields; the type combo and the connection are set by
		// hand above.
		BindingHelper.dataToUi(this, command);
	}

	public void setEditable(boolean argEditable) {
		super.setEditable(argEditable);
		BindingHelper.setEditable(this,argEditable);
		typeBox.setEditable(argEditable);
		connectionEditor.setEditable(argEditable);
		// In read-only mode the test button and both notes are hidden, so no test can start.
		testButton.setVisible(argEditable);
		findComponent("localNote").setVisible(argEditable);		
		findComponent("testNote").setVisible(argEditable);		
	}

	/**
	 * @see avk.webcomponents4.DataBindingEnabled#getDataBinding()
	 */
	public String getDataBinding() {
		return dataBinding;
	}

	/**
	 * @see avk.webcomponents4.DataBindingEnabled#setDataBinding(java.lang.String)
	 */
	public void setDataBinding(String argDataBinding) {
		dataBinding=argDataBinding;
	}

	/**
	 * @see avk.webcomponents4.WListener#handleEvent(avk.webcomponents4.RequestProcessingContext, avk.webcomponents4.WEvent)
	 */
	public void handleEvent(RequestProcessingContext argContext, WEvent argEvent) {
		// Each check stands alone, and events from any other source are ignored.
		if (argEvent.getSource()==testButton) {
			testCommand(argContext);
		}
		if (argEvent.getSource()==closePopupButton) {
			testPopup.close(argContext);
		}
	}

	/**
	 * Runs a command built from the current UI input and shows its output in the popup.
	 * @param argContext
	 */
	private void testCommand(RequestProcessingContext argContext) {
		// A new Command is used so that testing never changes the edited command.
		Command cmd=new Command();
		saveTo(cmd);
		StringBuffer output=new StringBuffer();
		cmd.run(output);
		testPopup.findComponent("testOutput").setValue(output.toString());
		testPopup.open(argContext);
}

	/**
	 * Copies the UI state into the given command.
	 * @param argCommand
	 */
	private void saveTo(Command argCommand) {
		BindingHelper.uiToData(this, argCommand);
		// This runs after uiToData, so the bound fields are already copied into argCommand when
		// ApplicationError is thrown for a remote type with no connection.
		if (typeBox.getSelectedValue().equals("remote") && connectionEditor.getValue()==null) {
			throw new ApplicationError("Choose a connection for the remote command");
		}
		// A local type stores null connection info, which setValue later reads back as local.
		argCommand.setConnectionInfo(
			typeBox.getSelectedValue().equals("remote")
				?(RemoteConnectionInfo)connectionEditor.getValue()
				:null	
		);
	}

}
