/*
 * Looks up subscriptions through HQL conditions on the entity alias _entity, and every query
 * leaves out rows whose deleted flag is set. Events are matched as whole codes: the requested code
 * is wrapped in commas before the stored list is searched.
 */
package com.belrorel.audit;

import com.belrorel.core.HibernatePersistentObjectDAO;

import java.util.List;

public class HibernateSubscriptionDAO extends HibernatePersistentObjectDAO<Subscription> implements SubscriptionDAO {

	public HibernateSubscriptionDAO() {
		super(Subscription.class);
	}

	@Override
	public Subscription findByAK(long userId, long objectId, String type) {
		List<Subscription> subscriptions = findByWhere(
				"_entity.deleted = 0 and _entity.userId = ?1 and _entity.objectId = ?2 and _entity.type = ?3", 1, userId,
				objectId, type);
		return subscriptions.isEmpty() ? null : subscriptions.get(0);
	}

	@Override
	public List<Subscription> findByUserId(long userId) {
		return findByWhere("_entity.deleted = 0 and _entity.userId = ?1 order by _entity.id", null, userId);
	}

	@Override
	public List<Subscription> findByObjectIdAndType(long objectId, String type, String event, Integer option) {
		String where = "_entity.deleted = 0 and _entity.objectId = ?1 and _entity.type = ?2"
				+ " and (_entity.events is null or locate(?3, _entity.events, 1) > 0)";
		if (option == null)
			return findByWhere(where, null, objectId, type, "," + event + ",");
		return findByWhere(where + " and _entity.folderOption = ?4", null, objectId, type, "," + event + ",", option);
	}
}
