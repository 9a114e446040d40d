/*
 * Euclidean distance between two points; hypot avoids overflow in the squares.
 */
package unnamed;

public final class Geometry {
    public static double distance(double x1, double y1, double x2, double y2) {
        return Math.hypot(x2 - x1, y2 - y1);
    }
}
