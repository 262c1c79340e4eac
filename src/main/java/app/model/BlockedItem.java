/*
 * One blocked contact name of Bl's list ("blockedUsers_string"), shown by SimpleAdapter.
 */
package app.model;

public final class BlockedItem {
    public String name;
}
