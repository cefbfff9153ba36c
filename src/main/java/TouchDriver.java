/**
 * The driver for touch phones (MathUtils.isSupported). The offer is answered with the soft keys
 * as on KeyDriver: Display passes no pointer events on to the game.
 */
public class TouchDriver extends KeyDriver {
}
