package app.definitions;

/**
 * Interface to abstract definition fetching classes.
 */
public interface DefinitionSource
{
	/**
	 * Returns {base word, definition} for the given word.
	 */
	public String[] search(String word);

    /**
     * Number of configured sources.
     */
    public int size();
}
