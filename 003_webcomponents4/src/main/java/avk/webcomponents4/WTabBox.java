/*
 * Renders a tab strip of links and, below it, the body of the selected tab. The strip has one link
 * per visible, non-shared WTab child; every child is cast to WTab. A designated shared tab can
 * also appear under each tab whose showShared flag is set. A link passes the hidden "click" field
 * name and its child index to WTabBox_onClick. processRequest reads that field on the next request
 * and stores it with setSelectedIndex, and render corrects an index that is out of range, hidden
 * or shared before drawing.
 */
package avk.webcomponents4;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * TabBox control<br>
 * 
 * 
 */
public class WTabBox extends WComponent {

    /**
     * Index into all children, hidden and shared tabs included.
     */
    private int selectedIndex = 0;
    /**
     * Also added as a child by setSharedTab, so it counts in getChildCount but gets no link in the
     * strip.
     */
    private WTab sharedTab;
    
    public WTabBox() {
    	setCellpadding(5);
    	setClassName("WTabBox");
    }
    
    /**
     * Render TabBox component
     * @see avk.webcomponents4.WComponent#render(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, avk.webcomponents4.RequestProcessingContext)
     */
    public void render(HttpServletRequest argRequest, HttpServletResponse argResponse, RequestProcessingContext argContext) throws IOException {
        WTab selectedTab;
        
    	// Validates before the visibility check; an invisible tab box writes nothing.
    	validate();
    	if (!isVisible())
            return;

    	PrintWriter output = argResponse.getWriter();
    	
    	// Written empty on every render, so a value arrives only when the click script sets one.
    	writeHiddenInput(output, makeFieldName("click"), "");

        // render tab selecting panel
        output.print("<table border='0' cellspacing='0' cellpadding='1'");
        writeAttribute(output, "height", getHeight());
        writeAttribute(output, "width", getWidth());
        output.print("><tr><td>");
        // A hidden or shared tab is not shown as the selected one: the next tab shown is, after the
        // last one the first
        for (int i = 0; i < getChildCount() && (selectedIndex >= getChildCount() || !getChild(selectedIndex).isVisible()
                || ((WTab) getChild(selectedIndex)).isShared()); i++)
            selectedIndex = (selectedIndex + 1) % getChildCount();
        // Example for the adjustment above: three tabs, tab 0 shared, tab 1 hidden, selectedIndex
        // 0 steps to 1 and then stops at 2. It takes at most getChildCount() steps, and with no
        // children it does not run, which avoids a modulo by zero.
        for (int i = 0; i < getChildCount(); i++) {
            WTab tab = (WTab) getChild(i);
            // A hidden tab at the selected index moves the selection to the next index.
            if (!tab.isVisible()) {
                if (i == selectedIndex)
                    selectedIndex++;
            } else {
            	if (!tab.isShared()) {
		            output.print("<a href='#'");
		            writeClassAttribute(output, i == selectedIndex ? "seltab" : "tab");
		            // The raw child index i is passed, so processRequest receives an index over
		            // all children.
		            writeAttribute(output, "onClick", "WTabBox_onClick('" + makeFieldName("click") + "'," + i + ")");
		            
		            output.print(">");
		            writeText(output, tab.getTitle());
		            output.print("</a>");
            	}
            }
        }
        output.print("</td></tr>");
        // render selected tab
        output.print("<tr height='100%'><td valign='top'>");
        output.print("<table width='100%' height='100%' border='0' cellspacing='1'");
        writeClassAttribute(output, "bodyTable");
        writeAttribute(output, "cellpadding", getCellpadding());
        output.print(">");
        output.print("<tr><td valign='top'");
        writeClassAttribute(output, "bodyTd");
        output.print(">");
        // The body is rendered only when there are children; the shared tab follows in its own row
        // styled "shared" when the selected tab allows it.
        if (getChildCount() > 0) {
            selectedTab = (WTab) getChild(selectedIndex);
            renderTab(argRequest, argResponse, argContext, output, selectedTab);
            WTab sharedTab = getSharedTab();
            if (sharedTab != null && selectedTab.isShowShared()) {
            	output.print("</td></tr>");
            	output.print("<tr height='10'><td valign='top'");
            	writeClassAttribute(output, "shared");
            	output.print(">");
            	renderTab(argRequest, argResponse, argContext, output, sharedTab);
            }
        }
        output.print("</td></tr></table>");
        output.print("</td></tr></table>");
        output.print('\n');
    }

	private void renderTab(HttpServletRequest argRequest, HttpServletResponse argResponse, RequestProcessingContext argContext, PrintWriter argOutput, WTab argTab)
			throws IOException {
		// Only the align value "right" wraps the tab in a full-width table with a right-aligned
		// cell; any other value, including null, renders the tab directly.
		boolean rightAlignment = "right".equals(argTab.getAlign());
    	if (rightAlignment)
    		argOutput.print("<table width='100%' border='0' cellpadding='0' cellspacing='0'><tr><td align='right'>");
    	argTab.render(argRequest, argResponse, argContext);
    	if (rightAlignment)
    		argOutput.print("</td></tr></table>");
	}

    /**
     * @return Returns the selectedIndex.
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * @param argSelectedIndex The selectedIndex to set.
     */
    public void setSelectedIndex(int argSelectedIndex) {
        // No range check here; render corrects an out-of-range index before use.
        selectedIndex = argSelectedIndex;
        invalidate();
    }

    /**
     * Process tab selection
     * 
     * @see avk.webcomponents4.WComponent#processRequest(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, avk.webcomponents4.RequestProcessingContext)
     */
    public void processRequest(HttpServletRequest argRequest, HttpServletResponse argResponse, RequestProcessingContext argContext) {
    	// An empty or missing value means no tab was clicked. A non-numeric value makes
    	// Integer.parseInt throw NumberFormatException.
    	String value = getFieldValue(argRequest, "click");
    	if (value != null && value.length() != 0) {
    		int index = Integer.parseInt(value);
    		setSelectedIndex(index);
    	}
    }

	/**
	 * @return the sharedTab
	 */
	public WTab getSharedTab() {
		return sharedTab;
	}

	/**
	 * @param argSharedTab the sharedTab to set
	 */
	public void setSharedTab(WTab argSharedTab) {
		// Marks the tab as shared and adds it as a child, so it renders only through the shared
		// row, never in the strip.
		sharedTab = argSharedTab;
		sharedTab.setShared(true);
		addChild(sharedTab);
	}

	/**
	 * @see avk.webcomponents4.WComponent#initialize(avk.webcomponents4.ApplicationDescriptor, avk.webcomponents4.WComponent)
	 */
	public void initialize(ApplicationDescriptor argAppDescriptor, WComponent argRootComponent) {
		super.initialize(argAppDescriptor, argRootComponent);
	}
}
