/*
 * Keeps one byte record in a named MIDP record store. A caller writes values through output into
 * buffer and calls save, which overwrites record 1; if that fails, save opens the store with
 * creation allowed and adds the record. load reopens the store and exposes its first enumerated
 * record through input. Every record-store error is swallowed, so only load's return value reports
 * success.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class SaveStore {
    public RecordStore store;
    public ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    public DataOutputStream output = new DataOutputStream(this.buffer);
    public DataInputStream input = null;
    String storeName;

    public SaveStore(String name) {
        this.storeName = name;

        try {
            this.store = RecordStore.openRecordStore(this.storeName, false);
        } catch (Exception e) {
        }

    }

    public final void close() {
        try {
            this.store.closeRecordStore();
            this.store = null;
        } catch (Exception e) {
        }

    }

    public final void save() {
        try {
            try {
                byte[] bytes = this.buffer.toByteArray();
                // This fails when the constructor found no store, leaving store null, or when the
                // store has no record 1.
                this.store.setRecord(1, bytes, 0, bytes.length);
            } catch (Exception e) {
                // No record yet: create the store and add it
                try {
                    byte[] bytes = this.buffer.toByteArray();
                    this.store = RecordStore.openRecordStore(this.storeName, true);
                    this.store.addRecord(bytes, 0, bytes.length);
                } catch (Exception e1) {
                }
            }
        } finally {
            try {
                this.output.close();
                this.buffer.close();
            } catch (Exception e) {
            }

        }

    }

    public final boolean load() {
        boolean success = false;
        this.input = null;

        // The open store is closed first; if none is open, the error is caught.
        this.close();
        try {
            this.store = RecordStore.openRecordStore(this.storeName, false);
            RecordEnumeration recordEnum = this.store.enumerateRecords(null, null, false);
            // Only the first record returned by the enumeration is read.
            byte[] record = recordEnum.nextRecord();
            recordEnum.destroy();
            ByteArrayInputStream bais = new ByteArrayInputStream(record);
            this.input = new DataInputStream(bais);
            success = true;
        } catch (Exception e) {
        }
        return success;
    }

}
