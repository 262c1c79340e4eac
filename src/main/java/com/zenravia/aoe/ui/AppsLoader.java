/*
 * Background load of Ac's list: the installed apps that are not system apps (as SaCat ranks
 * them), whose name or package contains the search query, ordered by "_priority" with the
 * enabled ones ("enabledApps_string") first.
 */
package com.zenravia.aoe.ui;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;

import app.init.SettingsManager;
import model.PackageEntry;
import notify.PriorityComparator;

public final class AppsLoader extends AsyncTaskLoader<ArrayList> {
    /**
     * Lowercased once in the default locale, so each app's lowercased name and package can be
     * matched against it. A null query becomes "", which every name contains, so all non-system
     * apps are listed.
     */
    public final String query;
    /**
     * The last delivered list, kept so a restarted loader can hand it back without scanning the
     * packages again.
     */
    public ArrayList result;

    public AppsLoader(Context context, String query) {
        super(context);
        this.query = query == null ? "" : query.toLowerCase(Locale.getDefault());
    }

    @Override
    public ArrayList loadInBackground() {
        SettingsManager settings = SettingsManager.getInstance(getContext());
        // A comma-separated package list. split drops the trailing empty piece, so the default
        // becomes a set with one placeholder entry.
        HashSet<String> enabled = new HashSet<>(Arrays.asList(settings.getString("enabledApps_string", "dumy09,").split(",")));
        PackageManager pm = getContext().getPackageManager();
        ArrayList<PackageEntry> apps = new ArrayList<>();
        for (ApplicationInfo appInfo : pm.getInstalledApplications(PackageManager.GET_META_DATA)) {
            // Apps flagged FLAG_SYSTEM are skipped.
            if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }
            String name = pm.getApplicationLabel(appInfo).toString();
            // An app is skipped only when neither its label nor its package contains the query.
            // For example, the query "mail" keeps an app whose package contains "mail" even if its
            // label does not.
            if (!name.toLowerCase(Locale.getDefault()).contains(query) && !appInfo.packageName.toLowerCase(Locale.getDefault()).contains(query)) {
                continue;
            }
            apps.add(new PackageEntry(name, appInfo.packageName, enabled.contains(appInfo.packageName)));
        }
        // Collections.sort is stable, so the second sort (enabled first) keeps the priority order
        // within the enabled group and within the rest. Swapping these two sorts would make
        // priority the main order.
        Collections.sort(apps, new PriorityComparator(1, settings));
        Collections.sort(apps, new PriorityComparator(2, enabled));
        return apps;
    }

    @Override
    public void deliverResult(ArrayList data) {
        // The list is cached before it is passed on, so onStartLoading can replay it.
        result = data;
        super.deliverResult(data);
    }

    @Override
    protected void onStartLoading() {
        // query is final, so the cached list always matches it; a different query needs a new
        // loader.
        if (result != null) {
            deliverResult(result);
        } else {
            forceLoad();
        }
    }
}
