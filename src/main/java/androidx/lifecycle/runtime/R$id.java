/*
 * Holds one static integer id constant, view_tree_lifecycle_owner, as a resource identifier.
 */
package androidx.lifecycle.runtime;

public final class R$id {
   public static final int view_tree_lifecycle_owner = 0x7f090335;
}
