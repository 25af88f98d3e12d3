/*
 * Public abstract subclass of ParserCore that adds no members of its own.
 */
package text;

public abstract class ParserBase extends ParserCore {
}
