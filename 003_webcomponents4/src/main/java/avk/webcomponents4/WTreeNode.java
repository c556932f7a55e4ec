/*
 * Holds a tree node's title and treats the node as a leaf exactly when it has no children.
 */
package avk.webcomponents4;

public class WTreeNode extends WComponent
{
  private String title;
  
  public String getTitle()
  {
    return title;
  }
  
  public void setTitle(String argTitle)
  {
    this.title = argTitle;
  }
  
  public boolean isLeaf()
  {
    return getChildCount() == 0;  
  }

}
