// Stand-in of the host platform: see the README.
package com.belrorel.core.communication;

import com.belrorel.core.HibernatePersistentObjectDAO;

import java.util.List;

public class MessageTemplateDAO extends HibernatePersistentObjectDAO<MessageTemplate> {

	public MessageTemplateDAO() {
		super(MessageTemplate.class);
	}

	/**
	 * The template of the name in the language for the tenant, or null.
	 */
	public MessageTemplate findByNameAndLanguage(String name, String language, long tenantId) {
		List<MessageTemplate> templates = findByWhere(
				"_entity.deleted = 0 and _entity.name = ?1 and _entity.language = ?2 and _entity.tenantId = ?3", 1,
				name, language, tenantId);
		return templates.isEmpty() ? null : templates.get(0);
	}
}
