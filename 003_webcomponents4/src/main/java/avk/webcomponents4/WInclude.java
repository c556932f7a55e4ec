package avk.webcomponents4;

/**
 * This components references an part of a interface and includes it when rendering
 */
public class WInclude extends WComponent {

    private String refId = null;

    /**
     * Returns refference to other interface component
     */
    public String getRefId() {
        return refId;
    }

    /**
     * @see WInclude.getRefId()
     */
    public void setRefId(String argRefId) {
        refId = argRefId;
        // Invalidated so the new reference is picked up.
        invalidate();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void initialize(ApplicationDescriptor argAppDescriptor, WComponent argRootComponent) {
        // The referenced part is looked up by refId from the root at initialization and becomes
        // this component's child.
        WComponent referedComponent = argRootComponent.findComponent(refId);
        addChild(referedComponent);
    }
}
