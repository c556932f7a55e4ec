/*
 * Declares no members, so all its behaviour comes from WComponent.
 */
package avk.webcomponents4;

public class WGroup extends avk.webcomponents4.WComponent
{
	
}
