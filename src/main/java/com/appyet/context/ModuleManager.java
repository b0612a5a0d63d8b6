/*
 * Reads the shipped module list once, at construction, into an in-memory list that getModules
 * hands out as is and getModule searches by id. A read failure throws IllegalStateException, so
 * construction fails rather than leaving an empty list.
 */
package com.appyet.context;

import android.content.Context;

import com.appyet.data.Module;
import com.speedysearch.phone.number.lookup.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The modules shipped in res/raw/modules: one a line, id, name and forum address split by tabs;
 * lines starting with # are comments.
 */
public class ModuleManager {

    public final List<Module> modules = new ArrayList<Module>();

    public ModuleManager(Context context) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(R.raw.modules), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Blank and whitespace-only lines are skipped; a # counts only as the very first
                // character, so a line with spaces before it is parsed as data.
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                // Example: "12", tab, "Help", tab and an address give id 12 and name Help; fields
                // past the third are ignored, fewer than three throw
                // ArrayIndexOutOfBoundsException, and a non-numeric id throws
                // NumberFormatException.
                String[] fields = line.split("\t");
                Module module = new Module();
                module.id = Long.parseLong(fields[0]);
                module.name = fields[1];
                module.forumUrl = fields[2];
                modules.add(module);
            }
        } catch (IOException ex) {
            throw new IllegalStateException("res/raw/modules can't be read", ex);
        }
    }

    public List<Module> getModules() {
        return modules;
    }

    /** The module with this id, or null. */
    public Module getModule(long id) {
        // A linear scan that returns the first match, so with duplicate ids the earlier line wins.
        for (Module module : modules) {
            if (module.id == id) {
                return module;
            }
        }
        return null;
    }
}
