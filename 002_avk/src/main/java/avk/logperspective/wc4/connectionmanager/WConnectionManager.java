/*
 * Picks a RemoteConnectionInfo from the log processor's connection list with a combo box, plus a
 * Manage link that opens a popup list editor over the same connections. initialize builds the
 * combo and button in code and loads the popup from XML. render draws only the combo, then the
 * button. Each update in the popup triggers saveConfiguration, and closing the popup invalidates
 * this component. getValue and setValue map onto the selected connection, and setConnection
 * appends a connection not yet in the list returned by getConnections.
 */
package avk.logperspective.wc4.connectionmanager;

import avk.logperspective.wc4.LogPerspective;
import avk.logprocessor.RemoteConnectionInfo;
import avk.webcomponents4.ApplicationDescriptor;
import avk.webcomponents4.FieldValueProvider;
import avk.webcomponents4.RequestProcessingContext;
import avk.webcomponents4.WButton;
import avk.webcomponents4.WComboBox;
import avk.webcomponents4.WComponent;
import avk.webcomponents4.WEvent;
import avk.webcomponents4.WListener;
import avk.webcomponents4.WWindow;
import avk.webcomponents4.objectmanager.WListEditor;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WConnectionManager extends WComponent implements WListener {
	private WComboBox 			connectionListBox;
	private WButton				manageButton;
	private WWindow 			popupWindow;
	private WButton 			closeWindowButton;
	private RemoteConnectionInfo connection;
	private WListEditor 		connectionListEditor;

	public void initialize(ApplicationDescriptor argAppDescriptor, WComponent argRootComponent) {
		super.initialize(argAppDescriptor,argRootComponent);
		
		// The id space is set before any children are added, so they are registered inside it.
		setNewIdspace(true);

		//create popup
		popupWindow=(WWindow)argAppDescriptor.loadComponent(WConnectionManager.class,"ui.xml");		

		//create manage window button
		manageButton=new WButton();
		manageButton.setTitle("Manage");
		manageButton.setType("hyperlink");
		manageButton.addListener(this);		
		manageButton.setTargetName("hidden");
		addChild(manageButton);

		//create combo box
		connectionListBox=new WComboBox();
		// Items are titled by getShortTitle, so the argField argument is not used.
		connectionListBox.setItemTitleProvider(new FieldValueProvider() {
			public String getValue(Object argObject, String argField) {
				return ((RemoteConnectionInfo)argObject).getShortTitle();
			}
		});
		addChild(connectionListBox);
		// The combo receives the connection list as it is at initialize time.
		List connections=LogPerspective.getLogProcessor().getConnections();
		connectionListBox.setValues(connections);	
		
		//prepare popup
		closeWindowButton=(WButton)popupWindow.findComponent("closeButton");
		closeWindowButton.addListener(this);
		connectionListEditor=(WListEditor)popupWindow.findComponent("listEditor");
		connectionListEditor.addListener(this);

	}

	/**
	 * @see avk.webcomponents4.WComponent#render(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, avk.webcomponents4.RequestProcessingContext)
	 */
	public void render(
		HttpServletRequest argRequest,
		HttpServletResponse argResponse,
		RequestProcessingContext argContext)	throws IOException {

		validate();		
		// A hidden component writes nothing, not even its children.
		if (!isVisible()) {
			return;
		}
		connectionListBox.render(argRequest, argResponse, argContext);
		manageButton.render(argRequest, argResponse, argContext);
	}

	public WButton getManageButton() {
		return manageButton;
	}

	public void setManageButton(WButton argManageButton) {
		manageButton = argManageButton;
	}

	public WComboBox getConnectionListBox() {
		return connectionListBox;
	}

	public void setConnectionListBox(WComboBox argConnectionListBox) {
		connectionListBox = argConnectionListBox;
	}

	/**
	 * @see avk.webcomponents4.WListener#handleEvent(avk.webcomponents4.RequestProcessingContext, avk.webcomponents4.WEvent)
	 */
	public void handleEvent(RequestProcessingContext argContext, WEvent argEvent) {
		if (argEvent.getSource()==manageButton) {
			// The list is fetched again on each open, so the editor shows the current connections.
			List connections=LogPerspective.getLogProcessor().getConnections();
			popupWindow.findComponent("listEditor").setValue(connections);
			popupWindow.open(argContext);
		} else if (argEvent.getSource()==closeWindowButton) {
			popupWindow.close(argContext);
			// The component is invalidated after the popup closes, so changes made there can show
			// when it is next drawn.
			invalidate();
		} else if (argEvent.match(connectionListEditor, WListEditor.EVENT_UPDATED)) {
			// Every update event from the list editor saves the configuration at once.
			LogPerspective.getLogProcessor().saveConfiguration();			
		}
	}

	/**
	 * @see avk.webcomponents4.WComponent#setEditable(boolean)
	 */
	public void setEditable(boolean argEditable) {
		super.setEditable(argEditable);
		manageButton.setVisible(argEditable);
		connectionListBox.setEditable(argEditable);
	}

	public RemoteConnectionInfo getConnection() {
		// The selection is read on each call, and the field is overwritten with it.
		connection=(RemoteConnectionInfo)connectionListBox.getSelectedValue();
		return connection;
	}

	/**
	 * Selects the given connection, adding it to the known connections if it is not there yet.
	 * @param argConnection
	 */
	public void setConnection(RemoteConnectionInfo argConnection) {
		connection=argConnection;
		List allConnections=LogPerspective.getLogProcessor().getConnections();
		// indexOf uses equals, so a connection equal to one already listed leaves the list size
		// unchanged. Null is never added but is still passed on to be selected.
		if (argConnection!=null && allConnections.indexOf(argConnection)<0) {
			allConnections.add(argConnection);
		}
		connectionListBox.setSelectedValue(argConnection);
	}

	/**
	 * @see avk.webcomponents4.WComponent#getValue()
	 */
	public Object getValue() {
		return getConnection();
	}

	/**
	 * @see avk.webcomponents4.WComponent#setValue(java.lang.Object)
	 */
	public void setValue(Object argValue) {
		// A value that is not a RemoteConnectionInfo fails this cast with ClassCastException.
		setConnection((RemoteConnectionInfo)argValue);
	}

}
