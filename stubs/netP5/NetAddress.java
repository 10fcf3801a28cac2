// Stand-in for the netP5 library, which is not served here: the sketch only declares a field of it.
package netP5;

/**
 * No constructors, unlike netP5's.
 */
public class NetAddress {
}
