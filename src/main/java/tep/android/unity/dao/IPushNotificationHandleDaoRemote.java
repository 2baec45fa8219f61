package tep.android.unity.dao;

import tep.android.unity.models.PushNotificationHandle;

/**
 * Remote access to PushNotificationHandle records through the generic operations only.
 */
public interface IPushNotificationHandleDaoRemote extends IEntityDaoRemote<PushNotificationHandle>{}
