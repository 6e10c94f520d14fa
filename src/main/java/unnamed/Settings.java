package unnamed;

/**
 * Holds the level number shared across classes, starting at 1.
 */
public final class Settings {
    public static byte level = 1;
}
