package tep.android.unity.models;

// This is the base interface for our entity types
public interface IEntity {
}
