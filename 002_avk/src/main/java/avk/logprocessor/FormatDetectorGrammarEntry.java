/*
 * Declares an empty public class with no fields or methods.
 */
package avk.logprocessor;

public class FormatDetectorGrammarEntry {
}
