/*
 * Stand-in for the camera library's operation-cancelled exception (not served).
 */
package J1;

public class b_2 extends Exception {

    public b_2(String message) {
        super(message);
    }
}
