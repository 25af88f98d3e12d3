/*
 * Stores, as given, the ordered lines that each language chain maps to parser IDs, URL templates
 * or "!" messages.
 */
package com.quanerex.definitions;

public class DefinitionServersConfiguration {
	public static final String CONF_URL_PREFIX = "https://config.example/wordgame/def_servers_";
	
	public String[] _orderedArrayOfServerIdOrURL ;
	
	public DefinitionServersConfiguration(String[] lines){
		_orderedArrayOfServerIdOrURL = lines;
	}
	
}
