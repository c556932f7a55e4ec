/*
 * Connects a LogSource to its editor form in both directions. valueToPresentation fills the form
 * from a source, and presentationToValue writes the form back into the same source object and
 * returns it. The FTP checkbox and connection field are set by hand beside the generic binding. An
 * FTP connection chosen in the form is also added to the shared processor's connection list. Both
 * directions rebuild the source's file list, so the physical-files table follows the current path.
 */
package avk.logperspective.wc4;

import avk.logprocessor.LogSource;
import avk.logprocessor.RemoteConnectionInfo;
import avk.util.ApplicationException;
import avk.webcomponents4.BindingHelper;
import avk.webcomponents4.RequestProcessingContext;
import avk.webcomponents4.WComponent;
import avk.webcomponents4.WException;
import avk.webcomponents4.objectmanager.EditorDataProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Value provider for log editor. 
 * Creates new LogSource instances and binds UI to them.
 */
public class LogDataProvider extends EditorDataProvider {
  public Object presentationToValue(RequestProcessingContext argContext, WComponent argPresentation, Object argValue) {
    LogSource log = (LogSource)argValue;
    WComponent root = argPresentation;
    
    // Generic field binding runs first; the FTP connection is then set from the checkbox rather
    // than left to the binding.
    BindingHelper.uiToData(argPresentation, log);

    boolean useFtp = root.findComponent("useFtp").getBooleanValue();
    if(useFtp) {
      RemoteConnectionInfo ftpInfo = (RemoteConnectionInfo)root.findComponent("logSource.ftp").getValue();
      log.setFtpConnectionInfo(ftpInfo);
      List connections = LogPerspective.getLogProcessor().getConnections();
      // The contains check relies on RemoteConnectionInfo equality, so an equal connection already
      // in the list is not added again.
      if(!connections.contains(ftpInfo)) connections.add(ftpInfo);
    }
    else log.setFtpConnectionInfo(null);
      
    // A failure here only raises an alert; the edited source is still returned, so an edit with a
    // bad path is kept.
    try {
      log.initialize();
      log.buildLogFiles();
    }
    catch(ApplicationException e) {
      argContext.showAlert("Error initializing log files.\nLog file path maybe invalid.");
    }

    return argValue;
  }
  
  public void setPresentationEditable(RequestProcessingContext argContext, WComponent argPresentation, boolean argEditable) {
    WComponent root = argPresentation;
    
    root.findComponent("logSource.name").setEditable(argEditable);
    root.findComponent("logSource.path").setEditable(argEditable);
    root.findComponent("logSource.format").setEditable(argEditable);
    root.findComponent("useFtp").setEditable(argEditable);
    root.findComponent("logSource.ftp").setEditable(argEditable);      
  }
  
  public void valueToPresentation(RequestProcessingContext argContext, WComponent argPresentation, Object argValue) {
    LogSource log = (LogSource)argValue;
    WComponent root = argPresentation;
    
    BindingHelper.dataToUi(argPresentation, log);

    RemoteConnectionInfo ftpInfo = log.getFtpConnectionInfo();
    // The checkbox is not stored anywhere: it is ticked exactly when the source has an FTP
    // connection.
    root.findComponent("useFtp").setValue(new Boolean(ftpInfo != null));
    root.findComponent("logSource.ftp").setValue(ftpInfo);
    
    try {
      log.buildLogFiles();
      List phisicalFiles = log.getLogFiles();
      root.findComponent("logSource.phisicalFiles").setValue(phisicalFiles);
    }
    catch(ApplicationException e) {
      // If the files can't be built, the table shows an empty list instead of failing the render.
      root.findComponent("logSource.phisicalFiles").setValue(new ArrayList());
    }
  }
  
  public Object newValue(RequestProcessingContext argContext) {
    try{
      // Only the name is given; the other three constructor arguments are null.
      return new LogSource("New", null, null, null);
    }
    catch(ApplicationException e) {
      // The checked ApplicationException is turned into the unchecked WException that the editor
      // framework receives.
      throw new WException("Unable to instantiate log source");
    }
  }
}
