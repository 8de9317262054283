/*
 * Encrypts or decrypts a byte array given at construction, 16 bytes at a time with AesCipher,
 * using a key built from record 1 of a fixed record store. loadDecrypted and buildPayload both
 * read that record, build the key with initKey, and return null if either step fails. After that,
 * transform runs in the chosen direction. The store handle and key are fields set as these steps
 * run, so readRecord comes before initKey and initKey before transform.
 */
import javax.microedition.rms.RecordStore;

public final class SecureRecordStore {

    private byte[] init0;
    private RecordStore store;
    private Object key;
    private byte[] input;
    /**
     * At 1, each step prints its data and any exceptions to standard output. At 0 nothing is
     * printed.
     */
    private int debug = 0;

    public SecureRecordStore(byte[] data) {
        this.input = data;
    }

    public final byte[] loadDecrypted() {
        //read init key
        // Record 1 of the "pago" store holds the material the key is built from.
        this.init0 = readRecord(1);
        if (this.init0 == null) {
            return null;
        }

        //generates the key base on the init0
        if (!initKey(this.init0)) {
            return null;
        }

        //decrypt the input data
        return transform(this.input, 'd');
    }

    /**
     * The encrypting twin of loadDecrypted: the same key from record 1, and null without it.
     */
    public final byte[] buildPayload() {
        this.init0 = readRecord(1);
        if (this.init0 == null || !initKey(this.init0)) {
            return null;
        }
        return transform(this.input, 'e');
    }

    /**
     * descripcion: use initKey
     * @param source
     * @param accion: e -> encrypt, d -> decrypt
     * @return
     */
    private byte[] transform(byte[] source, char accion) {
        byte[] dest = null;
        String mensaje = null;
        if (debug == 1) {
            if (accion=='e') {
                mensaje = "cadena original antes encriptar/: ";
            } else {
                mensaje = "cadena original antes desencriptar/: ";
            }
            System.out.println(mensaje + new String(source));
        }
        int len = source.length;
        byte[] textBlock = new byte[16];
        // The length splits into whole 16-byte blocks and a remainder. For example, 35 bytes give
        // 2 blocks and rest 3, so dest is 48 bytes.
        int rest = len % 16;
        int numBlock = len / 16;

        byte[] tmp;
        int x = 0;

        if (rest > 0) {
            //numero de bloques entero
            len = (numBlock + 1) * 16;
        }
        dest = new byte[len];

        try {
            // Each whole block is passed at its offset in source, and its 16 result bytes are
            // copied to the same offset in dest.
            for (int i = 0; i < numBlock; i++) {
                if (accion=='e') {
                    tmp = AesCipher.encrypt(source, i * 16, this.key);
                } else {
                    tmp = AesCipher.decrypt(source, i * 16, this.key);
                }
                System.arraycopy(tmp, 0, dest, i * 16, 16);
                if (debug == 1) {
                    System.out.println("dest: " + new String(dest));
                }
            }
            if (rest > 0) {
                // A short last block is filled with spaces (byte 32) up to 16 before the cipher
                // runs. The result is therefore always a multiple of 16 long, and the padding is
                // not removed.
                for (int i = 0; i < 16; i++) {
                    textBlock[i] = (byte) 32;
                }
                for (int i = 0; i < rest; i++) {
                    textBlock[i] = source[numBlock * 16 + i];
                }

                if (accion=='e') {
                    tmp = AesCipher.encrypt(textBlock, 0, this.key);
                } else {
                    tmp = AesCipher.decrypt(textBlock, 0, this.key);
                }

                System.arraycopy(tmp, 0, dest, numBlock * 16, 16);
                if (debug == 1) {
                    System.out.println("dest: " + new String(dest));
                }
            }
            if (debug == 1) {
                System.out.println("longitud dest: " + dest.length);
            }
        } catch (Exception e) {
            if (debug == 1) {
                System.out.println("Exception: " + e);
            }
        }
        return dest;
    }

    private byte[] readRecord(int reg) {
        byte[] data = null;
        RecordStore r = null;

        try {
            // recordExists opens and closes the store on its own, so it runs first: the host
            // closes a store at its first close, however often it was opened.
            boolean exists = this.recordExists(reg);
            // The store is opened with create set, so a missing store is made empty. With zero
            // records, data stays null.
            this.store = RecordStore.openRecordStore("pago", true);
            int numRegistros = this.store.getNumRecords();
            if (debug == 1) {
                System.out.println("Número registros: " + numRegistros);
            }
            if (numRegistros > 0) {
                // getRecord runs only when recordExists succeeded for this id.
                if (exists) {
                    data = this.store.getRecord(reg);
                    if (data != null) {
                        String tmp = new String(data);
                        if (debug == 1) {
                            System.out.println("record " + reg + ": " + tmp);
                        }
                    }
                }
            }
            this.store.closeRecordStore();
        } catch (Exception ex) {
            if (debug == 1) {
                System.out.println("Exception - leerRegistro - id: " + reg + ", " + ex);
            }
        }
        return data;
    }

    /**
     * Existence is tested by fetching the record: success returns true and any exception returns
     * false. The store is closed on both paths.
     */
    private boolean recordExists(int id) {
        try {
            this.store = RecordStore.openRecordStore("pago", true);
            this.store.getRecord(id);
            this.store.closeRecordStore();
            return true;
        } catch (Exception ex) {
            try {
                this.store.closeRecordStore();
            } catch (Exception ex1) {
                if (debug == 1) {
                    System.out.println("Exception - closeRecordStore - id: " + id + ", " + ex1);
                }
            }
            if (debug == 1) {
                System.out.println("Exception - existeRegistro - id: " + id + ", " + ex);
            }
            return false;
        }
    }

    private boolean initKey(byte[] decodeInit0) {
        try {
            // Any exception from createKey becomes false, so callers return null instead of
            // running transform.
            this.key = AesCipher.createKey(decodeInit0);
        } catch (Exception e) {
            if (debug == 1) {
                System.out.println("Exception: " + e);
            }
            return false;
        }
        return true;
    }
}
