package io.wellanor.modulo.realm;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;

/**
 * A migration class that will be responsible for taking care of the
 * local cache schema.
 */
public class MessageDataMigration implements RealmMigration {

	/**
	 * Performs the migration of the {@link MessageData} Realm objects'
	 * schema. No migration steps are performed, so this method simply
	 * returns.
	 *
	 * @param realm The {@link DynamicRealm} instance to use in performing the
	 *              migration.
	 * @param oldVersion The version of the local {@link MessageData} schema.
	 * @param newVersion The new version of the {@link MessageData} schema.
	 */
	@Override
	public void migrate(final DynamicRealm realm, final long oldVersion, final long newVersion) {

	}
}
