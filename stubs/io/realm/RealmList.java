// Stands in for Realm's RealmList: a plain list of model objects, copied deeply into the store.
package io.realm;

import java.util.ArrayList;

public class RealmList<E extends RealmObject> extends ArrayList<E> {
}
