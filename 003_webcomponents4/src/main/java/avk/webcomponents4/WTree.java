/*
 * Renders WTreeNode children as table rows, one row per visible node, indented by depth, and reads
 * back which node was clicked. Rendering walks the tree depth first and keeps the index path of
 * the current node in an int array, and that path names each row. Branches get a flip link with an
 * image, while leaves get a link that calls WTree_onClick with the hidden selection field and the
 * row id. On submit, processRequest parses that field as a number and searches the visible nodes
 * in the same depth-first order.
 */
package avk.webcomponents4;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WTree extends WComponent
{
  /**
   * This is the size of the index-path array, so nodes may sit at most this many levels deep.
   */
  private static final int MAX_TREE_DEPTH = 100;
  
  public void render(HttpServletRequest argRequest, HttpServletResponse argResponse, RequestProcessingContext argContext) throws IOException
  {
    // Visibility is checked before validation here, so a hidden tree is not validated.
    if (!isVisible())
      return;

    validate();
    
    PrintWriter output = argResponse.getWriter();
    
    // Create hidden inputs
    writeHiddenInput(output, makeFieldName("selection"), "");
    
    output.print("<table border='0' cellspacing='0'");
        writeAttribute(output, "cellpadding", getCellpadding());
        writeAttribute(output, "height", getHeight());
        writeAttribute(output, "width", getWidth());
    output.print(">");
    
    // The array has one slot per depth. Entries deeper than the current level are stale and are
    // never read.
    int[] context = new int[MAX_TREE_DEPTH];
    renderChildsOf(output, this, 0, context);
    
    output.print("</table>");
  }
  
  private void renderChildsOf(PrintWriter argOutput, WComponent argParent, int argLevel, int[] argContext)
  {
    for (int i = 0; i < argParent.getChildCount(); i++)
    {
      // Any child that is not a WTreeNode makes this cast throw ClassCastException.
      WTreeNode node = (WTreeNode) argParent.getChild(i);
      if (!node.isVisible())
        continue;
      // This triggers only when a visible node would sit at level 100 or deeper.
      if (argLevel >= argContext.length)
        throw new Error("Maximum WTree depth exceeded");        
      // i counts all children, hidden ones included, so ids can skip numbers, for example 0_
      // followed by 2_.
      argContext[argLevel] = i;
      boolean leaf = node.isLeaf();
      String nodeId = generateNodeId(argLevel, argContext);
      String rowId = makeFieldName("row")+nodeId;
      // Row definition
      argOutput.print("<tr");
          writeAttribute(argOutput, "id", rowId);
      argOutput.print("><td>");
      // Make indent
      for (int j = 0; j < argLevel; j++)
        argOutput.print("&nbsp;&nbsp;&nbsp;");
      // Make leaf or branch header
      if (leaf)
      {
        argOutput.print("&nbsp;&nbsp;&nbsp;&nbsp;");
        argOutput.print("<a href='#' onclick=\"WTree_onClick('");
            argOutput.print(makeFieldName("selection"));
            argOutput.print("','");
            argOutput.print(rowId);
        argOutput.print("')\">");
      }
      else // Branch
      {
        argOutput.print("<a id='");
            argOutput.print(rowId);
            argOutput.print("a");
            argOutput.print("' href='#-'");
                argOutput.print(" onclick=\"WTree_flip('");
                argOutput.print(rowId);
                argOutput.print("')\">");
        argOutput.print("<img id='");
            argOutput.print(rowId);
            argOutput.print("img");
            argOutput.print("' align='ABSBOTTOM' border='0' hspace='2' vspace='1' ");
                // Every branch starts with the minus image, that is, it is shown open.
                argOutput.print("src='WTree/minus.gif'>");
        argOutput.print("</a>");
      }
      // Node text
      argOutput.print(node.getTitle());

      if (leaf)
        argOutput.print("</a>");
      argOutput.println("</td></tr>");
      // Recursively render all childs
      renderChildsOf(argOutput, node, argLevel+1, argContext);
    }
  }

  /**
   * Wraps a counter so that every recursive call shares and advances the same visible-node count.
   */
  private class FindContext
  {
    int currentIndex = 0;
  }
  
  public void processRequest(HttpServletRequest argRequest, HttpServletResponse argResponse, RequestProcessingContext argContext)
  {
    // Get selected TREE node index
    String idxString = argRequest.getParameter(makeFieldName("selection"));
    if (isNullOrEmpty(idxString))
      return;
    
    // A non-numeric value throws NumberFormatException.
    int idx = Integer.parseInt(idxString);
    
    // Find selection by index; the result is not used
    findNodeByVisibleIndex(this, idx, new FindContext());
  }
  
  /**
   * Counts visible nodes in depth-first order and returns the node at the given position, or null
   * if there is none; a hidden node's whole subtree is skipped. For example, with visible A
   * holding A1 and then B, index 0 is A, index 1 is A1 and index 2 is B.
   */
  private WTreeNode findNodeByVisibleIndex(WComponent argParent, int argIndexToFind, FindContext argFindContext)
  {
    for (int i = 0; i < argParent.getChildCount(); i++)
    {
      WTreeNode node =  (WTreeNode) argParent.getChild(i);
      if (!node.isVisible())
        continue;
      if (argFindContext.currentIndex == argIndexToFind)
        return node;
      argFindContext.currentIndex++;
      WTreeNode result = findNodeByVisibleIndex(node, argIndexToFind, argFindContext);
      if (result != null)
        return result;
    }
    
    return null;
  }
  
  /**
   * Joins the path indices from level 0 up to argLevel, each followed by '_'. At level 1 with path
   * [2, 0], the id is "2_0_".
   */
  private static String generateNodeId(int argLevel, int[] argContext)
  {
    StringBuffer b = new StringBuffer();
    for (int i = 0; i < argLevel+1; i++)
    {
      b.append(argContext[i]);
      b.append('_');
    }
    return b.toString();
  }
}
