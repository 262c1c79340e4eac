/*
 * One row of the apps list (Ac) or the custom contacts list (Bu): the shown name, the key its
 * settings are stored under (the package, or the contact name), and whether lighting is on for it.
 */
package model;

public final class PackageEntry {
    public final String name;
    public final String packageName;
    public boolean enabled;

    public PackageEntry(String name, String packageName, boolean enabled) {
        this.name = name;
        this.packageName = packageName;
        this.enabled = enabled;
    }
}
