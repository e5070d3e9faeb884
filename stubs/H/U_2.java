/*
 * Stand-in for the camera library's image analyzer state (not served): o0 attached, Y output
 * rotation on, V the rotation in degrees.
 */
package H;

public class U_2 {

    public boolean o0;
    public boolean Y;
    public int V;
}
