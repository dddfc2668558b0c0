package kd.bos.servicehelper;

import kd.bos.orm.InMemoryStore;

/**
 * Stand-in of the host platform's id generator.
 */
public class DBServiceHelper {

    public static long genGlobalLongId() {
        // Ids count up from 100001 in this JVM, not from the platform's global id generator.
        return InMemoryStore.newId();
    }
}
