/*
 * Static argument checks that throw `IllegalArgumentException` with a descriptive message. Even
 * the state checks use this exception type.
 */
package precondition;

public abstract class Preconditions
{
    /**
     * Returns `object` unchanged when the condition holds, so the check can wrap an expression
     * inline.
     */
    public static Object requireStateValue( String message, Object object, boolean condition )
    {
        if( !condition )
        {
            throw new IllegalArgumentException( "state should be: " + message );
        }

        return object;
    }

    public static void requireState( String message, boolean condition )
    {
        if( !condition )
        {
            throw new IllegalArgumentException( "state should be: " + message );
        }
    }

    /**
     * A non-null argument is returned as is, for inline use in assignments.
     */
    public static Object requireNotNull( String parameterName, Object parameter )
    {
        if( parameter == null )
        {
            throw new IllegalArgumentException( parameterName + " can not be null" );
        }

        return parameter;
    }
}
