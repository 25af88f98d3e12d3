/*
 * Enumerates naming styles, from no policy to identity and casing conventions.
 */
package naming;

public enum NamingPolicy {
    NO_POLICY, IDENTITY, CAMEL_CASE, PASCAL_CASE, LOWER_CASE_WITH_UNDERSCORES
}
