/*
 * Stand-in for the camera library's analysis listener (not served): b gets each analysis image.
 */
package H;

public interface L_2 {

    void b(C0_2 image);
}
