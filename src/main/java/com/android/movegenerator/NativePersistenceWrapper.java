/*
 * Declares get and put calls for boolean, int and String values under string keys; each get takes
 * a default.
 */
package com.android.movegenerator;

public interface NativePersistenceWrapper {


    boolean getBoolean(String key, boolean defValue);

    int getInt(String key, int defValue);

    String getString(String key, String defValue);

    void putBoolean(String key, boolean value);

    void putInt(String key, int value);

    void putString(String key, String value);


}
