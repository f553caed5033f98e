/*
 * Two link failure kinds; allValues builds a new array of both, in declaration order, on each
 * call.
 */
package unnamed;

public enum ConnectionError
{
    INITIALISATION_FAILED,

    CONNECTION_LOST;

    public static
    ConnectionError[]
    allValues ()
    {
        return
        new
        ConnectionError[]
        {
            INITIALISATION_FAILED ,

            CONNECTION_LOST
        } ;
    }
}
