/*
 * Stand-in for the Amazon Mobile Associates SDK: thrown when a service is asked for before
 * AssociatesAPI.initialize.
 */
package com.amazon.device.associates;

public class NotInitializedException extends Exception {
    public NotInitializedException() {
        super("AssociatesAPI.initialize has not been called");
    }
}
