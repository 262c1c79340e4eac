/*
 * Receives profile installation outcomes as an integer code with an optional payload, plus a
 * separate notice that the profile is compressed.
 */
package app.profile;

public interface InstallResultListener {
    public abstract void onResult(int code, Object result);

    public abstract void onProfileCompressed();
}
