/*
 * Stand-in for the camera library's tag bundle of a frame (not served).
 */
package N;

public class P0_2 {
}
