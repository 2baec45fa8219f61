/*
 * Declares a class with no fields or methods, and RoadmapAdapter keeps a list typed by it.
 */
package tep.android.unity.models.roadmap;

public class Roadmap  {
}
