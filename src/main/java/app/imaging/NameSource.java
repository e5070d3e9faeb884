/*
 * A registered name.
 */
package app.imaging;

/**
 * Holds one name; ResourceUtils.registerName hands one of these to its sink.
 */
public final class NameSource {

    public final String name;

    public NameSource(String name) {
        this.name = name;
    }
}
