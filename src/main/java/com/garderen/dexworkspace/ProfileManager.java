package com.garderen.dexworkspace;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class ProfileManager {
    private final SharedPreferences prefs;
    private final Gson gson;

    public ProfileManager(Context context) {
        this.prefs = context.getSharedPreferences("dex_workspace_profiles", Context.MODE_PRIVATE);
        this.gson = new Gson();
    }

    /**
     * Load semua profiles dari storage. Kalau belum ada atau gagal di-parse, hasilnya list kosong.
     */
    public List<WorkspaceProfile> loadProfiles() {
        String json = prefs.getString("profiles_list", null);
        if (json == null) {
            return new ArrayList<>();
        }
        // Gson needs this TypeToken subclass so the element type survives erasure. A raw List type
        // would give LinkedTreeMap elements instead of WorkspaceProfile.
        Type type = new WorkspaceProfileListType().getType();  // ← Pakai TypeToken helper
        List<WorkspaceProfile> list;
        try {
            list = gson.fromJson(json, type);
            // fromJson gives null for blank or "null" JSON. That case and any parse error both
            // yield an empty list, which the next add, update or delete then writes over storage.
            // Text that fails to parse is first kept under its own key, so that write loses none.
            if (list == null) {
                list = new ArrayList<>();
            }
        } catch (Exception e) {
            prefs.edit().putString("profiles_list_unreadable", json).apply();
            list = new ArrayList<>();
        }
        for (WorkspaceProfile p : list) {
            // Getter dipanggil untuk tiap profile; hasilnya tidak dipakai.
            p.getName();
            p.getIcon();
            p.getAppConfigs();
        }
        return list;
    }

    public void addProfile(WorkspaceProfile profile) {
        // Every change re-reads storage and rewrites the whole list. No id check is made, so
        // duplicate ids are possible.
        List<WorkspaceProfile> list = loadProfiles();
        list.add(profile);
        saveProfiles(list);
    }

    public void updateProfile(WorkspaceProfile profile) {
        List<WorkspaceProfile> list = loadProfiles();
        // Only the first matching id is replaced. If no id matches, nothing is saved.
        for (int i = 0; i < list.size(); i++) {
            if (Objects.equals(list.get(i).getId(), profile.getId())) {
                list.set(i, profile);
                saveProfiles(list);
                break;
            }
        }
    }

    public void deleteProfile(String profileId) {
        List<WorkspaceProfile> list = loadProfiles();
        // Removes every profile with this id. It still saves even when none matched.
        list.removeIf(p -> Objects.equals(p.getId(), profileId));
        saveProfiles(list);
    }

    public void saveProfiles(List<WorkspaceProfile> list) {
        String json = gson.toJson(list);
        // apply() writes to disk in the background but updates the in-memory prefs at once, so a
        // following loadProfiles sees the change.
        prefs.edit().putString("profiles_list", json).apply();
    }
    /** Hapus semua profile + app config tersimpan ("Clear All") */
    public void clearAll() {
        prefs.edit().remove("profiles_list").apply();
    }
}
