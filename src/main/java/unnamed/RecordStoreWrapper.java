package unnamed;

import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class RecordStoreWrapper {
	private Hashtable entriesById = new Hashtable();
	private Hashtable idsByKey = new Hashtable();
	private String storeName = "";
	private int readCount = 0;
	private int writeCount = 0;
	
	public RecordStoreWrapper(String name) {
		this.storeName = name;
		this.loadRecords();
	}
	
	public final void deleteStore() {
		try {
			RecordStore.deleteRecordStore(this.storeName);
		} catch (Exception exn) {}
		// The deleted records are gone from the caches too.
		this.entriesById.clear();
		this.idsByKey.clear();
	}
	
	/**
	 * Rebuilds both caches from the store; any read failure becomes a RuntimeException.
	 */
	private void loadRecords() {
		this.entriesById.clear();
		this.idsByKey.clear();
		
		RecordStore recordStore = null;
		try {
			// Passing true creates the store if it does not exist yet.
			recordStore = RecordStore.openRecordStore(this.storeName, true);
			
			// Enumerate all the records in the store
			RecordEnumeration recordEnum = null;
			recordEnum = recordStore.enumerateRecords(null, null, false);
			
			while (recordEnum.hasNextElement()) {
				final int nextId = recordEnum.nextRecordId();
				final String id = nextId + "";
				final byte[] data = recordStore.getRecord(nextId);
				final String key = RecordStoreWrapper.readKey(data);
				final String value = RecordStoreWrapper.readValue(data);
				this.entriesById.put(id, new String[] {key, value});
				// A key stored in more than one record maps to the last enumerated id.
				this.idsByKey.put(key, id);
			}

		} catch (Exception exn) {
			throw new RuntimeException("Unable to read records from RecordStore : " +
					exn.getMessage()
				);
		} finally {
			if (recordStore != null) {
				try {
					recordStore.closeRecordStore();
				} catch (Exception exn) {}
			}
		}
	}
	
	/**
	 * The key is the bytes before the first zero byte, each byte read back as the char 0-255 that
	 * put wrote.
	 */
	private static String readKey(byte[] data) {
		String key = "";
		for (int i = 0; i < data.length; i++) {
			byte b = data[i];
			if (b == 0) {
				break;
			} else {
				key += ((char) (b & 0xFF));
			}
		}
		return key;
	}
	
	/**
	 * Assumes a zero separator exists; a record without one runs past the array end.
	 */
	private static String readValue(byte[] data) {
		String value = "";
		int i = 0;
		while (true) {
			byte b = data[i++];
			if (b == 0) {
				break;
			}
		}
		while (i < data.length) {
			byte b = data[i];
			value += ((char) (b & 0xFF));
			i++;
		}
		return value;
	}
	
	public final String getValue(String key) {
		this.readCount++;
		final String id = idForKey(key);
		if (id != null) {
			final String[] entry = (String[]) this.entriesById.get(id);
			return entry[1];
		} else {
			return null;
		}
	}
	
	private String idForKey(String key) {
		if (this.idsByKey.containsKey(key)) {
			return (String) this.idsByKey.get(key);
		} else {
			return null;
		}
	}
	
	/**
	 * Records are stored as key bytes, a zero byte, then value bytes; only the low byte of each
	 * char is kept.
	 */
	public final void put(String key, String value) {
		this.writeCount++;
		String id = this.idForKey(key);
		
		// serialise the new key/value pair into a byte array
		final int dataLength = key.length() + 1 + value.length();
		final byte[] data = new byte[dataLength];
		int offset = 0;
		
		for (int i = 0 ; i < key.length() ; i++)
		{
			data[offset++] = (byte) key.charAt(i);
		}
		data[offset++] = 0 ;
		for (int i = 0 ; i < value.length() ; i++)
		{
			data[offset++] = (byte) value.charAt(i);
		}
		
		// save the new entry into the record store
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore(this.storeName, true);
			// An existing key overwrites its record in place; a new key appends a record and keeps
			// its id.
			if (id != null) {
				final int recordId = Integer.parseInt(id);
				recordStore.setRecord(recordId, data, 0, data.length);
			} else {
				final int recordId = recordStore.addRecord(data, 0, data.length);
				id = recordId + "";
			}
		} catch (Exception exn) {
			// Nothing was saved, so the caches keep what the store holds.
			id = null;
		} finally {
			if (recordStore != null) {
				try {
					recordStore.closeRecordStore();
				} catch (Exception exn) {}
			}
		}
		
		// The caches are updated only when an id is known, so a failed write leaves them
		// unchanged.
		if (id != null && id.length() > 0) {
			this.entriesById.put(id, new String[] {key, value});
			this.idsByKey.put(key, id);
		}
	}
}
