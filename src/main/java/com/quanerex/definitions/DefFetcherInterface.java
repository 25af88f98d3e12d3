package com.quanerex.definitions;

import java.io.IOException;

/**
 * It generates a definition for the given word. 
 *
 */
public interface DefFetcherInterface {
	
	/**
	 * 
	 * @param input is the word to find the definition for.
	 * @return the definition array : String[0] is the exact word, String[1] is the definition
	 * @throws IOException
	 * @throws Exception 
	 */
	String[] getDefinition(String input) throws IOException, Exception ;
	
}
