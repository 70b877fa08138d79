-- Stand-in of the host platform (see the README): its seed data
insert into ld_group (ld_id, ld_tenantid, ld_deleted, ld_name) values (1, 1, 0, 'admin'), (2, 1, 0, 'users')
insert into ld_user (ld_id, ld_tenantid, ld_deleted, ld_username, ld_fullname, ld_email, ld_language) values (1, 1, 0, 'admin', 'Administrator', 'admin@example.com', 'en'), (2, 1, 0, 'john', 'John Doe', 'john@example.com', 'en')
insert into ld_usergroup (ld_userid, ld_groupid) values (1, 1), (2, 2)
insert into ld_folder (ld_id, ld_tenantid, ld_deleted, ld_name, ld_parentid, ld_readers) values (1, 1, 0, '/', 1, 'admin,users'), (2, 1, 0, 'Default', 1, 'admin,users'), (3, 1, 0, 'Public', 2, 'users'), (4, 1, 0, 'Private', 2, 'admin')
insert into ld_document (ld_id, ld_tenantid, ld_deleted, ld_filename, ld_type, ld_published, ld_folder_id) values (1, 1, 0, 'report.pdf', 'pdf', 1, 3), (2, 1, 0, 'budget.xls', 'xls', 1, 4)
insert into ld_messagetemplate (ld_id, ld_tenantid, ld_deleted, ld_name, ld_language, ld_subject, ld_body) values (1, 1, 0, 'audit', 'en', 'Audit notification', '${event}')
