/*
 * Declares an empty package-private class with no fields or methods.
 */
package avk.webcomponents4;

class WTree$1
{
}
