/*
 * Settings entity contract adding nothing to the generic CRUD and pull methods.
 */
package tep.android.unity.service;

import tep.android.unity.models.Settings;

public interface SettingsService extends EntityService<Settings> {

}
