/*
 * Wraps one named MIDP record store. openStore opens it, optionally creating it, and keeps the
 * handle. writeRecord appends a string as a new record, readAll returns the records as strings,
 * and closeStore closes the handle. The instance methods act on the handle, so openStore must have
 * succeeded before them. exists and deleteStore work by name without an instance. Failures are
 * printed to standard error instead of being thrown.
 */
import javax.microedition.rms.RecordStore;

/**
 * Desc: Helper to store or delete data in the device memory
 *
 */
public final class RecordStoreHelper {

    private RecordStore store = null;
    String name = "rms_test";
    String[] records = null;

    public RecordStoreHelper(String name) {
        this.name = name;
    }

    /**
     * Opens without creating, so any failure counts as absent. A store that is found is closed
     * again before returning true.
     */
    public static boolean exists(String name) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(name, false);
        } catch (Exception e) {
        }
        if (rs == null) {
            return false;
        } else {
            try {
                rs.closeRecordStore();
            } catch (Exception e) {
            }
            return true;
        }
    }

    public final RecordStore openStore(boolean canCreate) {
        try {
            this.store = RecordStore.openRecordStore(this.name, canCreate);
        } catch (Exception e) {
            logError(e.toString());
        }
        // On failure the handle from an earlier call, or null, is returned unchanged.
        return this.store;
    }

    public final void closeStore() {
        try {
            this.store.closeRecordStore();
        } catch (Exception e) {
            logError(e.toString());
        }
    }

    public static void deleteStore(String storeName) {
        if (RecordStore.listRecordStores() != null) {
            try {
                RecordStore.deleteRecordStore(storeName);
            } catch (Exception e) {
            }
        }
    }

    public final void writeRecord(String data) {
        // The string is encoded with the platform default charset, and readAll decodes with the
        // same default.
        byte[] rec = data.getBytes();
        try {
            store.addRecord(rec, 0, rec.length);
        } catch (Exception e) {
            logError(e.toString());
        }
    }

    public final String[] readAll() {
        try {
            // All records are read into one 250-byte buffer. A longer record makes getRecord
            // throw, and readAll then returns null. Record ids are taken to run from 1 to
            // numRecords.
            byte[] recData = new byte[250];
            int numRecords = store.getNumRecords();
            records = new String[numRecords];
            int len;
            for (int t = 0; t < numRecords; t++) {
                len = store.getRecord(t + 1, recData, 0);
                records[t] = new String(recData, 0, len);
            }
        } catch (Exception e) {
            logError(e.toString());
            return null;
        }
        return records;
    }

    private static void logError(String msg) {
        System.err.println("Msg: " + msg);
    }
}
