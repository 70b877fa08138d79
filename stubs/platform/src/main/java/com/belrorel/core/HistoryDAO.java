// Stand-in of the host platform: see the README.
package com.belrorel.core;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * The DAO of a kind of histories.
 */
public abstract class HistoryDAO<T extends History> extends HibernatePersistentObjectDAO<T> {

	protected HistoryDAO(Class<T> entityClass) {
		super(entityClass);
	}

	/**
	 * Removes the histories older than ttl days.
	 */
	public void cleanOldHistories(int ttl) {
		Date oldest = new Date(System.currentTimeMillis() - ttl * 86400000L);
		work(session -> session.createQuery("delete from " + entityClass.getName() + " where date < ?1")
				.setParameter(1, oldest).executeUpdate());
	}

	/**
	 * The histories not yet notified, oldest first, at most max when max is not null.
	 */
	public List<T> findNotNotified(Integer max) {
		return findByWhere("_entity.deleted = 0 and _entity.notified = 0 order by _entity.date", max);
	}

	/**
	 * The histories whose path is like the expression, not older than oldestDate (when given), with
	 * one of the events (when given), newest first, at most max when max is not null.
	 */
	public List<T> findByPath(String pathExpression, Date oldestDate, Collection<String> events, Integer max) {
		String where = "_entity.deleted = 0 and _entity.path like ?1 and _entity.date >= ?2";
		Date oldest = oldestDate != null ? oldestDate : new Date(0);
		if (events != null && !events.isEmpty())
			return findByWhere(where + " and _entity.event in (?3) order by _entity.date desc", max, pathExpression,
					oldest, events);
		return findByWhere(where + " order by _entity.date desc", max, pathExpression, oldest);
	}
}
