package avk.webcomponents4;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Component for paging data as below:
 * <br>
 * 1 &bull; 2 &bull; 3 &bull; 4 &bull; 5 &bull; More
 */
public class WPageBar extends WComponent {
	private List items = new ArrayList();
	private boolean hasMore;
	private int selectedPageIndex = 0;

	/**
	 * @see avk.webcomponents4.WComponent#reset()
	 */
	public void reset() {
		// Only the labels are cleared. hasMore and the selected index keep their values.
		items.clear();
	}

	/**
	 * Adds a page to bustton bar
	 * @param argLabel page description
	 * @param argHasMore do more pages follow after this one ?
	 */
	public void addItem(String argLabel, boolean argHasMore) {
		items.add(argLabel);
		// Only the flag from the most recently added item counts.
		hasMore = argHasMore;
	}

	/**
	 * @see avk.webcomponents4.WComponent#render(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, avk.webcomponents4.RequestProcessingContext)
	 */
	public void render(HttpServletRequest argRequest, HttpServletResponse argResponse, RequestProcessingContext argContext) throws IOException {
		validate();
		if (!isVisible())
			return;
			
		PrintWriter output = argResponse.getWriter();
		
		// processRequest reads this field back. An empty value means no page was chosen.
		writeHiddenInput(output, makeFieldName("item"), "");
		int i = 0;
		for (; i < items.size(); i++) {
			String label = (String) items.get(i);
			generateLink(output, label, i, i == selectedPageIndex);
			// Each label gets a separator after it unless it is the last one and no More link
			// follows.
			if (i + 1 < items.size() || hasMore)
				output.print(" &bull; ");
		}
		if (hasMore)
			generateLink(output, "More", i + 1, false);
	}

	private void generateLink(PrintWriter argOutput,
		String argLabel,
		int argIndex,
		boolean argSelected) {
		// The selected page is shown as plain text without a link.
		if (!argSelected) {
			argOutput.print("<a href='#'");
			writeAttribute(
				argOutput,
				"onClick",
				"WPageBar_onClick('"
					+ makeFieldName("item")
					+ "',"
					+ argIndex
					+ ","
					+ renderTargetParameter()
					+ ")");
			argOutput.print(">");
		}
		writeText(argOutput, argLabel);
		if (!argSelected)
			argOutput.print("</a> ");
	}

	public boolean isHasMore() {
		return hasMore;
	}

	public void setHasMore(boolean argHasMore) {
		this.hasMore = argHasMore;
		this.invalidate();
	}

	public void processRequest(
		HttpServletRequest argRequest,
		HttpServletResponse argResponse,
		RequestProcessingContext argContext) {
		String value = getFieldValue(argRequest, "item");
		if (value != null && value.length() > 0) {
			// Non-numeric input throws. The index is not compared with the item count.
			int index = Integer.parseInt(value);
			setSelectedPageIndex(index);
			generateEvents(argContext, "pageSelected");
		}
	}

	/**
	 * @return zero based already selected page
	 */
	public int getSelectedPageIndex() {
		return selectedPageIndex;
	}
	
	/**
	 * @return list size
	 */
	public int getBarSize() {
		return items.size();
	}

	/**
	 * @param argSelectedPageIndex zero based current selected page
	 */
	public void setSelectedPageIndex(int argSelectedPageIndex) {
		this.selectedPageIndex = argSelectedPageIndex;
		this.invalidate();
	}

	/**
	 * Has last chosen page.
	 * This can be happens when "more" item of bar is a selected one
	 */
	public boolean isMoreSelected() {
		// This is true for the More link's index. With 5 pages, More sends 6, which is at least
		// the size of 5.
		return selectedPageIndex >= items.size();
	}
}
