/*
 * Declares a class with no fields, methods or explicit constructor.
 */
package tep.android.unity.models.roadmap;

public class RoadmapManager {
}
