// Stand-in of the host platform: see the README.
package com.belrorel.core;

/**
 * The DAO of a persistent entity.
 */
public interface PersistentObjectDAO<T extends PersistentObject> {

	public T findById(long id) throws PersistenceException;

	/**
	 * Inserts a new entity, giving it its identifier, or updates an existing one.
	 */
	public void store(T entity) throws PersistenceException;

	/**
	 * Marks the entity deleted.
	 */
	public void delete(long id) throws PersistenceException;

	/**
	 * Loads the lazy parts of the entity.
	 */
	public void initialize(T entity);
}
