package avk.webcomponents4;

/**
 * This component is a child component for WTabBox component<br>
 * 
 */
public class WTab extends WComponent {

    private String title;
    private boolean shared = false;
    private String align = null;
    private boolean showShared = true;
    
    /**
     * @return Returns the title.
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param argTitle The title to set.
     */
    public void setTitle(String argTitle) {
        this.title = argTitle;
        invalidate();
    }

    /**
     * @return the shared
     */
    public boolean isShared() {
        return shared;
    }

    /**
     * @param argShared the shared to set
     */
    public void setShared(boolean argShared) {
        shared = argShared;
    }

    /**
     * @return the align
     */
    public String getAlign() {
        return align;
    }

    /**
     * @param argAlign the align to set
     */
    public void setAlign(String argAlign) {
        align = argAlign;
    }

    /**
     * @return the showShared
     */
    public boolean isShowShared() {
        return showShared;
    }

    /**
     * @param argShowShared the showShared to set
     */
    public void setShowShared(boolean argShowShared) {
        showShared = argShowShared;
    }
}
