package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Saves settings (store "THRUS") and progress (store "THRUR") in RMS. Each write deletes the store
 * and creates it again, so each store holds a single record.
 */
public final class SaveStore {

    private static byte[] buffer;
    private static RecordStore store = null;

    /**
     * Reads four bytes as a big-endian int; the & 255 stops sign extension. For example, the bytes
     * 00 00 01 02 give 258.
     */
    private static int readInt(byte[] recBuffer, int offset) {
        return (((char) recBuffer[offset] & 255) << 24) + (((char) recBuffer[offset + 1] & 255) << 16) + (((char) recBuffer[offset + 2] & 255) << 8) + ((char) recBuffer[offset + 3] & 255);
    }

    /**
     * Opening with create set to true first means the delete can run whether or not the store
     * existed. Record store errors still count as success; any other exception returns false, and
     * writeRecord then skips the write.
     */
    private static boolean deleteStore(String storeName) {
        store = null;
        try {
            store = RecordStore.openRecordStore(storeName, true);
            if (store != null) {
                store.closeRecordStore();
                RecordStore.deleteRecordStore(storeName);
                store = null;
            }
            return true;
        } catch (RecordStoreException recEx) {
            return true;
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Returns the last record. An empty or unreadable store is deleted, and null is returned.
     */
    private static byte[] readRecord(String storeName) {
        byte[] recBuffer = null;
        store = null;
        try {
            store = RecordStore.openRecordStore(storeName, false);
            int numRecords = store.getNumRecords();
            if (numRecords == 0) {
                store.closeRecordStore();
                deleteStore(storeName);
                return null;
            } else {
                for (int j = 0; j < numRecords; j++) {
                    recBuffer = store.getRecord(j + 1);
                }
            }
            store.closeRecordStore();
            return recBuffer;
        } catch (Exception ex) {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception closeEx) {
            }
            deleteStore(storeName);
            return null;
        }
    }

    private static void writeRecord(String storeName, int length) {
        if (deleteStore(storeName)) {
            store = null;
            try {
                store = RecordStore.openRecordStore(storeName, true);
                // If there is not enough space, the write is skipped without any error.
                if (length <= store.getSizeAvailable()) {
                    store.addRecord(buffer, 0, length);
                }
                store.closeRecordStore();
            } catch (Exception ex) {
                deleteStore(storeName);
            }
        }
    }

    public static void loadState(int type) {
        byte[] recBuffer;
        if (type == 1) {
            recBuffer = readRecord("THRUS");
            if (recBuffer == null) {
                GameResources.soundOn = false;
                GameResources.languageIndex = -1;
            } else {
                GameResources.soundOn = recBuffer[0] == 1;
                GameResources.languageIndex = recBuffer[1];
            }
        } else if (type == 2) {
            recBuffer = readRecord("THRUR");
            // With no saved progress, only level 1 is unlocked. Since the check is loop < 0, no
            // times are read from the null buffer.
            Grid.unlockedLevels = recBuffer != null ? recBuffer[0] : 1;
            GameCanvas.bestTimes = new long[9];
            for (int loop = 0; loop < GameCanvas.bestTimes.length; loop++) {
                if (loop < Grid.unlockedLevels - 1) {
                    // Each best time takes 8 bytes starting at 1 + 8*level, with the high int
                    // first.
                    GameCanvas.bestTimes[loop] = ((long) readInt(recBuffer, 1 + (loop << 3)) << 32) | (long) readInt(recBuffer, 1 + (loop << 3) + 4);
                } else {
                    GameCanvas.bestTimes[loop] = 0;
                }
            }
        }
    }

    public static void saveState(int type) {
        if (type == 1) {
            buffer = new byte[8];
            try {
                buffer[0] = (byte) (GameResources.soundOn ? 1 : 0);
                buffer[1] = GameResources.languageIndex;
                writeRecord("THRUS", 2);
            } catch (Exception ex) {
            }
            buffer = null;
        } else if (type == 2) {
            int longBytes = 8;
            // 1 byte for the unlocked count plus 9 slots of 8 bytes gives 73.
            buffer = new byte[73];
            buffer[0] = (byte) Grid.unlockedLevels;
            if (Grid.unlockedLevels > 1) {
                // Only times for levels below unlockedLevels - 1 are written; the remaining slots
                // stay zero.
                for (int loop = 0; loop < GameCanvas.bestTimes.length - 1; loop++) {
                    if (loop < Grid.unlockedLevels - 1) {
                        for (int shift = 0; shift < longBytes; shift++) {
                            // Writes the long high byte first, which matches how loadState reads
                            // it back.
                            buffer[1 + (loop << 3) + shift] = (byte) (0x00FF & (GameCanvas.bestTimes[loop] >> 56 - (shift << 3)));
                        }
                    } else {
                        break;
                    }
                }
            }
            try {
                writeRecord("THRUR", buffer.length);
            } catch (Exception ex) {
            }
            buffer = null;
        }
    }
}
