-- Marks deleted the subscriptions whose user, document or folder is gone or deleted
update ld_subscription set ld_deleted = 1 where ld_deleted = 0 and ld_userid not in (select ld_id from ld_user where ld_deleted = 0);
update ld_subscription set ld_deleted = 1 where ld_deleted = 0 and ld_type = 'document' and ld_objectid not in (select ld_id from ld_document where ld_deleted = 0);
update ld_subscription set ld_deleted = 1 where ld_deleted = 0 and ld_type = 'folder' and ld_objectid not in (select ld_id from ld_folder where ld_deleted = 0);
