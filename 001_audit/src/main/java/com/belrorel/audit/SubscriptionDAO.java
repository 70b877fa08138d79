package com.belrorel.audit;

import com.belrorel.core.PersistentObjectDAO;

import java.util.List;

/**
 * The DAO of the subscriptions; deleted subscriptions are never found.
 */
public interface SubscriptionDAO extends PersistentObjectDAO<Subscription> {

	/**
	 * The subscription of the user to the object of the type, or null.
	 */
	public Subscription findByAK(long userId, long objectId, String type);

	/**
	 * Ordered by id, so the list keeps the order the subscriptions were stored in.
	 */
	public List<Subscription> findByUserId(long userId);

	/**
	 * The subscriptions to the object of the type that take the event (those with no events take
	 * all) and, when option is not null, have that folder option.
	 */
	public List<Subscription> findByObjectIdAndType(long objectId, String type, String event, Integer option);
}
