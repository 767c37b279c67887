package unnamed;

/**
 * Class id 99. The game asks nothing of it beyond what every actor does.
 */
public class SpecialActor extends Actor {
}
