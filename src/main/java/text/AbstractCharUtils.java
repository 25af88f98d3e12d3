/*
 * Public abstract subclass exposing CharUtils' static helpers; it adds no members.
 */
package text;

public abstract class AbstractCharUtils extends CharUtils {

}
