/*
 * Declares a single three-argument callback; g keeps one as listener.
 */
package com.fyber.inneractive.sdk.click;

import com.fyber.inneractive.sdk.util.h1_2;

public interface f
{
	void a(b_2 gamesClients, h1_2 tracker, com.fyber.inneractive.sdk.util.g event);
}
