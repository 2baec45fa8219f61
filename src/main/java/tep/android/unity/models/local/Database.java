/*
 * Declares an entity type that implements IEntity but adds no fields or methods.
 */
package tep.android.unity.models.local;

import tep.android.unity.models.IEntity;

public class Database implements IEntity {
}
