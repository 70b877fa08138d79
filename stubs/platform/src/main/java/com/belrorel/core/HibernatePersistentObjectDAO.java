// Stand-in of the host platform: see the README.
package com.belrorel.core;

import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.query.Query;

/**
 * A DAO on Hibernate: each operation runs in a session and transaction of its own.
 */
public abstract class HibernatePersistentObjectDAO<T extends PersistentObject> implements PersistentObjectDAO<T> {

	protected final Class<T> entityClass;

	protected SessionFactory sessionFactory;

	protected HibernatePersistentObjectDAO(Class<T> entityClass) {
		this.entityClass = entityClass;
	}

	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}

	protected <R> R work(Function<Session, R> work) {
		try (Session session = sessionFactory.openSession()) {
			Transaction transaction = session.beginTransaction();
			R result = work.apply(session);
			transaction.commit();
			return result;
		}
	}

	/**
	 * Like work, with the failure as a PersistenceException.
	 */
	protected <R> R persistence(Function<Session, R> work) throws PersistenceException {
		try {
			return work(work);
		} catch (RuntimeException e) {
			throw new PersistenceException(e);
		}
	}

	/**
	 * The entities that meet an HQL condition on the alias _entity, with positional parameters
	 * ?1, ?2... (collections for "in" lists), at most max of them when max is not null.
	 */
	protected List<T> findByWhere(String where, Integer max, Object... values) {
		return work(session -> {
			Query<T> query = session.createQuery("from " + entityClass.getName() + " _entity where " + where,
					entityClass);
			for (int i = 0; i < values.length; i++)
				if (values[i] instanceof Collection)
					query.setParameterList(i + 1, (Collection<?>) values[i]);
				else
					query.setParameter(i + 1, values[i]);
			if (max != null)
				query.setMaxResults(max);
			return query.list();
		});
	}

	@Override
	public T findById(long id) throws PersistenceException {
		return persistence(session -> session.get(entityClass, id));
	}

	@Override
	public void store(T entity) throws PersistenceException {
		persistence(session -> {
			session.saveOrUpdate(entity);
			return null;
		});
	}

	@Override
	public void delete(long id) throws PersistenceException {
		T entity = findById(id);
		if (entity != null) {
			entity.setDeleted(1);
			store(entity);
		}
	}

	/**
	 * Nothing to load: the associations of the platform's entities are eager.
	 */
	@Override
	public void initialize(T entity) {
	}

	/**
	 * Runs a SQL query that gives one number.
	 */
	public long queryForLong(String sql) throws PersistenceException {
		return persistence(session -> ((Number) session.createNativeQuery(sql).uniqueResult()).longValue());
	}
}
