package com.bratavo.me.database.sync.gcm.message;

/**
 * Base-message für GCMSync: a local or pushed change posted on the bus.
 */
public abstract class SyncMessage {
}
