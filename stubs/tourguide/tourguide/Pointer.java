// Stand-in for TourGuide (worker8/TourGuide, not served): the pointer; the app passes none, so it carries nothing.
package tourguide.tourguide;

public class Pointer {
}
