/*
 * Stand-in for the Amazon Mobile Associates SDK (com.amazon.device.associates, not served by any
 * public repository): its entry point. initialize keeps the configuration; the services it hands
 * out reach no Amazon server, so nothing is ever bought through them.
 */
package com.amazon.device.associates;

import android.content.Context;

public final class AssociatesAPI {

    /** The app's Associates application key and the context it runs in. */
    public static final class Config {
        final String applicationKey;
        final Context context;

        public Config(String applicationKey, Context context) {
            this.applicationKey = applicationKey;
            this.context = context;
        }
    }

    private static Config config;
    private static ShoppingService shoppingService;
    private static LinkService linkService;

    private AssociatesAPI() {
    }

    public static synchronized void initialize(Config newConfig) {
        config = newConfig;
        shoppingService = new ShoppingService();
        linkService = new LinkService();
    }

    public static synchronized ShoppingService getShoppingService() throws NotInitializedException {
        if (config == null) throw new NotInitializedException();
        return shoppingService;
    }

    public static synchronized LinkService getLinkService() throws NotInitializedException {
        if (config == null) throw new NotInitializedException();
        return linkService;
    }
}
