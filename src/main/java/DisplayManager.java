/**
 * MainMenu's name for the game screen: every static is Display's.
 */
public class DisplayManager extends Display {
}
